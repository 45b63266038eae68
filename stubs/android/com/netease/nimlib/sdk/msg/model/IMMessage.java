// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {

    String getUuid();

    /**
     * The other party of a P2P session.
     */
    String getSessionId();

    SessionTypeEnum getSessionType();

    String getFromAccount();

    String getContent();

    long getTime();

    MsgStatusEnum getStatus();

    MsgAttachment getAttachment();

    void setConfig(CustomMessageConfig config);

    void setRemoteExtension(Map<String, Object> remoteExtension);

    Map<String, Object> getRemoteExtension();
}
