/*
 * Holds three static methods that match the three SongFriendsListener callbacks, each taking the
 * listener first and then that callback's arguments. Every body is empty, so a call returns
 * without touching the listener.
 */
package com.quavovo.hsing.ui.songfriends;

import com.quavovo.hsing.model.UserInfo;

import java.util.ArrayList;

public final class SongFriendsNotifier {

    public static void notifyUserChanged(SongFriendsManager.SongFriendsListener listener, UserInfo userInfo) {
    }

    public static void notifySongFriendsLoaded(SongFriendsManager.SongFriendsListener listener, boolean success, ArrayList items, int songId, int songCount, int songIdOffset, ArrayList songrooms, int roomOffset, ArrayList friendPlaying, ArrayList playingRandom, ArrayList recomUsers, ArrayList liveRecommands, boolean hasMore, boolean refresh) {
    }

    public static void notifyCachedSongsLoaded(SongFriendsManager.SongFriendsListener listener, ArrayList items) {
    }

}
