/*
 * Holds one child as returned at parent login. It bundles the student's own class and school data
 * with the parent's name, nickname, id and head image, the IM token, the school card's IMEI and a
 * delivery address. Most fields go through accessors, while address and isBuyCard are public
 * fields read and written directly. All values are strings, null until set, and none are parsed or
 * checked here.
 */
package com.dalrifen.eschool.bean;

/**
 * 学生（家长登录时返回的孩子）
 */
public class StudentBean {
    public String address;//收货地址
    /**
     * A text flag, not a boolean, so test it with "1".equals(isBuyCard), which also copes with
     * null.
     */
    public String isBuyCard;//"1" 已购买校园卡
    /**
     * The class id sits alongside className, so callers can look things up by id and display the
     * name.
     */
    private String classId;
    private String name;
    private String id;
    private String className;
    private String status;
    private String word;//老师寄语
    private String schoolId;
    private String schoolName;
    /**
     * A relative path, so a full image address needs the server prefix added by the caller.
     */
    private String parentUrl;//家长头像（相对路径）
    private String parentName;
    private String parentId;
    private String parentNickName;
    private String imToken;
    /**
     * Kept as text, so any leading zeros of the IMEI are preserved.
     */
    private String imeiNo;//校园卡IMEI

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getParentUrl() {
        return parentUrl;
    }

    public void setParentUrl(String parentUrl) {
        this.parentUrl = parentUrl;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentNickName() {
        return parentNickName;
    }

    public void setParentNickName(String parentNickName) {
        this.parentNickName = parentNickName;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }
}
