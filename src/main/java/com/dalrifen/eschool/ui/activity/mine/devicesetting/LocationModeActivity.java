/*
 * Lets the user pick one of three location modes for the school card, sending a code to
 * LocationModePresenter on each click. Standard sends "1", continue sends "2" and power saving
 * sends "0". When the screen opens, the radio matching the card bean's current locationMode is
 * checked.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.devicesetting.LocationModePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * 定位模式设置
 */

public class LocationModeActivity extends BaseActivity {

    private View back;

    public RadioButton standardMode;
    public RadioButton continueMode;
    public RadioButton powerSavingMode;

    private LocationModePresenter mPresenter;


    /**
     * A click sends the code even when that button was already checked, so reselecting the current
     * mode sends it again.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.location_mode_back) {
                finish();
            } else if (v.getId() == R.id.location_mode_standard_mode) {
                mPresenter.setLocationMode("1");
            } else if (v.getId() == R.id.location_mode_continue_mode) {
                mPresenter.setLocationMode("2");
            } else if (v.getId() == R.id.location_mode_power_saving) {
                mPresenter.setLocationMode("0");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_mode);
        // Created before initView so clicks always find a presenter.
        mPresenter = new LocationModePresenter(this);
        initView();
    }

    private void initView(){
        back = findViewById(R.id.location_mode_back);
        back.setOnClickListener(mOnClickListener);

        standardMode = (RadioButton) findViewById(R.id.location_mode_standard_mode);
        standardMode.setOnClickListener(mOnClickListener);
        continueMode = (RadioButton) findViewById(R.id.location_mode_continue_mode);
        continueMode.setOnClickListener(mOnClickListener);
        powerSavingMode = (RadioButton) findViewById(R.id.location_mode_power_saving);
        powerSavingMode.setOnClickListener(mOnClickListener);

        // Calling equals on the literal keeps a null locationMode from throwing. Null or any value
        // other than "1", "2" or "0" leaves every radio in its layout state.
        if("1".equals(UserModel.getInstance().getSchoolCardBean().locationMode)){
            standardMode.setChecked(true);
        }else  if("2".equals(UserModel.getInstance().getSchoolCardBean().locationMode)){
            continueMode.setChecked(true);
        }else  if("0".equals(UserModel.getInstance().getSchoolCardBean().locationMode)){
            powerSavingMode.setChecked(true);
        }

    }

}
