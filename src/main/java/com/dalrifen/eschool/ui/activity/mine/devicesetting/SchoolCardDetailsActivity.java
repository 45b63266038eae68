/*
 * Shows a summary of the school card held in UserModel and links to its setting screens. onResume
 * asks CardDetailsPresenter for data, and refreshData copies the cached SchoolCardBean from the
 * UserModel singleton into the text views: SIM number, battery, connection state, location mode
 * and type, nearest position, ring mode, and how many family and white-list numbers are set. One
 * click listener serves every row; several rows pass a target activity class to
 * UISwitchUtil.switcher, and the switch sends a ring mode change through the presenter.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.devicesetting.CardDetailsPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;

public class SchoolCardDetailsActivity extends BaseActivity {

    private CardDetailsPresenter mPresenter;

    private View back;
    private View mute;
    private View familyNumber;
    private View whiteNumber;
    private View positionMode;
    private View positionType;
    private View nearestPosition;

    private Switch breakMode;
    private TextView connection;
    private TextView battery;
    private TextView phoneNumber;
    private TextView familyNumberTV;
    private TextView whiteNumberTV;
    private TextView positionTypeTV;
    private TextView nearestPositionTV;
    private TextView positionModeTV;
    private TextView muteTV;

    /**
     * Shared by every clickable row and the switch, branching on the clicked view's id. A new row
     * needs both a setOnClickListener call in initView and a branch here.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.card_detail_back) {
                finish();
            } else if (v.getId() == R.id.card_detail_mute) {
                UISwitchUtil.switcher(SchoolCardDetailsActivity.this, DeviceMuteActivity.class);
            } else if (v.getId() == R.id.card_detail_family_number) {
                UISwitchUtil.switcher(SchoolCardDetailsActivity.this, FamilyNumberActivity.class);
            } else if (v.getId() == R.id.card_detail_white_number) {
                UISwitchUtil.switcher(SchoolCardDetailsActivity.this, WhiteNumberActivity.class);
            } else if (v.getId() == R.id.card_detail_location_mode) {
                UISwitchUtil.switcher(SchoolCardDetailsActivity.this, LocationModeActivity.class);
            } else if (v.getId() == R.id.card_detail_location_type) {
                // 定位类型点击无操作
            } else if (v.getId() == R.id.card_detail_nearest_position) {
                // The recent-position screen is opened only when both coordinates in the cached
                // bean are non-null; if either is null, the wuweizhixinxi message is shown
                // instead.
                SchoolCardBean bean = UserModel.getInstance().getSchoolCardBean();
                if (bean.latitude != null && bean.longtitude != null) {
                    UISwitchUtil.switcher(SchoolCardDetailsActivity.this, RecentlyPositionActivity.class);
                } else {
                    T.showShort(getString(R.string.wuweizhixinxi));
                }
            } else if (v.getId() == R.id.card_detail_break_sw) {
                // A CompoundButton flips its checked state before the click listener runs, so
                // isChecked is the new state. Checked sends "0" and unchecked sends "1", matching
                // refreshData, which checks the switch only when ringMode is "0".
                CompoundButton cb = (CompoundButton) v;
                if (cb.isChecked()) {
                    mPresenter.setRingMode("0");
                } else {
                    mPresenter.setRingMode("1");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_card_details);

        mPresenter = new CardDetailsPresenter(this);

        initView();
    }

    @Override
    protected void onResume() {
        // requestData is called on every resume, including when a screen opened from here is
        // closed.
        mPresenter.requestData();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mPresenter.requestData();
        super.onPause();
    }

    /**
     * The switch gets a click listener rather than a checked-change listener, so refreshData's
     * setChecked calls do not send a ring mode back to the presenter.
     */
    private void initView() {
        back = findViewById(R.id.card_detail_back);
        back.setOnClickListener(mOnClickListener);

        positionMode = findViewById(R.id.card_detail_location_mode);
        positionMode.setOnClickListener(mOnClickListener);
        positionModeTV = (TextView) findViewById(R.id.card_detail_location_mode_text);

        nearestPosition = findViewById(R.id.card_detail_nearest_position);
        nearestPosition.setOnClickListener(mOnClickListener);
        nearestPositionTV = (TextView) findViewById(R.id.card_detail_nearest_position_text);

        whiteNumber = findViewById(R.id.card_detail_white_number);
        whiteNumber.setOnClickListener(mOnClickListener);
        whiteNumberTV = (TextView) findViewById(R.id.card_detail_white_number_text);

        familyNumber = findViewById(R.id.card_detail_family_number);
        familyNumber.setOnClickListener(mOnClickListener);
        familyNumberTV = (TextView) findViewById(R.id.card_detail_family_number_text);

        mute = findViewById(R.id.card_detail_mute);
        mute.setOnClickListener(mOnClickListener);
        muteTV = (TextView) findViewById(R.id.card_detail_mute_text);

        positionType = findViewById(R.id.card_detail_location_type);
        positionType.setOnClickListener(mOnClickListener);
        positionTypeTV = (TextView) findViewById(R.id.card_detail_location_type_text);

        breakMode = (Switch) findViewById(R.id.card_detail_break_sw);
        breakMode.setOnClickListener(mOnClickListener);

        phoneNumber = (TextView) findViewById(R.id.card_detail_device_number);
        battery = (TextView) findViewById(R.id.card_detail_device_power);
        connection = (TextView) findViewById(R.id.card_detail_device_state);
    }

    /**
     * Reads the SchoolCardBean from the UserModel singleton on each call and writes to views bound
     * in initView, so it must not run before onCreate has finished.
     */
    public void refreshData() {
        SchoolCardBean bean = UserModel.getInstance().getSchoolCardBean();
        phoneNumber.setText("SIM:" + bean.phoneNumber);
        battery.setText(getString(R.string.dianliang) + ":" + bean.battery + "%");

        // Only the exact string "0" selects yiguanji; any other value, including null, selects
        // yilianjie. Putting the constant first keeps a null state from throwing.
        if ("0".equals(bean.connectionState)) {
            connection.setText(getString(R.string.yiguanji));
        } else {
            connection.setText(getString(R.string.yilianjie));
        }

        positionModeTV.setText(SchoolCardBean.LocateModeMap.get(bean.locationMode));
        positionTypeTV.setText(SchoolCardBean.LocateTypeMap.get(bean.locateType));

        bean.setPosition(nearestPositionTV);

        muteTV.setText(SchoolCardBean.RingModeMap.get(bean.ringMode)); // 情景模式
        // The switch and muteTV both come from the same ringMode field, so the two rows change
        // together.
        breakMode.setChecked("0".equals(bean.ringMode)); // 防离模式

        // Counts entries that are neither null nor empty. For example, {"123", "", null, "456"}
        // gives 2 and shows tianjia + 2 + ren, while a count of 0 shows weitianjia.
        int i = 0;
        for (String s : UserModel.getInstance().getSchoolCardBean().familyNumber) {
            if (!TextUtils.isEmpty(s)) {
                i++;
            }
        }
        if (i != 0) {
            familyNumberTV.setText(getString(R.string.tianjia) + i + getString(R.string.ren));
        } else {
            familyNumberTV.setText(getString(R.string.weitianjia));
        }

        // Uses the same counting rule for the white list, whose entries WhiteNumberActivity edits.
        int j = 0;
        for (String s : UserModel.getInstance().getSchoolCardBean().whiteNumber) {
            if (!TextUtils.isEmpty(s)) {
                j++;
            }
        }
        if (j != 0) {
            whiteNumberTV.setText(getString(R.string.tianjia) + j + getString(R.string.ren));
        } else {
            whiteNumberTV.setText(getString(R.string.weitianjia));
        }
    }
}
