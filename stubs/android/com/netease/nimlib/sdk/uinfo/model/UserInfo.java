// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {

    String getAccount();

    String getName();

    /**
     * Avatar URL, may be null.
     */
    String getAvatar();
}
