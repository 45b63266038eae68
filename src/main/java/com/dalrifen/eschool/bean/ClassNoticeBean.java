/*
 * Holds one class notice: title, text, the publishing teacher and the teacher's head image, a
 * publish time kept as a timestamp, and an image list. The time is only exposed formatted, through
 * getTime with a pattern the caller chooses.
 */
package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级通知
 */
public class ClassNoticeBean {
    private String id;
    private String title;
    private String info;//通知内容
    private String creator;//发布的老师
    private String creatorHeadImage;//老师头像（相对路径）
    /**
     * Read as milliseconds since the epoch by DateFormat.format; an unset 0 formats as the start
     * of 1970 in the device time zone.
     */
    private long time;//发布时间

    /**
     * Never null and returned live; an ArrayList because callers pass it as one.
     */
    private final ArrayList<String> imgList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorHeadImage() {
        return creatorHeadImage;
    }

    public void setCreatorHeadImage(String creatorHeadImage) {
        this.creatorHeadImage = creatorHeadImage;
    }

    /**
     * @param format 时间格式
     */
    public String getTime(String format) {
        // Formats in the device's time zone and locale, so the same stored value can show
        // differently on two devices.
        return DateFormat.format(format, time).toString();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<String> getImgList() {
        return imgList;
    }
}
