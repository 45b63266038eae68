/*
 * Pairs a weekday's id with its display name for the timetable; both strings are null until set.
 */
package com.dalrifen.eschool.bean;

/**
 * 课程表的星期
 */
public class LessonWeekDayBean {
    private String id;
    private String name;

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
}
