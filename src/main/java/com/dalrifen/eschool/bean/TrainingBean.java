/*
 * Holds one training institution for display: name, course count, introduction, banner image, star
 * rating, location, address, phone, popularity and course list.
 */
package com.dalrifen.eschool.bean;

public class TrainingBean {
    /**
     * 培训机构：name
     课程总数：totalCourseNum
     培训机构介绍：introduction
     培训机构封面图：bannerImgUrl
     星级：starNum
     纬度：latitude
     经度：longitude
     机构地址：address
     培训机构热度：popularity
     联系方式：telephone
     课程列表：courseList
     */
    public String id;
    public String name;
    public String totalCourseNum;
    public String introduction;
    public String bannerImgUrl;
    public int starNum;
    /**
     * Coordinates are doubles here, while SchoolCardBean keeps them as strings.
     */
    public double latitude;
    public double longitude;
    public String address;
    public String telephone;
    public String popularity;
    public String courseList;
}
