// Stand-in for the AMap map SDK, written for this project: keeps overlays and camera, reads own
// location from Android's LocationManager, turns taps into coordinates around the camera target.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    final List<Marker> mMarkers = new ArrayList<>();
    final List<Circle> mCircles = new ArrayList<>();
    LatLng mTarget = new LatLng(0, 0);
    float mZoom = 10;
    private final UiSettings mUiSettings = new UiSettings();
    private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    private boolean mMyLocationEnabled;
    Location mMyLocation;

    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnMapClickListener mOnMapClickListener;

    /**
     * Unlike AMap, which locates through its own service, this polls Android's newest last-known
     * fix from any provider every interval ms. A listener set after enabling gets nothing, since
     * the first run without one stops polling.
     */
    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            if (!mMyLocationEnabled || mOnMyLocationChangeListener == null) {
                return;
            }
            Location location = lastKnownLocation();
            if (location != null) {
                mMyLocation = location;
                int type = mMyLocationStyle.getMyLocationType();
                // Types below 5 centre the camera on the user; 0 and 1 locate only once.
                if (type < 5) {
                    mTarget = new LatLng(location.getLatitude(), location.getLongitude());
                }
                mOnMyLocationChangeListener.onMyLocationChange(location);
                if (type <= 1) {
                    return;
                }
            }
            mHandler.postDelayed(this, mMyLocationStyle.getInterval());
        }
    };

    AMap(Context context) {
        mContext = context;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        mHandler.removeCallbacks(mLocate);
        if (enabled) {
            mHandler.post(mLocate);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    /**
     * Only target and zoom are stored; nothing is drawn or animated, unlike AMap.
     */
    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        if (update.mZoom != null) {
            mZoom = update.mZoom;
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void clear() {
        mMarkers.clear();
        mCircles.clear();
    }

    /** A tap dx/dy pixels from the view centre: a marker within hitRadius pixels, else the map. */
    void tap(float dx, float dy, float hitRadius) {
        // Linear projection around the camera target (256-pixel world at zoom 0).
        double degPerPx = 360 / (256 * Math.pow(2, mZoom));
        // Unlike AMap's Mercator projection, degrees map linearly to pixels around the target: at
        // zoom 10 one pixel is 360/(256*1024) ≈ 0.00137° of longitude.
        double cosLat = Math.cos(Math.toRadians(mTarget.latitude));
        for (Marker marker : mMarkers) {
            LatLng p = marker.getPosition();
            double px = (p.longitude - mTarget.longitude) / degPerPx;
            double py = (mTarget.latitude - p.latitude) / (degPerPx * cosLat);
            if (Math.hypot(px - dx, py - dy) <= hitRadius) {
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(new LatLng(mTarget.latitude - dy * degPerPx * cosLat,
                    mTarget.longitude + dx * degPerPx));
        }
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getAllProviders()) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // No location permission yet: nothing known.
        }
        return best;
    }
}
