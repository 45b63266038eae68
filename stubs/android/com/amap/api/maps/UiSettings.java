// Stand-in for the AMap map SDK, written for this project.
package com.amap.api.maps;

public class UiSettings {

    boolean mZoomControlsEnabled = true;
    boolean mMyLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
