/*
 * Shows the phone whitelist layout for the device; this activity wires no data or listeners to it.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * @Description:电话白名单
 */
public class DeviceWhiteListActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_white_list);
	}
}
