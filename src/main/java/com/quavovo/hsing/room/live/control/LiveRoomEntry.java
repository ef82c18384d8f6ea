/*
 * Decides how to open a live room for an anchor uid, then launches LiveRoomWrapperActivity.
 * enterRoomById and enterRoomByAnchor both feed enterRoom, which runs its guards in order: first
 * it refuses to switch away from one's own room, then it asks before leaving a joined room, then
 * it asks when KRoomHandler reports a current KRoom with mics in use, and otherwise it launches.
 * The confirm buttons of the dialogs skip those guards by going through forwardEnterRoom. Joined
 * state and room info come from the LiveRoomService singleton, and one lazily built LiveRoomEntry
 * serves all callers.
 */
package com.quavovo.hsing.room.live.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.LiveRoomWrapperActivity;
import com.quavovo.hsing.ui.PermissionKt;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LiveRoomEntry {

    /**
     * SYNCHRONIZED mode makes the first getInstance call, from any thread, build the instance
     * through LiveRoomEntryFactory exactly once.
     */
    private static final Lazy instanceLazy;

    public static final LiveRoomEntryCompanion companion = new LiveRoomEntryCompanion(null);

    /**
     * The companion under the name Kotlin-style callers use.
     */
    public static final LiveRoomEntryCompanion Companion = companion;

    public static final class LiveRoomEntryCompanion {

        private LiveRoomEntryCompanion() {
        }

        public LiveRoomEntryCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final LiveRoomEntry getInstance() {
            return LiveRoomEntry.getInstance();
        }
    }

    static {
        Lazy lazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, LiveRoomEntryFactory.INSTANCE);
        instanceLazy = lazy;
    }

    private LiveRoomEntry() {
    }

    public static final LiveRoomEntry getInstance() {
        return (LiveRoomEntry) instanceLazy.getValue();
    }

    /**
     * Room ids are compared with user uids, so a room is identified by its anchor's uid. Example
     * with own uid 100: while in room 100, asking for anchor 200 shows the illegal-operation toast
     * and stops, while asking for 100 passes on.
     */
    private final void enterRoom(UserInfo userInfo, int anchorUid, int from) {
        if (isInOwnRoom()) {
            HSingApplication context = HSingApplication.getContext();
            if (anchorUid != context.getUid()) {
                CustomToast.showStringById(HSingApplication.getContext(), (int) R.string.anchor_illegal_operate);
                return;
            }
        }
        // A shown dialog returns true and ends this call, and its confirm button resumes the entry
        // later. False means there is no top activity or the request is for the joined room; in
        // that case the next check runs.
        if (isInLiveRoom() && showConfirmNewRoomDialog(userInfo, anchorUid, from)) {
            return;
        }
        KRoom currentRoom = KRoomHandler.getInstance().getCurrentRoom();
        // Only asked when a KRoom is current and getMicCount is above zero; with no mics in use,
        // the launch goes ahead.
        if ((currentRoom != null && KRoomHandler.getInstance().getMicCount() > 0 && showEnterBannerDialog(currentRoom, userInfo, anchorUid, from))) {
            return;
        }
        startLiveRoomActivity(userInfo, anchorUid, from);
    }

    // Bit 0 of mask defaults userInfo to null, bit 1 defaults from to 0.
    public static void enterRoomWithDefaults(LiveRoomEntry liveRoomEntry, UserInfo userInfo, int from, int mask, Object obj) {
        // For example, mask 3 calls enterRoomByAnchor(null, 0), which enters the caller's own
        // room; obj is ignored.
        liveRoomEntry.enterRoomByAnchor((mask & 1) != 0 ? null : userInfo, (mask & 2) != 0 ? 0 : from);
    }

    /**
     * Does nothing without a top activity. Otherwise the intent is started in one of three ways:
     * after camera permission for one's own room, by leaving and re-entering after a delay when
     * another room is joined, or at once.
     */
    private final void startLiveRoomActivity(UserInfo userInfo, int anchorUid, int from) {
        FragmentActivity fragmentActivity = (FragmentActivity) ActivityLauncher.getTopActivity();
        if (fragmentActivity != null) {
            // Matching the logged-in uid means the user is opening their own room, which reaches
            // the activity as extra_start_live.
            boolean startLive = anchorUid == HSingApplication.getContext().getUid();
            Intent intent = new Intent(fragmentActivity, LiveRoomWrapperActivity.class);
            intent.putExtra("extra_anchor_info", userInfo);
            intent.putExtra("extra_start_live", startLive);
            intent.putExtra("extra_anchor_uid", anchorUid);
            intent.putExtra("extra_from", from);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (startLive) {
                // Here the activity starts only from PermissionResultCallback, and only if the
                // camera permission is granted.
                PermissionKt.requestPermissionsFromActivity(fragmentActivity, "android.permission.CAMERA").request(new PermissionResultCallback(fragmentActivity, intent));
            } else if (LiveRoomService.companion.getInstance().isJoined()) {
                LRoomInfo roomInfo = LiveRoomService.companion.getInstance().getRoomInfo();
                // Already in another room: leave it first, then enter the new one shortly after
                if (!Intrinsics.areEqual(roomInfo != null ? Integer.valueOf(roomInfo.getRoomId()) : null, userInfo != null ? Integer.valueOf(userInfo.uid) : null)) {
                    // Reached only when the ids differ; when the joined room already is the
                    // requested one, neither step runs and the intent is never started.
                    LiveRoomService.companion.getInstance().leaveRoom();
                    // The 500 ms delay separates leaveRoom from DelayedEnterRunnable, which goes
                    // back through enterRoomById and its guards.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedEnterRunnable(userInfo), 500L);
                }
            } else {
                fragmentActivity.startActivity(intent);
            }
            // Logged on every call that found a top activity, whichever branch ran, including when
            // nothing was started.
            FirebaseEvents.companion.logEvent("Stay_in_a_live_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days");
        }
    }

    /**
     * Returns true once the dialog is shown, so enterRoom stops. Confirming marks a pending enter
     * on KRoomHandler and launches through forwardEnterRoom, skipping enterRoom's guards; cancel
     * only closes the dialog.
     */
    private final boolean showEnterBannerDialog(KRoom room, final UserInfo userInfo, final int anchorUid, final int from) {
        Activity topActivity = ActivityLauncher.getTopActivity();
        if (topActivity != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(topActivity);
            confirmDialog.setMessage(TextUtil.format2(HSingApplication.getResString(R.string.enter_room_by_banner), room.getRname()));
            confirmDialog.setGravity(Gravity.CENTER);
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setNegativeButton(HSingApplication.getResString(R.string.cancel), CancelClickListener.INSTANCE);
            confirmDialog.setPositiveButton(HSingApplication.getResString(R.string.confirm), new OnItemSelectListener() {
                @Override
                public final void onClick(DialogHandle dialogHandle, int which) {
                    dialogHandle.cancel();
                    KRoomHandler.getInstance().setPendingEnter(true);
                    LiveRoomEntry.forwardEnterRoom(LiveRoomEntry.this, userInfo, anchorUid, from);
                }
            });
            confirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Returns false without a dialog when there is no top activity or the current room id equals
     * anchorUid. Otherwise returns true.
     */
    private final boolean showConfirmNewRoomDialog(final UserInfo userInfo, final int anchorUid, final int from) {
        Activity topActivity = ActivityLauncher.getTopActivity();
        if (topActivity != null) {
            LRoomInfo joinedRoomInfo = getCurrentRoomInfo();
            if (joinedRoomInfo != null && joinedRoomInfo.getRoomId() == anchorUid) {
                return false;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(topActivity);
            confirmDialog.setGravity(Gravity.CENTER);
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            String format = ResourceHelper.getInstance().getString(R.string.confirm_enter_new_live_room);
            Object[] args = new Object[1];
            LRoomInfo currentRoomInfo = getCurrentRoomInfo();
            args[0] = currentRoomInfo != null ? currentRoomInfo.getName() : null;
            // The message names the joined room; args[0] is null when the service holds no room
            // info.
            confirmDialog.setMessage(TextUtil.format2(format, args));
            confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
                @Override
                public final void onClick(DialogHandle dialogHandle, int which) {
                    dialogHandle.cancel();
                    // Leaves first, then launches. startLiveRoomActivity reads isJoined again at
                    // that point, so it either starts the activity or takes the
                    // leave-and-delayed-entry path, depending on whether the service still counts
                    // as joined.
                    LiveRoomEntry.this.leaveCurrentRoom();
                    LiveRoomEntry.forwardEnterRoom(LiveRoomEntry.this, userInfo, anchorUid, from);
                }
            });
            confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), DismissClickListener.INSTANCE);
            confirmDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Static bridge that the dialog listeners call to launch directly, without running enterRoom's
     * guards again.
     */
    public static final void forwardEnterRoom(LiveRoomEntry liveRoomEntry, UserInfo userInfo, int anchorUid, int from) {
        liveRoomEntry.startLiveRoomActivity(userInfo, anchorUid, from);
    }

    public final void leaveCurrentRoom() {
        LiveRoomService.companion.getInstance().leaveRoom();
    }

    public final LRoomInfo getCurrentRoomInfo() {
        return LiveRoomService.companion.getInstance().getRoomInfo();
    }

    /**
     * Uids of zero or below are ignored; the UserInfo passed on comes from UserInfoManager for
     * that uid.
     */
    public final void enterRoomById(int uid, int from) {
        if (uid > 0) {
            enterRoom(UserInfoManager.getInstance().getUserInfo(uid, null, null, false, true), uid, from);
        }
    }

    /**
     * A null anchor means one's own room: the logged-in uid becomes anchorUid, which later sets
     * extra_start_live to true.
     */
    public final void enterRoomByAnchor(UserInfo anchor, int from) {
        int uid;
        if (anchor != null) {
            uid = anchor.uid;
        } else {
            HSingApplication context = HSingApplication.getContext();
            uid = context.getUid();
        }
        enterRoom(anchor, uid, from);
    }

    public final boolean isInLiveRoom() {
        return LiveRoomService.companion.getInstance().isJoined();
    }

    /**
     * True only while joined and while the held room id equals the logged-in uid; missing room
     * info counts as not being in one's own room.
     */
    public final boolean isInOwnRoom() {
        if (isInLiveRoom()) {
            LRoomInfo roomInfo = getCurrentRoomInfo();
            if (roomInfo != null) {
                int roomId = roomInfo.getRoomId();
                HSingApplication context = HSingApplication.getContext();

                if (roomId == context.getUid()) {

                    return true;
                }
            }
        }
        return false;
    }

    public LiveRoomEntry(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
