package com.dalrifen.eschool.util;

import org.json.JSONObject;

/**
 * 检查服务器返回的内容
 */
public class ContentCheckUtil {

    /**
     * True when the envelope's code is 1 (string or number).
     */
    public static boolean isNetWorkSuccess(JSONObject obj) {
        return "1".equals(obj.optString("code"));
    }
}
