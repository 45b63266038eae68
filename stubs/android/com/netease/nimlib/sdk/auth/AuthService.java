// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {

    /**
     * Succeeds for a non-empty account and token (else fails with 302); the status becomes
     * LOGINED and incoming messages are fetched from the relay while logged in.
     */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
