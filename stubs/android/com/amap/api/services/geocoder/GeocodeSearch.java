// Stand-in for the AMap search SDK, written for this project: a reverse query is answered on the
// main thread with an address written from the coordinates.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint p = query.mPoint;
                // Unlike AMap, no service is asked: the address is the coordinates in degrees with
                // a hemisphere prefix, rCode is always 1000, and radius and type are ignored.
                String address = String.format(Locale.US, "%s%.5f°, %s%.5f°",
                        p.getLatitude() >= 0 ? "北纬" : "南纬", Math.abs(p.getLatitude()),
                        p.getLongitude() >= 0 ? "东经" : "西经", Math.abs(p.getLongitude()));
                mListener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address)), 1000);
            }
        });
    }
}
