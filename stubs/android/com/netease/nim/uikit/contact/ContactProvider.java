// Stand-in for the NetEase IM UIKit, written for this project.
package com.netease.nim.uikit.contact;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

public interface ContactProvider {

    List<UserInfo> getUserInfoOfMyFriends();

    String getUserDisplayName(String account);

    int getMyFriendsCount();
}
