// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk;

/**
 * Pending result of a call; the callback runs on the main thread.
 */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
