package com.quavovo.hsing.model;

import n.h0.d.Intrinsics;

/**
 * Immutable token holder: all four fields are final, set once in the constructor, and there are no
 * setters.
 */
public final class LiveToken {
    private final int uid;

    private final int anchor;

    private final String channelName;

    private final String token;

    public LiveToken(int uid, int anchor, String channelName, String token) {
        Intrinsics.e(channelName, "channelName");
        Intrinsics.e(token, "token");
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
