/*
 * Decides whether two recommend-list holders show the same live anchor by comparing the anchor
 * uids they carry, treating missing anchor or user info as a null uid.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomAnchorInfo;
import com.quavovo.hsing.adapter.HomeRecomAdapter.RecommendLiveHolder;

import kotlin.jvm.internal.Intrinsics;

public final class LiveAnchorUtils {
    public static final boolean isSameAnchor(RecommendLiveHolder holder, RecommendLiveHolder other) {
        boolean sameAnchor = false;
        // areEqual is a null-safe equals, so the uid check runs only when the holders are equal; a
        // null holder always gives false.
        if (holder != null && Intrinsics.areEqual(other, holder)) {
            UserInfo userInfo = null;
            Integer uid = null;
            LiveRoomAnchorInfo otherAnchorInfo = other.getAnchorInfo();
            UserInfo otherUserInfo = otherAnchorInfo == null ? null : otherAnchorInfo.getMUserInfo();
            Integer otherUid = otherUserInfo == null ? null : otherUserInfo.uid;
            LiveRoomAnchorInfo anchorInfo = holder.getAnchorInfo();
            if (anchorInfo != null) {
                userInfo = anchorInfo.getMUserInfo();
            }

            if (userInfo != null) {
                uid = userInfo.uid;
            }

            // Two null uids count as equal, so holders that both lack anchor info report the same
            // anchor.
            if (Intrinsics.areEqual(otherUid, uid)) {
                sameAnchor = true;
            }
        }

        return sameAnchor;
    }
}
