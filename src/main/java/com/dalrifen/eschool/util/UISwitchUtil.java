/*
 * Starts an activity for a target class, copying a map of extras into the Intent by the runtime
 * type of each value.
 */
package com.dalrifen.eschool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

/**
 * 界面跳转
 */
public class UISwitchUtil {

    public static void switcher(Context ctx, Class<?> target) {
        switcher(ctx, null, target);
    }

    /**
     * Each extra is put with its own runtime type, since receivers read ints, doubles and booleans.
     */
    public static void switcher(Context ctx, Map<String, Object> extras, Class<?> target) {
        Intent intent = new Intent(ctx, target);
        if (extras != null) {
            for (Map.Entry<String, Object> e : extras.entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                // The order matters for the last branch: boxed numbers, Boolean and String are all
                // Serializable, so they must match earlier to keep the typed getters working. Null
                // values and values of any other type are skipped.
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Double) {
                    intent.putExtra(key, (Double) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Long) {
                    intent.putExtra(key, (Long) value);
                } else if (value instanceof Float) {
                    intent.putExtra(key, (Float) value);
                } else if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof Serializable) {
                    intent.putExtra(key, (Serializable) value);
                }
            }
        }
        // Starting from a non-Activity context such as the application context requires a new
        // task, otherwise startActivity throws.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
