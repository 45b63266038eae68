// Stand-in for the NetEase IM UIKit, written for this project.
package com.netease.nim.uikit.cache;

/**
 * This stand-in has P2P sessions only: there are no teams.
 */
public class TeamDataCache {

    private static final TeamDataCache sInstance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return sInstance;
    }

    /**
     * Nick of account in team teamId; null, no team is known.
     */
    public String getTeamNick(String teamId, String account) {
        return null;
    }
}
