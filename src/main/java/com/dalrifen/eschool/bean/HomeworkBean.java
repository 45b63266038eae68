/*
 * Holds either an assignment as a teacher posts it or one student's submission of it, with both
 * sharing one set of fields. These are the content, time, subject id, review remark and status,
 * the IM accounts of teacher and parent, a voice message id, submission counts, and separate
 * teacher and student image lists. The time is stored as a timestamp and read raw or formatted.
 * getTime(String) and getSupportTime(String) format the same field, so on a submission the stored
 * time is read as the time it was submitted.
 */
package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业（老师布置的作业，或某个学生提交的作业）
 */
public class HomeworkBean {
    private String id;
    private String info;//作业内容
    private long time;//布置时间
    /**
     * A subject id held as a string, not the subject name.
     */
    private String workType;//科目id
    private String reason;//审核意见
    /**
     * "-1" 未提交, "0" 已提交, "1" 通过, "2" 未通过
     */
    private String status;
    private String teacherAccount;//老师的IM账号
    private String imVoiceId;//语音消息的uuid
    private String studentName;
    private String studentHwId;//学生作业id
    private String studentAccount;//家长的IM账号
    private String className;
    /**
     * Read together with totalCount: for example 12 of 40 means 28 have not submitted. Neither
     * count is checked against the other.
     */
    private int supportCount;//已提交人数
    private int totalCount;//总人数

    /**
     * Both lists are never null and returned live; ArrayLists because callers pass them as such.
     */
    private final ArrayList<String> teacherImageList = new ArrayList<>();
    private final ArrayList<String> studentImageList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTime() {
        return time;
    }

    /**
     * @param format 时间格式
     */
    public String getTime(String format) {
        // Epoch milliseconds formatted by the given pattern in the device time zone and locale.
        return DateFormat.format(format, time).toString();
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * 提交时间 (a submission's time field).
     */
    public String getSupportTime(String format) {
        // Uses the same field and the same formatting as getTime(String); only the name differs.
        return DateFormat.format(format, time).toString();
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTeacherAccount() {
        return teacherAccount;
    }

    public void setTeacherAccount(String teacherAccount) {
        this.teacherAccount = teacherAccount;
    }

    public String getImVoiceId() {
        return imVoiceId;
    }

    public void setImVoiceId(String imVoiceId) {
        this.imVoiceId = imVoiceId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentHwId() {
        return studentHwId;
    }

    public void setStudentHwId(String studentHwId) {
        this.studentHwId = studentHwId;
    }

    public String getStudentAccount() {
        return studentAccount;
    }

    public void setStudentAccount(String studentAccount) {
        this.studentAccount = studentAccount;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Declared as List but backed by the ArrayList field, so the returned object can be added to
     * directly and the bean sees the change.
     */
    public List<String> getTeacherImageList() {
        return teacherImageList;
    }

    public List<String> getStudentImageList() {
        return studentImageList;
    }
}
