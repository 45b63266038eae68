/*
 * Backs one row of the recent-contacts message list with an account, display name, head image
 * path, unread count and a state flag, plus the session type, last message and time the row shows.
 * Attaching a RecentContact through setmRecentContact makes it override all three of those
 * hand-set values at once. After that, setContent, setTime and setSessionType change nothing this
 * class returns.
 */
package com.dalrifen.eschool.bean;

import android.text.format.DateFormat;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近联系人（消息列表的一行）。Content, time and session type come from the RecentContact when
 * one is set, else from the values set by hand.
 */
public class MessageInfoBean {
    private String account;
    private String name;
    private String headUrl;//头像（相对路径）
    private int unreadCount;
    private int state;//0 免打扰
    private RecentContact mRecentContact;
    private SessionTypeEnum sessionType;
    private String content;
    private long time;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getState() {
        return state;
    }

    public void setmRecentContact(RecentContact recentContact) {
        // Passing null detaches the contact and brings the hand-set values back into use.
        this.mRecentContact = recentContact;
    }

    public SessionTypeEnum getSessionType() {
        return mRecentContact != null ? mRecentContact.getSessionType() : sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLastMessage() {
        // Returns null when no contact is attached and setContent was never called.
        return mRecentContact != null ? mRecentContact.getContent() : content;
    }

    /**
     * @param format 时间格式
     */
    public String getTime(String format) {
        // Takes the contact's time when one is attached. Either way, the long is read as epoch
        // milliseconds and formatted in the device time zone.
        long t = mRecentContact != null ? mRecentContact.getTime() : time;
        return DateFormat.format(format, t).toString();
    }
}
