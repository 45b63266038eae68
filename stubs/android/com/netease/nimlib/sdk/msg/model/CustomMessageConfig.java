// Stand-in for the NetEase IM SDK, written for this project.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Per-message switches: enablePush = status-bar notification at the receiver, enableUnreadCount =
 * counts as unread at the receiver.
 */
public class CustomMessageConfig implements Serializable {

    public boolean enablePush = true;
    public boolean enableUnreadCount = true;
}
