/*
 * Pairs a required UserInfo with an integer dis; the constructor rejects a null user, and both
 * fields are final.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.Intrinsics;

public final class FriendsNearby {

    private final UserInfo userInfo;
    private final int dis;

    public FriendsNearby(UserInfo userInfo, int dis) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        this.userInfo = userInfo;
        this.dis = dis;
    }

    public final int getDis() {
        return dis;
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }
}
