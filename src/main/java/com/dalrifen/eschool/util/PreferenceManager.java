/*
 * A lazily created singleton that reads and writes one private preferences file, eschool_pref,
 * through the application context. Each call fetches the SharedPreferences again instead of
 * keeping it, and every write uses apply, which returns before the data reaches disk.
 */
package com.dalrifen.eschool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrifen.eschool.MyApplication;

/**
 * SharedPreferences 单例，使用应用当前的Context
 */
public class PreferenceManager {
    private static final String PREF_NAME = "eschool_pref";
    private static PreferenceManager mInstance;

    private PreferenceManager() {
    }

    /**
     * synchronized so two threads calling first at the same moment still get a single instance.
     */
    public static synchronized PreferenceManager getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceManager();
        }
        return mInstance;
    }

    private SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public void saveData(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    public void saveData(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public String getSaveStringData(String key, String def) {
        return getSp().getString(key, def);
    }

    public long getSaveLongData(String key, long def) {
        return getSp().getLong(key, def);
    }

    // 退出登录时清除所有数据
    public void clearData() {
        // Removes every key in this preferences file, not only the login ones.
        getSp().edit().clear().apply();
    }
}
