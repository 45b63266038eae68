// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg.attachment;

/**
 * A voice clip: local file path and length in ms.
 */
public class AudioAttachment implements MsgAttachment {

    private String mPath;
    private long mDuration;

    public AudioAttachment(String path, long duration) {
        mPath = path;
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public long getDuration() {
        return mDuration;
    }
}
