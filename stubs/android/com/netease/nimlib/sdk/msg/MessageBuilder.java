// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        NimMessage msg = new NimMessage(sessionId, sessionType, System.currentTimeMillis());
        msg.mContent = text;
        return msg;
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file,
                                               long duration) {
        NimMessage msg = new NimMessage(sessionId, sessionType, System.currentTimeMillis());
        msg.mContent = NimMessage.AUDIO_TEXT;
        msg.mAttachment = new AudioAttachment(file.getAbsolutePath(), duration);
        return msg;
    }

    /**
     * Only an anchor for queries: no uuid.
     */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        NimMessage msg = new NimMessage(sessionId, sessionType, time);
        msg.mUuid = "";
        return msg;
    }
}
