package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRadioJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AccompanyPlayer;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.db.RecentRoomStore;
import com.quavovo.hsing.db.SongDao;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.TreasureResult;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.ui.treasure.BeTreasureCandidateDialog;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.EnterBayManager;
import com.quavovo.hsing.utils.GiftAnimationPlayer;
import com.quavovo.hsing.utils.GiftChallengeController;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.GiftResManager;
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
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RocketManager;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.RoomMessageHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SvgaCacheManager;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.views.BarrageView;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.ControlScreenView;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRadioLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.KRoomLoadingLayout;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NormalEnterBayAndCarView;
import com.quavovo.hsing.views.WrapSVGAImageView;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;
import app.audio.RecordEngine;
import app.audio.VoicePlayer;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener, RoomEventListener2, Handler.Callback,
        RoomEventListener, KRoomDialogManager.KRoomActionListener, UserCardDialog.LoadListener, ChatInputLayout.ChatCallback, UserInfoCallback, InterceptFrameLayout.InterceptWatcher, VoicePlayer.PlaybackCallback, PlaybackCallback,
        AudioRecorder.RecordEndListener, ViewTreeObserver.OnGlobalLayoutListener, HSingService.ServiceListener, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback, ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private long enterTime;
    private BeTreasureCandidateDialog treasureDialog;
    public boolean isTimerRunning;
    private boolean isMicLocked;
    private int maxPlayTime;
    private boolean isKickedOut;
    private int currentPlayTime;
    private boolean hasMicSeat;
    private Thread timerThread;
    private boolean agoraJoined;
    private int hostUid;
    private int myUid;
    private int lastSyncPosition;
    private int currentRoomId;
    private int clickedRole;
    public long lastRoomId;
    public Song currentSong2;
    private KRoom currentRoom;
    public KMicItem currentMic;
    private KMicItem pendingMic;
    private KRoomUserInfo currentUser;
    public KRoomUserInfo myInfo;
    private KRoomUserInfo agoraSpeakerInfo;
    public KRoomInfo roomInfo;
    private RecordEngine audioHelper;
    private VoicePlayer audioPlayer;
    private KRoomDialogManager kRoomPresenter;
    private GiftAnimationPlayer giftAnimator;
    private KRoomTopController mediaController;
    private KRoomRingController carPlayer;
    private KRoomPkMessageHandler effectsController;
    private UserCardDialog popWindow;
    private KRoomMicPresenter songManager;
    private KRoomSongListFragment songListFragment;
    private KRoomLivePresenter giftPanel;
    private KRoomDrawerLayout drawerLayout;
    private RadioLivePresenter charmController;
    private InterceptFrameLayout interceptLayout;
    private KRoomMeleeController chatManager;
    private KRoomLoadingLayout loadingLayout;
    private KRoomMicQueueController giftManager;
    private View rootView;
    private GiftChallengeController barrageController;
    public Map<Integer, Song> songMap;
    private LiveShowController emojiManager;
    private RoomMessageHelper overlayManager;
    private KRoomRadioHandler battleManager;
    public Queue<String> chatMessages;
    public KRoomHandler roomManager;
    public Queue<Message> pendingMessages;
    public Handler handler;
    public Queue<Message> deferredMessages;
    private BarrageView barrageView;
    private String joinPassword;
    private WrapSVGAImageView svgaView;
    private EnterBayManager giftPlayer;
    private NormalEnterBayAndCarView normalEnterView;
    private ConstraintLayout enterBayLayout;
    private EnterBayWindowView enterBayWindow;
    private EnterBayWindowView carEnterWindow;
    private boolean isLoadingSong;
    private ConstraintLayout carLayout;
    private boolean isFragmentVisible;
    private KRoomLayout kRoomLayout;
    private boolean isRoomReady;
    private KRadioLayout radioLayout;
    private String sessionTag = "";
    private boolean isConnectFailed = false;
    private boolean isMicReady = false;
    private boolean isRadioLocked = false;
    private boolean isInitialized = false;
    private boolean isFirstLoad = true;
    private Song currentSong = null;
    private boolean isSongLocked = false;
    private boolean isNewSession = true;
    private long currentCharm = 0L;
    private long totalCharm = 0L;
    public boolean isFirstEnter = false;
    private boolean isFirstLaunch = true;

    private void stopPlaying() {
        stopMediaTasks();
        stopAudioPlayback();
    }

    /**
     * Runs on a pool thread and reads currentRoom and joinPassword when it runs, not when called;
     * currentMic is cleared up front so mic state from a previous room is never reused.
     */
    private void joinRoom(String password, boolean needOnMic) {
        currentMic = null;
        joinPassword = password;
        final UserInfo self = UserInfoManager.getInstance().getSelfUserInfo();
        String mac = HSingApplication.getInstance().getDeviceId();
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                if (currentRoom != null) {
                    // The mode is set before RoomRouter.joinRoom so the router joins the right
                    // kind of room; it is skipped when there is no room.
                    RoomRouter.setMode(currentRoom.isRadio() ? 1 : 0);
                }
                RoomRouter.joinRoom(self, needOnMic, currentRoom);
                RoomRouter.applyProperties();
                // RoomRouter.joinRoom and applyProperties are still called with a null room; only
                // the server join below needs one.
                if (currentRoom == null) return;
                boolean isRadio = currentRoom.isRadio();
                String prefix = isRadio ? UrlConfig.radioHost : UrlConfig.ktvHost;
                String serverIP = SessionUtils.resolveIpv4(prefix, isRadio ? -2 : -1);
                // When the host cannot be resolved, code 409 and the DNS-timeout text go through
                // onTextUpdate, and no JNI join is made.
                if (TextUtils.isEmpty(serverIP)) {
                    onTextUpdate(currentRoom.getRid(), 409, HSingApplication.getResString(R.string.time_out_dns));
                    return;
                }
                // 视频房走独立的 vroomgr 服务
                if (KRoomHandler.getInstance().isVideoRoom()) {
                    // The video check comes before the radio check, so a video room always joins
                    // through KRoomJNI, even if it is also a radio room.
                    String vroomServerIP = SessionUtils.resolveIpv4("vroomgr." + UrlConfig.domain, isRadio ? -2 : -1);
                    KRoomJNI.joinRoom(vroomServerIP, 566, self.uid, mac, self.nick, self.headImg, currentRoom.getRid(), joinPassword);
                } else {
                    if (isRadio) {
                        KRadioJNI.joinRoom(serverIP, 699, self.uid, mac, self.nick, self.headImg, currentRoom.getRid(), joinPassword);
                    } else {
                        KRoomJNI.joinRoom(serverIP, 599, self.uid, mac, self.nick, self.headImg, currentRoom.getRid(), joinPassword);
                    }
                }
            }
        });
    }

    /**
     * Order matters: the report content is read after leaving the router and saved before
     * resources and the handler are released.
     */
    private void leaveRoom() {
        KMicJNI.leaveQueue();
        RoomRouter.leaveRoom();
        String report = RoomRouter.getReportContent();
        if (currentRoom != null) {
            RoomManager.getInstance().saveLastRoom(report, currentRoom.isRadio());
        }
        releaseRoomResources();
        KRoomHandler.getInstance().release();
    }

    private void openGiftPanel() {
        if (KMicJNI.getPKStatus() == 1) {
            // PK 中，直接送给当前麦上的用户
            if (kRoomPresenter.getPkPanel() != null && kRoomPresenter.getPkPanel().getTargetCount() > 0) {
                KMicItem item = currentMic;
                if (item != null) {
                    if (item.getUid() == HSingApplication.getInstance().getUid()) {
                        Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.cannot_post_gift_to_self),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showGiftDialog(2, RoomRouter.getUserInfo(currentMic.getUid()));
                    return;
                }
            }
            // Reached when there are no PK targets or no one is on the mic.
            kRoomPresenter.showPkGiftPicker(interceptLayout, this);
        } else {
            KMicItem item = currentMic;
            // A chorus mic with a partner uid above zero gets a picker to choose between the two
            // singers.
            if (item != null && item.getPropers().getChorus() == 1 && currentMic.getPropers().getPartner() > 0) {
                kRoomPresenter.showChorusGiftPicker(currentMic, interceptLayout, this);
            } else {
                showGiftDialog(0, null);
            }
        }
    }

    private void initRoom() {
        if (currentRoom != null && !currentRoom.isRadio()) {
            // The voice player is only created for song rooms; radio rooms leave audioPlayer as it
            // was.
            audioPlayer = new VoicePlayer();
            audioPlayer.start(this);
        }
        if (loadingLayout != null) {
            loadingLayout.showLayout(currentRoom);
        }
        clearRoomState();
        saveRoomInfo();
        if (currentRoom.isRadio()) {
            overlayManager.clear();
        } else {
            kRoomLayout.stopChorusCheck();
        }
        resetPlayTime();
        // A true result means processArguments showed the room-update tip, so no join is made.
        if (processArguments(false)) {
            return;
        }
        String password = AppPrefs.getInstance().getKroomPassword(currentRoom.getRid());
        // A stored password is only used for rooms of type 2 and only when it is non-empty.
        if (currentRoom != null && currentRoom.getType() == 2 && !password.isEmpty()) {
            onSongReady(password);
        } else {
            onSongReady(null);
        }
    }

    /**
     * The in-memory song map is checked first, then the database; may return null.
     */
    private Song getSongById(int songId) {
        Song song = songMap.get(songId);
        return song != null ? song : SongDao.getInstance().queryBySongId(songId);
    }

    /**
     * Reverb and the sound changer are torn down before the voice engine is released, and the
     * accompaniment player last.
     */
    private void releaseAgora() {
        VoiceEngine.getInstance().pause();
        VoiceEngine.getInstance().resume();
        VoiceEngine.getInstance().releaseReverb();
        VoiceEngine.getInstance().destroySoundChanger();
        VoiceEngine.getInstance().release();
        AccompanyPlayer.getInstance().release();
    }

    /**
     * Clears both charm counters before the play state is reset.
     */
    private void resetPlayTime() {
        totalCharm = 0L;
        currentCharm = 0L;
        resetPlayState();
    }

    private void resetFlags() {
        isConnectFailed = false;
        isMicReady = false;
        isRadioLocked = false;
        isKickedOut = false;
        isInitialized = false;
    }

    /**
     * Any open user card is closed before the reply target is set on the radio or song-room view.
     */
    private void showUserInfo(KRoomUserInfo user) {
        currentUser = user;
        if (popWindow != null && popWindow.isShowing()) popWindow.dismiss();
        if (currentRoom.isRadio()) {
            charmController.setReply(user);
        } else {
            songManager.updateReply(user);
        }
    }

    private void handleTreasureMsg(MsgItem item) {
        // Only awards of type 500 to the current user trigger the event post and the dialog.
        if (item.uid == HSingApplication.getInstance().getUid() && item.awardType == 500) {
            EventBus.EventMessage msg = new EventBus.EventMessage(10010);
            msg.data = item;
            EventBus.getInstance().post(msg);
            showBeTreasureDialog(item);
        }
    }

    /**
     * The dialog is built once and keeps the arguments of the first message; later calls show that
     * same instance again.
     */
    private void showBeTreasureDialog(MsgItem msgItem) {
        if (treasureDialog == null) {
            treasureDialog = new BeTreasureCandidateDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isKRoom", true);
            bundle.putSerializable("mMsgItem", msgItem);
            treasureDialog.setArguments(bundle);
        }

        // 获取FragmentManager
        FragmentManager fm = getParentFragmentManager();
        treasureDialog.show(fm, "BeTreasureCandidateDialog");
    }

    private void showNetTrafficTips() {
        Toast toast = CustomToast.makeCustomToast(getContext(), R.string.net_traffic_play_tips, 3000);
        // Shown 100 dp above the screen center.
        toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(-100.0F));
        toast.show();
    }

    private void dispatchMsg(MsgItem msgItem) {
        if (currentRoom.isRadio()) {
            overlayManager.addMessage(msgItem);
        } else {
            kRoomLayout.sendMsgItem(msgItem);
        }
    }

    /**
     * At most one tip per day, based on the stored date. The check runs 2 s later and reads the
     * room type from KRoomHandler at that point.
     */
    private void scheduleSupportTip(KRoomUserInfo userInfo) {
        // 当日已提示过则跳过
        long lastSupportTime = SettingsStore.getInstance().getLong("key_kroom_support_date", 0L);
        if (TimeFormatUtil.isSameDay(lastSupportTime)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KRoomHandler manager = KRoomHandler.getInstance();
                boolean isRadio = manager.getRoom().isRadio();
                GiftManager.getInstance().checkDiscountGift(isRadio ? 2 : 1, currentRoomId, userInfo);
            }
        }, 2000L);

    }

    private void showTreasureResult(TreasureResult result) {
        String msgContent;
        // A lucky uid of 0 selects the no-winner text, which shows only the prize.
        if (result.getLucky_uid() == 0) {
            String strTemplate = ResourceHelper.getInstance().getString(R.string.treasure_none_winner_notice);
            msgContent = TextUtil.format(strTemplate, String.valueOf(result.getPrize()));
        } else {
            String strTemplate = ResourceHelper.getInstance().getString(R.string.treasure_winner_notice);
            msgContent = TextUtil.format(strTemplate, result.getLucky_name(), String.valueOf(result.getPrize()));
        }
        MsgItem msgItem = new MsgItem(null, null, msgContent, 29);
        dispatchMsg(msgItem);
    }

    /**
     * Only one timer thread runs at a time; a live thread is left alone rather than replaced.
     */
    private void startTimer() {
        Thread thread = timerThread;
        if (thread != null && thread.isAlive()) {
            return;
        }
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stops once currentPlayTime passes maxPlayTime or the thread is interrupted;
                // callers must set maxPlayTime before starting, or the loop may end at once.
                while (currentPlayTime <= maxPlayTime && !timerThread.isInterrupted()) {
                    if (hasMicSeat) {
                        if (isFragmentVisible) {
                            giftPanel.updateProgress(currentPlayTime);
                        }
                    } else {
                        if (currentMic != null) {
                            if (isFragmentVisible && currentMic.isVideo()) {
                                giftPanel.updateProgress(currentPlayTime);
                            } else if (KRoomFragment.this.isVisible() && currentMic.isLiveShow()) {
                                songManager.updateMicStatus(currentPlayTime);
                            }
                        }
                    }
                    if (songListFragment.isVisible()) {
                        KMicItem item = currentMic;
                        if (item != null) {
                            if (!item.isVideo() && !currentMic.isLiveShow()) {
                                // For the user's own song, the countdown follows the top layout's
                                // play position, not this counter. Durations are in seconds and
                                // turned into ms, e.g. 240 becomes 240000.
                                long playTime = currentMic.isMyMic() ?
                                        mediaController.getTopLayout().getCurPlayTime() : currentPlayTime;
                                songListFragment.updateCountdown(playTime, currentMic.getTimeLong() * 1000);
                            } else {
                                songListFragment.updateCountdown(currentPlayTime, currentMic.getTime() * 1000);
                            }
                        }
                    }
                    // Time moves 1000 ms per tick only while isTimerRunning, yet views are still
                    // refreshed every second while it is paused.
                    if (isTimerRunning) currentPlayTime += 1000;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Sleep clears the interrupt flag when it throws, so it is set again here;
                        // otherwise the loop check would never see the interrupt from stopTimer.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        timerThread.start();
    }

    private boolean processArguments(boolean isLockRoom) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int jumpKid = bundle.getInt("extra_ktv_rid", 0);
            int jumpRid = bundle.getInt("extra_radio_rid", 0);
            // Extras default to 0, so 0 means "no room id". The owner locking the room only asks
            // for the radio shutdown notice, passing whether a song-room id is also present.
            if (currentRoom.getOwner() == HSingApplication.getInstance().getUid() && isLockRoom) {
                if (jumpRid > 0) RoomManager.getInstance().requestRadioShutdownNotify(jumpKid > 0);
            } else {
                // With only a song-room id, the update tip is shown and true is returned, so
                // initRoom stops before joining.
                if (jumpRid == 0 && jumpKid > 0) {
                    KRoomDialogManager.getInstance().showRoomUpdateTip(jumpKid);
                    return true;
                }
            }
        }
        return false;
    }

    private void handlePendingActions() {
        RocketManager.RocketManagerHolder.getInstance().reset();
        KRoomHandler.getInstance().clearEnterState();

        if (giftAnimator != null) {
            giftAnimator.clearGifts();
        }

        // resetFlags clears every flag, so after a kick-out the connect-failed, initialized and
        // mic-ready branches below do not fire on the same call.
        if (isKickedOut) {
            if (kRoomPresenter != null) {
                kRoomPresenter.showRenameDialog(ResourceHelper.getInstance().getString(R.string.me_be_locked_tip));
            }
            resetFlags();
        }

        // Undoes the radio lock: player sound, emoji and top controls, and, in radio rooms only,
        // the voice engine mute.
        if (isRadioLocked) {
            if (audioPlayer != null) {
                audioPlayer.setSilent(false);
            }
            emojiManager.setLocked(false);
            mediaController.setLocked(false);
            if (currentRoom != null && currentRoom.isRadio()) {
                VoiceEngine.getInstance().setMuted(false);
            }
            isRadioLocked = false;
        }

        // A failed connection shows only the reconnect prompt and returns early; the mic resume
        // below is skipped.
        if (isConnectFailed) {
            if (kRoomPresenter != null) {
                kRoomPresenter.showReconnectPrompt(ResourceHelper.getInstance().getString(R.string.connect_failed), ResourceHelper.getInstance().getString(R.string.kroom_exit));
            }
            resetFlags();
            return;
        }

        if (isInitialized) {
            if (kRoomPresenter != null) {
                kRoomPresenter.showSettingDialog();
            }
            if (loadingLayout != null) {
                loadingLayout.showLayout(currentRoom);
            }
            resetFlags();
            isInitialized = true;
        }

        // The mic is resumed only when KRoomHandler.pendingCount is above zero; if no mic is held,
        // the one reported by KMicJNI is used.
        if (isMicReady && KRoomHandler.pendingCount > 0) {
            if (currentMic == null) {
                currentMic = KMicJNI.getOnMicItem();
            }
            if (currentMic != null && currentMic.isMyMic()) {
                // Live shows keep their own time, while song mics use the song length from the
                // item's properties.
                if (currentMic.isLiveShow()) {
                    KMicJNI.changeTime(currentMic.getId(), currentMic.getTime());
                    roomManager.resumeMyMic();
                } else {
                    Song currentSong = getSongById(currentMic.getSong());
                    if (currentSong != null) {
                        KMicJNI.changeTime(currentMic.getId(), currentMic.getPropers().getTimeLong());
                        roomManager.resumeMyMic();
                    } else {
                        // If the song is in neither the cache nor the database, the user's mic
                        // item is removed instead of resumed.
                        KMicJNI.removeItem(currentMic.getId(), 1);
                    }
                }

            }
            resetFlags();
        }
    }

    /**
     * Only interrupts; the thread ends at its next loop check, up to one tick later.
     */
    private void stopTimer() {
        Thread thread = timerThread;
        if (thread != null) thread.interrupt();
    }

    private void showGift(KRoomUserInfo sender, KRoomUserInfo receiver,
                          GiftBean gift, int num, int giftType, List<Integer> uids) {
        // Does nothing once the activity is gone, finishing or this fragment is detached.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }

        // PK mic lists are refreshed first, so the ring or PK views show the current mics before
        // the gift is shown.
        if (!RoomModuleHub.getGiftModule().isPkActive() && !RoomModuleHub.getGiftModule().isPkMatching()) {
            if (RoomModuleHub.getGiftModule().isRingActive()) {
                carPlayer.updateMicList(KMicJNI.getPKMicItems());
            }
        } else {
            effectsController.updatePkMicList(KMicJNI.getPKMicItems());
        }

        if (currentRoom != null && !currentRoom.isRadio()) {
            if (giftType == 0) {
                songManager.showGiftNotice(gift.getUrl(), num, sender, receiver);
            } else {
                songManager.showRewardUsers(sender, gift, num, uids);
            }
        }

        if (gift.getResource_url() != null && !"".equals(gift.getResource_url())) {
            GiftResInfo giftResInfo = GiftResManager.getInstance().getOrDownloadGiftRes(
                    gift.getResource_idx(), gift.getResource_url());

            if (giftResInfo != null
                    && !TextUtils.isEmpty(giftResInfo.getPath())
                    && !TextUtils.isEmpty(giftResInfo.getFileName())) {
                // 类型 1、2 只播放一次
                if (giftType != 1 && giftType != 2) {
                    for (int i = 0; i < num; i++) {
                        giftAnimator.bindView(svgaView);
                        giftAnimator.enqueue(giftResInfo);
                    }
                } else if (num > 0) {
                    giftAnimator.bindView(svgaView);
                    giftAnimator.enqueue(giftResInfo);
                }
            } else {
                // On a failed resource fetch, a toast is shown, but the gift text below still
                // shows without animation.
                LogUtil.logDebug("\u8cc7\u6e90\u4e0b\u8f09", "giftResInfo \u4e0d\u5b58\u5728");
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.resource_download_failed));
            }

            FriendsSongMenuGiftItem item = ControlScreenView.giftItem;
            // hasItem is true only when the gift matches the item shown in ControlScreenView.
            boolean hasItem = item != null && item.mId == gift.getGiftId();
            if (currentRoom.isRadio()) {
                charmController.showGift(gift, num, sender, receiver, hasItem);
            } else {
                songManager.showGift(gift, num, sender, receiver, hasItem, giftType);
            }
        } else {
            // resource_new is read again after loadNewResource, so a value filled during the call
            // is used at once.
            if (TextUtils.isEmpty(gift.getResource_new())) {
                GiftManager.getInstance().loadNewResource(gift, currentRoom.isRadio());
            }
            if (!TextUtils.isEmpty(gift.getResource_new())) {
                GiftAnimationPlayer.AnimationTask localSvga = SvgaCacheManager.getInstance().findLocalSvga(gift.getGiftId(), gift.getResource_new());
                if (localSvga != null && "svga".equals(localSvga.type)) {
                    if (giftType != 1 && giftType != 2) {
                        localSvga.putParam("user1", sender.getSmallHeadImg());
                        localSvga.putParam("user2", receiver.getSmallHeadImg());
                        for (int i = 0; i < num; i++) {
                            giftAnimator.bindView(svgaView);
                            giftAnimator.enqueue(localSvga);
                        }
                    } else if (num > 0) {
                        // 从收礼用户中随机取一个作为展示对象
                        KRoomUserInfo voicer = RoomRouter.getUserInfo(uids.get(new Random().nextInt(uids.size())).intValue());
                        localSvga.putParam("user1", sender.getSmallHeadImg());
                        if (voicer != null) localSvga.putParam("user2", voicer.getSmallHeadImg());
                        giftAnimator.bindView(svgaView);
                        giftAnimator.enqueue(localSvga);
                    }
                }

                FriendsSongMenuGiftItem item = ControlScreenView.giftItem;
                boolean hasItem = item != null && item.mId == gift.getGiftId();
                if (currentRoom.isRadio()) {
                    charmController.showGift(gift, num, sender, receiver, hasItem);
                } else {
                    songManager.showGift(gift, num, sender, receiver, hasItem, giftType);
                }
            } else {
                if (currentRoom.isRadio()) {
                    charmController.showGift(gift, num, sender, receiver, false);
                } else {
                    songManager.showGift(gift, num, sender, receiver, false, giftType);
                }
            }
        }
    }

    private void saveRoomInfo() {
        // Only song rooms go into the recent-room store; the handler gets the room in both cases.
        if (!currentRoom.isRadio()) {
            RecentRoomStore.getInstance().saveRoom(currentRoom);
        }
        if (roomManager != null)
            roomManager.setRoom(currentRoom);
    }

    private void releaseDialogs() {
        LoadingDialog2.dismissAll();
        songManager.dismissDialogs();
        // The card is released before it is dismissed and then dropped, so the next open builds a
        // new one.
        if (popWindow != null) {
            popWindow.release();
            popWindow.dismiss();
            popWindow = null;
        }
    }

    private void exitRoom(boolean isLoadRoom) {
        // When true, the handler reconnects and the screen stays open; otherwise dialogs are
        // closed and the activity finishes before the module hub warms up.
        if (isLoadRoom) {
            roomManager.reconnect(true);
        } else {
            if (kRoomPresenter != null)
                kRoomPresenter.dismissAllDialogs();
            releaseDialogs();
            if (getActivity() != null)
                getActivity().finish();
            RoomModuleHub.getInstance().warmUp();
        }
    }

    /**
     * Synchronized on the fragment so reading the mic item and applying it happen together across
     * threads.
     */
    private synchronized void refreshCurrentMic() {
        KMicItem mic = KMicJNI.getOnMicItem();
        applyMicItem(mic);
    }

}
