/*
 * Coordinates the user's one room session. A lazily created singleton listens on the event bus and
 * on the room manager's recommended-room callback, and decides whether to open the room screen,
 * ask the user to confirm leaving the current room first, or release it. Entry runs through
 * goToKRoom, which compares the requested room with currentRoom, picks a confirmation from
 * getRoomState, and starts KRoomWrapperActivity with the bundle. When a bundle carries only a room
 * id, enterRoomFromBundle starts a lookup and roomListCallback finishes the entry. releaseRoom
 * tears down the fragment made by createRoomFragment and clears currentRoom, and reset clears most
 * per-room fields between rooms.
 */
package com.quavovo.hsing.utils;

import JNI.pack.AudioJNI;
import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.KRoomWrapperActivity;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.fragment.RRoomFramgnet;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.RadioRoomUpdateDialog;
import com.quavovo.hsing.views.popwindow.WebDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements EventListener to react to bus codes, and WebDialog.DismissListener so that every
 * dialog queued through enqueueDialog reports its dismissal back through onDestroyed. Many public
 * methods further down are alternate names that delegate to the same few fields.
 */
public class KRoomHandler implements EventBus.EventListener, WebDialog.DismissListener {

    /**
     * Set true by postResetEvent and by bus code 6604 when a user is logged in, and set false by
     * code 6605. Nothing in this class reads it.
     */
    public static boolean canEnterRoom = true;
    /**
     * Static counter. resetMaxAttempts restores it to 10 and posts bus code 6608, and
     * setPendingCount and getPendingCount expose it.
     */
    public static int maxAttempts = 10;
    private static KRoomHandler instance;
    public static int reserveQ;
    public static int reserveR;
    /**
     * While true, onEvent drops every event. dismissDialogs sets it, and every getInstance call
     * clears it again, so any caller of getInstance turns event handling back on. This includes
     * reset, which calls getInstance itself.
     */
    public boolean isStopped = false;
    private FriendsSongMenuGiftItem lastGiftItem, pendingGiftItem;
    /**
     * Registered once in the constructor. It only acts on a result whose session equals
     * pendingRoomId, which enterRoomFromBundle sets, so results of other searches are ignored. For
     * example, with pendingRoomId 1234, a result for session 1234 goes on, while a result for 5678
     * returns without touching the loading dialog.
     */
    private RoomManager.EmptyRoomListener roomListCallback = new RoomManager.EmptyRoomListener() {
        @Override
        public void onRecomRoomsLoaded(boolean success, int session, ArrayList<KRoom> rooms) {
            if (pendingRoomId == 0 || pendingRoomId != session) return;
            LoadingDialog2.dismissLoading();
            // On a failed lookup or an empty list, the loading dialog is already gone and nothing
            // else happens, so the user stays where they are.
            if (rooms == null || rooms.isEmpty() || !success) {
                return;
            }
            KRoom room = rooms.get(0);
            // Radio rooms are not opened here but handed to requestOwnerRoom, the same branch that
            // bus code 6601 takes.
            if (room.isRadio()) {
                RoomManager.getInstance().requestOwnerRoom(room);
                return;
            }
            // The found room is stored in the bundle of the lookup under the key the direct entry
            // path also uses, so the screen reads it the same way.
            roomBundle.putSerializable("extra_kroom_info", room);
            // isAdded is true when a room fragment exists and is attached. goToKRoom passes its
            // negation to releaseRoom, so replacing a shown room releases it without posting the
            // reset event.
            goToKRoom(roomBundle, room, roomFragment != null && roomFragment.isAdded());
        }
    };
    private boolean isLocked = false;
    private String savedTag;
    private DialogButtonListener confirmListener;
    private Context appContext;
    private int sessionState;
    private boolean isReady = false;
    private int seatRow, seatColumn;
    private KRoom currentRoom;
    private KRoomFragment roomFragment;
    private boolean isJoining;
    private KMicItem micItem;
    private ConfirmDialog switchDialog, leaveDialog, tipDialog;
    private KRoomUserInfo anchorInfo, myInfo, radioHostInfo;
    /**
     * The field itself is never reassigned. setUserInfoMap copies entries into it, so
     * getUserInfoMap always returns this same instance, and edits through it change what
     * getRoomState sees.
     */
    private HashMap<Integer, KRoomUserInfo> userInfoMap = new HashMap<>();
    private int sessionTime;
    private int micMode;
    private boolean firstLoad = true;
    private boolean micEnabled = false;
    private boolean hasEntered = false;
    /**
     * The room id of the lookup in flight. 0 means none, and roomListCallback ignores every result
     * while it is 0.
     */
    private int pendingRoomId;
    /**
     * roomBundle is only assigned by enterRoomFromBundle and is read back through getExtras and
     * getArguments. savedBundle is set through setSavedBundle, cleared by reset, and read through
     * getBundle and getPkInfo.
     */
    private Bundle savedBundle, roomBundle;
    /**
     * Defaults to 2, and reset restores 2.
     */
    private int enterPolicy = 2;
    /**
     * First-in, first-out queue of web dialogs. Only the head is shown. It stays in the queue
     * while visible and is removed when its dismissal reaches onDestroyed.
     */
    private LinkedList<WebDialog> dialogQueue = new LinkedList<>();

