/*
 * Plain data holder for one class: its id, name, school name, student count and whether the user
 * is its head teacher, read and written only through accessors.
 */
package com.dalrifen.eschool.bean;

/**
 * 班级
 */
public class ClassBean {
    private String id;
    private String name;
    private int studentCount;//学生人数
    private String schoolName;
    /**
     * False when never set, just as studentCount is 0 until set.
     */
    private boolean classLeader;//是否是班主任的班级

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public boolean isClassLeader() {
        return classLeader;
    }

    public void setClassLeader(boolean classLeader) {
        this.classLeader = classLeader;
    }
}
