/*
 * Holds one training course as public strings: id, name, cover image, hours, address, phone,
 * introduction, type and teacher details.
 */
package com.dalrifen.eschool.bean;

public class TrainingLessonBean {
    /**
     * 课程ID：id
     课程名称：name
     课程封面图：logoImgUrl
     课时：hours
     课程介绍：introduction
     课程类型：typeName
     课程老师：teacherName
     课程老师头像：headerImgUrl
     */

    public String id;
    public String name;
    public String logoImgUrl;
    public String hours;
    public String address;
    public String telephone;
    public String introduction;
    public String typeName;
    public String teacherName;
    public String headerImgUrl;
}
