package com.dalrifen.eschool.util;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Util {

    // Single line, no wrapping, so several results can be joined with ",".
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
