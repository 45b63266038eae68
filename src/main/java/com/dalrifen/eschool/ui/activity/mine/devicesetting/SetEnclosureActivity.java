/*
 * Lets the user create, move, resize or delete a circular enclosure on an AMap map. A tap on the
 * map sets the center and places a marker, and the seek bar sets the radius. The done button sends
 * center and radius to SetEnclosurePresenter: it creates an enclosure when no ID_EXTRA was given
 * and changes the enclosure with that id otherwise. Extras read in onCreate pre-fill the name,
 * center and radius of an existing enclosure. Location updates move the camera to the user once
 * while no center is set, and onResume checks GPS and the fine-location permission.
 */
package com.dalrifen.eschool.ui.activity.mine.devicesetting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.presenter.mine.devicesetting.SetEnclosurePresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.T;

public class SetEnclosureActivity extends BaseActivity {
    /**
     * Keys read in onCreate. Without ID_EXTRA, done creates a new enclosure and delete does
     * nothing; without both coordinates, no center is drawn at start.
     */
    public static final String NAME_EXTRA = "NAME_EXTRA";
    public static final String ID_EXTRA = "ID_EXTRA";
    public static final String LATITUDE_EXTRA = "LATITUDE_EXTRA";
    public static final String LONGITUDE_EXTRA = "LONGITUDE_EXTRA";
    public static final String RADIUS_EXTRA = "RADIUS_EXTRA";

    private String name;
    private String id;
    private double latitude;
    private double longitude;
    /**
     * Kept at seek bar progress + 200, so the smallest radius is 200; for example, progress 300
     * gives 500.
     */
    private int radius = 200; // 范围
    private LocationManager lm;
    /**
     * Set after the first location fix moves the camera. While a center exists the flag stays
     * false, but the code never sets enclosureCenter back to null, so the camera is not moved.
     */
    private boolean isFirstIn = false;
    private LatLng myPosition;

    private SetEnclosurePresenter mPresenter;

    private View back;
    private View delete;
    private View mSearch;
    private View mDone;
    private View setParent;

    private SeekBar mSeekBar;
    private TextView nameTV;

    private MapView mapView;
    private AMap aMap;
    private LatLng enclosureCenter;
    private Marker enclosureMarker;
    private Circle mCircle;
    private UiSettings mUiSettings;

