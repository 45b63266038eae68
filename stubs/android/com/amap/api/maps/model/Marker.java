// Stand-in for the AMap map SDK, written for this project.
package com.amap.api.maps.model;

public class Marker {

    private LatLng mPosition;
    final String mTitle;
    final boolean mDraggable;
    final boolean mFlat;
    final boolean mVisible;
    boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mDraggable = options.mDraggable;
        mFlat = options.mFlat;
        mVisible = options.mVisible;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /** The info window shows the title; nothing is drawn here. */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
