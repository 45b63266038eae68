// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P, Team
}
