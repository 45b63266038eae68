// Stand-in for the AMap map SDK, written for this project.
package com.amap.api.maps.model;

public class Circle {

    LatLng mCenter;
    double mRadius;
    final int mFillColor;
    final int mStrokeColor;
    final float mStrokeWidth;

    public Circle(CircleOptions options) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mFillColor = options.mFillColor;
        mStrokeColor = options.mStrokeColor;
        mStrokeWidth = options.mStrokeWidth;
    }

    /**
     * These setters only store values; nothing is redrawn, unlike AMap.
     */
    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public void setRadius(double radius) {
        mRadius = radius;
    }
}
