package com.dalrifen.eschool.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * fastjson 解析
 */
public class FastJsonUtils {

    /**
     * Null when the text cannot be parsed.
     */
    public static <B> B getBean(String json, Class<B> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            L.d(e.getMessage());
            return null;
        }
    }

    /**
     * Never null: an unparsable or empty text gives an empty list.
     */
    public static <B> List<B> getBeans(String jsonArray, Class<B> cls) {
        List<B> beans = null;
        try {
            beans = JSON.parseArray(jsonArray, cls);
        } catch (Exception e) {
            L.d(e.getMessage());
        }
        return beans == null ? new ArrayList<B>() : beans;
    }
}
