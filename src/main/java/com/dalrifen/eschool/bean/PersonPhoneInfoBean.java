/*
 * Holds one address-book entry, either a teacher or a parent, with an id, IM account, name, head
 * image path and phone number. typeName applies to teachers and studentName to parents, so either
 * one may be null depending on who the entry is.
 */
package com.dalrifen.eschool.bean;

/**
 * 通讯录里的老师或家长
 */
public class PersonPhoneInfoBean {
    /**
     * A record id, distinct from the IM account held in account.
     */
    private String id;
    private String account;//IM账号
    private String name;
    private String headUrl;//头像（相对路径）
    /**
     * Kept as a string, so leading zeros and symbols stay unchanged.
     */
    private String phoneNum;
    private String typeName;//老师的类型（科目）
    private String studentName;//家长的孩子

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
