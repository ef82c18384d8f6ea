/*
 * Immutable recommendation entry for a live room, holding the user id, nick, room id, followed
 * value and cover.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.Intrinsics;

public final class LiveRoomRecommendItem {
    private final int uid;

    private final String nick;

    private final int rid;

    private final int followed;

    private final String cover;

    /**
     * Rejects a null nick or cover by throwing from the Kotlin Intrinsics check before any field
     * is assigned; the int fields accept any value.
     */
    public LiveRoomRecommendItem(int uid, String nick, int rid, int followed, String cover) {
        Intrinsics.checkNotNullParameter(nick, "nick");
        Intrinsics.checkNotNullParameter(cover, "cover");
        this.uid = uid;
        this.nick = nick;
        this.rid = rid;
        this.followed = followed;
        this.cover = cover;
    }

    public final String getCover() {
        return this.cover;
    }

    public final int getFollowed() {
        return this.followed;
    }

    public final String getNick() {
        return this.nick;
    }

    public final int getRid() {
        return this.rid;
    }

    public final int getUid() {
        return this.uid;
    }
}
