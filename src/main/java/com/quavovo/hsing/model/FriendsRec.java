/*
 * Recommended-friend entry holding a required UserInfo, a recommendation tag and an integer type,
 * all final. Only userInfo is checked for null, so recomm_tag may be null.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.Intrinsics;

public final class FriendsRec {

    private final UserInfo userInfo;
    private final String recomm_tag;
    private final int recomm_type;

    public FriendsRec(UserInfo userInfo, String recomm_tag, int recomm_type) {
        Intrinsics.checkNotNullParameter(userInfo, "userInfo");
        this.userInfo = userInfo;
        this.recomm_tag = recomm_tag;
        this.recomm_type = recomm_type;
    }

    public final String getRecomm_tag() {
        return recomm_tag;
    }

    public final int getRecomm_type() {
        return recomm_type;
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }
}
