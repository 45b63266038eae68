/*
 * Edits one fly-mode entry (its weekdays, start time and end time) and sends the whole two-entry
 * schedule to FlyModeSettingPresenter. Intent extras prefill the times, the weekday list and the
 * entry's index. The weekday list lives in the presenter and is shared with FlyModeSettingDialog,
 * whose listener redraws the weekday text. Time picks update startTime and endTime, and
 * compareTime marks the end label when it falls at or before the start. On done the fields are
 * checked and packed into a 19-character half, which is joined with the other half taken from the
 * school card bean's nodisturb string.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.dialog.FlyModeSettingDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.devicesetting.FlyModeSettingPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 飞行模式设置
 */

public class FlyModeSettingActivity extends BaseActivity {

    private View back;

    private View done;

    private View week;

    private View start;

    private View end;

    private TextView weekValueTV;

    private TextView startTimeTV;

    private TextView endTimeTV;

    /**
     * Kept as "HH:mm" text, because the save step slices characters 0-1 and 3-4 of each.
     */
    private String startTime, endTime;

    private FlyModeSettingDialog mWeekSettingDialog;
    private FlyModeSettingPresenter mPresenter;

    public static final String START_TIME_EXTRA = "START_TIME_EXTRA";
    public static final String END_TIME_EXTRA = "END_TIME_EXTRA";
    public static final String WEEK_LIST_EXTRA = "WEEK_LIST_EXTRA";
    public static final String INDEX_EXTRA = "INDEX_EXTRA";
    /**
     * 1 edits the left half of the schedule string and any other value edits the right half; 1 is
     * also the default when the intent carries no index.
     */
    private int index = 1;


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fly_mode_setting_back) {
                finish();
            } else if (v.getId() == R.id.fly_mode_setting_week_parent) {
                mWeekSettingDialog.show();
            } else if (v.getId() == R.id.fly_mode_setting_start_parent) {
                showTimePicker(true,startTimeTV);
            } else if (v.getId() == R.id.fly_mode_setting_end_parent) {
                showTimePicker(false,endTimeTV);
            } else if (v.getId() == R.id.fly_mode_setting_done) {
                // Checks run in order (weekdays, then start time, then end time), and only the
                // first missing one is reported.
                if(mPresenter.getmWeekList().size() == 0){
                    T.showShort(getString(R.string.qingxuanzeriqi));
                }else if(startTime == null){
                    T.showShort(getString(R.string.qingxuanzekaishishijian));
                }else if(endTime == null){
                    T.showShort(getString(R.string.qingxuanzejieshushijian));
                }else {
                    // Builds the edited half: seven 0/1 digits for weekday indices 0 to 6, then
                    // start and end each as HHmm followed by 00. Weekdays {0, 2} with 08:30 to
                    // 17:05 give 1010000 + 083000 + 170500, which is 19 characters.
                    StringBuilder sb = new StringBuilder();
                    for(int i = 0;i<7;i++){
                        if(mPresenter.getmWeekList().contains(i)){
                            sb.append("1");
                        }else {
                            sb.append("0");
                        }
                    }
                    sb.append(startTime.substring(0,2)+startTime.substring(3)+"00");
                    sb.append(endTime.substring(0,2)+endTime.substring(3)+"00");
                    String value;
                    // For index 1 the new half is followed by nodisturb from character 19 on,
                    // which keeps the separator and the second half. Otherwise the first 20
                    // characters (the first half plus the separator) come before the new half.
                    if(index == 1){
                        value = sb.append(UserModel.getInstance().getSchoolCardBean().nodisturb.substring(19)).toString();
                    }else {
                        value = UserModel.getInstance().getSchoolCardBean().nodisturb.substring(0,20)+sb.toString();
                    }
                    mPresenter.setFlyMode(value);
                }

            }
        }
    };

    private FlyModeSettingDialog.OnWeekcheckListener mOnWeekcheckListener = new FlyModeSettingDialog.OnWeekcheckListener() {
        @Override
        public void onWeekSelect(List<Integer> list) {
            // Redraws from the presenter's list rather than from the argument.
            refreshWeekData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fly_mode_setting);
        mPresenter = new FlyModeSettingPresenter(this);
        initView();
        Intent intent = getIntent();

        // An absent extra gives 0, which is still formatted into a time, so startTime and endTime
        // are set once onCreate finishes.
        long start = intent.getLongExtra(START_TIME_EXTRA,0);
        long end = intent.getLongExtra(END_TIME_EXTRA,0);
        index = intent.getIntExtra(INDEX_EXTRA,1);
        L.d(""+index);
        refreshTimeData(start,end);

        // Added to the presenter's list, which is the same list the dialog was given in initView.
        ArrayList<Integer> weekList = intent.getIntegerArrayListExtra(WEEK_LIST_EXTRA);
        if(weekList !=null){
            mPresenter.getmWeekList().addAll(weekList);
            refreshWeekData();
        }

    }

    private void initView() {
        back = findViewById(R.id.fly_mode_setting_back);
        back.setOnClickListener(mOnClickListener);
        done = findViewById(R.id.fly_mode_setting_done);
        done.setOnClickListener(mOnClickListener);
        week = findViewById(R.id.fly_mode_setting_week_parent);
        week.setOnClickListener(mOnClickListener);
        start = findViewById(R.id.fly_mode_setting_start_parent);
        start.setOnClickListener(mOnClickListener);
        end = findViewById(R.id.fly_mode_setting_end_parent);
        end.setOnClickListener(mOnClickListener);

        weekValueTV = (TextView) findViewById(R.id.fly_mode_setting_week_value);
        startTimeTV = (TextView) findViewById(R.id.fly_mode_setting_start_time);
        endTimeTV = (TextView) findViewById(R.id.fly_mode_setting_end_time);

        // Receives the presenter's week list, so the dialog and the save step work on one list.
        mWeekSettingDialog = new FlyModeSettingDialog(this,mOnWeekcheckListener,mPresenter.getmWeekList());
    }

    /**
     * Shows the success toast, opens DeviceSchoolCardSettingActivity and closes this screen.
     */
    public void setSuccess(){
        T.showShort(getString(R.string.shezhichenggong));
        UISwitchUtil.switcher(this,DeviceSchoolCardSettingActivity.class);
        finish();
    }

    /**
     * 刷新星期显示
     */
    public void refreshWeekData(){
        // Each weekday index picks its name from Constant.WEEK_NAME_LIST, with two leading spaces,
        // in the list's order.
        StringBuilder w = new StringBuilder();
        for (int i : mPresenter.getmWeekList()) {
            w.append("  "+Constant.WEEK_NAME_LIST[i]);
        }
        weekValueTV.setText(w.toString());
    }

    /**
     * 更新时间显示
     * @param start
     * @param end
     */
    private void refreshTimeData(long start, long end){
        startTime = DateFormat.format("HH:mm",start).toString();
        startTimeTV.setText(startTime);

        endTime = DateFormat.format("HH:mm",end).toString();
        endTimeTV.setText(endTime);

        // Runs after both times are set, so the end label can get its prefix.
        compareTime();
    }

    /**
     * 显示时间选择器
     * @param isStart
     * @param v
     */
    private void showTimePicker(final boolean isStart, final TextView v){
        Calendar c = Calendar.getInstance();
        // Opens at the current time in 24-hour mode.
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String hour = "";
                String m ="";
                // Hour and minute are padded to two digits so the HH:mm slicing at save holds; for
                // example, 9:05 becomes 09:05.
                if(hourOfDay < 10){
                    hour = "0"+hourOfDay;
                }else{
                    hour += hourOfDay;
                }
                if(minute < 10){
                    m = "0"+minute;
                }else {
                    m +=minute;
                }

                String s = hour+":"+m;
                v.setText(s);
                if(isStart){
                    startTime = s;
                }else {
                    endTime = s;
                }
                // Rechecks the order after either time changes.
                compareTime();
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        dialog.show();

    }

    /**
     * 比较时间
     */
    private void compareTime(){
        if(startTime == null ||endTime == null){
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        long start = 0, end = 0;
        try {
            start = sdf.parse(startTime).getTime();
            end =  sdf.parse(endTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
       // An end at or before the start gets the ciri string in front of it. Start 22:00 with end
       // 06:00, or two equal times, take the prefix, while 08:00 to 17:00 does not. Only the label
       // changes; endTime stays plain.
       if(end <= start){
           endTimeTV.setText(getString(R.string.ciri) + endTime);
       }else {
           endTimeTV.setText(endTime);
       }
    }

}
