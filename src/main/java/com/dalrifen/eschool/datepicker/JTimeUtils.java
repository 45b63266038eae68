/*
 * Turns a month number into its Chinese month title.
 */
package com.dalrifen.eschool.datepicker;

import android.content.Context;

/**
 * 日历显示用的时间文字
 */
public class JTimeUtils {

    private static final String[] MONTHS = {"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /**
     * Month title for month 1..12.
     */
    public static String getShowTimeTx(Context ctx, int month) {
        // Month 3 reads index 2; a month outside 1..12 throws ArrayIndexOutOfBoundsException.
        return MONTHS[month - 1];
    }
}
