// Stand-in for the NetEase IM UIKit, written for this project.
package com.netease.nim.uikit.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.NimCore;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names and avatars the app has given (P2PMessageActivity.start). The relay has no user service,
 * so "remote" answers come from here too.
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache sInstance = new NimUserInfoCache();

    private final Map<String, User> mUsers = new LinkedHashMap<>();

    public static NimUserInfoCache getInstance() {
        return sInstance;
    }

    public synchronized NimUserInfo getUserInfo(String account) {
        return mUsers.get(account);
    }

    public void getUserInfoFromRemote(final String account, final RequestCallback<NimUserInfo> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NimUserInfo user = getUserInfo(account);
                if (user != null) {
                    callback.onSuccess(user);
                } else {
                    callback.onFailed(404);
                }
            }
        });
    }

    /**
     * The name the app gave for this account, or null.
     */
    public synchronized String getAlias(String account) {
        User user = mUsers.get(account);
        return user != null ? user.mName : null;
    }

    /**
     * Everyone known except me.
     */
    public synchronized List<NimUserInfo> getAllUsersOfMyFriend() {
        List<NimUserInfo> list = new ArrayList<>();
        for (User user : mUsers.values()) {
            if (!TextUtils.equals(user.mAccount, NimCore.get().getAccount())) {
                list.add(user);
            }
        }
        return list;
    }

    public String getUserDisplayName(String account) {
        String name = getAlias(account);
        return TextUtils.isEmpty(name) ? account : name;
    }

    /**
     * Null arguments keep the known value.
     */
    public synchronized void updateUserInfo(String account, String name, String avatar) {
        User user = mUsers.get(account);
        if (user == null) {
            user = new User(account);
            mUsers.put(account, user);
        }
        if (name != null) {
            user.mName = name;
        }
        if (avatar != null) {
            user.mAvatar = avatar;
        }
    }

    private static class User implements NimUserInfo {

        private final String mAccount;
        private String mName;
        private String mAvatar;

        User(String account) {
            mAccount = account;
        }

        @Override
        public String getAccount() {
            return mAccount;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getAvatar() {
            return mAvatar;
        }
    }
}
