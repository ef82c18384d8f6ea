/*
 * Re-requests entry into a room after LiveRoomEntry has left the previous one and posted this on
 * the main looper 500 ms later. enterRoomById runs every enterRoom check again, with from reset to
 * 0.
 */
package com.quavovo.hsing.room.live.control;

import com.quavovo.hsing.model.UserInfo;

import kotlin.jvm.internal.Intrinsics;

final class DelayedEnterRunnable implements Runnable {

    final UserInfo $userInfo;

    DelayedEnterRunnable(UserInfo userInfo) {
        this.$userInfo = userInfo;
    }

    @Override
    public final void run() {
        LiveRoomEntry instance = LiveRoomEntry.companion.getInstance();
        UserInfo userInfo = this.$userInfo;
        Integer uid = userInfo != null ? Integer.valueOf(userInfo.uid) : null;
        // A null captured user makes Intrinsics.checkNotNull throw, so no entry is attempted.
        Intrinsics.checkNotNull(uid);
        instance.enterRoomById(uid.intValue(), 0);
    }
}
