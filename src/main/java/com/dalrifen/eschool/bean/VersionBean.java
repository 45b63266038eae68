/*
 * Holds an app version record as public strings: code, name, notes, path and flags.
 */
package com.dalrifen.eschool.bean;

public class VersionBean {
    public String versionCode;
    public String versionName;
    public String content;
    public String promotionType;
    public String path;
    public String deviceType;
    public String isNew;
}
