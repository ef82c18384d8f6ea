package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.BarrageController;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.GiftPanelController;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KRoomMediaController;
import com.quavovo.hsing.utils.KRoomMicPresenter;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.PkEffectsController;
import com.quavovo.hsing.utils.RadioLayoutManager;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.base.player.VoicePlayerCallback;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import org.json.JSONObject;

/**
 * Room screen fragment. Most room-engine callbacks put their data into a Message with a numeric
 * code and send it to handler, so the real work runs on the handler's looper thread. Callbacks
 * that check handler drop the event when it is null.
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener,
        EventBus.EventListener, RoomEventListener2, Handler.Callback,
        RoomEventListener, KRoomDialogManager.KRoomActionListener, UserCardDialog.LoadListener,
        ChatInputLayout.ChatCallback, UserInfoCallback, InterceptFrameLayout.InterceptWatcher, VoicePlayerCallback
        , PlaybackCallback, AudioRecorder.RecordEndListener, ViewTreeObserver.OnGlobalLayoutListener,
        HSingService.StateListener, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback, ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private long enterTime;
    public boolean isTimerRunning;
    private boolean isMicLocked;
    private int maxPlayTime;
    private int currentPlayTime;
    private int myUid;
    private int currentRoomId;
    public Song currentSong;
    private KRoom currentRoom;
    public KMicItem currentMic;
    private KMicItem lastMicItem;
    public KRoomUserInfo myInfo;
    private KRoomUserInfo agoraSpeakerInfo;
    public KRoomInfo roomInfo;
    private KRoomDialogManager kRoomPresenter;
    private KRoomMediaController mediaController;
    private PkEffectsController effectsController;
    private KRoomMicPresenter songManager;
    private KRoomSongListFragment songListFragment;
    private GiftPanelController giftPanel;
    private KRoomDrawerLayout drawerLayout;
    private RadioLivePresenter charmController;
    private BarrageController barrageController;
    private LiveShowController emojiManager;
    private RadioLayoutManager overlayManager;
    public KRoomHandler roomManager;
    public Queue<Message> pendingMessages;
    public Handler handler;
    private String joinPassword;
    private KRoomLayout kRoomLayout;
    private boolean isConnectFailed = false;
    private boolean isMicReady = false;
    private boolean isNewSession = true;
    private long currentCharm = 0L;
    private long totalCharm = 0L;
    public boolean isExiting = false;

    @Override
    public void onRoundSettle(int roundState, JSONObject data) {
        enterTime = System.currentTimeMillis();
        int roomRank = 0;
        long roomScore = 0L;
        int official = 0;
        int globalGift = 0;
        int roompkScore = 0;
        int roompkNextLvlScore = 0;
        String roompkLvlImg = "";
        int giftCountdown = 0;
        int t = 0;
        int rpGid = 0;
        int rpMinCoin = 0;
        int rpMaxNum = 0;
        int rpOpenCost = 0;
        int rpRaiseCond = 0;
        int rpPushCond = 0;
        // With no data every field keeps its default, and the gift config and handler bundle still
        // get those defaults.
        if (data != null) {
            roomRank = data.optInt("room_rank");
            roomScore = data.optLong("room_score");
            official = data.optInt("official");
            globalGift = data.optInt("global_gift");
            roompkScore = data.optInt("roompk_score");
            roompkNextLvlScore = data.optInt("roompk_next_lvl_score");
            roompkLvlImg = data.optString("roompk_lvl_img");
            rpGid = data.optInt("rp_gid");
            rpMinCoin = data.optInt("rp_mincoin");
            rpMaxNum = data.optInt("rp_maxnum");
            rpOpenCost = data.optInt("rp_opencost");
            rpRaiseCond = data.optInt("rp_raise_cond");
            rpPushCond = data.optInt("rp_push_cond");
            t = data.optInt("raise_countdown");
            giftCountdown = data.optInt("expand_countdown");
        }
        // Gift configuration
        GiftManager.getInstance().setRoomId(rpGid);
        GiftManager.getInstance().setOpenConfig(rpMinCoin, rpMaxNum, rpOpenCost, rpRaiseCond, rpPushCond);
        List<Integer> micList = KRoomJNI.getMicIdList();
        // Sing time is cleared first with -1, -1. If no mic of type 1 is found, or the list is
        // null, it stays cleared.
        songManager.updateSingTime(-1, -1);
        if (micList != null) {
            // Watch every mic until the first one of type 1
            for (Integer uid : micList) {
                KMicJNI.watch(uid);
                if (KMicJNI.getMicType(uid.intValue()) == 1) {
                    // Only the first type-1 mic sets the sing time. Mics after it in the list are
                    // never watched. Message 41 is sent only when that mic's status is 0.
                    songManager.updateSingTime(KMicJNI.getCreator(uid), uid);
                    if (handler != null && KMicJNI.getMicStatus(uid.intValue()) == 0) {
                        handler.sendEmptyMessage(41);
                    }
                    break;
                }
            }
        }
        // A global gift locks the mic and fetches it. Any other value unlocks and resets the mic
        // control state, on the radio presenter or on the song manager.
        if (globalGift == 1) {
            isMicLocked = true;

            RoomRouter.getGlobalGift();

        } else {
            isMicLocked = false;
            if (currentRoom.isRadio()) {
                charmController.setControlNeed(1);
                charmController.clearControl();
            } else {
                songManager.updateControlNeed(1);
                songManager.clearRoomState();
            }
        }
        KRoomHandler.lastRoomId = official;
        // roomInfo is rebuilt on every settle. The song list args and the gift challenge below
        // read its propers.
        roomInfo = RoomRouter.initRoomInfo(currentRoom);
        if (songListFragment != null) {
            Bundle args = new Bundle();
            args.putInt("extra_mic_control", roomInfo.getPropers().getMic_control());
            args.putInt("extra_live_type", roomInfo.getPropers().getLive_type());
            args.putInt("extra_my_role", currentRoom.getRole());
            args.putInt("EXTRA_PK_MODE", roomInfo.getPropers().getPk());
            if (currentRoom != null && currentRoom.isRadio()) {
                args.putInt("extra_from_type", 1);
            } else {
                args.putInt("extra_from_type", 0);
            }
            songListFragment.setExtraArgs(args);
        }
        if (roomManager != null) {
            roomManager.setRoom(currentRoom);
        }
        // A detached fragment only posts event 6605 here. The rest of the setup still runs.
        if (getActivity() == null || isDetached()) {
            EventBus.getInstance().post(new EventBus.EventMessage(6605));
        }
        final Bundle handlerData = new Bundle();
        handlerData.putInt("roomRank", roomRank);
        handlerData.putLong("roomScore", roomScore);
        handlerData.putInt("pkScore", roompkScore);
        handlerData.putInt("pkNextLvlScore", roompkNextLvlScore);
        handlerData.putString("pkLvlImg", roompkLvlImg);

        // myInfo is refreshed from the router. The box fields are only put when the user is found,
        // otherwise the receiver reads them as absent.
        myInfo = RoomRouter.getUserInfo(myUid);
        if (myInfo != null) {
            handlerData.putInt("boxcnt", myInfo.getPropers().getBoxcnt());
            handlerData.putInt("box_countdown", myInfo.getPropers().getBox_countdown());
        }
        handlerData.putInt("raise_countdown", t);
        handlerData.putInt("expand_countdown", giftCountdown);
        if (handler != null) {
            // Message 1 carries rank, score, PK level and the two countdowns to the UI.
            Message.obtain(handler, 1, 0, 0, handlerData).sendToTarget();
        }
        KMicJNI.syncList();
        // The password is stored per room id, and only when one was used to join, so an empty join
        // does not overwrite a stored one.
        if (!TextUtils.isEmpty(joinPassword)) {
            AppPrefs.getInstance3().setKroomPassword(roomInfo.getRoomId(), joinPassword);
        }
        KRoomUserInfo user = RoomRouter.getUserInfo(myUid);
        onUserLeave(user);
        if (!currentRoom.isRadio()) {
            // The gift challenge applies only to non-radio rooms. The first argument is -1.
            onScoreUpdate(-1, roomInfo.getPropers().getGift_challenge(),
                    roomInfo.getPropers().getGift_challenge_timelong(), roomInfo.getPropers().getGift_challenge_score());
        }
        RoomManager.getInstance().showAdsIfDue(currentRoom.isRadio());
        RoomManager.getInstance().setLiveEnabled(currentRoom.isRadio());
        RoomManager.getInstance().requestBigTurntable();
        RoomModuleHub.getInstance().refreshRoom(currentRoom.getRid());

        EmojiUtil.requestEmojiBags(currentRoom.isRadio());

        RoomManager.getInstance().checkFreeBarrage();

        AvatarFrameManager.getInstance().loadFrameIfNeeded();
        GuidePageHandler.Companion.getInstance().requestPageEntry(currentRoom.isRadio() ? 3 : 2);
        FamilyRequests.getInstance().getUidFamily();
        if (handler != null) {
            // Posting queues processArguments behind message 1 sent above, so argument handling
            // sees the state that message applies.
            handler.post(() -> {
                processArguments(true);
            });
        }
    }

    @Override
    public void onRoomClosed() {
        // A closed room ends playback the same way a kick does.
        onPlaybackEnd(true);
    }

    /**
     * Checks run in a fixed order. An active live or singing layout blocks the exit with no
     * prompt. The end drawer, when G reports it, is handled by openRightDrawer instead of exiting.
     * With no room, exit is immediate. Radio hosts and own-mic singers get a confirmation. Anyone
     * else exits.
     */
    public void requestExit() {
        if (currentRoom != null && currentRoom.isRadio()) {
            if (charmController.isLiveActive()) return;
        } else if (songManager != null && songManager.isLayoutSinging()) {
            return;
        }
        if (drawerLayout != null && drawerLayout.G(Gravity.END)) {
            openRightDrawer();
            return;
        }
        if (currentRoom == null) {
            exitRoom(true);
            return;
        }
        // Prompt user
        if (currentRoom.isRadio()) {
            if (agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == myUid) {
                kRoomPresenter.showSingleMessage(R.string.sure_stop_live);
                return;
            }
        } else {
            KMicItem mic = KMicJNI.getOnMicItem();
            // The own-mic prompt is skipped only while the gift module runs and the user is not
            // singing.
            if (mic != null && mic.isMyMic() && (!RoomModuleHub.getGiftModule().isRunning()
                    || KRoomHandler.getInstance().isSelfSinging())) {
                if (mic.isLiveShow()) {
                    kRoomPresenter.showSingleMessage(R.string.sure_stop_live);
                } else {
                    kRoomPresenter.showSingleMessage(R.string.sure_stop_show);
                }
                return;
            }
            // A duet partner is matched against the application's uid, not myUid.
            if (mic != null && mic.getPropers().getPartner() == HSingApplication.getInstance().getUid()) {
                // A false result means no dialog was shown, so the exit goes ahead.
                if (giftPanel.showStopDialog()) {
                    return;
                }
            }
        }
        // Exit room
        exitRoom(false);
    }

    @Override
    public void onIntPair(int uid, int intPair2) {
        if (handler != null) {
            Bundle data = new Bundle();
            data.putInt("uid", uid);
            data.putInt("ret", intPair2);
            Message.obtain(handler, 95, data).sendToTarget();
        }
    }

    @Override
    public void onReconnecting() {
        // The old dialog is dismissed first so only one loading dialog is on screen. The rejoin
        // reuses the stored password.
        LoadingDialog2.dismiss();
        LoadingDialog2.show(getActivity(), R.string.reconnecting, true);
        joinRoom(joinPassword, true);
    }

    @Override
    public void onHostVoiceActive(boolean isActive) {
        if (isActive) {
            // Media is ducked to 30% while the host voice is active and restored to full volume
            // after.
            mediaController.setVolume(0.3f);
        } else {
            mediaController.setVolume(1.0f);
        }
    }

    @Override
    public void onMicOccupied(int micId) {
        if (handler != null) {
            Message.obtain(handler, 80).sendToTarget();
        }
    }

    @Override
    public void onDanmuSend(String contents) {
        // Barrage is for nobles only. Others get a tip and nothing is sent. The room type goes out
        // as "radio" or "ktv".
        if (!myInfo.getPropers().getIs_noble()) {
            kRoomPresenter.showDanmuNobleTip();
            return;
        }
        GiftManager.getInstance().sendBarrage(currentRoomId, currentRoom.isRadio() ? "radio" : "ktv", contents);
    }

    public void onMicChanged(KMicItem mic) {
        RoomModuleHub.getGiftModule().updateMic(mic);
        if (roomManager != null) {
            roomManager.setMicItem(currentRoomId, mic);
        }
        kRoomPresenter.dismissPkPanel();

        // Reset playback time
        resetPlayTime();
        // A song is only resolved for the user's own mic, and only from currentMic's song id. For
        // other users' mics it stays null.
        Song song = null;
        if (mic != null) {
            if (mic.isMyMic() && currentMic != null) {
                song = getSongById(currentMic.getSong());
            }
            songManager.updateMicItem(mic);
            currentPlayTime = 0;
            if (mic.isLiveShow()) {
                // Mic times are seconds and become milliseconds, e.g. 180 becomes 180000. Live
                // shows use getTime and songs use getTimeLong.
                maxPlayTime = mic.getTime() * 1000;
                // A host mic id of 0 or less means there is none to drop.
                if (songManager.getHostMid() > 0) {
                    KRoomJNI.dropMic(songManager.getHostMid());
                }
                songManager.pauseLayout();
                giftPanel.hideAll();
            } else {
                songManager.updateMicSong(mic, song);
                mediaController.onSongChanged(mic, song);
                giftPanel.setCurrentMic(mic, song);
                effectsController.updatePkSupply(mic, song);
                barrageController.updateMicAndSong(mic, song);
                maxPlayTime = mic.getTimeLong() * 1000;
            }
            // The timer counts only when the mic's start is 1. startTimer is called either way.
            isTimerRunning = mic.getStart() == 1;
            startTimer();
            if (KRoomDialogManager.getInstance().getMicPanel() != null) {
                KRoomDialogManager.getInstance().getMicPanel().updateSingingUid(mic.getUid());
            }
            if (!mic.isMyMic()) {
                // Remote video pulls the RTMP stream. A remote live show pulls only while the
                // timer runs, after closing all dialogs. Otherwise its tip is cleared.
                if (mic.isVideo()) {
                    LogUtil.logVerbose("ijk", "uid=" + mic.getUid() + " song=" + mic.getSong() + " uri=" + mic.getPropers().getRtmpPull() + " songname=" + mic.getSongName());
                    mediaController.onRtmpPullUrl(mic);
                } else if (mic.isLiveShow()) {
                    if (isTimerRunning){
                        DialogManager.getInstance().dismissAll();
                        emojiManager.startPull(currentMic);
                    } else {
                        giftPanel.clearTip();
                    }
                }
            }
        } else {
            // With no mic, every controller gets null and network state 0 so nothing keeps the
            // last mic.
            songManager.updateMicSong(null, null);
            mediaController.onSongChanged(null, null);
            giftPanel.setCurrentMic(null, null);
            effectsController.updatePkSupply(null, null);
            barrageController.updateMicAndSong(null, null);
            songManager.updateMicItem(null);
            emojiManager.onNetworkChanged(0);
            mediaController.onNetworkState(0);
            giftPanel.clearTip();
        }
    }

    @Override
    public void onKickedOut(KRoomUserInfo uInfo, KRoomUserInfo kickedUser, int blockReason, String tipStr) {
        // When the kicker and the kicked are both this user, the tip becomes the self-logout text.
        if (uInfo != null && kickedUser != null && uInfo.getUid() == kickedUser.getUid() && kickedUser.getUid() == myUid) {
            tipStr = getStringRes(R.string.log_out_room_by_self);
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 10, tipStr);
            // If the activity is gone, finishing or detached, the message is added to
            // pendingMessages instead of being delivered now.
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                pendingMessages.add(msg);
            } else {
                msg.sendToTarget();
            }
        }

        // Playback ends and Agora is released whether or not the tip was sent.
        onPlaybackEnd(true);
        releaseAgora();
    }

    @Override
    public void onStart2() {
        songManager.resumeLayout();
    }

    @Override
    public void onReset() {
        if (handler != null) {
            Message.obtain(handler, 64).sendToTarget();
        }
    }

    @Override
    public void onMicListUpdated(int mode, ArrayList<KMicItem> items, ArrayList<KMicItem> pkItems) {
        // Mic list updates are ignored while the gift module is locked.
        if (RoomModuleHub.getGiftModule().isLocked()) return;
        Bundle args = new Bundle();
        args.putSerializable("pklist", pkItems);
        // Code 54 carries the PK list and 55 the mic list. Both pass the room mode as arg2.
        Message.obtain(handler, 54, 0, roomInfo.getMode(), args).sendToTarget();
        Message.obtain(handler, 55, mode, roomInfo.getMode(), items).sendToTarget();
        refreshPkMicList(0, pkItems);
    }

    @Override
    public void onUserInteraction(int opcode, KRoomUserInfo uInfo, KRoomUserInfo uInfo2, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("opcode", opcode);
            bundle.putSerializable("fromUinfo", uInfo);
            Message msg = Message.obtain(handler, 36);
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUserListUpdate(List<KRoomUserInfo> uids) {
        if (handler != null) {
            Message.obtain(handler, 32, uids).sendToTarget();
        }
    }

    @Override
    public void onMeleeUpdate(MeleeInfo meleeInfo, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", meleeInfo);
            Message.obtain(handler, 137, bundle).sendToTarget();
        }
    }

    @Override
    public void onClear() {
        if (handler != null) {
            Message.obtain(handler, 63).sendToTarget();
        }
    }

    @Override
    public void onRedEnvelope(RoomRedEnvelope redEnvelope, JSONObject data) {
        if (handler != null) {
            // Server time is paired with the local receipt time in the envelope.
            int t = data.optInt("raise_countdown");
            int giftCountdown = data.optInt("expand_countdown");
            redEnvelope.setSvrtime(data.optLong("svrtime"));
            redEnvelope.setLoctime(System.currentTimeMillis());

            Message.obtain(handler, 71, t, giftCountdown, redEnvelope).sendToTarget();
        }
    }

    @Override
    public void onCountUsers(int totalUserCount, int onlineCount, List<KRoomUserInfo> mics) {
        Message.obtain(handler, 11, mics).sendToTarget();
    }

    @Override
    public void onStringEvent(int event, String tipString, JSONObject data) {
        switch (event) {
            case 1:
                VoiceEngine.getInstance().setRecordState(1);
                VoiceEngine.getInstance().setAutoGain(false);
                break;
        }
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("uinfo", myInfo);
            bundle.putString("reason", tipString);
            Message msg = handler.obtainMessage(22);
            msg.arg1 = event;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onIntEvent(int intVal) {
        if (handler != null) {
            // arg2 is the current time in seconds and obj is always 3.
            Message.obtain(handler, 106, intVal, (int) (System.currentTimeMillis() / 1000L), Integer.valueOf(3)).sendToTarget();
        }
    }

    @Override
    public void onPairUpdate(int intPair, int intPair2) {
        if (handler != null) {
            // Only the second value is forwarded.
            Message.obtain(handler, 81, Integer.valueOf(intPair2)).sendToTarget();
        }
    }

    public void setMicListener(KRoomHandler listener) {
        roomManager = listener;
    }

    @Override
    public void onRedEnvelopeResult(int code, String message, RoomRedEnvelope redEnvelope, JSONObject data) {
        if (handler != null) {
            Message.obtain(handler, 70, code, 0, message).sendToTarget();
        }
        ReportUtil.trackPendingEvents(R.string.se_gift_redpack, R.string.sec_gift_redpack, R.string.fir_gift_redpack);
    }

    @Override
    public void onPKRoundsUpdate(int matchState, int myScore, int finalScore, int rid1, int rid2, ArrayList<PKRoundInfo> rounds) {
        if (handler != null) {
            Bundle args = new Bundle();
            args.putInt("fin", finalScore);
            args.putInt("rid1", rid1);
            args.putInt("rid2", rid2);
            args.putSerializable("rounds", rounds);
            Message.obtain(handler, 68, finalScore, 0, args).sendToTarget();
            // Code 54 is sent again with no PK list after a round update.
            Message.obtain(handler, 54, 0, roomInfo.getMode(), null).sendToTarget();
        }
    }

    @Override
    public void onUserListWithPropers(List<KRoomUserInfo> userInfos, JSONObject extra) {
        if (handler != null) {
            Message.obtain(handler, 25, userInfos).sendToTarget();
        }
    }

    @Override
    public void onFlagsChange(boolean enterRoomFlag, boolean liveFlag) {
        if (handler != null) {
            Message.obtain(handler, 12, Boolean.valueOf(enterRoomFlag)).sendToTarget();
        }
    }

    @Override
    public void onStateChange(int state) {
        if (handler != null) {
            Message.obtain(handler, 62, Integer.valueOf(state)).sendToTarget();
        }
    }

    @Override
    public void onModeChange(int myMode) {
        Message.obtain(handler, 40, myMode, 0, null).sendToTarget();
    }

    @Override
    public void onUsersOrder(List<KRoomUserInfo> userInfos, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            ArrayList<KRoomUserInfo> users;
            // A null list becomes an empty one, and the copy is an ArrayList so it can go into the
            // Bundle as Serializable.
            if (userInfos == null) {
                users = new ArrayList<>();
            } else {
                users = new ArrayList<>(userInfos);
            }
            bundle.putSerializable("users", users);
            Message.obtain(handler, 97, bundle).sendToTarget();
        }
    }

    public void refreshTimeDisplay() {
        final String curStr = TextUtil.formatCount(totalCharm);
        final String totalString = TextUtil.formatCount(currentCharm);
        if (currentRoom.isRadio()) {
            charmController.setNotice(curStr, totalString);
        } else {
            songManager.showSongInfo(curStr, totalString);
            mediaController.showText(totalString);
        }
    }

    @Override
    public void notifyRoomClose() {
        exitRoom(false);
    }

    @Override
    public boolean onUserLeaveCheck(int event) {
        if (!isAdded()) {
            // Remember the event until the fragment is attached again
            if (event == 1) {
                isConnectFailed = true;
            } else if (event == 2) {
                isMicReady = true;
            }
            // False tells the caller the fragment is not added.
            return false;
        }
        return true;
    }

    @Override
    public void onRoomUsersUpdated(int mode, int memberNums, int maxMembers, ArrayList<Integer> uids, ArrayList<KRoomUserInfo> uinfos, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            // The receiver reads member count and maximum under "round" and "total_round". Player
            // keys are present only when their lists are non-null.
            bundle.putInt("state", mode);
            bundle.putInt("round", memberNums);
            bundle.putInt("total_round", maxMembers);
            if (uids != null) {
                bundle.putIntegerArrayList("players", uids);
            }
            if (uinfos != null) {
                bundle.putSerializable("playerUInfos", uinfos);
            }
            Message msg = Message.obtain(handler, 76);
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public void onTextEvent(int txtEvent, String content, JSONObject data) {
        // Text event codes other than 1, 4 and 5 are ignored.
        switch (txtEvent) {
            case 1:
                Message.obtain(handler, 19, content).sendToTarget();
                break;
            case 4:
                // Only the first message of this kind is shown
                if (isNewSession) {
                    // Nothing in this class sets isNewSession back to true.
                    isNewSession = false;
                    Message.obtain(handler, 19, content).sendToTarget();
                }
                break;
            case 5:
                // The PK reward id and room id are saved before message 20 is sent.
                KRoomHandler.getInstance().savePkReward(data.optInt("id"), data.optInt("rid"));
                Message.obtain(handler, 20, content).sendToTarget();
                break;
        }
    }

    @Override
    public void onNamedUserEvent(String tipStr, KRoomUserInfo senderInfo, KRoomUserInfo tInfo, int level, JSONObject data) {
        if (data != null) {
            // The session id goes to the overlay in radio rooms and to the room layout otherwise.
            if (currentRoom.isRadio()) {
                overlayManager.removeSession(data.optString("sessionId"));
            } else {
                kRoomLayout.sendTextMessage(data.optString("sessionId"));
            }
        }
        if (handler != null) {
            String strTip = tipStr;
            // A null tip passes through as null.
            if (strTip != null) {
                // Strip direction marks and wide spaces
                strTip = strTip.replaceAll("\\u200E", "").replaceAll("\\u202E", "");
                strTip = strTip.replaceAll("\\u3000", "").replaceAll("\\u2003", "");
            }
            MsgItem item = new MsgItem(senderInfo, tInfo, strTip, 0);
            // arg1 is the barrage flag, 0 when there is no data.
            Message msg = Message.obtain(handler, 4, data == null ? 0 : data.optInt("barrage"), 0, item);
            msg.sendToTarget();
        }
    }

    @Override
    public void onRoomInfoUpdated(JSONObject data) {
        if (handler != null) {
            Message.obtain(handler, 78).sendToTarget();
        }
    }
}
