/*
 * Tracks a student's position against the device's own location on an AMap map. The map shows the
 * device location, updated every 2000 ms, and each fix updates myPosition and the distance text.
 * The presenter supplies student coordinates through refreshStudentPosition. That method moves or
 * creates one marker and starts an asynchronous reverse-geocode whose address is shown in
 * myPositionTV. It also centers the camera on the first call only. Each onResume runs
 * checkPomission, which asks once for GPS to be enabled and then for fine location permission.
 */
package com.dalrifen.eschool.ui.activity.school;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.school.RemoteLocationPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;

public class RemoteLocationActivity extends BaseActivity {

    private View back;
    private View refresh;
    private TextView myPositionTV;
    private TextView distanceTV;


    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Null until the first student position; drawPoint creates it then and only moves it
     * afterwards.
     */
    private Marker studentMarker;

    /**
     * False until the first student position arrives. refreshStudentPosition sets it true after
     * centering the camera, so later updates move the marker without moving the camera.
     */
    private boolean isFirstIn;


    private RemoteLocationPresenter mPresenter;

    /**
     * Set by mPositionListener on each location fix. refreshDistance does nothing while this or
     * the student position is null.
     */
    private LatLng myPosition;
    private LatLng studenetPosition;

    private LocationManager lm;

    private boolean hasPomission;
    /**
     * Set once the permission is refused or the location settings were opened, so that coming
     * back to this screen does not prompt again.
     */
    private boolean isPomissionDenied;
    /**
     * Limits the GPS toast and settings screen to once per activity instance, even though
     * checkPomission runs on every resume.
     */
    private boolean isGpsAsked;
    /**
     * The same code is matched in onRequestPermissionsResult to read the answer.
     */
    private final int LOCATION_CODE = 88;


