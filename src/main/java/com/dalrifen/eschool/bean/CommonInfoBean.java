/*
 * Holds one entry with a title, summary text, summary image path, an already formatted time string
 * and a detail page address.
 */
package com.dalrifen.eschool.bean;

/**
 * 学校公告、校园风采、家长课堂的条目
 */
public class CommonInfoBean {
    private String imageUrl;//摘要图片（相对路径）
    private String info;
    private String title;
    /**
     * Stored as display text, so unlike the timestamp beans no format pattern is applied here.
     */
    private String time;//已格式化的发布时间
    private String url;//详情网页地址

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
