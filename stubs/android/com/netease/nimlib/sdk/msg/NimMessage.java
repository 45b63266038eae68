// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/**
 * The one IMMessage implementation (Serializable, travels in notification intents).
 */
class NimMessage implements IMMessage {

    static final String AUDIO_TEXT = "[语音]";

    String mUuid;
    String mSessionId;
    SessionTypeEnum mSessionType;
    String mFrom;
    String mContent = "";
    long mTime;
    MsgStatusEnum mStatus = MsgStatusEnum.draft;
    MsgAttachment mAttachment;
    CustomMessageConfig mConfig = new CustomMessageConfig();
    Map<String, Object> mRemoteExtension;
    /**
     * Id the relay gave the message (0 = not from the relay).
     */
    transient long mRelayId;

    NimMessage() {
    }

    NimMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        mUuid = UUID.randomUUID().toString();
        mSessionId = sessionId;
        mSessionType = sessionType;
        mFrom = NimCore.get().getAccount();
        mTime = time;
    }

    @Override
    public String getUuid() {
        return mUuid;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return mSessionType;
    }

    @Override
    public String getFromAccount() {
        return mFrom;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return mStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return mAttachment;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        mConfig = config;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        mRemoteExtension = remoteExtension;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return mRemoteExtension;
    }
}
