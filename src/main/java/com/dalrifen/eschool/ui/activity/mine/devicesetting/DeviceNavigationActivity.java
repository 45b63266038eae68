package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;

import com.amap.api.maps.MapView;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * @Description:寻找设备
 */
public class DeviceNavigationActivity extends BaseActivity{
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_navigation);
		initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	private void initView(Bundle savedInstanceState) {
		mMapView = (MapView) findViewById(R.id.device_navigation_map);
		// The MapView must get this lifecycle call with the saved state before its map is used,
		// and onResume, onPause and onDestroy with the activity's.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
