/*
 * One selectable day cell: the two-digit day text and whether it is currently selected, which
 * starts as false.
 */
package com.dalrifen.eschool.bean;

/**
 * 食谱的日期
 */
public class DateBean {
    private String date;//日 "dd"
    private boolean selected;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
