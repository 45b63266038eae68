// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, PWD_ERROR, KICKOUT
}
