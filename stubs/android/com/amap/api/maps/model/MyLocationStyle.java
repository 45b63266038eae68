// Stand-in for the AMap map SDK, written for this project.
package com.amap.api.maps.model;

public class MyLocationStyle {

    // 1: locate once and centre the camera; 5: keep locating, camera left alone.
    private int mType = 5;
    private long mInterval = 2000;
    private boolean mShowMyLocation = true;

    public MyLocationStyle myLocationType(int type) {
        mType = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        mShowMyLocation = show;
        return this;
    }

    public int getMyLocationType() {
        return mType;
    }

    public long getInterval() {
        return mInterval;
    }
}
