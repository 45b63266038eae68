/*
 * Holds the app's fixed values. The server root comes from the eschool.server system property,
 * read once when the class loads, and the API, image and express addresses are built from it. The
 * photo folder sits under external storage. Preference key names and weekday labels complete the
 * set.
 */
package com.dalrifen.eschool.util;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constant {

    /**
     * Server root, from the system property eschool.server.
     */
    public static final String SERVER = System.getProperty("eschool.server", "http://app.school.example");
    // 接口地址，所有请求按OPT分发
    public static final String API_URL = SERVER + "/app/api";
    // 图片地址前缀，图片路径以"/"开头
    public static final String IMAGE_URL = SERVER;
    // 快递查询 GET ?no=快递单号
    public static final String EXPRESS_URL = SERVER + "/express";

    // 拍照图片保存的目录
    public static final String IMAGE_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "eschool";

    // SharedPreferences 的key
    public static final String USER_MOBILE = "USER_MOBILE";
    /**
     * Each key text must be unique; two constants with the same text would read and overwrite the
     * same preference entry.
     */
    public static final String PASSWORD = "PASSWORD";
    public static final String STUDENT_ID = "STUDENT_ID";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String IM_TOKEN = "IM_TOKEN";

    // 星期，下标0是周一
    public static final String[] WEEK_NAME_LIST = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
}
