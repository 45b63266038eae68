/*
 * Converts dp to pixels, reads the display size, and stretches a ListView to show all of its rows
 * at once.
 */
package com.dalrifen.eschool.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 屏幕相关
 */
public class ScreenUtils {

    public static int dp2px(float dp, Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5+0.5=5, and 10 dp gives 15.5, truncated to 15.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, for a ListView inside a ScrollView.
     */
    public static void setListViewHeightBasedOnChildren(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, lv);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports its
            // natural height.
            item.measure(0, 0);
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        // Adds count-1 dividers between rows: 3 rows of 40 px with 1 px dividers give 120+2=122.
        params.height = total + lv.getDividerHeight() * (adapter.getCount() - 1);
        lv.setLayoutParams(params);
    }
}
