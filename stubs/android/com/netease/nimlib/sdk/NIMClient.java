// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.msg.NimCore;

/**
 * Entry point: login state and the services (AuthService, MsgService, MsgServiceObserve).
 * Works lazily, no init call.
 */
public class NIMClient {

    public static StatusCode getStatus() {
        return NimCore.get().getStatus();
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(NimCore.get());
    }
}
