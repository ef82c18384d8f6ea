/*
 * Clears per-user state in one step: it zeroes the application's uid and the log level, empties
 * the user info, preference, relation and collected-song caches, and clears every session field on
 * the application singleton. reset and resetAppState both only delegate to resetState.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;

public class AppStateReset {

    public static void reset() {
        resetState();
    }

    public static void resetAppState() {
        resetState();
    }

    public static void resetState() {
        HSingApplication.getInstance().uid = 0;
        
        LogUtil.logLevel = 0;

        UserInfoManager.getInstance().clearCache();

        AppPrefs.getInstance().clearAll();

        // 删除粉丝和关注列表缓存
        RelationManager.getInstance().clearAll();

        // 删除已经收藏歌曲
        CollectSongManager.getInstance().clear();

        HSingApplication.getInstance().sessionState = 0;
        HSingApplication.getInstance().sessionInfo = null;
        HSingApplication.getInstance().sessionExtra = null;
        HSingApplication.getInstance().setSessionType(0);
        HSingApplication.getInstance().setSessionData(null);

    }
}
