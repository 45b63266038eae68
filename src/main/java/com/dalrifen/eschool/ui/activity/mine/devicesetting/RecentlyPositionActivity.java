/*
 * Shows the student's last known position from the school card bean as one marker on an AMap map,
 * centred at zoom 15. The MapView receives the activity's create, resume, pause and destroy calls.
 * The marker is created once and afterwards only moved.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.SchoolCardBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;

/**
 * 最近位置界面
 */

public class RecentlyPositionActivity extends BaseActivity {

    private View back;
    private MapView mapView;
    private AMap aMap;

    /**
     * These stay 0.0 unless both bean fields are non-null, so a missing coordinate puts the marker
     * at 0,0.
     */
    private double latitude,longitude;
    private LatLng positionPoint;

    private Marker positionMarker;

    /**
     * Attached only to the back view, so any click it receives closes the screen.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_position);

        SchoolCardBean bean = UserModel.getInstance().getSchoolCardBean();
        if(bean.latitude != null && bean.longtitude != null){
            // Parsed from the bean's text fields with Double.valueOf.
            latitude = Double.valueOf(bean.latitude);
            longitude = Double.valueOf(bean.longtitude);
        }

        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void initView(Bundle savedInstanceState){
        back = findViewById(R.id.recently_position_back);
        back.setOnClickListener(mOnClickListener);

        mapView = (MapView) findViewById(R.id.recently_position_map);
        // The MapView must get onCreate with the saved state before getMap is used, and the
        // activity's onResume, onPause and onDestroy after it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        positionPoint = new LatLng(latitude,longitude);
        drawPoint(positionPoint);
        movePointToCenter(positionPoint,15);
    }

    /**
     * The first call adds a marker titled with the student's name; later calls move that marker
     * instead of adding another.
     */
    public void  drawPoint(LatLng latLng){
        if(positionMarker!=null){
            positionMarker.setPosition(latLng);
        }else {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            markerOption.title(UserModel.getInstance().getStudentName());
            markerOption.draggable(false);
            markerOption.setFlat(false);
            markerOption.visible(true);
            positionMarker = aMap.addMarker(markerOption);
        }
    }

    private void movePointToCenter(LatLng ll, float zoom) {
        CameraUpdate cu = null;
        // A zoom of 0 moves the camera without changing the zoom; initView passes 15.
        if (zoom == 0) {
            cu = CameraUpdateFactory.newLatLng(ll);
        } else {
            cu = CameraUpdateFactory.newLatLngZoom(ll, zoom);
        }
        aMap.moveCamera(cu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map's overlays are cleared before the MapView itself is destroyed.
        aMap.clear();
        mapView.onDestroy();
    }
}