    private boolean hasPomission;
    // Set once the permission is refused or the location settings were opened, so that coming
    // back to this screen does not prompt again.
    private boolean isPomissionDenied;
    /**
     * Limits the location-settings screen to one opening per activity instance, although
     * checkPomission runs on every resume.
     */
    private boolean isGpsAsked;
    private final int LOCATION_CODE = 0x58;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.set_enclosure_back) {
                finish();
            } else if (v.getId() == R.id.set_enclosure_search) {
                if (setParent.getVisibility() == View.VISIBLE) {
                    setParent.setVisibility(View.GONE);
                } else {
                    setParent.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.set_enclosure_done) {
                // 尚未选择围栏中心
                if (enclosureCenter == null) {
                    return;
                }
                if (id == null) {
                    // Values are sent as decimal text through string concatenation; for example,
                    // center 39.9, 116.4 with radius 500 becomes "39.9", "116.4", "500".
                    mPresenter.setEnclosure(enclosureCenter.latitude + "", enclosureCenter.longitude + "", radius + "");
                } else {
                    mPresenter.changeEnclosure(id, enclosureCenter.latitude + "", enclosureCenter.longitude + "", radius + "");
                }
            } else if (v.getId() == R.id.set_enclosure_delete) {
                if (id != null) {
                    mPresenter.deleteEnclosure(id);
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener sBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The radius follows the bar even for programmatic setProgress calls, but only user
            // drags redraw. With no center yet, drawCircle draws nothing, but the value is kept
            // for the first circle.
            radius = progress + 200;
            if (fromUser) {
                drawCircle(false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (enclosureCenter == null) {
                T.showShort("");
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    AMap.OnMapClickListener mOnMapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Each tap replaces the center; drawPoint then moves or creates the marker and
            // recenters the circle, keeping its radius.
            enclosureCenter = latLng;
            drawPoint(enclosureCenter);
        }
    };
    
    AMap.OnMyLocationChangeListener mPositionListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();

            myPosition = new LatLng(latitude, longitude);

            if (!isFirstIn) {
                if (enclosureCenter == null) {
                    movePointToCenter(myPosition, 15);
                    isFirstIn = true;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_enclosure);

        Intent intent = getIntent();
        name = intent.getStringExtra(NAME_EXTRA);
        // Missing coordinate extras default to 0.0, which initView reads as no stored center. A
        // missing radius defaults to 200, the seek bar's zero point.
        latitude = intent.getDoubleExtra(LATITUDE_EXTRA,0.0);
        longitude = intent.getDoubleExtra(LONGITUDE_EXTRA,0.0);
        radius = intent.getIntExtra(RADIUS_EXTRA,200);
        id = intent.getStringExtra(ID_EXTRA);
        mPresenter = new SetEnclosurePresenter(this);


        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        back = findViewById(R.id.set_enclosure_back);
        back.setOnClickListener(mOnClickListener);

        mSearch = findViewById(R.id.set_enclosure_search);
        mSearch.setOnClickListener(mOnClickListener);

        mDone = findViewById(R.id.set_enclosure_done);
        mDone.setOnClickListener(mOnClickListener);

        delete = findViewById(R.id.set_enclosure_delete);
        delete.setOnClickListener(mOnClickListener);

        setParent = findViewById(R.id.set_enclosure_set);

        mSeekBar = (SeekBar) findViewById(R.id.set_enclosure_seekbar);
        mSeekBar.setOnSeekBarChangeListener(sBarChangeListener);
        mSeekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_bar));

        nameTV = (TextView) findViewById(R.id.set_enclosure_position);

        mapView = (MapView) findViewById(R.id.set_enclosure_map);
        // AMap's MapView needs its lifecycle forwarded; this call pairs with onResume, onPause and
        // onDestroy below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMapClickListener(mOnMapClickListener);

        initMyPosition();
        initUISetting();

        if (name != null) { // 改变围栏
            nameTV.setText(name);
        }
        // A center is restored only when both coordinates are non-zero. The marker, the circle
        // with the passed radius, the seek bar and the camera at zoom 15 are then set from the
        // extras.
        if (latitude != 0.0 && longitude != 0.0) {
            enclosureCenter = new LatLng(latitude,longitude);
            drawPoint(enclosureCenter);
            drawCircle(true);
            // 进度 = 半径 - 200
            mSeekBar.setProgress(radius - 200);
            movePointToCenter(enclosureCenter, 15);
        }

    }

    private void initMyPosition() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.interval(2000);
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(mPositionListener);
    }

    private void initUISetting() {
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * The first call with a center creates the circle with both center and radius. After that,
     * each call changes only one of them: the center when isPositionChange is true, the radius
     * otherwise.
     */
    private void drawCircle(boolean isPositionChange) {
        if (enclosureCenter != null) {
            if (mCircle == null) {
                mCircle = aMap.addCircle(new CircleOptions().center(enclosureCenter)
                        .radius(radius)
                        .fillColor(Color.argb(100, 1, 1, 255))
                        .strokeColor(0xFF999999)
                        .strokeWidth(3));
            } else if (isPositionChange) {
                mCircle.setCenter(enclosureCenter);
            } else {
                mCircle.setRadius(radius);
            }
        }

    }

    public void drawPoint(LatLng latLng) {
        if (enclosureMarker != null) {
            enclosureMarker.setPosition(latLng);
        } else {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latLng);

            markerOption.draggable(false);//设置Marker不可拖动
            markerOption.setFlat(false);// 标记是否记得自动旋转以适应地图
            markerOption.visible(true);

            enclosureMarker = aMap.addMarker(markerOption);
        }

        drawCircle(true);
    }

    private void movePointToCenter(LatLng ll, float zoom) {
        CameraUpdate cu;
        // A zoom of 0 only pans and keeps the current zoom; every call in this class passes 15.
        if (zoom == 0) {
            cu = CameraUpdateFactory.newLatLng(ll);
        } else {
            cu = CameraUpdateFactory.newLatLngZoom(ll, zoom);
        }
        aMap.moveCamera(cu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPomission();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void checkPomission() {
        // Does nothing once permission was granted or refused. With GPS off, the settings screen
        // opens once. With GPS on but no fine-location permission, the system prompt appears on
        // each resume until it is answered.
        if (!hasPomission && !isPomissionDenied) {
            boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (ok) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //未开启定位权限,请开启应用的定位权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_CODE);
                } else {
                    hasPomission = true;
                }
            } else if (!isGpsAsked) {
                isGpsAsked = true;
                T.showShort(getString(R.string.qingkaiqigpsdingweifuwu));
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0x523);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode){
            case LOCATION_CODE:
                // An empty grantResults array counts as a refusal, which stops further prompts for
                // this activity instance.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
        super.onDestroy();
        aMap.setOnMyLocationChangeListener(null);
        aMap.clear();
        mapView.onDestroy();
    }

    /**
     * setSuccess, deleteSuccess and changeSuccess have the same body, and each ends the activity
     * with finish().
     */
    public void setSuccess() {
        T.showShort("");
        finish();
    }
    public void deleteSuccess() {
        T.showShort("");
        finish();
    }
    public void changeSuccess() {
        T.showShort("");
        finish();
    }
}
