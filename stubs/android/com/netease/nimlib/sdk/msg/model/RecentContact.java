// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * One conversation: its latest message and unread count.
 */
public interface RecentContact {

    String getContactId();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    String getRecentMessageId();

    String getContent();

    long getTime();

    String getFromAccount();

    MsgStatusEnum getMsgStatus();
}
