/*
 * Holds one exam result: id, exam time, title, overall rank, total score text, an image address,
 * and two lists that pair each course with its score by position. The time is stored as a
 * timestamp and shown only through a format the caller gives.
 */
package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试成绩
 */
public class TestScoreBean {
    private String id;
    private long time;//考试时间
    private String title;
    private int ranking;//总排名
    /**
     * Text, not a number, so it is shown as given rather than summed from scoreList.
     */
    private String totalScore;
    private String imgUrl;

    /**
     * Parallel lists (course i has score i); never null, returned live.
     */
    private final List<String> courseList = new ArrayList<>();
    private final List<String> scoreList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param format 时间格式
     */
    public String getTime(String format) {
        // Epoch milliseconds formatted in the device time zone.
        return DateFormat.format(format, time).toString();
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getCourseList() {
        return courseList;
    }

    public List<String> getScoreList() {
        return scoreList;
    }
}
