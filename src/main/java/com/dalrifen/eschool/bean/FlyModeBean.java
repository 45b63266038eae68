/*
 * Holds one quiet period: its slot index, start and end timestamps, an on/off flag and the
 * weekdays it covers. Each of the two times can be read raw or formatted with a pattern.
 */
package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

import java.util.ArrayList;

/**
 * 校园卡免打扰时段
 */
public class FlyModeBean {
    public int index;//第几个时段，1或2
    private long startTime;
    private long endTime;
    private boolean enable;

    /**
     * Weekday indexes 0 (周一) to 6; never null, returned live.
     */
    private final ArrayList<Integer> weekList = new ArrayList<>();

    public long getStartTime() {
        return startTime;
    }

    /**
     * DateFormat reads the long as epoch milliseconds in the device time zone, so a pattern such
     * as "HH:mm" yields just the clock time of day.
     */
    public String getStartTime(String format) {
        return DateFormat.format(format, startTime).toString();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEndTime(String format) {
        return DateFormat.format(format, endTime).toString();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public ArrayList<Integer> getWeekList() {
        return weekList;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
