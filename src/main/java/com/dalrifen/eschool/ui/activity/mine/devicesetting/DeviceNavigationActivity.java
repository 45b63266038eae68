package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * @Description:寻找设备
 */
public class DeviceNavigationActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_navigation);
		initView(savedInstanceState);
	}
	
	private void initView(Bundle savedInstanceState) {
		MapView mMapView = (MapView) findViewById(R.id.device_navigation_map);
		// The MapView must get this lifecycle call with the saved state before its map is used.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMap();
	}
}
