/*
 * Receives the camera permission result requested in startLiveRoomActivity for one's own room,
 * then starts the prepared LiveRoomWrapperActivity intent from the captured activity. If any
 * requested permission is denied, nothing is started and no message is shown here.
 */
package com.quavovo.hsing.room.live.control;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.List;

final class PermissionResultCallback implements RequestCallback {

    final FragmentActivity $activity;
    final Intent $intent;

    PermissionResultCallback(FragmentActivity fragmentActivity, Intent intent) {
        this.$activity = fragmentActivity;
        this.$intent = intent;
    }

    @Override
    public final void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
        if (allGranted) {
            this.$activity.startActivity(this.$intent);
        }
    }
}
