package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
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
import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.EnterBayManager;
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
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomMessageHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.BarrageView;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRadioLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.KRoomLoadingLayout;
import com.quavovo.hsing.views.NormalEnterBayAndCarView;
import com.quavovo.hsing.views.RoomUserCardPopup;
import com.quavovo.hsing.views.WrapSVGAImageView;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import gift.anim.GiftAnimationRenderer;
import app.audio.duet.AudioRecorder;
import app.audio.duet.PlaybackCallback;
import app.audio.RecordEngine;
import app.audio.VoicePlayer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K歌房主片段，继承AndroidFragmentApplication使其兼容libGDX礼物动画渲染。
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener,
        RoomEventListener2, Handler.Callback, RoomEventListener, KRoomDialogManager.KRoomActionListener,
        UserCardDialog.LoadListener, ChatInputLayout.ChatCallback,
        UserInfoCallback, InterceptFrameLayout.InterceptWatcher, VoicePlayer.PlaybackCallback, PlaybackCallback,
        AudioRecorder.RecordEndListener,
        ViewTreeObserver.OnGlobalLayoutListener, HSingService.ServiceCallback, ToggleCallback,
        AgoraImpl.AgoraCallback, ResponseCallback, ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    private boolean isMicLocked;
    private boolean isKickedOut;
    private boolean isMicReady = false;
    private boolean agoraJoined;
    private int myUid;
    private int currentRoomId;
    public boolean isTimerRunning;
    private int currentPlayTime;
    private int maxPlayTime;
    private long enterTime;
    private String sessionTag = "";
    private KRoom kRoom;
    public KRoomInfo roomInfo;
    public KMicItem currentMic;
    private KMicItem pendingMic;
    private Song currentSong = null;
    private boolean isSongLocked = false;
    public Map<Integer, Song> songMap;
    private KRoomUserInfo currentUser;
    public KRoomUserInfo myInfo;        // 我的用户信息，由JNI查询得到
    private KRoomUserInfo agoraSpeakerInfo;
    private Thread timerThread;

    // === 音频引擎 ===
    private RecordEngine audioHelper;
    private VoicePlayer audioPlayer;

    // === 弹窗与Drawer ===
    private KRoomDialogManager kRoomPresenter;
    private KRoomDrawerLayout drawerLayout;
    private UserCardDialog popWindow;

    // === 布局管理 ===
    private KRoomLayout kRoomLayout;       // K歌房主布局
    private KRadioLayout radioLayout;      // 电台模式布局
    private KRoomLoadingLayout loadingLayout;
    private InterceptFrameLayout interceptLayout;
    private View rootView;

    // === 动画与特效 ===
    private GiftAnimationPlayer giftAnimator;
    private KRoomRingController carPlayer;
    private KRoomPkMessageHandler effectsController;

    // === Manager ===
    private KRoomTopController mediaController;
    private KRoomMicPresenter songManager;
    private RadioLivePresenter charmController;
    private KRoomMeleeController chatManager;
    private KRoomRadioHandler battleManager;
    private KRoomMicQueueController giftManager;
    private GiftChallengeController barrageController;
    private KRoomLivePresenter giftPanel;
    private LiveShowController emojiManager;
    private RoomMessageHelper overlayManager;

    // === 进场 ===
    private EnterBayManager giftPlayer;
    private NormalEnterBayAndCarView normalEnterView;
    private ConstraintLayout enterBayLayout;
    private EnterBayWindowView enterBayWindow;
    private EnterBayWindowView carEnterWindow;
    private ConstraintLayout carLayout;
    private KRoomSongListFragment songListFragment;

    // === 其他 ===
    public Queue<String> chatMessages;
    public Queue<Message> pendingMessages;
    public Queue<Message> deferredMessages;
    public Handler handler;
    private BarrageView barrageView;
    private WrapSVGAImageView svgaView;

    /**
     * Synchronized because queue, lock and JNI callbacks can all reach it. Passing the mic that is
     * already current does nothing at all: no stall change, no message 101 and no restart.
     */
    private synchronized void updateCurrentMic(KMicItem item) {
        if (currentMic != null && currentMic.equals(item)) {
            return; // 同一麦位，无需更新
        }
        currentMic = item;
        KRoomHandler.getInstance().setCurrentMic(currentMic);
        // The player is stalled for my own mic, video or live-show mics, a partner slot of mine
        // with start 0, or no mic. It resumes only for someone else's plain audio mic.
        if (audioPlayer != null) {
            if (item != null) {
                if (item.isMyMic()) {
                    audioPlayer.stall();
                } else {
                    if (item.isVideo() || item.isLiveShow()) {
                        audioPlayer.stall();
                    } else if (item.getPropers().getPartner() == HSingApplication.getInstance().getMyUid() && item.getPropers().getStart() == 0) {
                        audioPlayer.stall();
                    } else {
                        audioPlayer.unstall();
                    }
                }
            } else {
                audioPlayer.stall();
            }
        }
        // The lyric thread stops on every real mic change, including a change to no mic.
        giftPanel.stopLyricThread();
        if (handler != null) {
            // The item may be null here, so whatever handles message 101 also gets the empty-mic
            // case.
            Message.obtain(handler, 101, item).sendToTarget();
        }
        // Playback is started only for my own mic, and only while the gift module is inactive.
        if (item != null && item.isMyMic() && !RoomModuleHub.getGiftModule().isActive()) {
            if (item.getPropers().getChorus() == 1) {
                // A chorus mic with no partner yet (partner 0) returns here and waits for a later
                // update that carries a partner.
                if (item.getPropers().getPartner() == 0) {
                    return;
                }
            }
            // Live shows send the item's own time. Song mics send the properties' time length
            // instead.
            if (item.isLiveShow()) {
                Message.obtain(handler, 106, item.getId(), item.getTime(), item
                        .getPropers().getVideo()).sendToTarget();
            } else {
                if (getSongById(currentMic.getSong()) != null) {
                    Message.obtain(handler, 106, item.getId(), item.getPropers()
                            .getTimeLong(), item.getPropers().getVideo())
                            .sendToTarget();
                } else {
                    // My mic whose song is not in songMap is removed instead of started.
                    // currentMic is the same item here because it was assigned above.
                    KMicJNI.removeItem(currentMic.getId(), 1);
                }
            }
        }
    }

    /**
     * mic update callback
     *
     * @param type mic operator type
     * @param list mic list
     */
    private void onMicQueueChanged(int type, List<KMicItem> list) {
        // The previous mic is saved before the switch, so it holds the old value even when the
        // queue change leaves the current mic as it is.
        pendingMic = currentMic;
        switch (type) {
            case 1:
                // Fewer than two entries are ignored, even if the only entry is ready. Otherwise
                // the first ready entry wins over the second, and if neither is ready the current
                // mic stays.
                if (list != null && list.size() >= 2) {
                    KMicItem item = list.get(0);
                    KMicItem item2 = list.get(1);
                    if (item != null && item.isReady()) {
                        updateCurrentMic(item);
                    } else if (item2 != null && item2.isReady()) {
                        updateCurrentMic(item2);
                    }
                }
                break;
            case 0:
                // The reset is posted, so it runs on the handler's thread after this call returns.
                // The mic is cleared before the song state is reset.
                handler.post(() -> resetSongState());
                updateCurrentMic(null);
                break;
            default:
                break;
        }
    }

    /**
     * A null room falls back to the K-room string.
     */
    private int getFullRoomStringRes() {
        return kRoom != null && kRoom.isRadio() ? R.string.kroom_talk_is_full : R.string.kroom_is_full;
    }

    private int getJoinTimeoutStringRes() {
        return kRoom != null && kRoom.isRadio() ? R.string.join_talk_room_time_out : R.string.join_room_time_out;
    }


    private void refreshPanelState() {
        // kRoom must be non-null.
        if (kRoom.isRadio()) {
            charmController.onShow();
        } else {
            songManager.clearTimer();
        }
    }

    /**
     * Order matters. songListFragment must exist before the controllers that take it,
     * barrageController before it becomes the progress listener, and giftAnimator before it is
     * handed to songManager.
     */
    private void initComponents() {
        myUid = HSingApplication.getInstance().getMyUid();
        handler = new Handler(this);
        songListFragment = new KRoomSongListFragment();
        // presenters
        kRoomPresenter = KRoomDialogManager.getInstance();
        kRoomPresenter.setActivityHolder(getChildFragmentManager());
        kRoomPresenter.setDialogManager(this);
        // car player
        carPlayer = new KRoomRingController(songListFragment, this);
        effectsController = new KRoomPkMessageHandler(this);
        mediaController = new KRoomTopController(); // top layout controller
        songManager = new KRoomMicPresenter(songListFragment, this);
        // radio layout
        charmController = new RadioLivePresenter(this);
        chatManager = new KRoomMeleeController();
        battleManager = new KRoomRadioHandler();
        giftManager = new KRoomMicQueueController(songListFragment, this);
        barrageController = new GiftChallengeController();
        giftPanel = new KRoomLivePresenter();
        giftPanel.setProgressListener(barrageController);
        emojiManager = new LiveShowController();
        songMap = new LinkedHashMap<>();
        giftAnimator = new GiftAnimationPlayer();
        songManager.setGiftAnimator(giftAnimator);
        // The queues are created only when missing, so messages already queued survive a second
        // initialisation.
        if (chatMessages == null) {
            chatMessages = new LinkedList<>();
        }
        if (pendingMessages == null) {
            pendingMessages = new LinkedList<>();
        }
        if (deferredMessages == null) {
            deferredMessages = new LinkedList<>();
        }
    }

    private void initPresenterPopup() {
        kRoomPresenter.initPopup();
    }

    private void initEnterBayViews() {
        giftPlayer = new EnterBayManager();
        normalEnterView = rootView.findViewById(R.id.enter_bay_window_and_car_normal);
        enterBayLayout = rootView.findViewById(R.id.enter_bay_window_and_car_high);
        // Both windows are looked up inside their own parent layouts, not in rootView.
        carEnterWindow = enterBayLayout.findViewById(R.id.live_enter_bay_window_high);
        carLayout = rootView.findViewById(R.id.enter_bay_window_and_car_super);
        enterBayWindow = carLayout.findViewById(R.id.live_enter_bay_window_super);
    }

    /**
     * The popup is built once, and its type follows the room kind at the first call. If kRoom is
     * still null, the K-room card is chosen and kept.
     */
    private void initPopWindow() {
        if (getActivity() == null) {
            return;
        }
        if (popWindow == null) {
            if (kRoom != null && kRoom.isRadio()) {
                RoomUserCardPopup cardPopWindow = new RoomUserCardPopup(getActivity());
                popWindow = cardPopWindow;
            } else {
                KRoomUserCardPopup cardPopWindow = new KRoomUserCardPopup(getActivity());
                popWindow = cardPopWindow;
            }
            popWindow.setLoadListener(this);
            popWindow.setActionListener(this);
        }
    }

    /**
     * The stub is replaced by its layout on the first inflate, so a second run would find no stub.
     * The guard makes repeated calls harmless.
     */
    private void initDrawer() {
        // drawer layout has been inited.
        if (drawerLayout != null) {
            return;
        }
        // interceptLayout comes from initLayoutListener, which must run first. kRoom must also be
        // set by now.
        interceptLayout.setWatcher(this);
        drawerLayout = (KRoomDrawerLayout) ((ViewStub) rootView.findViewById(R.id.view_stub)).inflate();
        if (!kRoom.isRadio()) {
            drawerLayout.setDrawerLockMode(1);
        }
        drawerLayout.setPresenter(kRoomPresenter);
        if (kRoom.isRadio()) {
            radioLayout = (KRadioLayout) LayoutInflater.from(getContext()).inflate(R.layout.radio_layout, drawerLayout, false);
            // Index 0 puts the room layout beneath the views already in the drawer.
            drawerLayout.addView(radioLayout, 0);
            charmController.setRadioLayout(radioLayout);
            overlayManager = new RoomMessageHelper(kRoomPresenter);
            overlayManager.bindViews(drawerLayout);
            radioLayout.init(rootView, interceptLayout, drawerLayout, kRoomPresenter, songListFragment, this,
                    this, this, this);
        } else {
            kRoomLayout = (KRoomLayout) LayoutInflater.from(getContext()).inflate(R.layout.kroom_layout, drawerLayout, false);
            drawerLayout.addView(kRoomLayout, 0);
            songManager.setRoomLayout(kRoomLayout);
            kRoomLayout.setCallback(this);
            kRoomLayout.setHandler2(handler);
            kRoomLayout.initAll(interceptLayout, kRoomPresenter, songListFragment, audioPlayer, this, this, this);
            chatManager.bindView(kRoomLayout.getMainLayout());
            battleManager.bindView(kRoomLayout.getMainLayout());
            giftManager.bindView(kRoomLayout.getMainLayout());
            // The top controller is bound before the live presenter asks it for its top layout.
            mediaController.bindView(kRoomLayout.getMainLayout(), this, this);
            effectsController.bindPkViews(kRoomLayout.getMainLayout(), this);
            giftPanel.bindViews(kRoomLayout, kRoomLayout.getMainLayout());
            giftPanel.setPlayer(mediaController.getTopLayout());
            barrageController.bindViews(kRoomLayout.getMainLayout());
            carPlayer.bindViews(kRoomLayout, kRoomLayout.getMainLayout());
            emojiManager.bindView(kRoomLayout.getMainLayout(), this, this);
        }
        this.barrageView = rootView.findViewById(R.id.kroom_barrage);
        // initSpine relies on giftAnimator from initComponents. Both calls rely on rootView.
        initSpine();
        initEnterBayViews();
    }

    /**
     * With no arguments the method returns before initRoom runs. With arguments, kRoom must
     * already be non-null.
     */
    private void readArguments() {
        Bundle extras = getArguments();
        if (extras == null) {
            return;
        }
        agoraJoined = extras.getBoolean("extra_kroom_share", false);
        currentSong = (Song) extras.getSerializable("extra_kroom_show_mic_song");
        sessionTag = kRoom.getRname();
        currentRoomId = kRoom.getRid();
        initRoom();
    }

    private void initLoading() {
        loadingLayout = rootView.findViewById(R.id.loading_tatol_rlayout);
        loadingLayout.setText(ResourceHelper.getInstance().getString(R.string.loading));
        loadingLayout.playLoadingAnimation();
        loadingLayout.setOnClickListener(this);
    }

    private void initLayoutListener() {
        interceptLayout = (InterceptFrameLayout) rootView.findViewById(R.id.main_layout);
        interceptLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void showBulletin() {
        // 公告
        String bulletin = roomInfo.getBulletin();
        // An empty or null bulletin adds no chat item. roomInfo must be non-null.
        if (TextUtils.isEmpty(bulletin)) {
            return;
        }
        dispatchMsg(new MsgItem(null, null, bulletin, 2));
    }

    private void initSpine() {
        GiftAnimationRenderer renderer = new GiftAnimationRenderer();
        giftAnimator.setAnimator(renderer);
        ViewGroup giftContainer = (ViewGroup) rootView.findViewById(R.id.kroom_spine_rl);
        // The libGDX view is added only where the graphics backend supports it. The SVGA view is
        // always added, so gift animations still have a target.
        if (AndroidGraphics.isSupport()) {
            giftContainer.addView(initializeForView(renderer), createLayoutParams());
        }
        svgaView = new WrapSVGAImageView(rootView.getContext());
        // One loop plays each animation once.
        svgaView.setLoops(1);
        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        giftContainer.addView(svgaView, createLayoutParams());
        giftAnimator.bindView(svgaView);
        LinearLayout ll = rootView.findViewById(R.id.spine_ll);
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).height = ScreenUtil.getRealScreenHeight();
        ll.setLayoutParams(layoutParams);
    }

    @Override
    public void onRoundProgress(int currentRound, int totalRounds, int type,
                                int timeRemaining, int totalTime, JSONObject data) {
        // The bundle keys differ from the parameter names (res, boxcnt, val, box_countdown).
        // Rename them only together with the reader of message 61.
        Bundle bundle = new Bundle();
        bundle.putInt("res", currentRound);
        bundle.putInt("boxcnt", totalRounds);
        bundle.putInt("type", type);
        bundle.putInt("val", timeRemaining);
        bundle.putInt("box_countdown", totalTime);
        if (handler != null) {
            Message msg = handler.obtainMessage(61);
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public void onArenaUpdate(long charm, long totalCharm, int charmRank) {
        // The current mic is refreshed only when the room's pk property is 0.
        if (roomInfo != null && roomInfo.getPropers().getPk() == 0) {
            refreshCurrentMic();
        }
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("charm", charm);
            bundle.putLong("total_charm", totalCharm);
            bundle.putInt("charmRank", charmRank);
            handler.obtainMessage(112, bundle).sendToTarget();
        }
    }

    @Override
    public void onChatMessage(int errorCode, String errorMsg, JSONObject extra) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("rescode", errorCode);
            bundle.putString("errmsg", errorMsg);
            // Without extra, the sid, coin and walletBalance keys are left out. With extra,
            // missing fields read as 0.
            if (extra != null) {
                bundle.putLong("sid", extra.optLong("sid"));
                bundle.putInt("coin", extra.optInt("coin"));
                bundle.putInt("walletBalance", extra.optInt("walletBalance"));
            }
            handler.obtainMessage(83, bundle).sendToTarget();
        }
    }

    @Override
    public void onMicLocked(int state) {
        // For state 0, an empty PK list returns before message 56 is sent. States other than 0 and
        // 1 are ignored.
        if (state == 0) {
            List<KMicItem> list = KMicJNI.getPKMicItems();
            if (list == null || list.isEmpty()) {
                return;
            }
            if (handler != null) {
                handler.sendEmptyMessage(56);
            }
            updateCurrentMic(list.get(0));
        } else if (state == 1) {
            if (handler != null) {
                handler.sendEmptyMessage(41);
            }
        }
    }

    @Override
    public void onMeleeSeatsUpdate(MeleeInfo info, ArrayList<SeatInfo> seats, JSONObject extra) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            bundle.putSerializable("seats", seats);
            handler.obtainMessage(139, bundle).sendToTarget();
        }
    }

    public boolean isPkPanelShowing() {
        return effectsController.isPkShowing();
    }

    @Override
    public void onResponse(PkSlotKey rtc) {
        if (rtc == null) {
            return;
        }
        // The tip shows only while flag 4 is false. Setting the flag keeps later type 2 responses
        // silent.
        if (rtc.primary == 2 && !HSingApplication.getFlags()[4]) {
            showNetTrafficTips();
            HSingApplication.getFlags()[4] = true;
        }
    }

    @Override
    public void onCountdownTick(int rid, int targetUid, int seatType) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("rid", rid);
            bundle.putInt("uid", targetUid);
            bundle.putInt("op", seatType);
            Message msg = handler.obtainMessage(67);
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public void onNoticeText(int state, String value) {
        if (state == 1) {
            VoiceEngine.getInstance().setAudioPath(value);
        }
    }

    @Override
    public void onUserPropers(KRoomUserInfo userInfo, JSONObject propers) {
        if (handler != null) {
            handler.obtainMessage(26, userInfo).sendToTarget();
        }
    }

    @Override
    public void onUserPairAction(KRoomUserInfo fromUser, KRoomUserInfo toUser, int originator, JSONObject extra) {
        // fromUser and toUser must be non-null. The voice engine switches only when the current
        // speaker pairs with nobody (uid 0) and is not me, or pairs with me.
        if (agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == fromUser.getUid()) {
            if (toUser.getUid() == 0 && fromUser.getUid() != myUid) {
                VoiceEngine.getInstance().setRecordState(2);
                VoiceEngine.getInstance().setAutoGain(true);
            } else if (toUser.getUid() == myUid) {
                VoiceEngine.getInstance().setRecordState(2);
                VoiceEngine.getInstance().setAutoGain(true);
            }
        }
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("fromUinfo", fromUser);
            bundle.putSerializable("toUinfo", toUser);
            Message msg = Message.obtain(handler);
            msg.what = 24;
            msg.arg1 = originator;
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public boolean canExit() {
        // The selected user is cleared on every call, whatever is returned.
        currentUser = null;
        if (kRoom.isRadio()) {
            if (charmController.isRadioShowing()) {
                return true;
            }
        } else {
            if (songManager.isLayoutActive()) {
                return true;
            }
        }
        // When no panel is showing, message 114 is scheduled 100 ms later and false is returned.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(114, 100);
        }
        return false;
    }

    @Override
    public void onRoomSnapshot(ArrayList<Integer> uids, ArrayList<KRoomUserInfo> infos,
                               ArrayList<ArenaRound> rounds, JSONObject extra) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            if (uids != null) {
                bundle.putIntegerArrayList("players", uids);
            }
            if (infos != null) {
                bundle.putSerializable("playerUInfos", infos);
            }
            if (rounds != null) {
                bundle.putSerializable("roundInfos", rounds);
            }
            // extra must be non-null, while each list may be null and its key is then left out.
            // hottest becomes true only for the value 1.
            bundle.putInt("best_supportor", extra.optInt("best_supportor"));
            bundle.putString("supportor_nick", extra.optString("supportor_nick"));
            bundle.putString("supportor_avatar", extra.optString("supportor_avatar"));
            bundle.putInt("best_ticket", extra.optInt("best_ticket"));
            bundle.putBoolean("hottest", extra.optInt("hottest") == 1);
            handler.obtainMessage(79, bundle).sendToTarget();
        }
    }

    @Override
    public void onRoomLevelChange(int rid) {
        // Unlike onUserPairAction, this dereferences agoraSpeakerInfo without a check, so it must
        // be set before this callback.
        if (agoraSpeakerInfo.getUid() != myUid) {
            VoiceEngine.getInstance().setRecordState(2);
            VoiceEngine.getInstance().setAutoGain(true);
        }
        if (handler != null) {
            handler.obtainMessage(47, rid).sendToTarget();
        }
    }

    @Override
    public void onRoomNotice(int code, String channelName, String content) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("rescode", code);
            bundle.putString("dKey", content);
            bundle.putString("channelName", channelName);
            handler.obtainMessage(98, bundle).sendToTarget();
        }
    }

    @Override
    public void onGiftNotice(int flag, String content, JSONObject extra) {
        Bundle bundle = new Bundle();
        // Only flag 1 reloads myInfo from RoomRouter. Other flags send the last cached value,
        // which may still be null.
        if (flag == 1) {
            myInfo = RoomRouter.getUserInfo(myUid);
            VoiceEngine.getInstance().setRecordState(1);
            VoiceEngine.getInstance().setAutoGain(true);
        }
        if (handler != null) {
            bundle.putSerializable("uinfo", myInfo);
            bundle.putString("reason", content);
            Message msg = handler.obtainMessage(48);
            msg.arg1 = flag;
            msg.obj = bundle;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onPropersUpdate(int devIndex, JSONObject richItem) {
        // The watch call comes before parsing, so it still runs when the JSON is malformed.
        KMicJNI.watch(devIndex);
        try {
            // getInt throws when type or creator is absent. The stall is then skipped, but message
            // 38 is still sent. A missing partner reads as 0.
            int type = richItem.getInt("type");
            int creator = richItem.getInt("creator");
            int partner = richItem.optInt("partner");
            if (type == 2
                    && audioHelper != null 
                    && (partner == HSingApplication.getInstance().getMyUid() 
                            || creator == HSingApplication.getInstance().getMyUid())) {
                // stall current mic.
                audioPlayer.stall();
                audioHelper.setRoute(devIndex, creator);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (handler != null) {
            handler.obtainMessage(38, devIndex, 0, richItem).sendToTarget();
        }
    }

    @Override
    public void onRoomClosed(int rid) {
        // Only rid 1 sends message 42. Other values are ignored.
        if (handler != null && rid == 1) {
            handler.sendEmptyMessage(42);
        }
    }

}
