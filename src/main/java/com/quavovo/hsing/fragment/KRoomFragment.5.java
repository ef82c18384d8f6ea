package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.GiftAnimationPlayer;
import com.quavovo.hsing.utils.GiftChallengeController;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.KRoomLivePresenter;
import com.quavovo.hsing.utils.KRoomMeleeController;
import com.quavovo.hsing.utils.KRoomMicPresenter;
import com.quavovo.hsing.utils.KRoomMicQueueController;
import com.quavovo.hsing.utils.KRoomPkMessageHandler;
import com.quavovo.hsing.utils.KRoomRadioHandler;
import com.quavovo.hsing.utils.KRoomRingController;
import com.quavovo.hsing.utils.KRoomTopController;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomHostManager;
import com.quavovo.hsing.utils.RoomMessageHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.BarrageView;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.WrapSVGAImageView;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;
import app.audio.RecordEngine;
import app.audio.VoicePlayer;
import app.dongle.core.DtkV4;
import java.util.ArrayList;
import java.util.Queue;
import org.json.JSONObject;

/**
 * Room, mic and media callbacks arrive here and are mostly packed into a Bundle or Message and
 * posted to handler under a numeric what code, so the view work runs on the handler's thread.
 * Callbacks that check handler for null drop their event once release() has cleared it.
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener, RoomEventListener2, Handler.Callback, RoomEventListener, KRoomDialogManager.KRoomActionListener,
        UserCardDialog.LoadListener, ChatInputLayout.ChatCallback, UserInfoCallback, InterceptFrameLayout.InterceptWatcher, VoicePlayer.PlaybackCallback, PlaybackCallback,
        AudioRecorder.RecordEndListener, ViewTreeObserver.OnGlobalLayoutListener, HSingService.ServiceListener, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback,
        ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private long enterTime;
    private boolean isChallengeMode;
    private boolean headerBgVisible;
    private boolean roomDialogShown;
    private int hostUid;
    private int myUid;
    public long lastRoomId;
    private KRoom room;
    public KMicItem currentMic;
    private KRoomUserInfo currentUser;
    public KRoomUserInfo myInfo;
    private KRoomUserInfo agoraSpeakerInfo;
    public KRoomInfo roomInfo;
    private RecordEngine audioHelper;
    private VoicePlayer audioPlayer;
    private KRoomDialogManager dialogManager;
    private GiftAnimationPlayer giftAnimator;
    private KRoomTopController mediaController;
    private KRoomRingController carPlayer;
    private KRoomPkMessageHandler effectsController;
    private KRoomMicPresenter songManager;
    private KRoomSongListFragment songListFragment;
    private KRoomLivePresenter giftPanel;
    private KRoomDrawerLayout drawerLayout;
    private RadioLivePresenter charmController;
    private InterceptFrameLayout interceptLayout;
    private GiftChallengeController barrageController;
    private KRoomRadioHandler battleManager;
    private View contentView;
    private KRoomMicQueueController giftManager;
    private LiveShowController emojiManager;
    private RoomMessageHelper overlayManager;
    private KRoomMeleeController chatManager;
    public Queue<String> chatMessages;
    public KRoomHandler roomManager;
    public Queue<Message> pendingMessages;
    public Handler handler;
    public Queue<Message> deferredMessages;
    private BarrageView barrageView;
    private String backgroundPath;
    private WrapSVGAImageView svgaView;
    private ConstraintLayout enterBayLayout;
    private boolean isLoadingSong;
    private boolean hasMicSeat;
    private KRoomLayout kRoomLayout;
    private boolean agoraJoined;
    private boolean isMicFetchPending = false;
    private boolean isMicLocked = false;
    private boolean isPauseAll = false;
    private boolean isSquareActive = false;
    private Song currentSong = null;
    private long currentCharm = 0L;
    private long totalCharm = 0L;
    private boolean canHandleEvent = true;

    @Override
    public void onRoomEvent(EventBus.EventMessage event) {
        switch (event.code) {
            case -134:
                dialogManager.handleManageEvent(event, roomInfo);
                roomDialogShown = true;
                break;
            case -112:
                if (room.isRadio()) {
                    charmController.setVoiceEnabled(false);
                } else {
                    songManager.setMicMuted(false);
                }
                break;
            case -111: {
                // event.data must be a non-null Integer, since unboxing null throws.
                int giftId = (Integer) event.data;
                KRoomUserInfo receiver = (KRoomUserInfo) event.extra;
                // While gifts are locked and someone holds the mic, only the current mic user can
                // receive gifts. receiver must be non-null.
                if (RoomModuleHub.getInstance().isGiftLocked() && currentMic != null && receiver.getUid() != currentMic.getUid()) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.send_gift_fail));
                    break;
                }

                dismissTransientPanels();
                dialogManager.onGiftConfirmed(receiver, giftId);
            }
            break;
            case -110:
                dialogManager.showWarnDialog(getStringRes(R.string.no_memory_2), false);
                break;
            case 140: {
                // Not taken when appName is "gosing". It clears the host flag and schedules a
                // support tip only while on mic.
                if (!UrlConfig.appName.equals("gosing") && KRoomHandler.getInstance().isOnMic()) {
                    KRoomHandler.getInstance().setHostFlag(false);
                    scheduleSupportTip((KRoomUserInfo) event.payload);
                }
                break;
            }
            case 150: {
                dismissTransientPanels();
                Object data = event.data;
                if (data == null) {
                    showUserCard(0, null);
                } else {
                    FriendsSongMenuGiftItem result = (FriendsSongMenuGiftItem) data;
                    dialogManager.showSongMenuGift(result);
                }
                break;
            }
            case 605: {
                // Only the first 605 event is acted on; later ones return early until
                // canHandleEvent is set true again.
                if (canHandleEvent == false) {
                    return;
                }

                canHandleEvent = false;

                // roles 500 and 400 see the mic apply list
                if (myInfo != null && (myInfo.getRole() == 500 || myInfo.getRole() == 400) && event.success) {
                    RoomHostManager.ResultApplyList result = (RoomHostManager.ResultApplyList) event.payload;
                    // A null or empty apply list leaves the playing state and visibility
                    // unchanged.
                    if (result.getUlist() != null && !result.getUlist().isEmpty()) {
                        KRoomHandler.getInstance().setPlaying(true);
                        songManager.updateVisibility(true);
                    }
                }
                break;
            }
            case 607:
                if (myInfo != null && (myInfo.getRole() == 500 || myInfo.getRole() == 400)) {
                    songManager.updateVisibility(false);
                }
                break;
            case 608:
                songManager.updateMuteState(false);
                break;
            case 609: {
                int state = (Integer) event.data;
                songManager.setPlayingState(state == 1);
                break;
            }
            case 6103: {
                if (!event.success) {
                    return;
                }
                if (room != null && room.isRadio()) {
                    KRoomUserInfo lastVoiceSp = agoraSpeakerInfo;
                    // In radio rooms a notify is sent when the target is the last Agora speaker or
                    // the room owner.
                    if (lastVoiceSp != null && lastVoiceSp.getUid() == ((Integer) (event.targetUid))) {
                        RoomRouter.sendNotify(0, 0);
                    } else {
                        if (RoomRouter.getOwnerInfo() != null && RoomRouter.getOwnerInfo().getUid() == ((Integer) (event.targetUid))) {
                            RoomRouter.sendNotify(0, 0);
                        }
                    }
                }
                break;
            }
            case 6109: {
                KRoomUserInfo info1 = (KRoomUserInfo) event.payload;
                if (info1 != null)
                    showUserInfo(info1);
                break;
            }
            case 6110:
            case 6116:
            case 6402:
                songManager.onRoomEvent(event);
                // falls through: these events also go to the mic queue
            case 6149:
                giftManager.onRecordRequest(event);
                break;
            case 6111: {
                if (audioPlayer != null) {
                    audioPlayer.setSilent(true);
                    isPauseAll = true;
                }
                // Because of ||, setCoverEnabled runs only when setMuted returns false. isPauseAll
                // is set if either call reports true.
                if (emojiManager.setMuted(true) || mediaController.setCoverEnabled(true)) isPauseAll = true;
                if (room != null && room.isRadio()) {
                    VoiceEngine.getInstance().setMuted(true);
                    isPauseAll = true;
                }
                break;
            }
            case 6115: {
                Object data = event.data;
                // A null position defaults to the first gift box (0).
                int position = data != null ? (Integer) data : 0;
                kRoomLayout.onGiftBoxClick(position);
                break;
            }
            case 6133: {
                // The host may not order a song while the host is locked.
                if (carPlayer.getHost() == HSingApplication.getInstance().getUid() && RoomModuleHub.getInstance().isHostLocked()) {
                    CustomToast.showPlainText(getActivity(),
                            HSingApplication.getResString(R.string.host_can_not_join));
                    return;
                }
                Song song = (Song) event.data;
                Object result = event.extra;
                // A null extra counts as not-top. Only not-top orders are subject to the family PK
                // check below.
                boolean notTop = result != null ? !((Boolean) result) : true;

                if (notTop && RoomModuleHub.getInstance().isFamilyPkMode()) {
                    // In family PK mode, only members of the room's family may order, and they go
                    // through the family PK song dialog.
                    if (room.getFid() != UserInfoManager.getInstance().getSelfUserInfo().fid) {
                        CustomToast.showPlainText(HSingApplication.getInstance(),
                                HSingApplication.getResString(R.string.family_pk_mode_tip_not_allowed));
                        return;
                    }
                    KRoomDialogManager.getInstance().showFamilyPkSong(song);
                    return;
                }
                // If the host is not locked and the current mic supports video, the video order
                // dialog is shown. Otherwise the song is reposted as a 6110 event with data 0.
                // That case falls through, so it reaches both songManager and giftManager.
                if (!RoomModuleHub.getInstance().isHostLocked() && KRoomHandler.getInstance().getCurrentMic().isVideoSupport()) {
                    KRoomDialogManager.getInstance().showVideoOrder(song);
                } else {
                    EventBus.EventMessage msg = new EventBus.EventMessage(6110);
                    msg.success = true;
                    msg.payload = song;
                    msg.data = 0;
                    EventBus.getInstance().post(msg);
                }
                break;
            }
            case 6137: {
                RoomRedEnvelope envelope = (RoomRedEnvelope) event.data;
                songManager.takeEnvelope(envelope.getId());
                break;
            }
            case 6138:
                dialogManager.showSongListHint(new OnItemSelectListener() {
                    @Override
                    public void onItemSelect(DialogHandle dialog, int position) {
                        dialog.dismiss();
                        KRoomFragment.this.songListFragment.show(KRoomFragment.this.getActivity().getSupportFragmentManager(),
                                "KRoomSongListFragment");
                    }
                });
                break;
            case 6143:
                audioPlayer.stopPlayback();
                giftPanel.stopLyricThread();
                break;
            case 6147: {
                // The field is read once, so the null check and the send use the same reference.
                Handler cHandle = handler;
                if (cHandle != null) {
                    cHandle.sendMessage((Message) event.payload);
                }
                break;
            }
            case 6150: {
                int targetUid = (Integer) event.data;
                GiftAnimationPlayer.AnimationTask pagAnimation = (GiftAnimationPlayer.AnimationTask) event.extra;
                // A gift animation plays only if the target is muted, seated, or owns the current
                // mic item. With a play running, an unseated target never counts as present. A
                // current item id of -1 means there is no item to check.
                boolean present = RoomModuleHub.getInstance().isMuted(targetUid) || RoomModuleHub.getSeatModule().isSeated(targetUid);
                if (!present) {
                    if (RoomModuleHub.getInstance().isOnPlay()) {
                        present = false;
                    } else {
                        int currId = KMicJNI.getCurItemId();
                        if (currId > -1) {
                            KMicItem item = KMicJNI.getMicItemAt(currId);
                            present = item != null && item.getUid() == targetUid;
                        }
                    }
                }
                if (present) {
                    if (giftAnimator != null) {
                        giftAnimator.bindView(svgaView);
                        giftAnimator.enqueue(pagAnimation);
                    }
                }
                break;
            }
            case 6151:
                kRoomLayout.updateGiftLayout();
                break;
            case 6164: {
                MsgItem item = (MsgItem) event.data;
                appendMessage(item);
                showMessageBarrage(item);
                break;
            }
            case 6505:
                KRoomDialogManager.getInstance().hideDialogs();
                dialogManager.refresh();
                break;
            case 6611:
                if (event.success) {
                    String text = (String) event.data;
                    String extra = (String) event.extra;
                    // Radio rooms send the private message through the overlay; other rooms send
                    // it through the room layout.
                    if (room.isRadio())
                        overlayManager.sendMessage(currentUser, text, extra);
                    else
                        kRoomLayout.sendPrivateMessage(currentUser, text, extra);
                }
                break;
            case 6907:
                RoomRouter.sendNotify(0, 1);
                break;
            case 10012:
                showTreasureResult((TreasureResult) event.data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUserScore(KRoomUserInfo opInfo, int itemId, int srcPos, int newPos) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("opUInfo", opInfo);
            bundle.putInt("itemId", itemId);
            bundle.putInt("srcPos", srcPos);
            bundle.putInt("newPos", newPos);
            Message.obtain(handler, 129, bundle).sendToTarget();
        }
    }

    @Override
    public void onIntPairB(int uid, int op) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putInt("op", op);
            Message.obtain(handler, 92, bundle).sendToTarget();
        }
    }

    @Override
    public void onItemUserEvent(int op, int uid, KRoomUserInfo userInfo, JSONObject json) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            // The uinfo key is left out when userInfo is null. json is not forwarded.
            if (userInfo != null) bundle.putSerializable("uinfo", userInfo);
            bundle.putInt("op", op);
            bundle.putInt("opuid", uid);
            Message.obtain(handler, 74, bundle).sendToTarget();
        }
    }

    public void releaseRoomResources() {
        if (audioHelper != null) {
            // lastRoomId takes the accompaniment time from the recorder before the recorder is
            // stopped.
            lastRoomId = audioHelper.getAccompanyTime();
            // The mic is dropped only when a route is active (not -1), this user owns the mic, and
            // monitoring is on.
            if (audioHelper.getRouteId() != -1 && audioHelper.getMicId() == HSingApplication.getInstance().getUid()) {
                if (audioHelper.isMonitorEnabled()) {
                    KRoomJNI.dropMic(audioHelper.getRouteId());
                }
            }
            audioHelper.stopRecording(true);
            // Nulling the recorder makes repeated calls skip this block.
            audioHelper = null;
        }

        if (emojiManager != null) emojiManager.refreshAll();
        if (mediaController != null) mediaController.resetTopLayout();
    }

    @Override
    public void onIntJson(int uid, int mode, JSONObject json) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putInt("mode", mode);
            // Only uid and mode reach the handler. json is not forwarded.
            Message.obtain(handler, 88, bundle).sendToTarget();
        }
    }

    @Override
    public void onPairUsers(int action, KRoomUserInfo opInfo, KRoomUserInfo targetInfo) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("opcode", action);
            bundle.putSerializable("opuinfo", opInfo);
            bundle.putSerializable("ainfo", targetInfo);
            Message.obtain(handler, 33, bundle).sendToTarget();
        }
    }

    @Override
    public void onUserLeftMic(int itemId, int total, KRoomUserInfo userInfo) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            bundle.putInt("total", total);
            bundle.putSerializable("uinfo", userInfo);
            Message.obtain(handler, 87, bundle).sendToTarget();
        }
    }

    @Override
    public void onStateChanged(boolean newState) {
        songManager.setMicEnabled(newState);
    }

    @Override
    public void onUserLeave(KRoomUserInfo userInfo) {
        if (handler != null) {
            Message.obtain(handler, 3, userInfo).sendToTarget();
        }
    }

    @Override
    public void onReconnectStateChanged(boolean reconnecting) {
        // When reconnecting ends, message 34 is posted. While reconnecting, the dialog is shown,
        // and it is told whether this user is the current Agora speaker.
        if (!reconnecting) {
            if (handler != null) {
                Message.obtain(handler, 34).sendToTarget();
            }
        } else {
            boolean isOwner = agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == myUid;
            dialogManager.showReconnectDialog(isOwner);
        }
    }

    @Override
    public void onUserExchange(KRoomUserInfo from, KRoomUserInfo to, int uid, JSONObject json) {
        // This runs directly on the callback thread, before the exchange is posted. If the current
        // speaker moves to uid 0 and is not this user, or moves to this user, recording switches
        // to state 2 with auto gain on.
        if (agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == from.getUid()) {
            if (to.getUid() == 0 && from.getUid() != myUid) {
                VoiceEngine.getInstance().setRecordState(2);
                VoiceEngine.getInstance().setAutoGain(true);
            } else if (to.getUid() == myUid) {
                VoiceEngine.getInstance().setRecordState(2);
                VoiceEngine.getInstance().setAutoGain(true);
            }
        }
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fromUinfo", from);
            bundle.putSerializable("toUinfo", to);
            Message message = Message.obtain(handler);
            message.what = 46;
            message.arg1 = uid;
            message.obj = bundle;
            message.sendToTarget();
        }
    }

    @Override
    public void onIntPairC(int arg1, int arg2) {
        if (handler != null) {
            Message.obtain(handler, 66, arg1, arg2).sendToTarget();
        }
    }

    @Override
    public void onEmpty() {
        // The Agora session is released before message 110 is posted, and only if a speaker was
        // recorded.
        if (agoraSpeakerInfo != null) releaseAgora();
        if (handler != null) {
            handler.sendEmptyMessage(110);
        }
    }

    @Override
    public void onStringPair(String lyricPath, String audioPath, JSONObject json) {
        if (KRoomDialogManager.getInstance().getMicPanel() != null)
            KRoomDialogManager.getInstance().getMicPanel().setCurrentUid(myInfo.getUid());
        // This user becomes the Agora speaker. The engine type must be set from the room's
        // media_sdk before startEngine.
        agoraSpeakerInfo = myInfo;
        VoiceEngine.getInstance().setEngine(RoomRouter.getRoomInfo().getPropers().getMedia_sdk());
        VoiceEngine.getInstance().startEngine(this);
        // Reverb is set at 44100 Hz with a 2048 buffer, and the sound changer at 44100 Hz with 2
        // channels. Both are set before playback starts.
        VoiceEngine.getInstance().initReverb(AgoraImpl.mapEffectIndex(4), 0.5f, 2048, 44100);
        VoiceEngine.getInstance().initSoundChanger(44100, 2);
        VoiceEngine.getInstance().startPlaying(lyricPath, audioPath, true);
        // Record state 1 with auto gain off applies while this user sings. onUserExchange later
        // switches to state 2 with gain on.
        VoiceEngine.getInstance().setRecordState(1);
        VoiceEngine.getInstance().setAutoGain(false);
        // A missing charm_rank gives 0. A missing total_charm keeps the previous total.
        int rank = json.optInt("charm_rank");
        charmController.setCharmRank(rank);
        totalCharm = json.optLong("total_charm", totalCharm);
        agoraJoined = true;
        if (handler != null)
            Message.obtain(handler, 29, json).sendToTarget();
    }

    @Override
    public void onRedEnvelopeOpen(RoomRedEnvelope packet, int status, int timecost) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("redPacket", packet);
            bundle.putInt("status", status);
            bundle.putInt("timecost", timecost);
            Message.obtain(handler, 73, bundle).sendToTarget();
        }
    }

    public void release() {
        // isLoadingSong is set before teardown begins.
        isLoadingSong = true;
        leaveRoom();
        stopTimer();
        if (giftAnimator != null) {
            giftAnimator.stopAll();
            giftAnimator = null;
        }
        if (chatMessages != null) {
            chatMessages.clear();
            chatMessages = null;
        }
        if (pendingMessages != null) {
            pendingMessages.clear();
            pendingMessages = null;
        }
        if (deferredMessages != null) {
            deferredMessages.clear();
            deferredMessages = null;
        }
        // Pending messages are removed and handler is nulled, so callbacks that check handler stop
        // posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        KRoomEventDispatcher.getInstance().removeListener(this);
        KMicEventDispatcher.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
        HSingService service = HSingApplication.getInstance().getService();
        if (service != null) {
            service.removeListener(this);
        }
        songManager.release();
        // room is dereferenced here without a check, so it must still be set. onLeaveRoom clears
        // it.
        if (room.isRadio()) {
            charmController.release();
        } else {
            mediaController.release();
            carPlayer.release();
            effectsController.clearPkLayout();
            giftPanel.release();
            emojiManager.release();
            barrageController.resetSupplyLayout();
            battleManager.stopRadio();
            giftManager.onDestroy();
            chatManager.release();
        }

        if (overlayManager != null) {
            overlayManager.release();
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawerMenu();
            drawerLayout = null;
        }
        if (dialogManager != null) {
            dialogManager.resetInstance();
            dialogManager = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        if (barrageView != null) {
            barrageView.stop();
            barrageView = null;
        }

        if (room != null) {
            RecentRoomStore.getInstance().updateUsers(room.getRid(), RoomRouter.getUserNum());
        }

        releaseDialogs();

        DtkV4.setDongleModule(null);

        // Agora is released if a speaker is recorded or the seat phase is 3. The phase is then
        // reset to 1.
        if (agoraSpeakerInfo != null || RoomModuleHub.getSeatModule().getPhase() == 3) {
            releaseAgora();
        }

        RoomModuleHub.getSeatModule().setPhase(1);
        RoomModuleHub.getRoomModule().resetRoom();
        // The exit is reported only after at least 5 minutes in the room (5 * 60 * 1000 = 300000
        // ms). Radio and K rooms report under different keys.
        if (room != null && System.currentTimeMillis() - enterTime >= 5 * 60 * 1000) {
            if (room.isRadio()) {
                ReportUtil.reportRoomExit(R.string.se_rroom5, R.string.sec_rroom5, R.string.fir_rroom5);
            } else {
                ReportUtil.reportRoomExit(R.string.se_kroom5, R.string.sec_kroom5, R.string.fir_kroom5);
            }
        }
    }

    @Override
    public void onIdText(int uid, String text) {
        // Events for this one uid are dropped before anything is posted.
        if (uid == 655513) {
            return;
        }
        Message.obtain(handler, 16, uid, 0, text).sendToTarget();
    }

    @Override
    public void onMeleeSeatsInit(MeleeInfo info, ArrayList<SeatInfo> items, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            bundle.putSerializable("seats", items);
            if (data != null) {
                bundle.putBoolean("not_enough_people", data.optInt("not_enough_people") == 1);
                // The two flags read the JSON differently: not_enough_people is true only when the
                // value is 1, while has_delay_next is true when the value is 0. A missing key
                // counts as 0 through optInt, so it gives false and true respectively.
                bundle.putBoolean("has_delay_next", data.optInt("has_delay_next") == 0);
            }
            Message.obtain(handler, 138, bundle).sendToTarget();
        }
    }

    @Override
    public void onIdEvent(int id) {
        if (handler != null) {
            Message.obtain(handler, 23, id).sendToTarget();
        }
    }

    @Override
    public void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void onQuadEvent(int arg1, int arg2, int arg3, int arg4) {
        if (handler != null) {
            // arg3 is not forwarded. arg4 goes into Message.obj as a boxed Integer.
            Message.obtain(handler, 39, arg1, arg2, arg4).sendToTarget();
        }
    }

    @Override
    public void onUsersListed(int itemId, ArrayList<KRoomUserInfo> userInfos) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            // A null list becomes an empty one, so the handler always receives a list.
            bundle.putSerializable("uinfos", userInfos == null ? new ArrayList<KRoomUserInfo>() : userInfos);
            Message.obtain(handler, 84, bundle).sendToTarget();
        }
    }

    @Override
    public void onLeaveRoom() {
        // After this, room is null, and code paths that dereference room without a check must not
        // run.
        room = null;
        roomInfo = null;
        resetRoomState();
    }
}
