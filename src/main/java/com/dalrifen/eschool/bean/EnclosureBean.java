/*
 * Holds one fence: its id, name, an on/off flag, the centre as latitude and longitude doubles, and
 * an integer radius.
 */
package com.dalrifen.eschool.bean;

/**
 * 电子围栏
 */
public class EnclosureBean {
    /**
     * Public and without accessors, unlike the other fields, so it is read and written directly.
     */
    public String id;
    /**
     * False until set, so a newly built fence is off.
     */
    private boolean enable;
    private double latitude;
    private double longitude;
    private int radiu;//半径（米）
    private String name;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRadiu() {
        return radiu;
    }

    public void setRadiu(int radiu) {
        this.radiu = radiu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
