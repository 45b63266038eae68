/*
 * A calendar view of a student's attendance. initView gives the layout's StudentLeaveCalenderView
 * two listeners. Tapping a date hands the tapped view and that day's AttendanceBean to a pop-up,
 * which is then shown. A date change reports expected and actual attendance counts, which fill the
 * two text views. The presenter is created in onCreate and used nowhere else in this class.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.datepicker.AttendanceCalenderGridListAdapter;
import com.dalrifen.eschool.myview.StudentAttentanceInfoPopWindow;
import com.dalrifen.eschool.myview.StudentLeaveCalenderView;
import com.dalrifen.eschool.presenter.mine.StudentAttendanceCalenderPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

public class StudentAttendanceCalenderActivity extends BaseActivity {
    private View back;
    private TextView totalDays, realDays;
    private StudentLeaveCalenderView mCalender;
    private StudentAttendanceCalenderPresenter mPresenter;
    /**
     * Created once in initView and reused for every tap, so each tap replaces the pop-up's data
     * before showing it.
     */
    private StudentAttentanceInfoPopWindow popWindow;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.attendance_calender_back){
                finish();
            }
        }
    };

    private AttendanceCalenderGridListAdapter.OnCalenderDateSelect dateSelectListener = new AttendanceCalenderGridListAdapter.OnCalenderDateSelect() {
        @Override
        public void onDateSelect(View v, int year, int month, int day, AttendanceBean mAttendanceBean) {
            // year, month and day are not used; the pop-up gets only the tapped view, for
            // placement, and the bean.
            popWindow.setData(v,mAttendanceBean);
            popWindow.showPopUpWindow();
        }
    };

    private StudentLeaveCalenderView.OnDateChangeListener mOnDateChangeListener = new StudentLeaveCalenderView.OnDateChangeListener() {
        @Override
        public void OnDateChangeListener(int mShouldAttendInfo, int mRealAttendInfo) {
            // Adding "" turns the int into text. Passing the int to setText directly would be read
            // as a string resource id.
            totalDays.setText(mShouldAttendInfo+"");
            realDays.setText(mRealAttendInfo+"");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance_calender);
        mPresenter = new StudentAttendanceCalenderPresenter(this);
        initView();
    }

    private void initView() {
        // The pop-up is built before the calendar listeners are set, so dateSelectListener never
        // finds it null.
        popWindow = new StudentAttentanceInfoPopWindow(this);

        back = findViewById(R.id.attendance_calender_back);
        back.setOnClickListener(mOnClickListener);

        totalDays = (TextView)findViewById(R.id.attendance_calender_total_days);
        realDays = (TextView)findViewById(R.id.attendance_calender_real_days);

        mCalender = (StudentLeaveCalenderView)findViewById(R.id.attendance_calender_calender);
        // The calendar reports taps and month changes only through these two listeners; this class
        // never reads the calendar directly.
        mCalender.setDateSelectListener(dateSelectListener);
        mCalender.setDateChangeListener(mOnDateChangeListener);
    }
}
