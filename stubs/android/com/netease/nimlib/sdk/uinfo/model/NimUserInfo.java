// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
