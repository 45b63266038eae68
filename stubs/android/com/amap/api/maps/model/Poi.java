// Stand-in for the AMap map SDK, written for this project.
package com.amap.api.maps.model;

public class Poi {

    final String mName;
    final LatLng mCoordinate;
    final String mPoiId;

    public Poi(String name, LatLng coordinate, String poiId) {
        mName = name;
        mCoordinate = coordinate;
        mPoiId = poiId;
    }
}
