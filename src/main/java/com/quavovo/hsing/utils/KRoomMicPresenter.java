/*
 * Routes karaoke-room mic-queue activity between the room fragment, the song-list fragment, the
 * native queue calls and the room layout. `onRoomEvent` handles join-queue requests, with
 * role-mask and permission checks, along with PK notices, rocket animations and the replay of a
 * deferred sing confirmation. `handleMessage` dispatches handler messages by `what` to refresh
 * chorus, seat and chat state, build removal and top-order texts, and run the sing-confirmation
 * dialog, whose countdown is driven by messages 106 and 107. The pending item fields,
 * `inviteDialog`, `loadingDialog` and `singEndDialog` carry state between these paths. Most
 * forwarding methods skip work while `roomLayout` is null, but many `handleMessage` cases and
 * `getHostUid` dereference it directly, so `setRoomLayout` must run first.
 */
package com.quavovo.hsing.utils;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AccompanyPlayer;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.TextPairCallback;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.dialog.GreenhandGiftDialog;
import com.quavovo.hsing.dialog.SaveSongDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.IMEventDispatcher;
import com.quavovo.hsing.fragment.ChooseLrcDialogFragment;
import com.quavovo.hsing.fragment.KRoomFragment;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.LoadingDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.decode.SoftMp3Decoder;

public class KRoomMicPresenter {
    /**
     * Null until setRoomLayout and again after release; most forwarders check it, but several
     * handleMessage cases and the host getters use it without a check.
     */
    private KRoomLayout roomLayout;
    /**
     * Set by case 14 from showOrderAudio; its remainingSeconds is read in the dismiss listener,
     * and case 106 returns early while it is showing.
     */
    private SaveSongDialog singEndDialog;
    private KRoomDialogManager roomSession;
    private KRoomSongListFragment songListFragment;
    private KRoomFragment roomFragment;
    /**
     * At most one confirmation dialog is kept; case 106 dismisses a showing one before replacing
     * it, and case 107 updates its countdown.
     */
    private SingConfirmDialog inviteDialog;
    private GiftAnimationPlayer giftAnimator;
    /**
     * Created lazily in event 6110 against the current activity; dismissDialogs nulls it, so the
     * next join request builds a new one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Together with pendingTime, -1 means no deferred confirmation; both are set in onConfirm
     * while SoftMp3Decoder.inUse is true, cleared at the start of case 106, and cleared after
     * being replayed by event 6116.
     */
    private int pendingItemId = -1;
    private int pendingTime = -1;

    /**
     * roomLayout and giftAnimator are not set here and must be supplied through their setters
     * before events that use them arrive.
     */
    public KRoomMicPresenter(KRoomSongListFragment songListFragment, KRoomFragment roomFragment) {
        this.roomSession = KRoomDialogManager.getInstance();
        this.songListFragment = songListFragment;
        this.roomFragment = roomFragment;
    }

    /**
     * Checks the fragment's songMap first and falls back to SongDao, so the result is null only
     * when both miss; the sing-end dismiss listener uses null to remove the item instead of
     * re-posting the confirmation.
     */
    private Song findSong(int songId) {
        Song song = roomFragment.songMap.get(songId);
        return song == null ? SongDao.getInstance().queryBySongId(songId) : song;
    }

    /**
     * When the activity is gone or finishing, the text is added to the fragment's chatMessages
     * instead of being shown as a tip.
     */
    private void showOrQueueMessage(String message) {
        if (roomFragment.getActivity() == null || roomFragment.getActivity().isFinishing()) {
            roomFragment.chatMessages.add(message);
        } else {
            roomSession.showTip(message);
        }
    }

    /**
     * Returns the list of roles allowed to sing when the current user may not, or null when singing is allowed.
     */
    private String buildRoleLabel(int micControl, int role, int hostUid) {
        boolean owner;
        boolean admin;
        boolean vip;
        boolean regular;
        // Pads the binary mask to four characters so fixed indices can be read; for example,
        // micControl 5 gives "101", which becomes "0101".
        String ctlStr = Integer.toBinaryString(micControl);
        int tmpLen = ctlStr.length();
        for (int i = 0; i < 4 - tmpLen; i++) {
            ctlStr = "0" + ctlStr;
        }

        // A '0' digit admits that role; for "0101" the regular and vip flags are false and the
        // admin and owner flags are true, so a set bit blocks the role.
        regular = ctlStr.charAt(3) == '0';
        admin = ctlStr.charAt(2) == '0';
        vip = ctlStr.charAt(1) == '0';
        owner = ctlStr.charAt(0) == '0';

        // Role 500 passes regardless of the mask; roles 10, 300 and 400 and the host uid pass only
        // when their flag is true; anyone else gets a label.
        if (!(role == 500 || (role == 10 && regular) || (role == 300 && vip) || (role == 400 && admin) || (RoomRouter.getMyUid() == hostUid && owner))) {
            // Every admitted role is appended with a leading "、" separator, so the label starts
            // with it; a mask of 15 admits no listed role and returns an empty string rather than
            // null, so the caller still shows the can_not_sing tip.
            String text = "";
            if (owner) {
                text += "、" + ResourceHelper.getInstance().getString(R.string.kroom_host);
            }

            if (admin) {
                text += "、" + ResourceHelper.getInstance().getString(R.string.room_manager);
            }

            if (vip) {
                text += "、" + ResourceHelper.getInstance().getString(R.string.kroom_vip);
            }

            if (regular) {
                text += "、" + ResourceHelper.getInstance().getString(R.string.audience);
            }
            return text;
        }
        return null;
    }

