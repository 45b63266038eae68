/*
 * Holds one teacher's profile: id, head image path, type, teaching idea, phone, nickname,
 * self-introduction, title, name, detail page address and a list of honors. The IM account is not
 * stored; it is built from the id on each call.
 */
package com.dalrifen.eschool.bean;

/**
 * 老师资料（师资力量、班级老师）
 */
public class TeacherPowerBean {
    private String id;
    private String imageUrl;//头像（相对路径）
    private String typeName;
    private String eduIdea;//教育理念
    private String mobile;
    private String nickName;
    private String selfIntroduce;
    private String title;
    private String name;
    private String webUrl;//详情网页
    private String[] honors;//荣誉，每行一条

    public void setId(String id) {
        this.id = id;
    }

    /**
     * IM账号: "teacher" + id
     */
    public String getAccount() {
        // Concatenates the raw id, so id "25" gives "teacher25" and an unset id gives
        // "teachernull".
        return "teacher" + id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getEduIdea() {
        return eduIdea;
    }

    public void setEduIdea(String eduIdea) {
        this.eduIdea = eduIdea;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSelfIntroduce() {
        return selfIntroduce;
    }

    public void setSelfIntroduce(String selfIntroduce) {
        this.selfIntroduce = selfIntroduce;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String[] getHonors() {
        // Null when never set, so callers that iterate over it need a null check.
        return honors;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it show through
     * getHonors.
     */
    public void setHonors(String[] honors) {
        this.honors = honors;
    }
}
