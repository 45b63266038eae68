/*
 * Holds one video entry as public fields: id, name, cover image address, play count, play duration
 * and video address.
 */
package com.dalrifen.eschool.bean;

public class TVBean {
    /**
     * 视频ID：id
     视频名称：name
     视频封面图：logoImgUrl
     播放数量：watchNum
     播放时长：playTime
     视频url：videoUrl
     */

    public String id;
    public String name;
    public String logoImgUrl;
    public int watchNum;
    public String playTime;
    public String videoUrl;
}
