/*
 * Shows a teacher one week of student attendance for a chosen class. The week defaults to the one
 * containing today. Picking a class in the dialog, or a week in the calendar view, sends the
 * presenter a new request with the class id and the week's first day as yyyy-MM-dd. The presenter
 * owns the list the adapter displays. mDate and mCalendar hold the shown week's start and drive
 * both the seven day labels and, in refreshData, how many days the adapter enables. Tapping a
 * student's day cell opens a pop-up when that day has a sick start date.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.StudentAttendanceListAdapter;
import com.dalrifen.eschool.bean.AttendanceBean;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.myview.MyCalenderView;
import com.dalrifen.eschool.myview.TeacherCheckAttendancePopWindow;
import com.dalrifen.eschool.presenter.classcircle.TeacherCheckAttendancePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

import java.util.Calendar;
import java.util.Date;

public class CheckAttendanceActivity extends BaseActivity {
    private View back;
    private TeacherCheckAttendancePresenter mPresenter;
    private StudentAttendanceListAdapter mAdapter;
    private View showDateSelect;
    private View mCalenderParent;
    private MyCalenderView mCalenderView;
    private ListView attendanceInfoList;
    /**
     * Mirrors whether mCalenderParent is visible; each path that shows or hides the calendar
     * updates both together.
     */
    private boolean isCalenderShow;
    /**
     * Day labels for the shown week, Monday first, filled in order by refreshDate.
     */
    private TextView[] dates = new TextView[7];
    private TeacherCheckAttendancePopWindow mPopWindow;
    private TextView mClassSelect;
    private AddClassDialog mClassSelectDialog;
    private ClassBean selectedClassBean = new ClassBean();
    /**
     * Kept on the same instant as mDate so refreshData can compare the shown week against today by
     * calendar day.
     */
    public Calendar mCalendar;

    /**
     * First day of the shown week; it starts as now, but initDate replaces it with this week's
     * Monday before onCreate's first request reads it.
     */
    public Date mDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_attentance);
        // mCalendar must exist before initView because initDate writes to it, and the presenter
        // must exist before it because the adapter is built on the presenter's list.
        mCalendar = Calendar.getInstance();
        mPresenter = new TeacherCheckAttendancePresenter(this);
        initView();
        // Runs after initView, so the request uses the user's first class (if any) and the Monday
        // set by initDate.
        if (selectedClassBean != null) {
            mPresenter.requsetAttendanceData(selectedClassBean.getId(),
                    DateFormat.format("yyyy-MM-dd", mDate).toString());
        }
    }

    private void initView() {
        mPopWindow = new TeacherCheckAttendancePopWindow(this);
        mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji),
                2, UserModel.getInstance().getClassNameList(), classSelectListener, null);
        back = findViewById(R.id.check_attendance_back);
        back.setOnClickListener(mOnClickListener);
        showDateSelect = findViewById(R.id.check_attendance_date_select);
        showDateSelect.setOnClickListener(mOnClickListener);
        mClassSelect = (TextView) findViewById(R.id.check_attendance_class_select);
        mClassSelect.setOnClickListener(mOnClickListener);
        // With no classes, the selector keeps its layout text and selectedClassBean stays the
        // empty bean created at its declaration.
        if (UserModel.getInstance().getClasses().size() > 0) {
            selectedClassBean = UserModel.getInstance().getClasses().get(0);
            mClassSelect.setText(selectedClassBean.getName());
        }

        mCalenderParent = findViewById(R.id.check_attendance_calender_select_parent);
        mCalenderParent.setOnClickListener(mOnClickListener);
        mCalenderView = (MyCalenderView) findViewById(R.id.check_attendance_calender_select);
        mCalenderView.setOnWeekSelectListener(mOnWeekSelectListener);

        attendanceInfoList = (ListView) findViewById(R.id.check_attendance_info_list);
        mAdapter = new StudentAttendanceListAdapter(this, mPresenter.getmList());
        attendanceInfoList.setAdapter(mAdapter);
        dates[0] = (TextView) findViewById(R.id.check_attendance_date1);
        dates[1] = (TextView) findViewById(R.id.check_attendance_date2);
        dates[2] = (TextView) findViewById(R.id.check_attendance_date3);
        dates[3] = (TextView) findViewById(R.id.check_attendance_date4);
        dates[4] = (TextView) findViewById(R.id.check_attendance_date5);
        dates[5] = (TextView) findViewById(R.id.check_attendance_date6);
        dates[6] = (TextView) findViewById(R.id.check_attendance_date7);

        // Must come after the seven labels are found, since initDate ends by relabeling them.
        initDate();
    }

    // Moves the start date back to the Monday of the current week
    private void initDate() {
        Calendar calStartDate = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this gives the days since Monday,
        // and Sunday's -1 is mapped to 6. Example: Wednesday (4) gives 2 and Sunday gives 6, and
        // both land on Monday. The time of day is left unchanged.
        int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - 2;
        if (iDay < 0)
            iDay = 6;
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
        mDate = calStartDate.getTime();
        mCalendar.setTime(mDate);
        refreshDate();

    }

    private void refreshDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        for (TextView tv : dates) {
            // MONTH is zero-based, hence the + 1, so month index 2 and day 30 read "3.30". The
            // calendar rolls across month ends, so a week starting on the 30th of a 31-day month
            // reads 30, 31, then 1 with the next month's number.
            tv.setText((cal.get(Calendar.MONTH) + 1) + "." + cal.get((Calendar.DAY_OF_MONTH)));
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.check_attendance_back) {
                finish();
            } else if (v.getId() == R.id.check_attendance_date_select) {
                if (isCalenderShow) {
                    isCalenderShow = !isCalenderShow;
                    mCalenderParent.setVisibility(View.GONE);
                } else {
                    isCalenderShow = !isCalenderShow;
                    mCalenderParent.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.check_attendance_class_select) {
                mClassSelectDialog.show();
            } else if (v.getId() == R.id.check_attendance_calender_select_parent) {
                // A tap on the area around the calendar closes it without changing the week.
                isCalenderShow = false;
                mCalenderParent.setVisibility(View.GONE);
            }
        }
    };

    private AdapterView.OnItemClickListener classSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes getClasses() directly, so the dialog's name list must be in the
            // same order.
            selectedClassBean = UserModel.getInstance().getClasses().get(position);
            mClassSelect.setText(selectedClassBean.getName());
            mClassSelectDialog.dissmiss();
            // Keeps the shown week and reloads it for the new class.
            mPresenter.requsetAttendanceData(selectedClassBean.getId(),
                    DateFormat.format("yyyy-MM-dd", mDate).toString());
        }
    };

    private MyCalenderView.OnWeekCheckedListener mOnWeekSelectListener = new MyCalenderView.OnWeekCheckedListener() {

        @Override
        public void OnWeekSelectListener(Date date) {
            isCalenderShow = false;
            mCalenderParent.setVisibility(View.GONE);
            // mDate becomes the picked week's date as given by the calendar view, and mCalendar
            // follows so refreshData compares against the new week.
            mDate = date;
            mCalendar.setTime(mDate);
            refreshDate();
            if (selectedClassBean != null) {
                mPresenter.requsetAttendanceData(selectedClassBean.getId(),
                        DateFormat.format("yyyy-MM-dd", mDate).toString());
            }

        }
    };

    /**
     * The view's tag must be an AttendanceBean; a view without a tag is ignored.
     */
    public void onAttendanceClick(View v) {
        if (v.getTag() != null) {
            AttendanceBean bean = (AttendanceBean) v.getTag();
            int index = 0;
            // Maps the seven per-day cells of a row to day index 0 through 6; any other id falls
            // back to 0.
            if (v.getId() == R.id.sutdent_attendance_item_info_parent1) {
                index = 0;
            } else if (v.getId() == R.id.sutdent_attendance_item_info_parent2) {
                index = 1;
            } else if (v.getId() == R.id.sutdent_attendance_item_info_parent3) {
                index = 2;
            } else if (v.getId() == R.id.sutdent_attendance_item_info_parent4) {
                index = 3;
            } else if (v.getId() == R.id.sutdent_attendance_item_info_parent5) {
                index = 4;
            } else if (v.getId() == R.id.sutdent_attendance_item_info_parent6) {
                index = 5;
            } else if (v.getId() == R.id.sutdent_attendance_item_info_parent7) {
                index = 6;
            }
            // The pop-up opens only when that day's sick start date is neither empty nor the
            // literal text "null".
            if (!TextUtils.isEmpty(bean.sickStartDate[index]) && !"null".equals(bean.sickStartDate[index])) {
                mPopWindow.setData(v, bean,index);
                mPopWindow.showPopUpWindow();
            }
        }
    }

    // Past weeks are fully editable, the current week up to today, future weeks not at all
    public void refreshData() {
        Calendar cal = Calendar.getInstance();
        // Same Monday computation as initDate, giving this week's first day at the current time.
        int iDay = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if (iDay < 0)
            iDay = 6;
        cal.add(Calendar.DAY_OF_WEEK, -iDay);
        // compareDate ignores time of day, so only calendar days decide which branch applies.
        if (compareDate(mCalendar,cal) < 0){
            mAdapter.setEnableIndex(7);
        }else if (compareDate(mCalendar,Calendar.getInstance())<=0){
            // Today's index in the Monday-first row: Thursday (5) gives 3, and Sunday (1) gives
            // -1, which is mapped to 6.
            int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-2;
            mAdapter.setEnableIndex(index<0?6:index);
        }else {
            // -1 is passed for a shown week that starts after today.
            mAdapter.setEnableIndex(-1);
        }
        mAdapter.notifyDataSetChanged();
    }

    // Compares two calendars by day only
    private int compareDate(Calendar c1, Calendar c2) {
        // Returns -1, 0 or 1, comparing year first and then day of year, so two instants on the
        // same day at different hours give 0.
        if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
            return -1;
        } else if (c1.get(Calendar.YEAR) > c2.get(Calendar.YEAR)) {
            return 1;
        } else {
            if (c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR)) {
                return -1;
            } else if (c1.get(Calendar.DAY_OF_YEAR) > c2.get(Calendar.DAY_OF_YEAR)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