    private GeocodeSearch geocoderSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_location);
        mPresenter = new RemoteLocationPresenter(this);
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause, create and destroy calls forwarded to it.
        mapView.onResume();
        checkPomission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void initView(Bundle savedInstanceState) {
        back = findViewById(R.id.remote_location_back);
        back.setOnClickListener(mOnClickListener);
        refresh = findViewById(R.id.remote_location_refresh);
        refresh.setOnClickListener(mOnClickListener);
        myPositionTV = (TextView) findViewById(R.id.remote_location_my_position);
        distanceTV = (TextView) findViewById(R.id.remote_location_distance);
        mapView = (MapView) findViewById(R.id.remote_location_map);
        // The saved state is handed to the map view before its map is read and set up.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(markerClickListener);
        initMyPosition();
        initUISetting();

        // The geocoder's listener must be attached before refreshStudentPosition issues a query,
        // because the result comes back only through that listener.
        geocoderSearch = new GeocodeSearch(RemoteLocationActivity.this);
        geocoderSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);

    }

    /**
     * 自己的位置的显示
     */
    private void initMyPosition() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        // Location updates every 2000 ms reach mPositionListener, and each one recomputes the
        // distance.
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(mPositionListener);
    }

    /**
     * 移动地图中心到的坐标点
     */
    private void movePointToCenter(LatLng ll,float zoom) {
        CameraUpdate cu;
        // Zoom 0 keeps the current zoom level and only moves the center. refreshStudentPosition
        // passes 15 on its first call.
        if (zoom == 0){
            cu = CameraUpdateFactory.newLatLng(ll);
        } else {
            cu = CameraUpdateFactory.newLatLngZoom(ll,zoom);
        }
        aMap.moveCamera(cu);
    }


    private void initUISetting() {
        mUiSettings = aMap.getUiSettings();
        // Built-in zoom and my-location buttons are hidden; the layout's own back and refresh
        // views are the only controls set up here.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    public void drawPoint(LatLng latLng){
        if (studentMarker != null) {
            // Reusing the marker keeps a single student marker on the map however many updates
            // arrive.
            studentMarker.setPosition(latLng);
        } else {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);
            // The student name becomes the marker title, which markerClickListener shows in the
            // info window.
            markerOption.title(UserModel.getInstance().getStudentName());
            markerOption.draggable(false);
            markerOption.setFlat(false);
            markerOption.visible(true);
            studentMarker = aMap.addMarker(markerOption);
        }
    }

    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            // Returning true marks the click as handled after the info window is shown.
            return true;
        }
    };

    private void checkPomission(){
        // Once hasPomission is true, or the permission was refused, no further checks or prompts
        // happen in this activity.
        if (!hasPomission && !isPomissionDenied){
            // GPS is checked before the permission, so with GPS off no permission request is made
            // until a later resume finds it enabled.
            boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (ok) {
                if (ContextCompat.checkSelfPermission(RemoteLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // The answer arrives in onRequestPermissionsResult with LOCATION_CODE.
                    ActivityCompat.requestPermissions(RemoteLocationActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
                } else {
                    hasPomission = true;
                }
            } else if (!isGpsAsked) {
                isGpsAsked = true;
                // With GPS off, the user gets a toast and the system location settings screen once;
                // onResume checks again on return.
                T.showShort(getString(R.string.qingkaiqigpsdingweifuwu));
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,1315);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case LOCATION_CODE:
                // An empty grantResults array is treated the same as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    hasPomission = true;
                } else {
                    isPomissionDenied = true;
                    T.showShort(getString(R.string.dingweiquanxianbeijinzhi));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestory();
        // Detaches the location listener, clears the map overlays and destroys the map view before
        // the base class destroy runs.
        aMap.setOnMyLocationChangeListener(null);
        aMap.clear();
        mapView.onDestroy();
        super.onDestroy();
    }

    public void refreshStudentPosition(double lat ,double lon){
        studenetPosition = new LatLng(lat,lon);
        // The reverse-geocode of the student point runs asynchronously; its address is written to
        // myPositionTV by mOnGeocodeSearchListener.
        LatLonPoint point = new LatLonPoint(lat,lon);
        RegeocodeQuery query = new RegeocodeQuery(point,100,"autonavi");
        geocoderSearch.getFromLocationAsyn(query);
        // The marker and distance are updated at once, without waiting for the geocode answer.
        drawPoint(studenetPosition);
        refreshDistance();
        if (!isFirstIn){
            movePointToCenter(studenetPosition,15.f);
            isFirstIn = true;
        }
    }

    /**
     * 重新计算距离
     */
    private void refreshDistance() {
        if (studenetPosition != null && myPosition != null){
            // The straight-line distance is rounded up to whole meters; for example, 850.2 becomes
            // 851 and 1520.3 becomes 1521.
            double dis =  Math.ceil(AMapUtils.calculateLineDistance(myPosition,studenetPosition));
            // Above 1000 the value is divided by 1000 for the kilometer string, so 1521 gives
            // 1.521; 1000 itself and below use the meter string as an int.
            distanceTV.setText(dis > 1000?String.format(getString(R.string.xiangjuqianmi),dis / 1000):String.format(getString(R.string.xiangjumi),(int)dis));

        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.remote_location_back){
                finish();
            } else if (v.getId() == R.id.remote_location_refresh){
                // The map and distance change only when refreshStudentPosition is called with new
                // coordinates.
                mPresenter.requestChildPosition();
            }
        }
    };

    AMap.OnMyLocationChangeListener mPositionListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            double longitude = location.getLongitude();
            double  latitude = location.getLatitude();
            // Each fix replaces the previous one, and the distance is measured against the last
            // student position received.
            myPosition = new LatLng(latitude,longitude);
            refreshDistance();
        }
    };


    private GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // A failed search (no network, a service error) brings another code and no address.
            if (rCode != 1000 || result == null || result.getRegeocodeAddress() == null) {
                return;
            }
            RegeocodeAddress address = result.getRegeocodeAddress();
            // The formatted address of the reverse-geocoded student point is what fills
            // myPositionTV.
            myPositionTV.setText(address.getFormatAddress());
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {

        }
    };

}
