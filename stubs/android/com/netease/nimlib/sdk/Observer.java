// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Event observer, called on the main thread.
 */
public interface Observer<T> extends Serializable {

    void onEvent(T t);
}
