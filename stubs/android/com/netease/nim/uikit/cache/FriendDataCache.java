// Stand-in for the NetEase IM UIKit, written for this project.
package com.netease.nim.uikit.cache;

/**
 * Friends are the users known to NimUserInfoCache.
 */
public class FriendDataCache {

    private static final FriendDataCache sInstance = new FriendDataCache();

    public static FriendDataCache getInstance() {
        return sInstance;
    }

    public int getMyFriendCounts() {
        return NimUserInfoCache.getInstance().getAllUsersOfMyFriend().size();
    }
}
