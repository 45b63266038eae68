// Stand-in for the AMap navigation SDK, written for this project: keeps the last request, no navigation.
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {

    private static final AmapNaviPage sInstance = new AmapNaviPage();

    AmapNaviParams mParams;
    INaviInfoCallback mCallback;

    public static AmapNaviPage getInstance() {
        return sInstance;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        mParams = params;
        mCallback = callback;
    }
}
