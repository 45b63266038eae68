/*
 * Shows toasts through the application context, so callers need no Activity; the short and long
 * variants differ only in display time.
 */
package com.dalrifen.eschool.util;

import android.widget.Toast;

import com.dalrifen.eschool.MyApplication;

/**
 * Toast工具，使用应用的Context
 */
public class T {

    public static void showShort(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
