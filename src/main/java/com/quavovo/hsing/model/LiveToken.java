/*
 * Immutable holder for a live-channel join credential: a uid, an anchor value, a channel name and
 * a token, all set once in the constructor and read back through getters with no other logic.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.Intrinsics;

public final class LiveToken {
    private final int uid;

    private final int anchor;

    private final String channelName;

    private final String token;

    public LiveToken(int uid, int anchor, String channelName, String token) {
        // Kotlin's intrinsic check throws at construction if either string is null, so these two
        // getters never return null; the int fields need no check.
        Intrinsics.checkNotNullParameter(channelName, "channelName");
        Intrinsics.checkNotNullParameter(token, "token");
        this.uid = uid;
        this.anchor = anchor;
        this.channelName = channelName;
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public int getAnchor() {
        return anchor;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getToken() {
        return token;
    }
}
