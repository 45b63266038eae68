/*
 * Wraps a single city name for the offline-map list; the name is fixed at construction and never
 * changed.
 */
package com.dalrifen.eschool.bean;

/**
 * 离线地图的城市
 */
public class OfflineMapBean {
    private String cityName;

    public OfflineMapBean(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
