// Stand-in for the NetEase IM UIKit, written for this project.
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.msg.NimCore;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class NimUIKit {

    /**
     * The user info provider names the senders of notified messages. This stand-in has no contact
     * list screen, so the contact provider is not asked.
     */
    public static void init(Context context, UserInfoProvider userInfoProvider, ContactProvider contactProvider) {
        NimCore.get().setUserInfoProvider(userInfoProvider);
    }

    /**
     * Not used: "my" account is the one of the last successful IM login, which the app also
     * passes here.
     */
    public static void setAccount(String account) {
    }
}
