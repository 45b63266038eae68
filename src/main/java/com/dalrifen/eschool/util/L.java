package com.dalrifen.eschool.util;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
    private static final String TAG = "eschool";

    public static void d(String msg) {
        // Log.d throws on a null message, and callers pass e.getMessage().
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