    private KRoomHandler() {
        // The constructor runs once, so these subscriptions and the room-list listener last for
        // the life of the process.
        EventBus.getInstance().subscribe(this, 6601, 6602, 6604, 6605, 6155, 6156);
        RoomManager.getInstance().addListener(roomListCallback);

        // The application context starts the room activity, so a launch does not depend on
        // whichever screen is in front.
        appContext = HSingApplication.getInstance();

        // Shared positive action for the exit dialog that bus code 6602 shows while the user is on
        // the mic queue. It releases with the reset event posted.
        confirmListener = new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                releaseRoom(true);
            }
        };
    }

    /**
     * With no current room, or a request for the room already current, hasRoom is false and the
     * activity is started directly. For example, a request for rid 10 while in rid 10 relaunches
     * with the new bundle and releases nothing. A request for rid 20 while in rid 10 with state 0
     * releases rid 10 first and then launches.
     */
    private void goToKRoom(Bundle b, KRoom room, boolean isAdded) {
        LogUtil.logWarn("TEST", "KRoomHandler goToKRoom " + room.getRid());
        LoadingDialog2.dismissLoading();


        // A live room the user is in is left before any room decision, even if a confirmation
        // below is later cancelled.
        if (LiveRoomEntry.getInstance().isInLiveRoom())
            LiveRoomEntry.getInstance().leaveCurrentRoom();


        // The guide flag is copied from the bundle onto the room, and isGuideRoom reads it once
        // this room is set as currentRoom.
        room.setGuide(b.getBoolean("extra_kroom_guide", false));

        // True only when the user is already in a different room.
        boolean hasRoom = currentRoom != null && currentRoom.getRid() != room.getRid();
        boolean fromBanner = b.getBoolean("extra_kroom_banner");
        if (hasRoom) {
            Activity activity = ActivityLauncher.getCurrentActivity();
            // Without a front activity to host a dialog, the request is dropped and the current
            // room is kept.
            if (activity == null) return;

            // Entries from a banner always ask first, naming the current room, whatever the mic
            // state.
            if (fromBanner) {
                showLeaveConfirm(isAdded, b, room, String.format(Locale.US, HSingApplication.getResString(R.string.enter_room_by_banner), currentRoom.getRname()));
                return;
            }

            // 1 is a karaoke room with the user on the mic queue, 2 is a radio room the user
            // hosts, and 3 is a radio room where the user is in the user map. Each shows its own
            // prompt, and 0 falls through to a silent release.
            int state = getRoomState();
            if (state == 1) {
                switchDialog = showSwitchDialog(activity, String.format(Locale.US, HSingApplication.getResString(R.string.kroom_window_switch), currentRoom.getRname()), new DialogButtonListener() {
                    @Override
                    public void onClick(DialogHandle dialog, int which) {
                        dialog.cancel();
                        // The positive button does what the unconfirmed path does: it releases and
                        // then launches. The negative button only cancels, leaving the user in the
                        // current room.
                        releaseRoom(!isAdded);

                        b.putBoolean("extra_is_radio", room.isRadio());
                        Intent intent = new Intent(appContext, KRoomWrapperActivity.class);
                        intent.putExtras(b);
                        ActivityLauncher.startActivity(appContext, intent);
                    }
                });
                switchDialog.show();
                return;
            } else if (state == 2) {
                showLeaveConfirm(isAdded, b, room, HSingApplication.getResString(R.string.sure_leave_with_mic));
                return;
            } else if (state == 3) {
                showLeaveConfirm(isAdded, b, room, HSingApplication.getResString(R.string.sure_leave));
                return;
            }

            // State 0 means nothing needs confirming, so the old room is released immediately.
            releaseRoom(!isAdded);
        }

        // The radio flag is set on the bundle just before every launch so the wrapper activity
        // sees the target room's type.
        b.putBoolean("extra_is_radio", room.isRadio());
        Intent intent = new Intent(appContext, KRoomWrapperActivity.class);
        intent.putExtras(b);
        ActivityLauncher.startActivity(appContext, intent);
    }

    /**
     * Reopens room entry and broadcasts bus code 6603. It is only called from releaseRoom when
     * fromWeb is true.
     */
    private void postResetEvent() {
        canEnterRoom = true;
        EventBus.EventMessage resetMessage = new EventBus.EventMessage(6603);
        EventBus.getInstance().post(resetMessage);
    }

    /**
     * There are three outcomes. With the own-room flag, it asks for the user's own room. With id
     * 0, it only dismisses the loading dialog. Otherwise it searches by id, and roomListCallback
     * continues once a matching result arrives. pendingRoomId and roomBundle are stored before any
     * request, so the callback can match and reuse them.
     */
    private void enterRoomFromBundle(Bundle b) {
        Activity activity = ActivityLauncher.getCurrentActivity();
        if (activity != null) LoadingDialog2.showLoading(activity);

        pendingRoomId = b.getInt("extra_kroom_id");
        roomBundle = b;
        if (b.getBoolean("extra_kroom_my_rid", false)) {
            RoomManager.getInstance().requestMyKtvRoom();
        } else if (pendingRoomId == 0) {
            LoadingDialog2.dismissLoading();
        } else {
            // The id is searched as text. The callback only proceeds for a result whose session
            // equals pendingRoomId.
            RoomManager.getInstance().searchRooms(String.valueOf(pendingRoomId), true, true);
        }
    }

    /**
     * Always builds a new dialog, dismissing any earlier one, so the second null check is always
     * true. It returns the dialog without showing it and leaves the caller to call show.
     */
    private ConfirmDialog showSwitchDialog(Activity activity, String msg, DialogButtonListener listener) {
        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }

        if (switchDialog == null) {
            switchDialog = new ConfirmDialog(activity);
            switchDialog.setMessage(msg);
            switchDialog.setPositiveButton(HSingApplication.getResString(R.string.ok), listener);
            switchDialog.setNegativeButton(HSingApplication.getResString(R.string.think), new DialogButtonListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        return switchDialog;
    }

    /**
     * Double-checked creation under the class lock. Every call, including repeat calls, clears
     * isStopped.
     */
    public static KRoomHandler getInstance() {
        if (instance == null) {
            synchronized (KRoomHandler.class) {
                if (instance == null) instance = new KRoomHandler();
            }
        }
        instance.isStopped = false;
        return instance;
    }

    /**
     * b and room are null when bus code 6602 uses this to confirm a plain exit. The positive
     * button then only releases. With isAdded false, it calls releaseRoom(true) and the reset
     * event is posted.
     */
    private void showLeaveConfirm(boolean isAdded, Bundle b, KRoom room, String msg) {
        Activity activity = ActivityLauncher.getCurrentActivity();
        leaveDialog = new ConfirmDialog(activity);
        leaveDialog.setMessage(msg);
        leaveDialog.setGravity(Gravity.CENTER);
        leaveDialog.setNegativeButton(HSingApplication.getResString(R.string.cancel), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                leaveDialog = null;
            }
        });
        leaveDialog.setPositiveButton(HSingApplication.getResString(R.string.confirm), new DialogButtonListener() {
            @Override
            public void onClick(DialogHandle dialog, int which) {
                dialog.cancel();
                leaveDialog = null;
                releaseRoom(!isAdded);

                // A null bundle means the dialog only confirmed leaving, so no new room is opened.
                if (b == null) return;
                b.putBoolean("extra_is_radio", room.isRadio());
                Intent intent = new Intent(appContext, KRoomWrapperActivity.class);
                intent.putExtras(b);
                ActivityLauncher.startActivity(appContext, intent);
            }
        });
        leaveDialog.show();
    }

    public int getMicMode() {
        return micMode;
    }

    public int getSeatRow() {
        return seatRow;
    }

    public int getSeatColumn() {
        return seatColumn;
    }

    public KRoomUserInfo getAnchorInfo() {
        return anchorInfo;
    }

    /**
     * Measures the song's audio file and writes the length into song.SongTime only when it is
     * positive. It returns whether it did. For builds where BuildFlavor.isGosingOrIndia is true
     * and mChorusId is 0, the native AudioJNI reader is used. Otherwise MediaPlayer is used, and
     * only if the file exists. MediaPlayer reports milliseconds.
     */
    public boolean checkSongDuration(Song song) {
        String path = getSongPath(song);

        boolean result = false;
        if (BuildFlavor.isGosingOrIndia() && song.mChorusId == 0) {
            int duration = AudioJNI.getBeatDuration(HSingApplication.getInstance(), path);
            if (duration > 0) {
                song.SongTime = duration;
                result = true;
            }

        } else {
            File file = new File(path);
            if (file.exists()) {
                // MediaPlayer.create returns null when the file cannot be prepared, and then the
                // result stays false. A created player is released whether or not its duration was
                // usable.
                MediaPlayer mp = MediaPlayer.create(HSingApplication.getInstance(), Uri.parse(path));
                if (mp != null) {
                    int duration = mp.getDuration();
                    if (duration > 0) {
                        song.SongTime = duration;
                        result = true;
                    }

                    mp.release();
                }
            }
        }

        return result;
    }

    /**
     * For a song with id 42 that has an original track, the path is accompanyDir followed by
     * orig_42.hsing. Without one, it is 42.hsing.
     */
    public String getSongPath(Song song) {
        String path;
        if (song.hasOrig()) {
            path = UrlConfig.accompanyDir + "orig_" + song.getSongId() + ".hsing";
        } else {
            path = UrlConfig.accompanyDir + song.getSongId() + ".hsing";
        }

        return path;
    }

    public FriendsSongMenuGiftItem getPendingGiftItem() {
        return pendingGiftItem;
    }

    public String getSavedTag() {
        return savedTag;
    }

    /**
     * Returns null while sessionState is 0 or below, 0 when the state is positive but the time is
     * 0 or below, and otherwise the time. For example, state 3 with time 45 gives 45, state 3 with
     * time 0 gives 0, and state 0 with time 45 gives null. Callers must handle both null and an
     * Integer.
     */
    public Object getSessionValue() {
        if (sessionState <= 0) {
            return null;
        } else if (sessionState > 0 && sessionTime <= 0) {
            return 0;
        } else {
            return sessionTime;
        }
    }

    public FriendsSongMenuGiftItem getLastGiftItem() {
        return lastGiftItem;
    }

    public int getEnterPolicy() {
        return enterPolicy;
    }

    public boolean isJoining() {
        return isJoining;
    }

    public boolean isGuideRoom() {
        if (currentRoom == null) return false;

        return currentRoom.isGuide();
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    /**
     * Forwards the result to the room fragment when one exists, and returns false in every case.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (roomFragment != null) {
            roomFragment.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    /**
     * Returns true only when a room fragment existed to take the exit request.
     */
    public boolean requestRoomExit() {
        if (roomFragment != null) {
            roomFragment.requestExit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also stops event handling until the next getInstance call. The switch dialog and the tip
     * dialog are dismissed, but a leave confirmation is left as it is.
     */
    public void dismissDialogs() {
        instance.isStopped = true;

        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * Expects currentRoom to be set. It posts bus code 6607 with the item only when rid is the
     * current room's id.
     */
    public void postMicItemEvent(int rid, KMicItem item) {
        if (rid != currentRoom.getRid()) return;

        EventBus.EventMessage message = new EventBus.EventMessage(6607);
        message.data = item;
        EventBus.getInstance().post(message);
    }

    /**
     * Replaces currentRoom and broadcasts it under bus code 6606.
     */
    public void postRoomEvent(KRoom room) {
        currentRoom = room;

        EventBus.EventMessage message = new EventBus.EventMessage(6606);
        message.data = currentRoom;
        EventBus.getInstance().post(message);
    }

    public void resetMaxAttempts() {
        maxAttempts = 10;

        EventBus.EventMessage message = new EventBus.EventMessage(6608);
        EventBus.getInstance().post(message);
    }

    public void resetState() { resetMaxAttempts(); }

    /**
     * Removes the head only when it is d. Either way it then tries to show the head, which returns
     * at once if that head is still visible.
     */
    public synchronized void removeDialog(WebDialog d) {
        if (dialogQueue.isEmpty()) return;

        if (dialogQueue.get(0) == d) {
            dialogQueue.removeFirst();
        }

        showNextDialog();
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Every code is ignored while the handler is stopped by dismissDialogs.
        if (instance.isStopped) return;

        switch (msg.code) {
            case 6604:
                if (HSingApplication.getInstance().isLoggedIn()) {
                    canEnterRoom = true;
                }
                break;
            case 6605:
                canEnterRoom = false;
                break;
            case 6602: {
                // msg.data must be a non-null Boolean. When it is true, or no activity is in
                // front, the room is released at once and the reset event is posted.
                boolean allReset = (Boolean) msg.data;
                Activity activity = ActivityLauncher.getCurrentActivity();
                if (!allReset && activity != null) {
                    // The mic-queue check comes first and applies to any room type, because
                    // getRoomState only checks the queue for karaoke rooms.
                    boolean onMic = KMicJNI.isUserOnMicQueue();
                    if (onMic) {
                        switchDialog = showSwitchDialog(activity, HSingApplication.getResString(R.string.kroom_window_exit), confirmListener);
                        switchDialog.show();
                        return;
                    } else {
                        int state = getRoomState();
                        if (state == 2) {
                            showLeaveConfirm(false, null, null, HSingApplication.getResString(R.string.sure_leave_with_mic));
                            return;
                        } else if (state == 3) {
                            showLeaveConfirm(false, null, null, HSingApplication.getResString(R.string.sure_leave));
                            return;
                        }
                    }
                }

                // Reached when no confirmation was needed. It releases and posts the reset event.
                releaseRoom(true);
                break;
            }
            case 6601: {
                // The bundle in msg.extra decides the target. The notify flag means look up by id.
                // A room in the bundle means open it. No bundle means reopen currentRoom in a
                // fresh bundle.
                Bundle b = (Bundle) msg.extra;
                boolean isAdded = roomFragment != null && roomFragment.isAdded();
                KRoom room;
                if (b != null) {
                    if (b.getBoolean("extra_kroom_notify", false)) {
                        enterRoomFromBundle(b);
                        break;
                    } else {
                        room = (KRoom) b.getSerializable("extra_kroom_info");
                    }
                } else {
                    room = currentRoom;
                    b = new Bundle();
                    b.putSerializable("extra_kroom_info", room);
                }

                // No room object means look up by id. A fresh bundle built from a null currentRoom
                // has id 0, so the lookup only dismisses the loading dialog.
                if (room == null) {
                    enterRoomFromBundle(b);
                    break;
                }

                // Radio rooms go to requestOwnerRoom instead of goToKRoom. The return here ends
                // handling just as break would.
                if (room.isRadio()) {
                    RoomManager.getInstance().requestOwnerRoom(room);
                    return;
                }

                goToKRoom(b, room, isAdded);
                break;
            }
            case 6155: {
                // msg.arg holds the room list and msg.extra the room to open. If several rooms
                // share a type, the last one wins, a missing type leaves 0, and other types are
                // ignored. For example, a list of ktv 5 and radio 9 stores 5 and 9.
                List<KRoom> roomList = (List<KRoom>) msg.arg;
                KRoom room = (KRoom) msg.extra;
                int ktvRid = 0, radioRid = 0;
                for (KRoom info : roomList) {
                    switch (info.getRoom_type()) {
                        case "ktv":
                            ktvRid = info.getRid();
                            break;
                        case "radio":
                            radioRid = info.getRid();
                            break;
                    }
                }
                Bundle b = new Bundle();
                b.putSerializable("extra_kroom_info", room);
                b.putSerializable("extra_ktv_rid", ktvRid);
                b.putSerializable("extra_radio_rid", radioRid);

                boolean isAdded = roomFragment != null && roomFragment.isAdded();

                // Unlike code 6601, this goes into goToKRoom even for a radio room.
                goToKRoom(b, room, isAdded);
                break;
            }
            case 6156: {
                // The update dialog only appears on a FragmentActivity, and only when both title
                // and content are non-empty. Otherwise the event is silently dropped.
                String title = (String) msg.arg;
                String content = (String) msg.extra;
                // msg.requestData must be a non-null Boolean or unboxing throws.
                boolean isModify = (Boolean) msg.requestData;
                Activity activity = ActivityLauncher.getCurrentActivity();
                if (activity instanceof FragmentActivity && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    RadioRoomUpdateDialog dialog = new RadioRoomUpdateDialog();
                    dialog.setDialogArgs(title, content, isModify);
                    dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "RadioRoomUpdateDialog");
                }
                break;
            }
        }

    }

    public void setMyInfo(KRoomUserInfo userInfo) {
        myInfo = userInfo;
    }

    public void setReady(boolean b) {
        isReady = b;
    }

    public void setEnterPolicy(int policy) {
        enterPolicy = policy;
    }

    public void setRadioHostInfo(KRoomUserInfo host) {
        radioHostInfo = host;
    }

    /**
     * A dismissed dialog leaves the queue and the next one is shown. Closing the dialog at the
     * turntable URL also asks the room manager for the turntable again.
     */
    @Override
    public void onDestroyed(WebDialog d, String url) {
        removeDialog(d);

        if (UrlConfig.turntableUrl.equals(url)) {
            RoomManager.getInstance().requestBigTurntable();
        }
    }

    /**
     * Copies entries into the existing map instead of keeping the argument, so a null argument
     * just empties it.
     */
    public void setUserInfoMap(HashMap<Integer, KRoomUserInfo> map) {
        userInfoMap.clear();
        if (map != null) {
            userInfoMap.putAll(map);
        }
    }

    public void setJoining(boolean joining) {
        isJoining = joining;
    }

    /**
     * Registers this handler as the dismiss listener before queueing, so the dialog's dismissal
     * later advances the queue. The dialog is only shown now if it is the head.
     */
    public synchronized void enqueueDialog(WebDialog d) {
        d.addCallback(this);

        dialogQueue.add(d);

        showNextDialog();
    }

    public void setMicItem(KMicItem item) {
        micItem = item;
    }

    public boolean isInRoom() {
        return currentRoom != null;
    }

    public synchronized void setSavedBundle(Bundle bundle) {
        savedBundle = bundle;
    }

    // 0 means the room can be left without asking; 1-3 pick the confirmation to show
    public int getRoomState() {
        // With no room, leaving never asks.
        if (currentRoom == null) return 0;

        if (currentRoom.isRadio()) {
            // The host check comes first, so a host who is also in the user map gets 2. The host
            // uses RoomRouter's uid, while the map lookup uses the application's uid.
            if (radioHostInfo != null && radioHostInfo.getUid() == RoomRouter.getMyUid()) {
                return 2;
            }

            if (userInfoMap != null && userInfoMap.containsKey(HSingApplication.getInstance().getUid()))
                return 3;
        } else {
            // For karaoke rooms only the mic queue matters, so they return 1 or 0.
            if (KMicJNI.isUserOnMicQueue()) return 1;
        }

        return 0;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * Clears the per-room session between rooms. It does not touch currentRoom, roomFragment or
     * micItem. Queued web dialogs are dropped from the queue without being dismissed.
     */
    public void reset() {
        getInstance().setEnterPolicy(2);
        getInstance().setSessionState(0);
        getInstance().setSessionTime(0);
        getInstance().setHasEntered(false);
        getInstance().setRadioHostInfo(null);
        if (getInstance().getUserInfoMap() != null) {
            getInstance().getUserInfoMap().clear();
            getInstance().setUserInfoMap(null);
        }
        getInstance().setLastGiftItem(null);
        getInstance().setPendingGiftItem(null);
        getInstance().setSavedBundle(null);
        dialogQueue.clear();
        RocketManager.getInstance().clear();
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setMicEnabled(boolean b) {
        micEnabled = b;
    }

    /**
     * Stores the new fragment as roomFragment, replacing any earlier one without releasing it, and
     * makes this handler its mic listener. Only the karaoke branch logs the Firebase enter event,
     * while releaseRoom logs the matching exit for both types.
     */
    public KRoomFragment createRoomFragment(boolean isRadio) {
        if (isRadio) {
            roomFragment = new RRoomFramgnet();
        } else {
            roomFragment = new KRoomFragment();
            FirebaseEvents.Companion.trackEnterRoom("Stay_in_a_karaoke_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days");
        }
        roomFragment.setMicListener(this);
        return roomFragment;
    }

    public void setPendingCount(int count) {
        maxAttempts = count;
    }

    public KRoom getCurrentRoom() {
        return currentRoom;
    }

    /**
     * fromWeb only controls whether the reset event is posted. confirmListener, the direct release
     * in code 6602, leave confirmations with isAdded false, and exitRoom(true) pass true.
     * release() and replacements of an attached room pass false.
     */
    public void releaseRoom(boolean fromWeb) {
        FirebaseEvents.Companion.trackRoomExit("Stay_in_a_karaoke_room_for_a_total_of_more_than_30_minutes_in_the_first_two_days");

        if (roomFragment != null) {
            // Let go first: the fragment's release leaves the room, which releases here again.
            KRoomFragment fragment = roomFragment;
            roomFragment = null;
            fragment.release();
        }

        // Cleared even when no fragment existed, so isInRoom is false afterwards.
        currentRoom = null;

        if (fromWeb) postResetEvent();
    }

    public void setHasEntered(boolean hasEntered) {
        this.hasEntered = hasEntered;
    }

    public KRoomUserInfo getMyInfo() {
        return myInfo;
    }

    /**
     * Kept in app preferences under the key mPayPannelEntry, so it survives restarts.
     * getPayPanelEntry reads it with a default of false.
     */
    public void setPayPanelEntry(boolean entry) {
        AppPrefs.getInstance3().putBoolean("mPayPannelEntry", entry);
    }

    public boolean isReady() {
        return isReady;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public KRoomUserInfo getRadioHostInfo() {
        return radioHostInfo;
    }

    public void setSeatPosition(int row, int column) {
        seatRow = row;
        seatColumn = column;
    }

    public HashMap<Integer, KRoomUserInfo> getUserInfoMap() {
        return userInfoMap;
    }

    public void setPendingGiftItem(FriendsSongMenuGiftItem item) {
        pendingGiftItem = item;
    }

    public KMicItem getMicItem() {
        return micItem;
    }

    public void setSavedTag(String tag) {
        savedTag = tag;
    }

    public Bundle getSavedBundle() {
        return savedBundle;
    }

    public void setSessionState(int state) {
        sessionState = state;
    }

    public void setSessionTime(int time) {
        sessionTime = time;
        if (time > 0) {
            System.currentTimeMillis();
        }
    }

    public KRoom getCurrentRoomOrNull() {
        return currentRoom;
    }

    public void setLastGiftItem(FriendsSongMenuGiftItem item) {
        lastGiftItem = item;
    }

    public KRoomFragment getRoomFragment() {
        return roomFragment;
    }

    /**
     * Like showSwitchDialog, it rebuilds the dialog each time, but it shows the dialog
     * immediately. The positive button runs the caller's listener, and the negative button only
     * cancels.
     */
    public void showKmusicTip(Activity activity, DialogButtonListener listener) {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }

        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(activity);
            tipDialog.setMessage(HSingApplication.getResString(R.string.kmusic_in_kroom_tip));
            tipDialog.setPositiveButton(HSingApplication.getResString(R.string.ok), listener);
            tipDialog.setNegativeButton(HSingApplication.getResString(R.string.cancel), new DialogButtonListener() {
                @Override
                public void onClick(DialogHandle dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        tipDialog.show();
    }

    public int getPendingCount() {
        return maxAttempts;
    }

    public boolean hasEntered() {
        return hasEntered;
    }

    /**
     * Does nothing without a front activity from KRoomDialogManager, with an empty queue, or while
     * the head is already showing. If a view holds focus, the keyboard is hidden first and the
     * show waits 200 ms on the main handler.
     */
    public synchronized void showNextDialog() {
        Activity activity = KRoomDialogManager.getInstance().getActivityOrNull();
        if (activity == null) return;

        if (dialogQueue.isEmpty()) return;

        WebDialog peek = dialogQueue.get(0);

        if (peek.isShowing()) return;

        View focus = activity.getCurrentFocus();
        if (focus != null) {
            KeyboardUtils.hideKeyboard(focus);

            ThreadPoolManager.getInstance().getMainHandler().postDelayed(() -> {
                // isAdded is checked again when the delay ends, so a second call made during the
                // 200 ms does not add the same dialog twice.
                if (!peek.isAdded())
                    peek.show(KRoomDialogManager.getInstance().getFragmentManager(), "showDialog");
            }, 200);
        } else {
            if (!peek.isAdded())
                peek.show(KRoomDialogManager.getInstance().getFragmentManager(), "showDialog");
        }
    }

    public boolean getPayPanelEntry() {
        return AppPrefs.getInstance3().getBoolean("mPayPannelEntry", false);
    }

    public void setCurrentRoom(KRoom room) {
        currentRoom = room;
    }

    // ---- The room's state under the names the room screens use. The challenge gifts are the last
    // and pending gift items, the treasure box count and time the session state and time, the gift
    // poll the pay panel entry, the room's arguments its bundle.

    public static int lastRoomId;
    /** The free barrages (danmu) left to the user today, from CheckFreeBarrage. */
    public static int danmuFreeCount;
    public static boolean overlayRequested;
    public static int roomMode;

    private String title;
    private boolean liveFlag;
    private boolean liveMode;
    private boolean hostFlag;
    private boolean floatViewVisible;
    private boolean playing;
    private int redDot;
    private boolean ringActive;
    private boolean ringJoined;
    private boolean pendingEnter;
    private KRoomUserInfo callingUser;
    private KRoomUserInfo pendingUser;
    private int pkRewardId;
    private int pkRewardRid;

    private boolean exitFlag;

    /**
     * The handler, under the name the mic state readers use.
     */
    public static KRoomHandler micUserInfo() {
        return getInstance();
    }

    public KRoomUserInfo getMicUserInfo() { return getMicUser(); }
    public boolean isOwnMic() { return isOnMic(); }

    /**
     * The state that leaving the room must confirm, as getRoomState: 2 the radio host, 3 a radio listener on a link.
     */
    public int getMicState() { return getRoomState(); }
    /**
     * This is the bundle of the last id lookup only, not the bundle of a room opened directly.
     */
    public Bundle getExtras() { return roomBundle; }
    public void setExitFlag(boolean exit) { exitFlag = exit; }
    /**
     * Returns ringJoined, which only setRingJoined changes.
     */
    public boolean isJoinDisabled() { return ringJoined; }

    /**
     * Whether the mic must be treated as on a headset whatever is plugged in; nothing forces it.
     */
    public boolean isHeadsetModeForced() { return false; }

    public KMicItem getCurrentMic() { return getMicItem(); }
    public void setCurrentMic(KMicItem item) { setMicItem(item); }
    /** The user on the mic: in a radio room its live anchor, else the K-room mic's singer. */
    public KRoomUserInfo getMicUser() { return isRadioRoom() ? radioHostInfo : micItem != null ? RoomRouter.getUserInfo(micItem.getUid()) : null; }
    /**
     * True when the held mic item marks the user's own mic. isSelfSinging gives the same answer.
     */
    public boolean isOnMic() { return micItem != null && micItem.isMyMic(); }
    public boolean isSelfSinging() { return isOnMic(); }
    /**
     * micEnabled starts false, so the mic reads as muted until setMicEnabled(true).
     */
    public boolean isMicMuted() { return !isMicEnabled(); }
    public int getMicCount() { return RoomModuleHub.getMicModule().getMics().size(); }

    public HashMap<Integer, KRoomUserInfo> getUserMap() { return getUserInfoMap(); }
    public void setUserMap(HashMap<Integer, KRoomUserInfo> map) { setUserInfoMap(map); }
    /**
     * All three names return the handler's own live map, not a copy.
     */
    public HashMap<Integer, KRoomUserInfo> getOnlineMicUsers() { return getUserInfoMap(); }

    public ArrayList<KRoomRadioSeatInfo> getSeatUsers() { return RoomModuleHub.getRadioSeatModule().getSongQueue(); }
    public ArrayList<KRoomRadioSeatInfo> getMicUsers() { return getSeatUsers(); }

    /**
     * The held seats by uid.
     */
    public HashMap<Integer, KRoomRadioSeatInfo> getSeatMap() {
        // Built fresh on each call from the radio seat queue. A uid listed twice keeps its later
        // seat.
        HashMap<Integer, KRoomRadioSeatInfo> seats = new HashMap<>();
        for (KRoomRadioSeatInfo seat : getSeatUsers()) {
            seats.put(seat.uid, seat);
        }
        return seats;
    }

    public KRoomUserInfo getFirstSeatUser() {
        ArrayList<KRoomRadioSeatInfo> seats = getSeatUsers();
        // Returns null on an empty queue. Otherwise it looks up the first seat's uid through
        // RoomRouter.
        return seats.isEmpty() ? null : RoomRouter.getUserInfo(seats.get(0).uid);
    }

    public KRoomUserInfo getAnchor() { return getAnchorInfo(); }
    public KRoomUserInfo getLiverInfo() { return getAnchorInfo(); }
    public KRoomUserInfo getCurrentAnchor() { return getAnchorInfo(); }
    public KRoomUserInfo getLiveUser() { return getAnchorInfo(); }
    /**
     * Sets both fields, so if the user's uid is given here, getRoomState reports 2 in a radio
     * room.
     */
    public void setAnchorUser(KRoomUserInfo user) { anchorInfo = user; radioHostInfo = user; }
    public void setCurrentUser(KRoomUserInfo user) { setRadioHostInfo(user); }
    public void setCallingUser(KRoomUserInfo user) { callingUser = user; }
    public void setPendingUser(KRoomUserInfo user) { pendingUser = user; }
    public KRoomUserInfo getOwnerInfo() { return RoomRouter.getOwnerInfo(); }
    public KRoomUserInfo getRoomAdmin() { return RoomRouter.getOwnerInfo(); }

    public KRoom getRoomInfo() { return getCurrentRoom(); }
    public KRoom getRoomProperties() { return getCurrentRoom(); }
    /**
     * Returns 0 when not in a room. getRoomName returns null in that case.
     */
    public int getRoomId() { return currentRoom != null ? currentRoom.getRid() : 0; }
    public int getCurrentRoomId() { return getRoomId(); }
    public String getRoomName() { return currentRoom != null ? currentRoom.getRname() : null; }
    public boolean isRadioRoom() { return currentRoom != null && currentRoom.isRadio(); }
    public boolean isVideoRoom() { return currentRoom != null && currentRoom.isVideoSupport(); }
    public boolean isRoomActive() { return isInRoom(); }

    /**
     * getBundle and getPkInfo return savedBundle, while getArguments returns roomBundle, a
     * different bundle.
     */
    public Bundle getBundle() { return savedBundle; }
    public Bundle getArguments() { return roomBundle; }
    public Bundle getPkInfo() { return savedBundle; }

    public KRoomFragment getKRoomFragment() { return getRoomFragment(); }
    public KRoomFragment getRoomView() { return getRoomFragment(); }
    public KRoomFragment getRoomController() { return getRoomFragment(); }
    public boolean handleBackPressed() { return requestRoomExit(); }
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) { return handleActivityResult(requestCode, resultCode, data); }
    public void showWebDialog(WebDialog dialog) { enqueueDialog(dialog); }
    /**
     * Releases without the reset event. exitRoom and leaveRoom pass the caller's choice through.
     */
    public void release() { releaseRoom(false); }
    public void exitRoom(boolean fromWeb) { releaseRoom(fromWeb); }
    public void leaveRoom(boolean fromWeb) { releaseRoom(fromWeb); }

    public void clearEnterState() {
        setHasEntered(false);
        setJoining(false);
    }

    public FriendsSongMenuGiftItem getFirstChallengeGift() { return getLastGiftItem(); }
    public FriendsSongMenuGiftItem getSecondChallengeGift() { return getPendingGiftItem(); }
    public boolean getPollInfo() { return getPayPanelEntry(); }
    public void setPayPannelVisible(boolean visible) { setPayPanelEntry(visible); }
    /**
     * The treasure count and time are the session state and time, so getSessionValue and
     * getRadioTargetUid return the same value.
     */
    public void setTreasureCount(int count) { setSessionState(count); }
    public void setTreasureTime(int seconds) { setSessionTime(seconds); }
    public Object getRadioTargetUid() { return getSessionValue(); }

    /**
     * Each of these flags reads the gift module or the radio seat module at call time. isMultiSeat
     * and useChatroomGamingAudio ask the same question.
     */
    public boolean isPkActive() { return RoomModuleHub.getGiftModule().isPkActive(); }
    public boolean isInPk() { return isPkActive(); }
    public boolean isPkEnabled() { return RoomModuleHub.getGiftModule().isPkMode(); }
    public boolean isPkStarted() { return RoomModuleHub.getGiftModule().isRunning(); }
    public boolean isModeSwitchBlocked() { return RoomModuleHub.getGiftModule().isActive(); }
    public boolean isMultiMic() { return RoomModuleHub.getGiftModule().isMultiMode(); }
    public boolean isMultiSeat() { return RoomModuleHub.getGiftModule().isSeatMode(); }
    public boolean isMultiSeatAvailable() { return RoomModuleHub.getRadioSeatModule().hasEmptySeat(); }
    public boolean useChatroomGamingAudio() { return RoomModuleHub.getGiftModule().isSeatMode(); }

    // The rocket a user followed into a room: its id is reported with the user's properties on
    // entering that room (rid must match), then cleared.
    private int rocketId;
    private int rocketRoomId;

    public void setRocketInfo(int id, int rid) {
        rocketId = id;
        rocketRoomId = rid;
    }

    public int getRocketId() { return rocketId; }
    public int getRocketRoomId() { return rocketRoomId; }

    public void savePkReward(int id, int rid) {
        pkRewardId = id;
        pkRewardRid = rid;
    }

    /**
     * Does not keep the song. It only fills song.SongTime through checkSongDuration and ignores
     * the result.
     */
    public void setCurrentSong(Song song) { if (song != null) checkSongDuration(song); }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setTopic(String topic) { this.title = topic; }
    public void setLiveFlag(boolean live) { liveFlag = live; }
    public boolean isLiving() { return liveFlag; }
    public boolean isInLive() { return liveFlag; }
    public void setLiveMode(boolean multi) { liveMode = multi; }
    /**
     * The inverse of liveMode, so setLiveMode(true) makes this false.
     */
    public boolean isSingleMode() { return !liveMode; }
    public void setHostFlag(boolean isNew) { hostFlag = isNew; }
    public boolean isHostTagNew() { return hostFlag; }
    public void setFloatViewVisible(boolean visible) { floatViewVisible = visible; }
    public boolean isHidden() { return floatViewVisible; }
    public void setPlaying(boolean playing) { this.playing = playing; }
    /** The turntable's state from the room's "red_dot": 0 shown, 1 shown with its red dot, 2 hidden. */
    public void setRedDot(int redDot) { this.redDot = redDot; }
    /**
     * Returns the value stored by setRedDot.
     */
    public int getTurntableState() { return redDot; }
    public void setRingActive(boolean active) { ringActive = active; }

    public boolean isRingActive() { return ringActive; }

    // The song state that the first commit kept in SongStateManager: the user's singing turn, the
    // host's switches, the coins a support gift gives back and the gift whose own effect is due.
    private boolean singing;
    private boolean paused;
    private boolean switchOn;
    private boolean hasNewApply;
    private boolean bannerDisabled;
    private int giveCoin;
    private int pendingGiftId;

    public void setSinging(boolean singing) { this.singing = singing; }
    public boolean isSinging() { return singing; }
    /** While the user's song runs, the room's mic changes wait. */
    public boolean isBusy() { return singing && !paused; }
    /**
     * Pausing makes isBusy false while singing stays set.
     */
    public void setPaused(boolean paused) { this.paused = paused; }
    public void setSwitchOn(boolean on) { switchOn = on; }
    public void setHasNewApply(boolean hasNew) { hasNewApply = hasNew; }
    /** The host list is open: its apply notices are seen. */
    public void setActive(boolean active) { if (!active) hasNewApply = false; }
    public boolean isBannerDisabled() { return bannerDisabled; }
    public void setGiveCoin(int coins) { giveCoin = coins; }
    /** The coins the last support gift gives back, shown when the singer's game ends. */
    public int getSingerInfo() { return giveCoin; }
    /**
     * The room page is back while the user's own mic turn waited (its time already renewed through
     * KMicJNI.changeTime): the sing offer, room message 106, is made again.
     */
    public void resumeMyMic() {
        KMicItem item = KMicJNI.getOnMicItem();
        // Returns unless a room fragment and its handler exist and the mic item on the mic is the
        // user's own.
        if (roomFragment == null || roomFragment.handler == null || item == null || !item.isMyMic()) return;
        // Live-show items carry their own time, while other items take the time length from their
        // properties.
        int time = item.isLiveShow() ? item.getTime() : item.getPropers().getTimeLong();
        // Message.obtain puts the item id in arg1, the time in arg2 and the video value in obj.
        // The message runs on the fragment handler's thread.
        Message.obtain(roomFragment.handler, 106, item.getId(), time, item.getPropers().getVideo()).sendToTarget();
    }
    public void setPendingGiftId(int giftId) { pendingGiftId = giftId; }
    /**
     * Returns the id stored by setPendingGiftId.
     */
    public int getCurrentGiftId() { return pendingGiftId; }
    public void setRingJoined(boolean joined) { ringJoined = joined; }
    public void setPendingEnter(boolean pending) { pendingEnter = pending; }
}
