/*
 * Acts as the hub of school-card settings. It opens the enclosure and flight-mode list screens,
 * asks the presenter to shut down or restart the card, and toggles the firewall. The presenter
 * receives this activity and reloads the card data on resume and on pause, after which refreshData
 * sets the firewall switch from the card bean in UserModel. Firewall changes go through the
 * switch's click listener rather than a checked-change listener, so setting the switch from
 * refreshData sends no request.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.devicesetting.DeviceCardSettingPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.UISwitchUtil;

public class DeviceSchoolCardSettingActivity extends BaseActivity {

	private View back;
	private View setEnclosure;
	private View flyMode;
	private View shutdown;
	private View mRestart;
	private Switch firewall;

	private DeviceCardSettingPresenter mPresenter;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.school_card_setting_back) {
				finish();
			} else if (v.getId() == R.id.school_card_setting_set_enclosure) {
				UISwitchUtil.switcher(DeviceSchoolCardSettingActivity.this,EnclosureListActivity.class);
			} else if (v.getId() == R.id.school_card_setting_fly_mode) {
				UISwitchUtil.switcher(DeviceSchoolCardSettingActivity.this,FlyModeListActivity.class);
			} else if (v.getId() == R.id.school_card_setting_shut_down) {
				mPresenter.setShutDown();
			} else if (v.getId() == R.id.school_card_setting_restart) {
				mPresenter.setRestart();
			}else if(v.getId() == R.id.school_card_setting_firewall_sw){
				// By click time the switch has already toggled, so its new state is sent as 1 for
				// on and 0 for off.
				CompoundButton cb = (CompoundButton) v;
				mPresenter.setFirewall(cb.isChecked() ? "1" : "0");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_school_card_setting);
		// Created before onResume, which asks it for data, and before any click reaches the
		// listener.
		mPresenter = new DeviceCardSettingPresenter(this);
		
		initView();
	}

	private void initView() {
		back = findViewById(R.id.school_card_setting_back);
		back.setOnClickListener(mOnClickListener);

		setEnclosure = findViewById(R.id.school_card_setting_set_enclosure);
		setEnclosure.setOnClickListener(mOnClickListener);

		flyMode = findViewById(R.id.school_card_setting_fly_mode);
		flyMode.setOnClickListener(mOnClickListener);

		firewall = (Switch) findViewById(R.id.school_card_setting_firewall_sw);
		firewall.setOnClickListener(mOnClickListener);

		shutdown = findViewById(R.id.school_card_setting_shut_down);
		shutdown.setOnClickListener(mOnClickListener);

		mRestart = findViewById(R.id.school_card_setting_restart);
		mRestart.setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void onResume() {
		// Reloads the card data each time the screen comes back to the front, so the switch
		// reflects the current firewall value.
		mPresenter.requestData();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mPresenter.requestData();
		super.onPause();
	}
	
	public void refreshData(){
		// Only the value 1 checks the switch; any other or missing value leaves it off.
		firewall.setChecked("1".equals(UserModel.getInstance().getSchoolCardBean().firewall));
	}

}
