/*
 * Decides whether leaving the current K room needs the user's confirmation. confirmExitRoom reads
 * the current room and the mic state. It then either shows a confirmation dialog on the top
 * activity, whose confirm button calls leaveRoom, or calls leaveRoom directly when there is no
 * room. The helper also handles event 7011 for the logged-in uid: it unregisters after the first
 * matching event, and on success builds a GRoomUserInfo from the event's user and game data.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.GRoomUserInfo;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

import java.util.Locale;

public class RoomExitHelper implements EventBus.EventListener {
    private static RoomExitHelper instance = null;
    private ConfirmDialog confirmDialog;
    private GRoomUserInfo roomUserInfo;
    private Context context = HSingApplication.getInstance();
    private boolean waiting;

    private RoomExitHelper() {

    }

    public static RoomExitHelper getInstance() {
        if (instance == null) {
            synchronized (RoomExitHelper.class) {
                if (instance == null)
                    instance = new RoomExitHelper();
            }
        }
        return instance;
    }

    /**
     * Shows nothing when there is no top activity. A dialog still open from an earlier call is
     * dismissed first, so only one dialog is referenced at a time.
     */
    private void showConfirmDialog(String msg, final int singWay, final boolean isComeBack, final int from) {
        Activity topActivity = ActivityLauncher.getTopActivity();
        if (topActivity == null) {
            return;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        confirmDialog = new ConfirmDialog(topActivity);
        confirmDialog.setGravity(Gravity.CENTER);
        confirmDialog.setMessage(msg);
        // Back and outside touches cannot close the dialog, so it ends only through one of its two
        // buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.think), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int which) {
                dialog.cancel();
                // Clearing the field lets a later call build a fresh dialog without dismissing
                // this one again.
                confirmDialog = null;
            }
        });
        confirmDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.confirm), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle dialog, int which) {
                dialog.cancel();
                confirmDialog = null;
                // Only the confirm button passes the original arguments on to leaveRoom.
                leaveRoom(singWay, isComeBack,from);
            }
        });
        confirmDialog.show();
    }

    private void leaveRoom(int singWay, boolean isComeBack, int from) {
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void confirmExitRoom(int singWay, boolean isComeBack, int from) {

        KRoom room = KRoomHandler.getInstance().getCurrentRoomOrNull();
        // 1 singing on the mic of a K room, 2 talking on the mic of a radio room, 0 neither.
        int talkStatus = 0;
        if (room != null && KRoomHandler.getInstance().isOnMic()) {
            talkStatus = room.isRadio() ? 2 : 1;
        }
        if (talkStatus == 1) {
            String roomName = room == null ? ResourceHelper.getInstance().getString(R.string.k_sing_room) : room.getRname();
            // The room name fills the K room confirmation template, formatted with Locale.US.
            showConfirmDialog(String.format(Locale.US,ResourceHelper.getInstance().getString(R.string.confirm_game_in_kroom), roomName), singWay, isComeBack, from);
        } else if (talkStatus == 2 || talkStatus == 3) {
            String roomName = room == null ? ResourceHelper.getInstance().getString(R.string.talk) : room.getRname();
            showConfirmDialog(String.format(Locale.US,ResourceHelper.getInstance().getString(R.string.confirm_game_in_radio), roomName), singWay, isComeBack, from);

        } else {

            // Off the mic, being in a room still asks for confirmation, with a message chosen by
            // room type. Only with no current room does the exit go ahead without a dialog.
            if (room != null) {

                if (room.isRadio()) {
                    showConfirmDialog(ResourceHelper.getInstance().getString(R.string.exit_audio_room), singWay, isComeBack, from);
                } else {
                    showConfirmDialog(ResourceHelper.getInstance().getString(R.string.exit_k_room), singWay, isComeBack, from);
                }

            } else {
                leaveRoom(singWay, isComeBack, from);
            }
        }

    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (msg.code == 7011) {
            // Events for other users are ignored, and the listener stays registered.
            if (msg.uid != HSingApplication.getInstance().getUid()) {
                return;
            }
            // Unregistering before checking success makes this a one-shot listener: a failed
            // matching event also ends listening.
            EventBus.getInstance().unregister(this);
            if (msg.success) {
                roomUserInfo = new GRoomUserInfo();
                // msg.data and msg.extra must be a UserInfo and a GameInfo; msg.flag is passed on
                // as 1 or 0.
                GRoomUserInfo.convertKroomFromUserInfo(roomUserInfo, (UserInfo) msg.data, (GRoomUserInfo.GameInfo) msg.extra, msg.flag ? 1 : 0);
            }
        }
    }
}
