/*
 * Collects a student's leave request and hands it to StudentMakeLeavePresenter. The request is
 * made of a type from a radio group, a start and an end date-time picked through chained date and
 * time dialogs, and a reason field with an input limit of 300 set through MyUtil. The start row
 * and the end row both open the same date dialog, and a flag set just before decides which pair of
 * fields the date callback and the following time callback fill. On submit the code checks that
 * all four parts are set, that the reason is non-empty and that the start is strictly before the
 * end, and shows a toast for the first check that fails.
 */
package com.dalrifen.eschool.ui.activity.mine;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.StudentMakeLeavePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.MyUtil;
import com.dalrifen.eschool.util.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StudentMakeLeaveActivity extends BaseActivity {

    private StudentMakeLeavePresenter mPresenter;

    private TextView mName;
    private View back;
    private View post;
    private RadioGroup typeRG;
    private View startTimeParent;
    private View endTimeParent;
    private EditText reasonET;
    private TextView startDateTV;
    private TextView startTimeTV;
    private TextView endDateTV;
    private TextView endTimeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_make_leave);
        mPresenter = new StudentMakeLeavePresenter(this);
        initView();
    }

    private void initView() {
        mName = (TextView) findViewById(R.id.make_leave_name);
        mName.setText(UserModel.getInstance().getStudentName());
        back = findViewById(R.id.make_leave_info_back);
        back.setOnClickListener(mOnClickListener);
        post = findViewById(R.id.make_leave_post);
        post.setOnClickListener(mOnClickListener);

        startTimeParent = findViewById(R.id.make_leave_start_date_parent);
        startTimeParent.setOnClickListener(mOnClickListener);
        endTimeParent = findViewById(R.id.make_leave_end_date_parent);
        endTimeParent.setOnClickListener(mOnClickListener);
        startDateTV = (TextView) findViewById(R.id.make_leave_start_date);
        startTimeTV = (TextView) findViewById(R.id.make_leave_start_time);
        endDateTV = (TextView) findViewById(R.id.make_leave_end_date);
        endTimeTV = (TextView) findViewById(R.id.make_leave_end_time);

        typeRG = (RadioGroup) findViewById(R.id.make_leave_type);
        typeRG.setOnCheckedChangeListener(mOnCheckedChangeListener);
        reasonET = (EditText) findViewById(R.id.make_leave_reason);
        MyUtil.setInputLimit(reasonET,300);
    }

    /**
     * Dates are held as yyyy-MM-dd and times as HH:mm:00. Each stays null until its dialog is
     * confirmed, and the submit checks test for that null.
     */
    private String startDate;
    private String endDate;

    private String startTime;
    private String endTime;

    /**
     * True when the start row opened the pickers. Both dialog callbacks read it when they fire,
     * not when they are created, so it picks which fields they write.
     */
    private boolean isStart;

    /**
     * Leave type code sent with the request. It starts at "1", the same code the work-type button
     * sets.
     */
    private String type = "1";
    /**
     * Used only to compare start and end. parse reads the leading date, hour and minute and
     * ignores the trailing ":00", so a value ending in 08:30:00 parses as 08:30.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Any checked id not listed here leaves type unchanged.
            if (checkedId == R.id.make_leave_sick_type) {
                type = "2";
            } else if (checkedId == R.id.make_leave_work_type) {
                type = "1";
            } else if (checkedId == R.id.make_leave_other_type) {
                type = "9";
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.make_leave_info_back) {
                finish();
            } else if (v.getId() == R.id.make_leave_post) {
                // Checks run in this order: start, end, reason, then ordering. Only the first one
                // that fails shows a toast.
                if (startDate != null && startTime != null) {
                    if (endDate != null && endTime != null) {
                        String content = reasonET.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            T.showShort(getString(R.string.qingshuruqingjiashiyou));
                        } else {
                            // Joins date and time into the form yyyy-MM-dd HH:mm:00, which is the
                            // form passed to the presenter.
                            String start = startDate + " " + startTime;
                            String end = endDate + " " + endTime;

                            try {
                                // Equal times are rejected as well: 08:30 to 08:30 on the same day
                                // fails because >= holds.
                                if (sdf.parse(start).getTime() >= sdf.parse(end).getTime()) {
                                    T.showShort(getString(R.string.jieshushijianyaowanyukaishishijian));
                                    return;
                                }
                            } catch (ParseException e) {
                                T.showShort(getString(R.string.shijiangeshibuzhengque));
                                return;
                            }
                            mPresenter.postLeaveInfo(content, start, end, type);
                        }
                    } else {
                        T.showShort(getString(R.string.qingxuanzejieshushijian));
                    }
                } else {
                    T.showShort(getString(R.string.qingxuanzekaishishijian));
                }
            } else if (v.getId() == R.id.make_leave_start_date_parent) {
                // The flag is set before the dialog opens so the later callbacks know which pair
                // of fields to fill.
                isStart = true;
                showDatePicker(startDateTV, startTimeTV);
            } else if (v.getId() == R.id.make_leave_end_date_parent) {
                isStart = false;
                showDatePicker(endDateTV, endTimeTV);
            }
        }
    };

    public void postSuccess() {
        T.showShort(getString(R.string.dijiaochenggong));
        finish();
    }

    /**
     * Opens a date dialog preset to today. On confirm it shows the date as yyyy.MM.dd in the given
     * view, stores it as yyyy-MM-dd for the start or end, and then opens the time dialog for the
     * matching time view. Dismissing that time dialog keeps the new date but leaves the time as it
     * was, which is null if no time was ever set.
     */
    private void showDatePicker(final TextView date, final TextView time) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                c.set(year, monthOfYear, dayOfMonth);
                date.setText(DateFormat.format("yyyy.MM.dd", c).toString());
                if (isStart) {
                    startDate = DateFormat.format("yyyy-MM-dd", c).toString();
                } else {
                    endDate = DateFormat.format("yyyy-MM-dd", c).toString();
                }
                showTimePicker(time);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /**
     * Opens a 24-hour time dialog preset to the current time. On confirm it pads the hour and
     * minute to two digits, so 9 and 5 become 09:05, shows that text, and stores it with ":00"
     * appended as the start or end time.
     */
    private void showTimePicker(final TextView v) {
        final Calendar c = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = "";
                String m = "";
                if (hourOfDay < 10) {
                    hour = "0" + hourOfDay;
                } else {
                    hour += hourOfDay;
                }
                if (minute < 10) {
                    m = "0" + minute;
                } else {
                    m += minute;
                }
                String s = hour + ":" + m;
                v.setText(s);
                if (isStart) {
                    startTime = s + ":00";
                } else {
                    endTime = s + ":00";
                }
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        dialog.show();
    }
}
