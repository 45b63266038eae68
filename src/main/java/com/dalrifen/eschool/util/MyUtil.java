/*
 * Small helpers: a length cap for text input, and a tracking lookup that fetches text over HTTP on
 * a new thread and posts it to a Handler. The Handler decides which thread reads the result, since
 * sendMessage is called from the worker.
 */
package com.dalrifen.eschool.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 杂项工具
 */
public class MyUtil {
    // = ExpressPositionActivity.EXPRESS_TAG, the key the receiver reads
    private static final String EXPRESS_TAG = "EXPRESS_TAG";

    /**
     * Caps the input at maxChars characters.
     */
    public static void setInputLimit(EditText et, int maxChars) {
        // Replaces any filters already set on the field rather than adding to them.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
    }

    /**
     * 查询快递信息。Fetches the tracking JSON on a background thread and sends the raw text to h
     * under EXPRESS_TAG; nothing is sent when the request fails.
     */
    public static void getKuaidiInfo(final String expressNo, final Handler h) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The number is URL-encoded so spaces or symbols in it cannot break the query
                    // string.
                    URL url = new URL(Constant.EXPRESS_URL + "?no=" + URLEncoder.encode(expressNo, "UTF-8"));
                    conn = (HttpURLConnection) url.openConnection();
                    // 10-second limits on both connecting and reading keep the thread from waiting
                    // forever on a silent server.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = is.read(buf)) > 0) {
                        bos.write(buf, 0, n);
                    }
                    is.close();
                    Message msg = h.obtainMessage();
                    Bundle data = new Bundle();
                    // All bytes are collected before decoding, so a multi-byte UTF-8 character
                    // split across two reads stays whole.
                    data.putString(EXPRESS_TAG, bos.toString("UTF-8"));
                    msg.setData(data);
                    h.sendMessage(msg);
                } catch (Exception e) {
                    L.d(e.getMessage());
                } finally {
                    if (conn != null) {
                        // Runs whether the read succeeded or threw.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
