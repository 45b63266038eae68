// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {

    /**
     * Chatting with nobody: every incoming message may be notified.
     */
    String MSG_CHATTING_ACCOUNT_NONE = "none";
    /**
     * The message list is on screen: no notifications.
     */
    String MSG_CHATTING_ACCOUNT_ALL = "all";

    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /**
     * Newest first, one per session.
     */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /**
     * Local messages with these uuids. A uuid not held locally is asked from the relay in the
     * background; once it arrives it is saved locally and given to the receive observers.
     */
    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /**
     * Local messages of the anchor's session older (QUERY_OLD) or newer than the anchor.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                         int limit, boolean asc);

    /**
     * Relay history of the anchor's session between toTime and the anchor's time.
     */
    InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                           QueryDirectionEnum direction, boolean persist);

    void saveMessageToLocal(IMMessage msg, boolean notify);

    void sendMessage(IMMessage msg, boolean resend);
}
