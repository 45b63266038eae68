// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.media.player;

/**
 * Player events, called on the main thread; onPlaying every 500 ms with the position in ms.
 */
public interface OnPlayListener {

    void onPrepared();

    void onCompletion();

    void onInterrupt();

    void onError(String error);

    void onPlaying(long curPosition);
}
