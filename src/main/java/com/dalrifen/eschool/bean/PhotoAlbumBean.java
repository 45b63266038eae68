package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册
 */
public class PhotoAlbumBean {
    private String id;
    private long time;//发布时间
    private String info;//相册说明

    /**
     * Never null and returned live; an ArrayList because callers pass it as one.
     */
    private final ArrayList<String> picList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param format 时间格式
     */
    public String getTime(String format) {
        return DateFormat.format(format, time).toString();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<String> getPicList() {
        return picList;
    }
}
