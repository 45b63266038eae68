/*
 * Holds one day's menu as three free-text strings for breakfast, lunch and dinner, each null until
 * set and returned exactly as stored.
 */
package com.dalrifen.eschool.bean;

/**
 * 一天的食谱
 */
public class FoodBean {
    private String breakfast;
    private String lunch;
    private String dinner;

    public String getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public String getLunch() {
        return lunch;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public String getDinner() {
        return dinner;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }
}