    public void onRoomEvent(EventBus.EventMessage event) {
        switch (event.code) {
            // A join-queue request: value is the join type, the optional extra is the chorus flag,
            // and song may be null only for type 2.
            case 6110:
                int type = (Integer) event.value;
                boolean isChorus = false;
                if (event.extra != null) {
                    isChorus = (Boolean) event.extra;
                }

                // The song and chorus flag are stored on the fragment so the chorus lyric callback
                // below can read currentSong2 later.
                roomFragment.currentSong2 = (Song) event.song;
                roomFragment.isFirstEnter = isChorus;
                if (roomFragment.currentSong2 == null && type != 2) {
                    return;
                }
                if (roomFragment.getActivity() == null) {
                    return;
                }

                boolean returnValue = true;
                // Refreshes myInfo before the checks; role 2000 is refused with a tip before the
                // null check below, which then returns silently.
                roomFragment.myInfo = RoomRouter.getUserInfo(HSingApplication.getInstance().getUid());
                if (roomFragment.myInfo != null && roomFragment.myInfo.getRole() == 2000) {
                    roomSession.showTip(ResourceHelper.getInstance().getString(R.string.black_can_not_sing));
                    return;
                }
                KRoomInfo roomInfo = RoomRouter.getRoomInfo();
                int micControl = roomInfo.getPropers().getMic_control();
                roomInfo.getPropers().getMic_limit();

                if (roomFragment.myInfo == null) {
                    return;
                }
                // getHostUid dereferences roomLayout, so this path requires the layout to be set.
                String micControlLabel = buildRoleLabel(micControl, roomFragment.myInfo.getRole(), getHostUid());
                if (micControlLabel != null) {
                    roomSession.showTip(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.can_not_sing), micControlLabel));
                } else {
                    // On Android M and above, types 1 and 2 need the camera and then microphone
                    // permissions, requesting one at a time with code 11; any other type needs
                    // only the microphone, with code 10. Each request returns without joining, so
                    // this call never retries the join.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (type == 1 || type == 2) {
                            if (ContextCompat.checkSelfPermission(roomFragment.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                String[] requestCameras = new String[1];
                                requestCameras[0] = Manifest.permission.CAMERA;
                                ActivityCompat.requestPermissions(roomFragment.getActivity(), requestCameras, 11);
                                return;
                            } else if (ContextCompat.checkSelfPermission(roomFragment.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                String[] requestRecords = new String[1];
                                requestRecords[0] = Manifest.permission.RECORD_AUDIO;
                                ActivityCompat.requestPermissions(roomFragment.getActivity(), requestRecords, 11);
                                return;
                            }
                        } else if (ContextCompat.checkSelfPermission(roomFragment.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            String[] PERMISSIONS_STORAGE = {Manifest.permission.RECORD_AUDIO};
                            ActivityCompat.requestPermissions(roomFragment.getActivity(), PERMISSIONS_STORAGE, 10);
                            return;
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (type == 1 || type == 2) {
                            CustomToast.showStringById(HSingApplication.getInstance(), R.string.mv_not_allow_video);
                            return;
                        }
                    }

                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(ActivityLauncher.getCurrentActivity());
                    }
                    loadingDialog.show();
                    // Type 2 joins with song id 0, time 0, the live string as the name, "0" as the
                    // lyric and no chorus extras.
                    if (type == 2) {
                        returnValue = KMicJNI.joinQueue(0, 0, ResourceHelper.getInstance().getString(R.string.live), "0", 2, null, null, null, null, null, null);
                    } else if (isChorus) {
                        new ChooseLrcDialogFragment().show(roomFragment.getFragmentManager(), "ChooseLrcDialogFragment", roomFragment.currentSong2, new TextPairCallback() {
                            @Override
                            public void onTextPair(String text, String lyricId) {
                                if (loadingDialog != null) {
                                    loadingDialog.show();
                                }
                                roomFragment.roomManager.setCurrentSong(roomFragment.currentSong2);
                                int songId = roomFragment.currentSong2.getSongId();
                                long songTime = roomFragment.currentSong2.SongTime;
                                String songName = roomFragment.currentSong2.getSongName();
                                String lyricUrl = roomFragment.currentSong2.getLyricUrl();
                                // songPath2 is built only for the debug log line.
                                String songPath2 = buildSongPath(roomFragment.currentSong2);
                                LogUtil.logDebug("HTTP isChorus", songId + "-" + songTime + "-" + songName + " - " + lyricUrl + "-" + songPath2);
                                // The cast applies before the division, so a SongTime of 215000 is
                                // sent as 215; a null music_orig is sent as an empty string.
                                boolean sent = KMicJNI.joinQueue(roomFragment.currentSong2.getSongId(), (int) roomFragment.currentSong2.SongTime / 1000, roomFragment.currentSong2.getSongName(), roomFragment.currentSong2.getLyricUrl(), type, text, roomFragment.currentSong2.getSongUrl(),
                                        roomFragment.currentSong2.getType() + "", roomFragment.currentSong2.getSinger(), roomFragment.currentSong2.music_orig == null ? "" : roomFragment.currentSong2.music_orig, lyricId);
                                if (!sent) {
                                    Toast.makeText(roomFragment.getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        });
                        loadingDialog.dismiss();
                    } else {
                        roomFragment.roomManager.setCurrentSong(roomFragment.currentSong2);
                        returnValue = KMicJNI.joinQueue(roomFragment.currentSong2.getSongId(), (int) roomFragment.currentSong2.SongTime / 1000, roomFragment.currentSong2.getSongName(), roomFragment.currentSong2.getLyricUrl(), type, null, null,
                                null, null, null, null);
                    }

                    // On success the loading dialog stays up; handleMessage cases 8, 16 and 37
                    // dismiss it when the server reply arrives.
                    if (!returnValue) {
                        Toast.makeText(roomFragment.getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }
                break;

            case 56:
                roomLayout.refreshPkView();
                break;

            case 63:
                MsgItem item = new MsgItem(null, null, HSingApplication.getResString(R.string.family_pk_matching), 6);
                roomLayout.sendMsgItem(item);
                break;

            case 65:
                MsgItem thisone = new MsgItem(null, null, HSingApplication.getResString(R.string.family_pk_matched_waiting), 6);
                roomLayout.sendMsgItem(thisone);
                break;

            case 6402:
                int animType = (Integer) event.value;
                GiftAnimationPlayer.AnimationTask task = new GiftAnimationPlayer.AnimationTask();
                // Value 100 selects the fire variant; every other value plays the plain rocket
                // from assets. giftAnimator must already be set through setGiftAnimator.
                task.path = animType == 100 ? "rocket_fire.svga" : "rocket.svga";
                task.type = "svga";
                task.fromAssets = true;
                giftAnimator.enqueue(task);

                break;

            // Replays a sing confirmation that was deferred because SoftMp3Decoder.inUse
            // was set. Both pending fields must be set.
            case 6116:
                if (pendingItemId != -1 && pendingTime != -1) {
                    if (songListFragment != null && songListFragment.isAdded()) {
                        songListFragment.dismissAllowingStateLoss();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Arena mode answers the arena invite instead of confirming the item time,
                    // matching the branch in onConfirm.
                    boolean ret;
                    if (RoomModuleHub.getGiftModule().isArenaMode()) {
                        ret = KRoomJNI.responseArenaInvite(true);
                    } else {
                        ret = KMicJNI.changeTime(pendingItemId, pendingTime);
                    }
                    if (!ret) {
                        Toast.makeText(roomFragment.getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    }

                    // Clearing both fields ensures the deferred confirmation is sent once.
                    pendingItemId = -1;
                    pendingTime = -1;
                }
                break;
        }
    }

    /**
     * This and the forwarding methods below do nothing while roomLayout is null, that is, before
     * setRoomLayout or after release.
     */
    public void resetLayout() {
        if (roomLayout != null) {
            roomLayout.hideRightBottom();
        }
    }

    public void updateMicItem(KMicItem currentMic) {
        if (roomLayout != null) {
            roomLayout.updateMicItem(currentMic);
        }
    }

    public void updateMicSong(KMicItem currentMic, Song currentSong) {
        if (roomLayout != null) {
            roomLayout.updateSongPadding(currentMic, currentSong);
        }
    }

    public void refreshLayout() {
        if (roomLayout != null) {
            roomLayout.refreshChatInput();
        }
    }

    /**
     * Returns false when no layout is attached, instead of querying the view.
     */
    public boolean isLayoutActive() {
        if (roomLayout == null) {
            return false;
        }
        return roomLayout.isChatInputVisible();
    }

    public void showNotice(String content) {
        if (roomLayout != null) {
            roomLayout.showScreenText(content);
        }
    }

    public void updateAdmire(int uid) {
        if (roomLayout != null) {
            roomLayout.setAdmire(uid);
        }
    }

    public void updateControlData(Bundle data) {
        if (roomLayout != null) {
            roomLayout.setControlData(data);
        }
    }

    public void updateControlNeed(int num) {
        if (roomLayout != null) {
            roomLayout.setControlNeed(num);
        }
    }

    public void setGiftAnimator(GiftAnimationPlayer giftAnimator) {
        this.giftAnimator = giftAnimator;
    }

    public void updateHost(int uid) {
        if (roomLayout != null) {
            roomLayout.setHost(uid);
        }
    }

    public void refreshRoom() {
        if (roomLayout != null) {
            roomLayout.refreshRightBottomView();
        }
    }

    public void updateRoomInfo(KRoom roomInfo, KRoomInfo roomInfo2) {
        if (roomLayout != null) {
            roomLayout.updateRoomInfo(roomInfo, roomInfo2);
        }
    }

    public void setRoomLayout(KRoomLayout roomLayout) {
        this.roomLayout = roomLayout;
    }

    public void updateMode(int isLive) {
        if (roomLayout != null) {
            roomLayout.setMode(isLive);
        }
    }

    public void updateBtInfo(String songName, int singCount, int likeCount) {
        if (roomLayout != null) {
            roomLayout.updateBtInfo(songName, singCount, likeCount);
        }
    }

    public void updateReply(KRoomUserInfo info) {
        if (roomLayout != null) {
            roomLayout.setReply(info);
        }
    }

    public void updateTimer(int timer, long time, boolean test) {
        if (roomLayout != null) {
            roomLayout.updateBtTimer(timer, time, test);
        }
    }

    public void updateUserNum(int num) {
        if (roomLayout != null) {
            roomLayout.setUserNum(num);
        }
    }

    public void showSongInfo(String songName, String singerName) {
        if (roomLayout != null) {
            roomLayout.updateHostInfo(songName, singerName);
        }
    }

    public void clearRoomState() {
        if (roomLayout != null) {
            roomLayout.resetBtLayout();
        }
    }

    public void setMicEnabled(boolean enabled) {
        if (roomLayout != null) {
            roomLayout.onLiveModeChanged(enabled);
        }
    }

    public void showGift(GiftBean giftBean, int num, KRoomUserInfo from, KRoomUserInfo to, boolean combo, int isFullIndex) {
        if (roomLayout != null) {
            roomLayout.showGiftAnim(giftBean, num, from, to, combo, isFullIndex);
        }
    }

    public void resetQueue() {
        if (roomLayout != null) {
            roomLayout.resetLayout();
        }
    }

    public void updateSinger(int singer) {
        if (roomLayout != null) {
            roomLayout.showReturnMoney(singer);
        }
    }

    public void updateItemTime(int itemId, int time) {
        if (roomLayout != null) {
            roomLayout.setBtStatus(itemId, time);
        }
    }

    public void showSongName(String songName) {
        if (roomLayout != null) {
            roomLayout.showRocketMessage(songName);
        }
    }

    public void showGiftNotice(String msg, int seatIndex, KRoomUserInfo mine, KRoomUserInfo singer) {
        if (roomLayout != null) {
            roomLayout.showAnimAtUser(msg, seatIndex, mine, singer);
        }
    }

    public void showRewardUsers(KRoomUserInfo currInfo, GiftBean giftBean, int isFullIndex, List<Integer> seatList) {
        if (roomLayout != null) {
            roomLayout.showGiftOnSeats(currInfo, giftBean, isFullIndex, seatList);
        }
    }

    public void clearQueueItems() {
        if (roomLayout != null) {
            roomLayout.clearChatInput();
        }
    }

    public void updateMuteState(boolean muteState) {
        if (roomLayout != null) {
            roomLayout.setChatEnabled(muteState);
        }
    }

    public void setPlayingState(boolean playingState) {
        if (roomLayout != null) {
            roomLayout.setChatVisible(playingState);
        }
    }

    public void updateVisibility(boolean visible) {
        if (roomLayout != null) {
            roomLayout.setChatSoundEnabled(visible);
        }
    }

    public void updateUserList(List<KRoomUserInfo> users) {
        if (roomLayout != null) {
            roomLayout.setBtUsers(users);
        }
    }

    public void updateSingerState(int state) {
        if (roomLayout != null) {
            roomLayout.setRoomMode(state);
        }
    }

    public void updateMicStatus(int status) {
        if (roomLayout != null) {
            roomLayout.setBtState(status);
        }
    }

    public void setMicMuted(boolean muted) {
        if (roomLayout != null) {
            roomLayout.setBtAnimation(muted);
        }
    }

    /**
     * Nulls both dialogs, unlike dismissInviteDialog, so later calls create fresh instances
     * against the current activity.
     */
    public void dismissDialogs() {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void dismissInviteDialog() {
        if (inviteDialog != null) {
            inviteDialog.dismiss();
        }
    }

    public void pauseLayout() {
        if (roomLayout != null) {
            roomLayout.pauseLayout();
        }
    }

    public void resumeLayout() {
        if (roomLayout != null) {
            roomLayout.hideLiveTime();
        }
    }

    public void resetBt() {
        if (roomLayout != null) {
            roomLayout.resetBt();
        }
    }

    public void updateSingTime(int itemId, int keepTime) {
        if (roomLayout != null) {
            roomLayout.updateSeatState(itemId, keepTime);
        }
    }

    public boolean isLayoutSinging() {
        if (roomLayout == null) {
            return false;
        }
        return roomLayout.isChatInputShown();
    }

    /**
     * Releases the views first and then drops the reference, so every later null-checked forwarder
     * becomes a no-op.
     */
    public void release() {
        if (roomLayout != null) {
            roomLayout.releaseViews();
            roomLayout = null;
        }
    }

    public void setChorusMode(boolean isChorus) {
        if (roomLayout != null) {
            roomLayout.setRightBottomMode(isChorus);
        }
    }

    /**
     * Has no null check; calling it before setRoomLayout or after release throws
     * NullPointerException, and getHostUid below behaves the same way.
     */
    public int getHostMid() {
        return roomLayout.getHostMid();
    }

    public int getHostUid() {
        return roomLayout.getHostUid();
    }

    /**
     * With song id 123, a song that has an original track maps to accompanyDir + "orig_123.hsing";
     * otherwise it maps to accompanyDir + "123.hsing".
     */
    public String buildSongPath(Song song) {
        String SONG_PATH;
        if (song.hasOrig()) {
            SONG_PATH = UrlConfig.accompanyDir + "orig_" + song.getSongId() + ".hsing";
        } else {
            SONG_PATH = UrlConfig.accompanyDir + song.getSongId() + ".hsing";
        }
        return SONG_PATH;
    }

    /**
     * Dispatches on msg.what; most cases read a Bundle from msg.obj and call roomLayout without a
     * null check.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Pushes the chorus user list for one item to the song list, only while it is visible,
            // and to the layout.
            case 84: {
                Bundle bd = (Bundle) msg.obj;
                if (songListFragment != null && songListFragment.isVisible()) {
                    songListFragment.updateUserList(bd.getInt("itemId"), (ArrayList<KRoomUserInfo>) bd.getSerializable("uinfos"));
                }
                roomLayout.updateChorusList(bd.getInt("itemId"), (ArrayList<KRoomUserInfo>) bd.getSerializable("uinfos"));
                break;
            }

            // A chorus item that still has no partner (chorus 1, partner 0) resets the button
            // state before the seat and timer refresh; for a live-show mic, every dialog from
            // DialogManager is dismissed.
            case 9: {
                Bundle bd = (Bundle) msg.obj;
                int uid = bd.getInt("uid");
                bd.getString("songname");
                int partner = bd.getInt("partner");
                int chorus = bd.getInt("chorus");
                if (chorus == 1 && partner == 0) {
                    roomLayout.resetBtState();
                }
                roomFragment.refreshTimeDisplay();
                roomLayout.onEmptyIndex(uid);
                roomLayout.resetChorus();
                roomFragment.isTimerRunning = true;
                if (roomFragment.currentMic != null && roomFragment.currentMic.isLiveShow()) {
                    DialogManager.getInstance().dismissAll();
                }
                break;
            }

            case 100: {
                Bundle bd = (Bundle) msg.obj;
                int result = bd.getInt("result");
                int itemId = bd.getInt("itemId");
                roomLayout.setPadding(result, itemId);
                break;
            }

            // The "partner" key is read into type; the toast fires only when this user is the
            // partner on an item that is not the current one, and it reads the song name from
            // getMicItemAt(itemId).
            case 86: {
                Bundle bd = (Bundle) msg.obj;
                int type = bd.getInt("partner");
                int itemId = bd.getInt("itemId");

                if (type == HSingApplication.getInstance().getUid() && itemId != KMicJNI.getCurItemId()) {
                    CustomToast.showPlainText(roomSession.getActivity(), String.format(Locale.US, HSingApplication.getResString(R.string.toast_join_chorus_s), KMicJNI.getMicItemAt(itemId).getSongName()));
                }
                roomLayout.updateChorus(itemId, type);

                if (songListFragment != null && songListFragment.isVisible()) {
                    songListFragment.updateMicSlot(itemId, type);
                }

                roomLayout.updateRightBottomSeat(itemId);
                break;
            }

            // Queue join succeeded: the loading dialog from event 6110 is dismissed first, and an
            // unknown user ends the case before any chat message is sent.
            case 8: {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                KMicItem item = (KMicItem) msg.obj;
                KRoomUserInfo userInfo = RoomRouter.getUserInfo(item.getUid());
                if (userInfo == null) {
                    return;
                }

                // The success toast is skipped when this user's item is already the on-mic item
                // with the same id.
                if (item.getUid() == HSingApplication.getInstance().getUid()) {
                    KMicItem onMic = KMicJNI.getOnMicItem();
                    if (onMic == null || !onMic.isMyMic() || onMic.getId() != item.getId()) {
                        CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.join_mic_success));
                    }
                }
                MsgItem msgItem = null;
                // Live-show items post a type 4 message without text; other items post a type 3
                // message carrying the song name.
                if (item != null && item.isLiveShow()) {
                    msgItem = new MsgItem(userInfo, null, "", 4);
                } else {
                    msgItem = new MsgItem(userInfo, null, item.getSongName(), 3);
                }
                if (roomLayout != null) {
                    roomLayout.sendMsgItem(msgItem);
                }

                // While the guide gift counter equals 14, a click event with fixed content is
                // reported.
                if (GuideManager.getInstance().getGiftCounter() == 14) {
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("click_content", "成功排麦");
                    ReportUtil.trackAppClick(maps);
                }
                break;
            }

            // An item ended or was removed. opUInfo is the operator and singerInfo is the singer;
            // a type of 2 marks a live show.
            case 14: {
                Bundle bd = (Bundle) msg.obj;
                KRoomUserInfo weio = (KRoomUserInfo) bd.getSerializable("opUInfo");
                KRoomUserInfo weis = (KRoomUserInfo) bd.getSerializable("singerInfo");
                int itemid = bd.getInt("itemId");
                int coins = bd.getInt("charm");
                int op = bd.getInt("opcode");
                String ponm = bd.getString("songname");
                int controlIndex = bd.getInt("currMicId");
                boolean myTurn = bd.getBoolean("isMyMic");
                Song serKSong = (Song) bd.getSerializable("song");

                int age = bd.getInt("type");
                boolean isLiveShow;
                if (age == 2) {
                    isLiveShow = true;
                } else {
                    isLiveShow = false;
                }

                long timelong = bd.getLong("timelong");
                int watchingNum = bd.getInt("watch_users");
                int chorusPartner = bd.getInt("partner", 0);
                if (roomLayout != null) {
                    roomLayout.updateRightBottomSeat(itemid);
                }

                boolean isDeleted = false;

                String msgItem2 = "";

                // When the ended item is this user's current mic, the chat text is cleared, and
                // the newbie gift dialog appears at guide counter 14.
                if (controlIndex == itemid && myTurn) {
                    roomLayout.clearChatText();
                    if (GuideManager.getInstance().getGiftCounter() == 14) {
                        if (roomSession.getActivity() != null) {
                            new GreenhandGiftDialog(roomSession.getActivity(), 14).show();
                        }
                    }
                }

                boolean toggleStateRightOrNot = controlIndex == itemid && myTurn;
                // The mic user info panel is shown for this user's live show, except when opcode
                // is 1.
                if (toggleStateRightOrNot && isLiveShow && op != 1) {
                    KRoomDialogManager.getInstance().showMicUserInfo(weis, (long) timelong, watchingNum, coins);
                }

                // An operator with a nonzero uid different from the singer marks the item as
                // removed by someone else; weis must be non-null whenever weio is.
                if (weio != null && ((weio.getUid() != 0 && weio.getUid() != weis.getUid()))) {
                    isDeleted = true;
                    // When the singer is this user, cancelling the current item and deleting a
                    // queued item get different tips. The operator is checked in order as role
                    // 400, role 500, then host uid; if none matches, no tip is shown.
                    if (weis.getUid() == HSingApplication.getInstance().getUid()) {
                        if (toggleStateRightOrNot) {
                            if (weio.getRole() == 400) {
                                if (isLiveShow) {
                                    showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.admin_cancle));
                                } else {
                                    showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.cancle_by_admin));
                                }
                            } else if (weio.getRole() == 500) {
                                if (isLiveShow) {
                                    showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.owner_cancle));
                                } else {
                                    showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.cancle_by_owner));
                                }
                            } else if (weio.getUid() == RoomModuleHub.getGiftModule().getHostUid()) {
                                // For a host cancel with coins above zero, the text goes into the
                                // chat message built below rather than a tip.
                                if (isLiveShow) {
                                    if (coins > 0) {
                                        msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.host_cancel_charm), coins);
                                    } else {
                                        showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.host_cancel));
                                    }
                                } else {
                                    if (coins > 0) {
                                        msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancel_by_host_charm), coins);
                                    } else {
                                        showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.cancel_by_host));
                                    }
                                }
                            }
                        } else if (weio.getRole() == 400) {
                            if (isLiveShow) {
                                showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.admin_del));
                            } else {
                                showOrQueueMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.del_by_admin), ponm));
                            }
                        } else if (weio.getRole() == 500) {
                            if (isLiveShow) {
                                showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.owner_del));
                            } else {
                                showOrQueueMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.del_by_owner), ponm));
                            }
                        } else if (weio.getUid() == RoomModuleHub.getGiftModule().getHostUid()) {
                            if (isLiveShow) {
                                showOrQueueMessage(ResourceHelper.getInstance().getString(R.string.host_del));
                            } else {
                                showOrQueueMessage(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.del_by_host), ponm));
                            }
                        }
                    }
                }

                // Normal end: opcode 1 uses the giveup_live_s or finish_sing3 text, and a chorus
                // partner who is this user gets the success dialog.
                if (!isDeleted) {
                    if (op == 1) {
                        if (isLiveShow) {
                            msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.giveup_live_s), weis.getName());
                        } else {
                            msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.finish_sing3), weis.getName());
                        }

                        if (chorusPartner == HSingApplication.getInstance().getUid()) {
                            roomSession.dismissOptionPanel();
                            roomSession.showSuccessDialog(ponm, false);
                        }
                    } else {
                        if (isLiveShow) {
                            msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.finish_live_s), weis.getName());
                        } else {
                            // The finish_sing text takes the name and coins; a coin count of 0
                            // replaces it with finish_sing2, which takes only the name.
                            msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.finish_sing), weis.getName(), coins);
                            if (coins == 0) {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.finish_sing2), weis.getName());
                            }
                            if (age == 0 && myTurn) {
                                // The sing-end dialog opens only for type 0 on this user's item,
                                // with lastRoomId at least 60000, outside arena and PK modes, and
                                // with no chorus partner.
                                if (roomFragment.lastRoomId >= 60000L && !RoomModuleHub.getGiftModule().isArenaMode() && !RoomModuleHub.getGiftModule().isPkMode() && chorusPartner == 0) {
                                    singEndDialog = roomSession.showOrderAudio(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            KMicItem item = roomFragment.currentMic;
                                            if (item != null && item.isMyMic() && !RoomModuleHub.getGiftModule().isArenaMode()) {
                                                // Skips items in chorus 1 that still have no
                                                // partner. The pending count drops by 5 minus the
                                                // dialog's remaining seconds; for example, 2 seconds
                                                // left lowers it by 3.
                                                if (!(item.getPropers().getChorus() == 1 && item.getPropers().getPartner() == 0)) {
                                                    KRoomHandler.getInstance().setPendingCount(KRoomHandler.getInstance().getPendingCount() - (5 - singEndDialog.remainingSeconds));
                                                    if (item.isLiveShow()) {
                                                        // Re-posts message 106 so the confirmation dialog
                                                        // appears. Live shows pass the item time as arg2,
                                                        // while songs pass timeLong and are removed instead
                                                        // if findSong cannot resolve them.
                                                        Message msg = Message.obtain(roomFragment.handler, 106, item.getId(), item.getTime(), item.getPropers().getVideo());
                                                        msg.sendToTarget();
                                                    } else {
                                                        if (findSong(item.getSong()) != null) {
                                                            Message msg = Message.obtain(roomFragment.handler, 106, item.getId(), item.getPropers().getTimeLong(), item.getPropers().getVideo());
                                                            msg.sendToTarget();
                                                        } else {
                                                            KMicJNI.removeItem(item.getId(), 1);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }, serKSong, roomFragment.lastRoomId);
                                }
                            }
                        }
                    }
                } else {
                    // Removed by someone else: the current item uses cancel texts, with a charm
                    // variant when coins are above zero, and a queued item uses delete texts that
                    // carry the song name for non-live items.
                    if (controlIndex == itemid) {
                        if (weio.getRole() == 400) {
                            if (isLiveShow) {
                                if (coins > 0) {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.admin_cancle_s_charm), weis.getName(), coins);
                                } else {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.admin_cancle_s), weis.getName());
                                }
                            } else {
                                if (coins > 0) {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancle_by_admin_txt_charm), weis.getName(), coins);
                                } else {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancle_by_admin_txt), weis.getName());
                                }
                            }
                        } else if (weio.getRole() == 500) {
                            if (isLiveShow) {
                                if (coins > 0) {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.owner_cancle_s_charm), weis.getName(), coins);
                                } else {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.owner_cancle_s), weis.getName());
                                }
                            } else {
                                if (coins > 0) {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancle_by_owner_txt_charm), weis.getName(), coins);
                                } else {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancle_by_owner_txt), weis.getName());
                                }
                            }
                        } else if (weio.getUid() == RoomModuleHub.getGiftModule().getHostUid()) {
                            if (isLiveShow) {
                                if (coins > 0) {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.host_cancel_s_charm), weis.getName(), coins);
                                } else {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.host_cancel_s), weis.getName());
                                }
                            } else {
                                if (coins > 0) {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancel_by_host_txt_charm), weis.getName(), coins);
                                } else {
                                    msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.cancel_by_host_txt), weis.getName());
                                }
                            }
                        }
                    } else {
                        if (weio.getRole() == 400) {
                            if (isLiveShow) {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.admin_del_s), weis.getName());
                            } else {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.del_by_admin_txt), weis.getName(), ponm);
                            }
                        } else if (weio.getRole() == 500) {
                            if (isLiveShow) {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.owner_del_s), weis.getName());
                            } else {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.del_by_owner_txt), weis.getName(), ponm);
                            }
                        } else if (weio.getUid() == RoomModuleHub.getGiftModule().getHostUid()) {
                            if (isLiveShow) {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.host_del_s), weis.getName());
                            } else {
                                msgItem2 = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.del_by_host_txt), weis.getName(), ponm);
                            }
                        }
                    }
                    if (chorusPartner == HSingApplication.getInstance().getUid()) {
                        roomSession.dismissOptionPanel();
                        roomSession.showSuccessDialog(ponm, false);
                    }
                }

                // Only a non-empty text is posted, as a type 6 chat message attributed to the
                // singer; the gift layout refresh and pending toast run in every branch.
                if (!TextUtils.isEmpty(msgItem2)) {
                    MsgItem chatRoomMessageLive = new MsgItem(null, weis, msgItem2, 6);
                    roomLayout.sendMsgItem(chatRoomMessageLive);
                }
                roomLayout.updateGiftLayout();

                IMEventDispatcher.getInstance().showToast(IMEventDispatcher.getInstance().getPendingToast(), true);
                break;
            }

            // An item was moved to the top of the queue. Live-show texts omit the song name, and
            // topMessage stays empty when the operator matches no role or the host, yet is still
            // posted outside arena mode.
            case 15: {
                LoadingDialog2.dismiss();
                Bundle bd = (Bundle) msg.obj;
                int itemId = bd.getInt("itemId");
                KRoomUserInfo itemUser = RoomRouter.getUserInfo(bd.getInt("itemUid"));
                KMicItem topItem = KMicJNI.getMicItemAt(itemId);
                KRoomUserInfo fromUser = (KRoomUserInfo) bd.getSerializable("fromUInfo");
                String topMessage = "";
                if (topItem != null && topItem.isLiveShow()) {
                    if (fromUser.getRole() == 400) {
                        topMessage = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.top_sing_order_admin_txt2), itemUser.getName());
                    } else if (fromUser.getRole() == 500) {
                        topMessage = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.top_sing_order_owner_txt2), itemUser.getName());
                    } else if (fromUser.getUid() == RoomModuleHub.getGiftModule().getHostUid()) {
                        topMessage = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.top_sing_order_host_txt2), itemUser.getName());
                    }
                } else if (fromUser.getRole() == 400 && topItem != null) {
                    topMessage = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.top_sing_order_admin_txt), itemUser.getName(), topItem.getSongName());
                } else if (fromUser.getRole() == 500 && topItem != null) {
                    topMessage = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.top_sing_order_owner_txt), itemUser.getName(), topItem.getSongName());
                } else if (fromUser.getUid() == RoomModuleHub.getGiftModule().getHostUid() && topItem != null) {
                    topMessage = String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.top_sing_order_host_txt), itemUser.getName(), topItem.getSongName());
                }
                if (!RoomModuleHub.getGiftModule().isArenaMode()) {
                    MsgItem topMsgItem = new MsgItem(null, itemUser, topMessage, 6);
                    roomLayout.sendMsgItem(topMsgItem);
                }
                return;
            }

            // The error text carried in msg.obj is shown as a tip after both loading dialogs are
            // dismissed.
            case 16:
            case 37:
                LoadingDialog2.dismiss();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                roomSession.showTip((String) msg.obj);
                break;

            // A mic turn started. isTimerRunning is set even when currentMic is null, and a true
            // msg.obj shows the success dialog.
            case 17: {
                roomFragment.isTimerRunning = true;
                if (roomFragment.currentMic == null) {
                    return;
                }
                if ((Boolean) msg.obj) {
                    roomSession.showSuccessDialog(roomFragment.currentMic.getSongName(), true);
                }
                int state = msg.arg1;
                // An arg2 of 1 together with an arg1 of 0 resets the button state before the
                // chorus and seat refresh.
                if (msg.arg2 == 1 && state == 0) {
                    roomLayout.resetBtState();
                }
                roomLayout.resetChorus();
                roomLayout.onEmptyIndex(roomFragment.currentMic.getUid());
                roomFragment.refreshTimeDisplay();
                roomLayout.updateRightBottomSeat(roomFragment.currentMic.getId());
                // The personal sing view appears only for this user's non-live item.
                if (!roomFragment.currentMic.isLiveShow() && roomFragment.currentMic.getUid() == HSingApplication.getInstance().getUid()) {
                    roomLayout.showMySingView();
                }
                if (songListFragment != null && songListFragment.isAdded()) {
                    songListFragment.dismissAllowingStateLoss();
                }
                if (GuideManager.getInstance().getGiftCounter() == 14) {
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("click_content", "成功上麦演唱");
                    ReportUtil.trackAppClick(maps);
                }
                return;
            }

            case 87: {
                Bundle bd = (Bundle) msg.obj;
                int itemid = bd.getInt("itemId");
                int count = bd.getInt("total");
                KRoomUserInfo userInfo = (KRoomUserInfo) bd.getSerializable("uinfo");

                if (songListFragment != null && songListFragment.isVisible()) {
                    songListFragment.refreshUserInfo(itemid, userInfo);
                }
                roomLayout.updateChorusUser(itemid, count, userInfo);
                break;
            }

            // Countdown tick for the confirmation dialog: arg1 is the remaining stage, arg2 the
            // item id, and msg.obj is passed through. Starting from 5, the ticks at 1 to 5 seconds
            // show 4 down to 0, and the tick at 6 seconds removes the item.
            case 107: {
                // Stops the countdown without removing the item when the leave check fails.
                if (!roomFragment.onUserLeaveCheck(2)) {
                    return;
                }
                int stage = msg.arg1;
                int leftTime = (Integer) msg.obj;
                if (stage <= 0) {
                    KMicJNI.removeItem(msg.arg2, 1);
                    roomFragment.resetSongState();
                    return;
                }
                Handler handler = roomFragment.handler;
                handler.sendMessageDelayed(Message.obtain(handler, 107, stage - 1, msg.arg2, leftTime), 1000);
                if (inviteDialog != null) {
                    inviteDialog.setTipCount(stage - 1);
                }
                break;
            }

            case 40:
                roomLayout.handleMessage2(msg);
                break;

            case 41:
                roomLayout.refreshRightBottom();
                break;

            case 42:
                roomLayout.resetRightBottom();
                break;

            // Shows the sing confirmation: arg1 is the item id, arg2 the time and msg.obj the left
            // time. It waits while the sing-end dialog is up, because that dialog's dismiss
            // listener posts 106 again.
            case 106: {
                if (singEndDialog != null && singEndDialog.isShowing()) {
                    return;
                }

                if (!roomFragment.onUserLeaveCheck(2)) {
                    return;
                }

                // Clears any older deferred confirmation so event 6116 cannot replay a stale item.
                pendingItemId = -1;
                pendingTime = -1;

                final int itemid = msg.arg1;
                final int time = msg.arg2;
                int leftTime = (Integer) msg.obj;
                if (roomFragment.getActivity() == null) {
                    return;
                }

                if (inviteDialog != null && inviteDialog.isShowing()) {
                    inviteDialog.dismiss();
                }

                inviteDialog = new SingConfirmDialog(roomFragment.getActivity(), new SingConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm(KMicItem item) {
                        KMicItem currMic = roomFragment.currentMic;
                        boolean richMessage = true;
                        // A live-show mic needs an available camera and microphone; otherwise the
                        // item is removed and the state reset with an error dialog.
                        if (currMic != null) {
                            if (roomFragment.currentMic.isLiveShow()) {
                                if (!HardwareCheck.isCameraAvailable()) {
                                    KMicJNI.removeItem(itemid, 1);
                                    roomFragment.roomManager.resetState();
                                    roomSession.showDialogWithMessage(ResourceHelper.getInstance().getString(R.string.camera_not_allow));
                                    return;
                                }

                                if (!HardwareCheck.isMicrophoneAvailable()) {
                                    KMicJNI.removeItem(itemid, 1);
                                    roomFragment.roomManager.resetState();
                                    roomSession.showDialogWithMessage(ResourceHelper.getInstance().getString(R.string.record_error_kroom));
                                    return;
                                }
                            }
                        }

                        // A non-live mic needs free storage above the fixed byte threshold, or the
                        // item is removed the same way.
                        if (roomFragment.currentMic != null && !roomFragment.currentMic.isLiveShow()) {
                            boolean hasSpace = StorageUtils.hasEnoughSpace(317520000L);
                            if (!hasSpace) {
                                KMicJNI.removeItem(itemid, 1);
                                roomFragment.roomManager.resetState();
                                roomSession.showWarnDialog(HSingApplication.getResString(R.string.no_memory_5), false);
                                return;
                            }
                        }

                        // While the decoder is busy, the confirmation is only recorded for event
                        // 6116; richMessage stays true, so the success branch below still stops
                        // the countdown and closes the dialog.
                        if (SoftMp3Decoder.inUse) {
                            pendingItemId = itemid;
                            pendingTime = time;
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                        } else {
                            if (songListFragment != null && songListFragment.isAdded()) {
                                songListFragment.dismissAllowingStateLoss();
                            }
                            if (RoomModuleHub.getGiftModule().isArenaMode()) {
                                richMessage = KRoomJNI.responseArenaInvite(true);
                            } else {
                                richMessage = KMicJNI.changeTime(itemid, time);
                                FirebaseEvents.Companion.logEvent("Successfully_singing_in_any_room");
                            }
                        }

                        // Only on success are the state reset, the pending 107 countdown removed
                        // and the dialog closed; on failure the countdown keeps running.
                        if (!richMessage) {
                            Toast.makeText(roomFragment.getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                        } else {
                            roomFragment.roomManager.resetState();
                            roomFragment.handler.removeMessages(107);
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onCancel(KMicItem item) {
                        // Declining answers the arena invite in arena mode and otherwise removes
                        // the item, with the same success and failure handling as onConfirm.
                        boolean richMessage;
                        if (RoomModuleHub.getGiftModule().isArenaMode()) {
                            richMessage = KRoomJNI.responseArenaInvite(false);
                        } else {
                            richMessage = KMicJNI.removeItem(itemid, 1);
                        }

                        if (!richMessage) {
                            Toast.makeText(roomFragment.getContext(), ResourceHelper.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                        } else {
                            roomFragment.roomManager.resetState();
                            roomFragment.handler.removeMessages(107);
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                            }
                        }
                    }
                });
                // The initial count comes from KRoomHandler's pending count, which the sing-end
                // listener may have lowered.
                inviteDialog.setTipCount(KRoomHandler.getInstance().getPendingCount());
                inviteDialog.refreshButtonTexts();
                inviteDialog.show();
                // Removes any countdown still running before starting a new one, so only one chain
                // of 107 messages exists.
                roomFragment.handler.removeMessages(107);
                roomFragment.handler.sendMessageDelayed(Message.obtain(roomFragment.handler, 107, KRoomHandler.getInstance().getPendingCount(), msg.arg1, leftTime), 1000);
                break;
            }

            case 93:
                roomLayout.handleMessage(msg);
                break;

            // Only item type 1 is handled: the host is cleared with -1, and in radio mode with an
            // empty or null song queue the seat state is set to 1, after tearing down the voice
            // engine and accompaniment player when the agora module is 3.
            case 39: {
                int itemType = (Integer) msg.obj;
                if (itemType == 1) {
                    roomLayout.handleRightMessage(msg);
                    roomLayout.setHost(-1);
                    if (RoomModuleHub.getGiftModule().isRadioMode() && (RoomModuleHub.getRadioSeatModule().getSongQueue() == null || RoomModuleHub.getRadioSeatModule().getSongQueue().isEmpty())) {
                        if (RoomModuleHub.getRadioSeatModule().getAgoraModule() == 3) {
                            VoiceEngine.getInstance().pause();
                            VoiceEngine.getInstance().resume();
                            VoiceEngine.getInstance().releaseReverb();
                            VoiceEngine.getInstance().destroySoundChanger();
                            VoiceEngine.getInstance().release();
                            AccompanyPlayer.getInstance().release();
                        }
                        RoomModuleHub.getRadioSeatModule().setState(1);
                    }
                }
                break;
            }

            case 38: {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // Missing type, creator or time keys throw JSONException before any layout
                    // change; partner defaults to 0.
                    int type = json.getInt("type");
                    int user = json.getInt("creator");
                    int userType = json.getInt("time");
                    int isChorus = json.optInt("partner");
                    int index = msg.arg1;
                    // Both branches return for type 2, so every type 2 entry leaves the layout and
                    // host unchanged.
                    if (type == 2 && isChorus == HSingApplication.getInstance().getUid()) {
                        return;
                    } else {
                        if (type == 2) {
                            return;
                        }
                    }

                    roomLayout.updateChorusHost(index, user, userType);
                    roomLayout.setHost(user);

                    // In radio mode with agora module 1, the seat state moves to 2 and a dynamic
                    // key is requested.
                    if (RoomModuleHub.getGiftModule().isRadioMode() && RoomModuleHub.getRadioSeatModule().getAgoraModule() == 1) {
                        RoomModuleHub.getRadioSeatModule().setState(2);
                        RoomRouter.getDynamicKey();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
