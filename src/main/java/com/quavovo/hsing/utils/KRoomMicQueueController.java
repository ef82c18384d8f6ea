/*
 * Runs the room's mic queue on the client. handleMessage applies queue messages to the shared mic
 * module, binds the current item to the multi-KTV view, starts or resets playback, and posts room
 * notices about who finished, removed or reordered a song. onRecordRequest checks microphone
 * permission and asks the native layer to add the chosen song. When the local user's item comes up
 * next, a ten-second countdown dialog ticks on a main-thread Handler: confirming reports the
 * item's time, and cancelling or reaching zero removes the item. bindView must run before
 * startQueue, and onDestroy cancels pending ticks and drops every dialog.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.KRoomMultiKtvView;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class KRoomMicQueueController {
    private KRoomMultiKtvView multiKtvView;
    private SingConfirmDialog countdownDialog;
    private ConfirmDialog alertDialog;
    private LoadingDialog loadingDialog;
    /**
     * Used only for the countdown ticks, so removeCallbacksAndMessages(null) cancels the whole
     * countdown and nothing else.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the countdown dialog. showCountdown and resetCountdown set it back to 10,
     * and each scheduled tick lowers it by one.
     */
    private int countdownSeconds = 10;

    private KRoomSongListFragment songListFragment;
    private KRoomFragment roomFragment;

    /**
     * roomFragment supplies the activity and the in-memory song map and is dereferenced without a
     * null check in most paths; songListFragment may be null, and every use checks for it.
     */
    public KRoomMicQueueController(KRoomSongListFragment songListFragment, KRoomFragment roomFragment) {
        this.songListFragment = songListFragment;
        this.roomFragment = roomFragment;
    }

    /**
     * Must be called before startQueue, which uses multiKtvView without a null check; the other
     * paths skip the view when it is null.
     */
    public void bindView(View rootView) {
        multiKtvView = (KRoomMultiKtvView) rootView.findViewById(R.id.kroom_multi_ktv_layout);
    }

    /**
     * Pending ticks are removed first so that no tick can fire against a dialog that has just been
     * dismissed; unlike dismissDialogs, this also releases the view.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (multiKtvView != null) {
            multiKtvView.release();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (countdownDialog != null) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Dismisses and drops all three dialogs but leaves the countdown ticks running. A tick that
     * reaches zero still removes the item, because scheduleCountdown skips the dialog update when
     * the dialog is null.
     */
    public void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (countdownDialog != null) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Refreshes the view and resets the current item id to 0. When the gift module is not open,
     * the mic module's items are cleared first.
     */
    public void startQueue() {
        multiKtvView.refreshView();
        if (RoomModuleHub.getGiftModule().isOpen()) {
            RoomModuleHub.getMicModule().setCurrentItemId(0);
        } else {
            RoomModuleHub.getMicModule().clear();
            RoomModuleHub.getMicModule().setCurrentItemId(0);
        }
    }

    /**
     * Cancel path of the countdown dialog. If the native call returns false, a short toast is
     * shown (duration 0 is Toast.LENGTH_SHORT) and the countdown keeps running with the dialog
     * still up; on success the ticks stop and the dialog closes.
     */
    private void removeMicItem(KMicItem item) {
        if (item == null) {
            return;
        }
        boolean ret = KRoomJNI.removeMicQueueItem(item.getId(), 1);
        if (!ret) {
            Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail),0).show();
        } else {
            resetCountdown();
            dismissCountdownDialog();
        }
    }

    /**
     * Confirm path of the countdown dialog: sends the item id, its time value and the string "1"
     * to the native layer. On success it also closes the song list, using dismissAllowingStateLoss
     * so the dismissal does not throw after the activity has saved its state.
     */
    private void updateMicItemTime(KMicItem item) {
        if (item == null) {
            return;
        }
        boolean ret = KRoomJNI.updateMicQueueItemTime(item.getId(), item.getTimeLong(), String.valueOf(1));
        if (!ret) {
            Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail),0).show();
        } else {
            resetCountdown();
            dismissCountdownDialog();
            if (songListFragment != null && songListFragment.isAdded()) {
                songListFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The loading dialog is kept rather than nulled, so showLoadingDialog reuses the same
     * instance.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void dismissCountdownDialog() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }
    }

    /**
     * playedTime is in milliseconds; each caller multiplies a seconds value by 1000. The mic
     * module always starts the current item, but the accompaniment file is sent to the voice
     * engine only for the local user's own item whose song can be found.
     */
    private void startPlayback(final int playedTime){
        KMicItem microphone = RoomModuleHub.getMicModule().getCurrentItem();
        RoomModuleHub.getMicModule().startPlay(playedTime, microphone);
        if (microphone != null && microphone.isMyMic()) {
            final Song song = getSongAt(microphone.getSong());
            if (null != song) {
                // File lookup runs on a short pool thread. The class-level lock keeps two such
                // tasks from checking and sending files at the same time.
                ThreadPoolManager.getInstance().executeShort(new Runnable() {
                    @Override
                    public void run() {
                        String filePath;
                        synchronized (KRoomMicQueueController.class) {
                            // The path is accompanyDir plus the song id and ".hsing", prefixed
                            // with "orig_" when the song has an original track; for song id 42
                            // with an original this gives accompanyDir + "orig_42.hsing". Nothing
                            // is sent when the file does not exist, and the flag passed is true
                            // only when mChorusUid is 0.
                            if (song.hasOrig()){
                                filePath = ApiConfig.accompanyDir + "orig_" + song.getSongId()+".hsing";
                            }else {
                                filePath = ApiConfig.accompanyDir + song.getSongId()+".hsing";
                            }

                            File f = new File(filePath);
                            if (f.exists()) {
                                VoiceEngine.getInstance().sendMessage(f.getPath(),
                                        song.mChorusUid == 0);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the mic module's playback before stopping the voice engine.
     */
    private void resetPlayer() {
        RoomModuleHub.getMicModule().stopPlay();
        VoiceEngine.getInstance().stop();
    }

    /**
     * Looks in the room fragment's in-memory song map first and falls back to the database; the
     * result can still be null.
     */
    private Song getSongAt(int songId) {
        Song song = roomFragment.songMap.get(songId);
        if (song == null) {
            song = SongDao.getInstance().queryBySongId(songId);
        }
        return song;
    }


    /**
     * Only event 6149 is handled. A failed event reopens the apply-seat dialog instead of adding a
     * song.
     */
    public void onRecordRequest(EventBus.EventMessage msg) {
        if (msg.what != 6149) {
            return;
        }
        if (!msg.success) {
            if (multiKtvView != null) {
                multiKtvView.showApplySeatDialog();
            }
            return;
        }
        FragmentActivity activity = roomFragment.getActivity();
        if (ActivityUtil.isActivityInvalid(activity)) {
            return;
        }
        // On API 23 and above, missing RECORD_AUDIO triggers a permission request with request
        // code 10 and returns without adding the song; nothing here resends the request after a
        // grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            if (check != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                return;
            }
        }

        // The loading dialog stays up until message 16 or 127 dismisses it, or until the add call
        // below returns false.
        Song song = (Song) msg.data;
        showLoadingDialog();
        KRoomHandler.getInstance().setCurrentSong(song);
        // SongTime is in milliseconds and is sent as whole seconds, so 215500 becomes 215.
        boolean ret = KRoomJNI.addMicQueueItem(song.getSongId(), (int) (song
                .SongTime / 1000L), song.songName, song
                .getSinger(), song.getLyricUrl());
        if (!ret) {
            Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail),0).show();
            dismissLoadingDialog();
        }
    }

    /**
     * Does nothing when the fragment is missing or its activity is invalid; otherwise it creates
     * the dialog once and shows it again on later calls.
     */
    private void showLoadingDialog() {
        if (roomFragment == null) {
            return;
        }
        FragmentActivity activity = roomFragment.getActivity();
        if (ActivityUtil.isActivityInvalid(activity)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
    }

    /**
     * Resuming uses the same reset as startQueue, so the current item id returns to 0.
     */
    public void resumeQueue() {
        startQueue();
    }

    /**
     * Each case reads a Bundle from msg.obj with its own keys; the cases assume obj is that
     * Bundle. The case numbers are compared as given.
     */
    public void handleMessage(Message msg){
        switch (msg.what) {
            case 16:
                dismissLoadingDialog();
                break;
            // Full queue snapshot: play mode and item list are replaced, and playback restarts
            // only when the current item id changes.
            case 124: {
                Bundle bundle = (Bundle) msg.obj;
                ArrayList<KMicItem> items = (ArrayList<KMicItem>) bundle.getSerializable("items");
                int playMode = bundle.getInt("playMode");
                int currItem = bundle.getInt("curritemid");
                int playedTime = bundle.getInt("playedtime");
                // A repeated update for the item already playing only refreshes the queue and play
                // mode, so playback is not restarted from the top.
                boolean samePlaying = RoomModuleHub.getMicModule()
                        .isCurrentItem(currItem);
                RoomModuleHub.getMicModule().setPlayMode(playMode);
                RoomModuleHub.getMicModule().setItems(items);
                if (samePlaying) {
                    break;
                }
                // A different item becomes current and is bound to the view, and playback starts
                // at the reported offset; 35 played seconds become 35000 ms.
                RoomModuleHub.getMicModule().setCurrentItemId(currItem);
                KMicItem curr = RoomModuleHub.getMicModule().getCurrentItem();
                if (multiKtvView != null) {
                    multiKtvView.bindMic(curr);
                }
                startPlayback(playedTime * 1000);
                break;
            }
            // Only the play mode changes here; the song list is notified, and the queue and
            // playback are left alone.
            case 126: {
                Bundle bundle = (Bundle) msg.obj;
                KRoomUserInfo operator = (KRoomUserInfo) bundle.getSerializable("opUInfo");
                int mode = bundle.getInt("playMode");
                RoomModuleHub.getMicModule().setPlayMode(mode);
                if (songListFragment != null) {
                    songListFragment.notifyOrderedSongChanged();
                }
                break;
            }
            // The previous item is removed locally. If the next item belongs to the local user,
            // the confirm countdown starts.
            case 125: {
                Bundle bundle = (Bundle) msg.obj;
                int prevItemId = bundle.getInt("prevItemId");
                int currItemId = bundle.getInt("nextItemId");
                RoomModuleHub.getMicModule().removeItem(prevItemId);
                KMicItem currItem = RoomModuleHub.getMicModule()
                        .findMicById(currItemId);
                if (currItem != null && currItem.isMyMic()) {
                    showCountdown(currItem);
                }
                break;
            }
            // Replaces items and play mode without touching the current item or playback, unlike
            // message 124.
            case 131: {
                Bundle bundle = (Bundle) msg.obj;
                ArrayList<KMicItem> items = (ArrayList<KMicItem>) bundle.getSerializable("items");
                int playMode = bundle.getInt("playMode");
                RoomModuleHub.getMicModule().setItems(items);
                RoomModuleHub.getMicModule().setPlayMode(playMode);
                if (songListFragment != null) {
                    songListFragment.refreshOrderedSongs();
                }
                break;
            }
            // The loading dialog is dismissed whether or not the bundle carried an item, so the
            // dialog from onRecordRequest always closes here.
            case 127: {
                Bundle bundle = (Bundle) msg.obj;
                KRoomUserInfo operator = (KRoomUserInfo) bundle.getSerializable("opUInfo");
                KMicItem micItem = (KMicItem) bundle.getSerializable("item");
                RoomModuleHub.getMicModule().addItem(micItem);
                if (songListFragment != null) {
                    songListFragment.refreshUi();
                }
                dismissLoadingDialog();
                if (micItem == null) {
                    break;
                }

                // The success toast appears only when the added item's uid is the local uid and
                // the mic module also reports a mic of the local user.
                if (HSingApplication.getInstance().getUid() == micItem.getUid() && RoomModuleHub.getMicModule().hasMyMic()) {
                    String content = ResourceHelper.getInstance().getString(R.string.join_mic_success);
                    CustomToast.showPlainText(HSingApplication.getInstance(), content);
                }
                KRoomUserInfo userInfo = RoomRouter.getUserInfo(micItem.getUid());
                if (userInfo == null) {
                    break;
                }
                // A room chat entry of type 3 carrying the song name is added only when the
                // singer's user info is known.
                MsgItem msgItem = new MsgItem(userInfo, null, micItem.getSongName(), 3);
                RoomModuleHub.getMessageModule().addMessage(msgItem);
                break;
            }
            case 128: {
                Bundle bundle = (Bundle) msg.obj;
                KRoomUserInfo operator = (KRoomUserInfo) bundle.getSerializable("opUInfo");
                int itemId = bundle.getInt("itemId");
                int opcode = bundle.getInt("opcode");
                int totalCharm = bundle.getInt("charm");
                int scoreTime = bundle.getInt("time");
                // Checked before removeItem, while the item is still in the queue. uid and self
                // fall back to 0 when the item is not held locally.
                boolean itemChanged = RoomModuleHub.getMicModule().isCurrentItem(itemId);
                KMicItem item = RoomModuleHub.getMicModule().removeItem(itemId);
                int uid = item != null ? item.getUid() : 0;
                int self = item != null && item.isMyMic() ? 1 : 0;
                // Removing the current item stops playback and shows the reported total charm on
                // the view.
                if (itemChanged) {
                    // stop playing, reset player status
                    resetPlayer();
                    if (multiKtvView != null){
                        multiKtvView.setGiftNum(totalCharm);
                    }
                }
                if (songListFragment != null) {
                    songListFragment.stopCountdown();
                }
                // Room notices are posted only while the gift module is open and the singer's user
                // info can be found.
                if (!RoomModuleHub.getGiftModule().isOpen()) break;
                KRoomUserInfo roomUser = RoomRouter.getUserInfo(uid);
                if (roomUser == null) {
                    break;
                }
                String msg2 = "";
                if (opcode == 1) {// 唱歌完成回调
                    // A finished song is announced only when scoreTime is positive, with
                    // finish_sing2 for the item that was playing and finish_sing3 for any other
                    // item.
                    if (scoreTime > 0) {
                        if (itemChanged) {
                            msg2 = String.format(Locale.US,HSingApplication.getResString(R.string.finish_sing2), roomUser.getName());
                        } else {
                            msg2 = String.format(Locale.US,HSingApplication.getResString(R.string.finish_sing3), roomUser.getName());
                        }
                        // 播报当前用户
                        MsgItem msgItem = new MsgItem(null, null, msg2, 6);
                        RoomModuleHub.getMessageModule().addMessage(msgItem);
                    }
                    break;
                }
                // 不在唱歌状态，提前中断唱歌
                if (itemChanged && scoreTime <= 0) {
                    // 播报当前用户
                    msg2 = String.format(Locale.US,HSingApplication.getResString(R.string.finish_sing2), roomUser.getName());
                    MsgItem msgItem = new MsgItem(null, null, msg2, 6);
                    RoomModuleHub.getMessageModule().addMessage(msgItem);
                    break;
                }
                // The host check comes first, so a host always gets the host title whatever the
                // role. Role 500 selects the owner string and 400 the admin string; any other
                // operator leaves msg2 empty, and no notice is posted.
                if (null != operator) {
                    if (RoomModuleHub.getGiftModule()
                            .isHost(operator.getUid())) {
                        msg2 = HSingApplication.getResString(R.string.kroom_host);
                    } else if (operator.getRole() == 500) {
                        msg2 = HSingApplication.getResString(R.string.kroom_owner);
                    } else if (operator.getRole() == 400) {
                        msg2 = HSingApplication.getResString(R.string.kroom_admin);
                    }
                }
                if (!TextUtils.isEmpty(msg2)) {
                    String notice;
                    // When the item is not held locally, the templates without a song name are
                    // used; itemChanged chooses the end-mic text over the delete-mic text.
                    if (item == null) {
                        if (itemChanged) {
                            notice = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_end_mic_txt), msg2, roomUser.getName());
                        } else {
                            notice = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_del_mic_txt), msg2, roomUser.getName());
                        }
                    } else {
                        if (itemChanged) {
                            notice = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_end_mic_txt2), msg2, roomUser.getName(), item.getSongName());
                        } else {
                            notice = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_del_mic_txt2), msg2, roomUser.getName(), item.getSongName());
                        }
                    }
                    // 播报当前用户
                    MsgItem msgItem = new MsgItem(null, null, notice, 6);
                    RoomModuleHub.getMessageModule().addMessage(msgItem);
                    // self is 1 only when item is non-null, so item.getSongName() below is reached
                    // only with an item.
                    if (self != 0) {
                        if (itemChanged) {
                            showTip(String.format(Locale.US, HSingApplication.getResString(R.string.kroom_multi_ktv_end_mic_tip), msg2));
                        } else {
                            showTip(String.format(Locale.US, HSingApplication.getResString(R.string.kroom_multi_ktv_delete_mic_tip), msg2, item.getSongName()));
                        }
                    }
                }
                break;
            }
            // srcPos is read but unused. The item moves to index newPos - 1, so a position of 1 is
            // passed as 0.
            case 129: {
                Bundle bundle = (Bundle) msg.obj;
                KRoomUserInfo operator = (KRoomUserInfo) bundle
                        .getSerializable("opUInfo");
                int itemId = bundle.getInt("itemId");
                int srcPos = bundle.getInt("srcPos");
                int newPos = bundle.getInt("newPos");
                RoomModuleHub.getMicModule().moveItem(itemId, newPos - 1);
                if (songListFragment != null) {
                    songListFragment.refreshOrderedSongs();
                }
                // The announcement needs a host, owner or admin operator, and both the moved item
                // and its user must be known locally.
                if (null != operator) {
                    String msg1 = "";
                    if (RoomModuleHub.getGiftModule()
                            .isHost(operator.getUid())) {
                        msg1 = HSingApplication.getResString(R.string.kroom_host);
                    } else if (operator.getRole() == 500) {
                        msg1 = HSingApplication.getResString(R.string.kroom_owner);
                    } else if (operator.getRole() == 400) {
                        msg1 = HSingApplication.getResString(R.string.kroom_admin);
                    }
                    if (!TextUtils.isEmpty(msg1)) {
                        KMicItem item = RoomModuleHub.getMicModule()
                                .findMicById(itemId);
                        if (item == null) {
                            break;
                        }
                        KRoomUserInfo selected = RoomRouter.getUserInfo(item.getUid());
                        if (selected == null) {
                            break;
                        }
                        String msg2 = String.format(Locale.US, HSingApplication.getResString(R.string.kroom_multi_ktv_order_top_mic_tip), msg1, selected.getName(), item.getSongName());
                        // 播报当前用户
                        MsgItem msgItem = new MsgItem(null, null, msg2, 6);
                        RoomModuleHub.getMessageModule().addMessage(msgItem);
                    }
                }
                break;
            }
            // Removes the stopped item locally and starts the countdown when the started item
            // belongs to the local user.
            case 130: {
                Bundle bundle = (Bundle) msg.obj;
                KRoomUserInfo operator = (KRoomUserInfo) bundle
                        .getSerializable("opUInfo");
                KMicItem stopItem = (KMicItem) bundle
                        .getSerializable("stoppedItem");
                KMicItem startItem = (KMicItem) bundle
                        .getSerializable("startItem");
                if (stopItem != null) {
                    RoomModuleHub.getMicModule().removeItem(stopItem.getId());
                }
                if (startItem != null && startItem.isMyMic()) {
                    showCountdown(startItem);
                }
                break;
            }
            // Sets the singer and current item, then starts playback at the item's time value
            // minus the "time" value, in ms. For example, 240 and 200 give an offset of 40 s, or
            // 40000 ms. The offset is 0 when the item is not found.
            case 132: {
                Bundle bundle = (Bundle) msg.obj;
                int addItemId = bundle.getInt("itemId");
                int localMax = bundle.getInt("time");
                int localUse = bundle.getInt("start");
                String price = bundle.getString("singer");
                int score = bundle.getInt("total_charm");
                int rank = bundle.getInt("charm_rank");
                RoomModuleHub.getMicModule().setSinger(price);
                RoomModuleHub.getMicModule().setCurrentItemId(addItemId);
                KMicItem microphone = RoomModuleHub.getMicModule()
                        .getCurrentItem();
                if (multiKtvView != null) {
                    multiKtvView.bindMic(microphone);
                }
                int playedTime = 0;
                if (microphone != null) {
                    playedTime = microphone.getTimeLong() - localMax;
                    playedTime *= 1000;
                }
                startPlayback(playedTime);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The dialog is created once, and its callbacks route to updateMicItemTime and removeMicItem.
     * Each call rebinds it to the new item and restarts from 10 seconds.
     */
    private void showCountdown(final KMicItem item) {
        FragmentActivity activity = roomFragment.getActivity();
        if (ActivityUtil.isActivityInvalid(activity)) {
            return;
        }

        countdownSeconds = 10;
        if (countdownDialog == null) {
            countdownDialog = new SingConfirmDialog(activity, new SingConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(KMicItem item) {
                    updateMicItemTime(item);
                }

                @Override
                public void onCancel(KMicItem item) {
                    removeMicItem(item);
                }
            });
        }
        countdownDialog.setMicItem(item);
        countdownDialog.setTipCount(countdownSeconds);
        countdownDialog.show();
        // Any earlier tick chain is removed before scheduling; otherwise two chains would each
        // lower the same counter, ending the countdown in half the time.
        handler.removeCallbacksAndMessages(null);
        scheduleCountdown(item);
    }

    /**
     * Each tick runs one second after the previous one. Starting from 10, the tenth tick reaches
     * 0, closes the dialog and asks the native layer to remove the item, the same outcome as
     * pressing cancel.
     */
    private void scheduleCountdown(final KMicItem item) {
        handler.postDelayed(() -> {
            countdownSeconds= countdownSeconds -1;
            if (countdownSeconds <= 0) {
                dismissCountdownDialog();
                KRoomJNI.removeMicQueueItem(item.getId(), 1);
            } else {
                if (countdownDialog != null) {
                    countdownDialog.setTipCount(countdownSeconds);
                }
                scheduleCountdown(item);
            }
        }, 1000L);
    }

    /**
     * Used after a successful confirm or cancel so that no later tick removes the item.
     */
    private void resetCountdown() {
        handler.removeCallbacksAndMessages(null);
        countdownSeconds = 10;
    }

    /**
     * The dialog is configured once: a single button, with back and outside touches ignored, so
     * the user must press it to close. Later calls only replace the message and show it again.
     */
    private void showTip(String info) {
        FragmentActivity activity = roomFragment.getActivity();
        if (ActivityUtil.isActivityInvalid(activity)) {
            return;
        }
        if (alertDialog == null) {
            alertDialog = new ConfirmDialog(activity);
            alertDialog.setMessageGravity(Gravity.CENTER);
            alertDialog.setTitle(HSingApplication.getResString(R.string.tip));
            alertDialog.setSingleButton();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.i_know),
                    (dialog, which) -> dialog.cancel());
        }
        alertDialog.setMessage(info);
        alertDialog.show();
    }
}
