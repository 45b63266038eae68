package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

/**
 * 请假的实体类
 */

public class AskForLeaveBean {
    /**
     * The type codes are not contiguous (1, 2, 9), so do not use them as array indexes.
     */
    public final static int SICK_TYPE = 2;//病假
    public final static int WORK_TYPE = 1;//事假
    public final static int OTHER_TYPE = 9;//其他

    /**
     * Status values are plain ints, and setStatus does not check them against these constants.
     */
    public final static int UNCHECKED = 0;//未审核
    public final static int PASSED = 1;//通过
    public final static int REFUSED = 2;//拒绝

    /**
     * All time fields are epoch milliseconds. An unset value is 0 and formats as the epoch.
     */
    private long time;//申请时间
    private long auditTime;//审核时间
    private String teacherOpinion;
    private String id;
    private String reason;
    private String name;
    private int type;
    private int status;
    private long startTime;
    private long endTime;

    /**
     * 获取请假时间
     * @param format 时间的显示模式
     */
    public String getTime(String format) {
        // android.text.format.DateFormat formats in the device's default time zone.
        return DateFormat.format(format,time).toString();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getAuditTime() {
        return auditTime;
    }

    /**
     * 获取审核的时间
     * @param format 时间的格式
     */
    public String getAuditTime(String format) {
        return DateFormat.format(format,auditTime).toString();
    }

    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public String getTeacherOpinion() {
        return teacherOpinion;
    }

    /**
     * 设置老师审核请假的意见
     * @param teacherOpinion 意见
     */
    public void setTeacherOpinion(String teacherOpinion) {
        this.teacherOpinion = teacherOpinion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * 设置请假的类型
     * @param type OTHER_TYPE , SICK_TYPE , WORK_TYPE
     * @see #OTHER_TYPE
     * @see #SICK_TYPE
     * @see #WORK_TYPE
     */
    public void setType(int type) {
        // Any int is stored as given; there is no range check.
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 设置请假的状态
     * @param status 状态 UNCHECKED PASSED ,REFUSED
     * @see #UNCHECKED
     * @see #PASSED
     * @see #REFUSED
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取请假的开始时间
     * @param format 时间格式
     */
    public String getStartTime(String format) {
        return DateFormat.format(format,startTime).toString();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取结束的时间
     * @param format 时间格式
     */
    public String getEndTime(String format) {
        return DateFormat.format(format,endTime).toString();
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
