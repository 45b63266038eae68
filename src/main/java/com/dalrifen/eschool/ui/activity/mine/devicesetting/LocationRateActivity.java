/*
 * Shows a back button and three interval check boxes, with ids for 15, 20 and 30 minutes; back
 * closes the screen.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * 定位时间间隔设置
 */

public class LocationRateActivity extends BaseActivity {

    private View back;

    /**
     * The three boxes are kept as fields so the shared change listener can tell them apart by
     * reference.
     */
    private CheckBox min15;

    private CheckBox min20;

    private CheckBox min30;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.location_rate_back) {
                finish();
            }

        }
    };

    /**
     * One listener serves all three boxes and branches on which box fired, comparing buttonView
     * with each field by identity.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == min15) {

            } else if (buttonView == min20) {

            } else if (buttonView == min30) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_rate);
        initView();
    }

    /**
     * Both listeners are field initializers, so they already exist when initView attaches them.
     */
    private void initView() {
        back = findViewById(R.id.location_rate_back);
        back.setOnClickListener(mOnClickListener);

        min15 = (CheckBox) findViewById(R.id.location_rate_15min);
        min15.setOnCheckedChangeListener(mOnCheckedChangeListener);
        min20 = (CheckBox) findViewById(R.id.location_rate_20min);
        min20.setOnCheckedChangeListener(mOnCheckedChangeListener);
        min30 = (CheckBox) findViewById(R.id.location_rate_30min);
        min30.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

}
