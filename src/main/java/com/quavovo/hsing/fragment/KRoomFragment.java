/*
 * Runs one karaoke or radio room screen. It joins the room through the native router on a pool
 * thread, takes the native room, mic and voice callbacks, and lets handleMessage route each
 * message number to the presenters and controllers built in initComponents. setupRoom sets the
 * room object, which is held as kRoom, currentRoom and room. It then builds components, views and
 * popups in order, and readArguments starts the join. onRoomProperties posts message 1, which
 * builds the room views. currentMic, the charm counters and the play-time counter are shared by
 * callbacks, the handler and a timer thread; release() tears all of it down and sets handler to
 * null.
 */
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
import com.quavovo.hsing.utils.DeviceIdUtil;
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
import com.quavovo.hsing.views.BeautyEffectLayout;
import com.quavovo.hsing.views.FaceEffectView;
import com.quavovo.hsing.utils.FaceUnityManager;
import com.quavovo.hsing.utils.GiftIconCache;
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
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.views.RoomUserCardPopup;
import com.quavovo.hsing.views.popwindow.KRoomUserCardPopup;
import gift.anim.GiftAnimationRenderer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import org.json.JSONException;
import org.json.JSONObject;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.ReportUtil;
import java.io.File;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.dialog.RoomExitPopup;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.utils.RoomHostManager;
import com.quavovo.hsing.views.DialogHandle;
import app.dongle.core.DtkV4;
import JNI.pack.ProtoInterface;
import com.quavovo.hsing.model.EmojiMsgItem;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.RadioEnterController;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.SvgaPlayer;
import java.util.HashMap;
import java.util.Locale;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.agora.AgoraManager;
import com.quavovo.hsing.callback.TextPairCallback;
import com.quavovo.hsing.service.MediaService;
import io.agora.rtc.IRtcEngineEventHandler;
import org.json.JSONArray;

/**
 * K歌房主片段，继承AndroidFragmentApplication使其兼容libGDX礼物动画渲染。
 * Native room callbacks arrive through the listener methods below. Most of them pack their
 * arguments into a Message (as arg1/arg2/obj or a Bundle) and send it to handler, so the real work
 * runs on the handler's looper. Most of them do nothing when handler is null.
 * Callbacks that check handler for null drop their event once release() has cleared it.
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener, RoomEventListener2, Handler.Callback,
        RoomEventListener, KRoomDialogManager.KRoomActionListener, UserCardDialog.LoadListener, ChatInputLayout.ChatCallback, UserInfoCallback, InterceptFrameLayout.InterceptWatcher, VoicePlayer.Callback, PlaybackCallback,
        AudioRecorder.RecordEndListener, ViewTreeObserver.OnGlobalLayoutListener, HSingService.ServiceListener, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback, ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {
    /**
     * Epoch milliseconds, set when room properties arrive and by markPageIn. release() files a
     * long-stay report when now minus this value is at least 300000 ms, and
     * requestReportPageDuration reports the elapsed difference.
     */
    private long enterTime;
    /**
     * Created on the first showBeTreasureDialog call and reused afterwards, so its arguments keep
     * the first MsgItem it was built with.
     */
    private BeTreasureCandidateDialog treasureDialog;
    /**
     * Set from mic.getStart() == 1 in onMicChanged. The timer thread adds 1000 ms to
     * currentPlayTime on each one-second tick only while this is true; otherwise it keeps posting
     * the same value.
     */
    public boolean isTimerRunning;
    /**
     * Set true by onRoomProperties when the room data has global_gift == 1, false otherwise.
     * onGiftBroadcast copies it into its "has" flag and then clears it, so a true value reaches a
     * single broadcast.
     */
    private boolean isMicLocked;
    private int maxPlayTime;
    /**
     * Read by onGiftBroadcast as the "has" flag and cleared after one update, so a set value
     * reaches only the next gift update.
     */
    private boolean isKickedOut;
    private int currentPlayTime;
    /**
     * Play position of the current mic in milliseconds. The timer thread advances it under
     * synchronized(this), and onPlayPosition overwrites it with the player's position.
     */
    private boolean hasMicSeat;
    /**
     * When true, onPlayPosition ignores positions, and the timer sends progress straight to
     * giftPanel without checking the mic's kind.
     */
    private Thread timerThread;
	/**
	 * At most one timer runs: startTimer returns while this thread is alive, and stopTimer
	 * interrupts it so the loop ends.
	 */
	private boolean agoraJoined;
    /**
     * Read from the "extra_kroom_share" argument and set true by onDynamicKeyEvent. Handler cases
     * 1, 27, 29 and 30 open the share panel once when it is true and then clear it. onReconnect
     * clears it before rejoining.
     */
    private int hostUid;
    /**
     * Uid of the newUInfo passed to onRoleChanged. Case 5 compares it with myUid before showing
     * the ban and lock toasts.
     */
    private int myUid;
    private int lastSyncPosition;
    /**
     * Last position, in whole seconds as milliseconds, at which onPlayPosition pushed progress. A
     * new push needs a gap of at least 1000 ms: from 3000, a position of 3800 is skipped and 4100
     * pushes and stores 4000.
     */
    private int currentRoomId;
    /**
     * Rid of the room at the time readArguments ran. restoreRoomState treats 0 as not yet set up
     * and a different rid as a room switch.
     */
    private int clickedRole;
    /**
     * Role of the user whose manager menu was last opened. When that user's role returns to 10,
     * case 5 uses it to pick the "cancelled manager/vip/mute" toast.
     */
    public long lastRoomId;

	// 歌曲
	public Song currentSong2;
    /**
     * Song picked for ordering. The permission results for request codes 10 and 11 join the mic
     * queue with it, and onMicItemChanged files it in songMap under the mic's song id when the mic
     * is mine.
     */
    private KRoom currentRoom;

    public KMicItem currentMic;

    private KMicItem pendingMic;
    /**
     * Copy of currentMic taken at every onMicQueueChanged call. onMicAssigned uses it, and then
     * clears it, instead of currentMic when the gift module is not ready.
     */
    private KRoomUserInfo currentUser;
    /**
     * User the chat replies to. showUserInfo sets it, onOutsideTouch clears it, and event 6611
     * sends a private message to it.
     */
    public KRoomUserInfo myInfo;        // 我的用户信息，由JNI查询得到
    private KRoomUserInfo agoraSpeakerInfo;
    /**
     * Speaker whose voice channel was joined, set by onUserDetails, onDynamicKeyEvent and
     * onDetailedEvent and cleared by onRoomStats. onDisconnected calls releaseAgora only while it
     * is set; release calls it while it is set or while the seat module is in phase 3.
     */
    public KRoomInfo roomInfo;

    // === 音频引擎 ===
    private RecordEngine audioHelper;
    /**
     * Recorder for my own singing. onScoreUpdated creates it; releaseSongPlayer,
     * releaseRoomResources, case 110 and onMicAssigned stop it and set it to null.
     */
    private VoicePlayer audioPlayer;

    // === 弹窗与Drawer ===
    private KRoomDialogManager kRoomPresenter;

    // === 动画与特效 ===
    private GiftAnimationPlayer giftAnimator;

    // === Manager ===
    private KRoomTopController mediaController;
    /**
     * Controllers from here on are built in initComponents. The non-radio ones are bound to views
     * in initDrawer and released in release().
     */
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
    /**
     * Inflated only by the first onCreateView; later calls return the same view.
     */
    private GiftChallengeController barrageController;
    public Map<Integer, Song> songMap;
    /**
     * Cache from song id to Song. getSongById checks it first and falls back to the database.
     */
    private LiveShowController emojiManager;
    private RoomMessageHelper overlayManager;
    private KRoomRadioHandler battleManager;

    // === 其他 ===
    public Queue<String> chatMessages;
    /**
     * Text of messages from event 6164. restoreRoomState shows and clears them when the same room
     * is restored.
     */
    public KRoomHandler roomManager;

    /**
     * Filled by onRoomJoinError when the activity is finishing or the fragment is detached. Those
     * messages are held here instead of being sent.
     * Copies of messages that arrived while the activity was gone, finishing, or the fragment
     * detached. Case 2 fills it.
     */
    public Queue<Message> pendingMessages;
    public Handler handler;
    /**
     * Replayed and then cleared in onStart. Only entries that still have a target are sent.
     * Copies of messages that arrived while the fragment was not visible. Cases 2 and 110 fill it.
     */
    public Queue<Message> deferredMessages;
    private BarrageView barrageView;
    private String joinPassword;

	// 音效/UI
	private WrapSVGAImageView svgaView;

    // === 进场 ===
    private EnterBayManager giftPlayer;
    /**
     * Same EnterBayManager as enterBayManager; initEnterBayViews assigns both.
     */
    private NormalEnterBayAndCarView normalEnterView;
    private ConstraintLayout enterBayLayout;
    private EnterBayWindowView enterBayWindow;

    private EnterBayWindowView carEnterWindow;
    private boolean isLoadingSong;
    /**
     * Set true by release(), which makes handleMessage return false for every message.
     * resetPlayState sets it false again.
     */
    private ConstraintLayout carLayout;
    private boolean isFragmentVisible;

    // === 布局管理 ===
    private KRoomLayout kRoomLayout;       // K歌房主布局
    private boolean isRoomReady;
    private KRadioLayout radioLayout;      // 电台模式布局
    private String sessionTag = "";
    /**
     * Room name from readArguments, passed to switchRoom when a different room is restored.
     */
    private boolean isConnectFailed = false;
    /**
     * Set by onUserLeaveCheck (event 1) while detached. handlePendingActions shows the reconnect
     * prompt for it.
     */
    private boolean isMicReady = false;
    /**
     * Set by onUserLeaveCheck (event 2) while detached. handlePendingActions resumes my own mic
     * for it.
     */
    private boolean isRadioLocked = false;
    /**
     * While set, handlePendingActions and onResume unmute the player, emoji, top cover and, in a
     * radio room, the voice engine, then clear it.
     */
    private boolean isInitialized = false;
    /**
     * Set after a password error in case 2. handlePendingActions then shows the settings dialog
     * and the loading layout.
     */
    private boolean isFirstLoad = true;
    /**
     * onCreateView inflates the layout only while this is true. onActivityCreated clears it after
     * the first setup, so later calls take the restore path.
     */
    private Song currentSong = null;
    /**
     * From the "extra_kroom_show_mic_song" argument. Case 1 and restoreRoomState show the show-mic
     * dialog for it when it is non-null.
     */
    private boolean isSongLocked = false;
    /**
     * Set in onStop and cleared at the end of onStart, after video or live-show playback of the
     * current mic has been resumed.
     */
    private boolean isNewSession = true;
    /**
     * Lets onTextEvent show a type-4 text once for each fragment instance.
     */
    private long currentCharm = 0L;
    /**
     * refreshTimeDisplay formats totalCharm as its first string and currentCharm as its second;
     * both are reset to 0 by resetPlayTime and resetCharmView.
     */
    private long totalCharm = 0L;
    public boolean isFirstEnter = false;
    /**
     * When true, the request-code-10 permission result shows the lyric choice dialog before
     * joining the queue.
     */
    private boolean isFirstLaunch = true;
    private KRoom kRoom;
    private KMicItem lastMicItem;
    public boolean isExiting = false;
    public long savedPlayTime;
    /**
     * Accompaniment time saved by releaseSongPlayer before the recorder stops.
     */
    private boolean isMuted;
    /**
     * Flipped by onUserSelected action 204, which mutes the room when it is false and unmutes when
     * it is true.
     */
    private boolean isChallengeMode;
    private boolean headerBgVisible;
    private boolean roomDialogShown;
    /**
     * Set after event -134 sends the support gift.
     */
    private KRoom room;
    private KRoomDialogManager dialogManager;
    private View contentView;
    private String backgroundPath;
    private boolean isMicFetchPending = false;
    private boolean isPauseAll = false;
    /**
     * Set by event 6111 when any player was muted.
     */
    private boolean isSquareActive = false;
    private boolean canHandleEvent = true;
	/**
	 * Event 605 is handled once: the first one clears this and later ones return.
	 */
	private boolean isSwitchOn;
	/**
	 * Last value of the message-12 switch, also pushed to voicePlayer and KRoomHandler.
	 */
	private boolean gameStarted;
	/**
	 * When set, message 83 restores the singer view once and clears it.
	 */
	private VoicePlayer voicePlayer;
	private SvgaPlayer svgaPlayer;
	private RadioEnterController radioEnterController;
	private EnterBayManager enterBayManager;
	/**
	 * Aliases filled in initEnterBayViews: the car view for level 0, the high layout and window
	 * for level 1, the super layout and window for level 2, as case 3 picks them.
	 */
	private NormalEnterBayAndCarView enterCarView;
	private ConstraintLayout highCarLayout;
	private EnterBayWindowView highEnterBayView;
	private EnterBayWindowView superEnterBayView;
	private ConstraintLayout superCarLayout;
	private boolean isPaused = false;
	private boolean isStopped = false;
    private InterceptFrameLayout interceptFrameLayout;
    private boolean stopped;
    private boolean firstShow = true;
    private boolean firstLayout = true;

    /**
     * Stops the play-time timer, then pauses the voice player without releasing it.
     */
    private void stopPlaying() {
        stopMediaTasks();
        stopAudioPlayback();
    }

    /**
     * Clears currentMic so mic handling after the join starts from no mic, and stores the password
     * for reconnects. The join itself runs on the short-task pool and reads currentRoom when it
     * runs. The router mode is 1 for radio and 0 otherwise. The native join uses port 566 for a
     * video room, 699 for radio and 599 for karaoke.
     */
    private void joinRoom(String password, boolean needOnMic) {
        currentMic = null;
        joinPassword = password;
        final UserInfo self = UserInfoManager.getInstance().getSelfUserInfo();
        String mac = DeviceIdUtil.getDeviceId(HSingApplication.getInstance());
        ThreadPoolManager.getInstance().executeShort(new Runnable() {
            @Override
            public void run() {
                if (currentRoom != null) {
                    RoomRouter.setMode(currentRoom.isRadio() ? 1 : 0);
                }
                RoomRouter.joinRoom(self, needOnMic, currentRoom);
                RoomRouter.applyProperties();
                // The router join and its property step have already run even when there is no
                // room; only the native server join needs one.
                if (currentRoom == null) return;
                boolean isRadio = currentRoom.isRadio();
                String prefix = isRadio ? UrlConfig.radioHost : UrlConfig.ktvHost;
                // Radio rooms resolve the radio host with -2 and karaoke rooms the ktv host with
                // -1.
                String serverIP = SessionUtils.resolveIpv4(prefix, isRadio ? -2 : -1);
                // When the host cannot be resolved, code 409 and the DNS-timeout text go through
                // onRoomJoinError, and no JNI join is made.
                if (TextUtils.isEmpty(serverIP)) {
                    onRoomJoinError(currentRoom.getRid(), 409, HSingApplication.getResString(R.string.time_out_dns));
                    return;
                }
                // 视频房走独立的 vroomgr 服务
                if (KRoomHandler.getInstance().isVideoRoom()) {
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
     * The mic queue is left before the room. The report text is read after leaving and saved as
     * the last room with its radio flag. Recorder and players are then released before
     * KRoomHandler.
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

    /**
     * In PK status 1, with a PK panel that has targets and a mic item, the gift goes straight to
     * the mic user; a gift to myself is refused with a toast. Otherwise the PK picker opens.
     * Outside PK, a chorus item with a partner opens the chorus picker, and anything else opens
     * the plain gift panel in mode 0.
     */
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
            kRoomPresenter.showPkGiftPicker(interceptLayout, this);
        } else {
            KMicItem item = currentMic;
            if (item != null && item.getPropers().getChorus() == 1 && currentMic.getPropers().getPartner() > 0) {
                kRoomPresenter.showChorusGiftPicker(currentMic, interceptLayout, this);
            } else {
                showGiftDialog(0, null);
            }
        }
    }

    /**
     * Prepares a fresh join: it creates the voice player (karaoke only), shows loading, clears mic
     * state, stores the room and resets play time. Resetting play time also clears isLoadingSong,
     * so handleMessage works again. A true processArguments(false) means a room-update tip was
     * shown, and the join is skipped.
     */
    private void initRoom() {
        if (currentRoom != null && !currentRoom.isRadio()) {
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
        if (processArguments(false)) {
            return;
        }
        // Only a room of type 2 with a saved, non-empty password is joined with it. Every other
        // room joins with null.
        String password = AppPrefs.getInstance().getKroomPassword(currentRoom.getRid());
        if (currentRoom != null && currentRoom.getType() == 2 && !password.isEmpty()) {
            onSongReady(password);
        } else {
            onSongReady(null);
        }
    }

    /**
     * Looks in songMap first and falls back to SongDao, so a song ordered in this session is found
     * without a database query.
     */
    private Song getSongById(int songId) {
        Song song = songMap.get(songId);
        return song != null ? song : SongDao.getInstance().queryBySongId(songId);
    }

    /**
     * Stops the voice engine, then frees its reverb, its sound changer, the engine and the
     * accompaniment player, in that order.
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
     * Zeroes both charm counters, then the play state; resetPlayState also sets isLoadingSong back
     * to false.
     */
    private void resetPlayTime() {
        totalCharm = 0L;
        currentCharm = 0L;
        resetPlayState();
    }

    /**
     * Clears the five flags that handlePendingActions reads when the fragment is reattached.
     */
    private void resetFlags() {
        isConnectFailed = false;
        isMicReady = false;
        isRadioLocked = false;
        isKickedOut = false;
        isInitialized = false;
    }

    /**
     * Sets the chat reply target and closes an open user card. The reply is then handed to the
     * radio presenter or to the karaoke mic presenter.
     */
    @Override
    public void showUserInfo(KRoomUserInfo user) {
        currentUser = user;
        if (popWindow != null && popWindow.isShowing()) popWindow.dismiss();
        if (currentRoom.isRadio()) {
            charmController.setReply(user);
        } else {
            songManager.updateReply(user);
        }
    }

    /**
     * Only a treasure message for my own uid with awardType 500 goes on. It is posted as event
     * 10010 carrying the item, then the candidate dialog opens.
     */
    private void handleTreasureMsg(MsgItem item) {
        if (item.uid == HSingApplication.getInstance().getUid() && item.awardType == 500) {
            EventBus.EventMessage msg = new EventBus.EventMessage(10010);
            msg.data = item;
            EventBus.getInstance().post(msg);
            showBeTreasureDialog(item);
        }
    }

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

    /**
     * Shown 100 dp above the screen centre for 3000 ms.
     */
    private void showNetTrafficTips() {
        Toast toast = CustomToast.makeCustomToast(getContext(), R.string.net_traffic_play_tips, 3000);
        toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(-100.0F));
        toast.show();
    }

    /**
     * Chat items go to the radio overlay in a radio room and to the karaoke layout otherwise;
     * currentRoom must be set.
     */
    private void dispatchMsg(MsgItem msgItem) {
        if (currentRoom.isRadio()) {
            overlayManager.addMessage(msgItem);
        } else {
            kRoomLayout.sendMsgItem(msgItem);
        }
    }

    /**
     * Runs at most once per day, gated on the time stored under "key_kroom_support_date". After
     * 2000 ms it checks the discount gift with 2 for radio or 1 for karaoke, reading the room kind
     * when the delay ends.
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
                boolean isRadio = manager.getCurrentRoom().isRadio();
                GiftManager.getInstance().checkDiscountGift(isRadio ? 2 : 1, currentRoomId, userInfo);
            }
        }, 2000L);

    }

    /**
     * A lucky_uid of 0 means no winner, so only the prize fills the template; otherwise the
     * winner's name and the prize do. The result is added to the chat as type 29.
     */
    private void showTreasureResult(TreasureResult result) {
        String msgContent;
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
     * Starts a one-second tick thread unless one is alive. Each tick sends progress to the view
     * for the current mic's kind and updates the song-list countdown. It adds 1000 ms while
     * isTimerRunning and sleeps 1 s.
     */
    private void startTimer() {
        Thread thread = timerThread;
        if (thread != null && thread.isAlive()) {
            return;
        }
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs while the counter is at most maxPlayTime. With maxPlayTime 180000
                // and counting from 0, ticks run at 0, 1000, … 180000 and the loop ends at 181000
                // or on interrupt.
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
                    // For my own audio song the countdown uses the top player's real play time;
                    // others use the tick counter. Video and live-show items use getTime() instead
                    // of getTimeLong(), both in seconds scaled to milliseconds.
                    if (songListFragment.isVisible()) {
                        KMicItem item = currentMic;
                        if (item != null) {
                            if (!item.isVideo() && !currentMic.isLiveShow()) {
                                long playTime = currentMic.isMyMic() ?
                                        mediaController.getTopLayout().getCurPlayTime() : currentPlayTime;
                                songListFragment.updateCountdown(playTime, currentMic.getTimeLong() * 1000);
                            } else {
                                songListFragment.updateCountdown(currentPlayTime, currentMic.getTime() * 1000);
                            }
                        }
                    }
                    if (isTimerRunning) {
                        synchronized (KRoomFragment.this) {
                            currentPlayTime += 1000;
                        }
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        timerThread.start();
    }

    /**
     * Reads the karaoke and radio room ids handed in by the caller. For the room owner when
     * isLockRoom is true, a radio id above 0 requests the radio shutdown notice. Otherwise a
     * karaoke id alone, with radio id 0, shows the room-update tip and returns true so initRoom
     * stops.
     */
    private boolean processArguments(boolean isLockRoom) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int jumpKid = bundle.getInt("extra_ktv_rid", 0);
            int jumpRid = bundle.getInt("extra_radio_rid", 0);
            if (currentRoom.getOwner() == HSingApplication.getInstance().getUid() && isLockRoom) {
                if (jumpRid > 0) RoomManager.getInstance().requestRadioShutdownNotify(jumpKid > 0);
            } else {
                if (jumpRid == 0 && jumpKid > 0) {
                    KRoomDialogManager.getInstance().showRoomUpdateTip(jumpKid);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs when a kept fragment is shown again. It flushes rocket payloads, clears entry state and
     * queued gifts, then acts on flags set while it was detached. resetFlags clears all five
     * flags, so once one branch has run, the branches after it see false.
     */
    private void handlePendingActions() {
        RocketManager.getInstance().flushPendingPayloads();
        KRoomHandler.getInstance().clearEnterState();

        if (giftAnimator != null) {
            giftAnimator.clearGifts();
        }

        if (isKickedOut) {
            if (kRoomPresenter != null) {
                kRoomPresenter.showRenameDialog(ResourceHelper.getInstance().getString(R.string.me_be_locked_tip));
            }
            resetFlags();
        }

        if (isRadioLocked) {
            if (audioPlayer != null) {
                audioPlayer.setSilent(false);
            }
            emojiManager.setMuted(false);
            mediaController.setCoverEnabled(false);
            if (currentRoom != null && currentRoom.isRadio()) {
                VoiceEngine.getInstance().setMuted(false);
            }
            isRadioLocked = false;
        }

        // Returns early: the reconnect prompt replaces everything after it.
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
            isInitialized = false;
        }

        // My mic became ready while detached and items are pending. A live show keeps its time; a
        // known song gets its full length. A song missing from songMap and the database removes
        // the item with flag 1.
        if (isMicReady && KRoomHandler.getInstance().getPendingCount() > 0) {
            if (currentMic == null) {
                currentMic = KMicJNI.getOnMicItem();
            }
            if (currentMic != null && currentMic.isMyMic()) {
                if (currentMic.isLiveShow()) {
                    KMicJNI.changeTime(currentMic.getId(), currentMic.getTime());
                    roomManager.resumeMyMic();
                } else {
                    Song currentSong = getSongById(currentMic.getSong());
                    if (currentSong != null) {
                        KMicJNI.changeTime(currentMic.getId(), currentMic.getPropers().getTimeLong());
                        roomManager.resumeMyMic();
                    } else {
                        KMicJNI.removeItem(currentMic.getId(), 1);
                    }
                }

            }
            resetFlags();
        }
    }

    /**
     * Interrupts the timer; the loop stops at its next check or at its sleep.
     */
    private void stopTimer() {
        Thread thread = timerThread;
        if (thread != null) thread.interrupt();
    }

    /**
     * Ignored once the activity is gone, finishing or detached. It refreshes the PK or ring mic
     * lists and shows the gift notice or reward users in karaoke rooms. It then queues the
     * animation and shows the gift on the radio or karaoke presenter.
     */
    private void showGift(KRoomUserInfo sender, KRoomUserInfo receiver,
                          GiftBean gift, int num, int giftType, List<Integer> uids) {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }

        if (!RoomModuleHub.getGiftModule().isPkActive() && !RoomModuleHub.getGiftModule().isPkMatching()) {
            if (RoomModuleHub.getGiftModule().isRingActive()) {
                carPlayer.updateMicList(KMicJNI.getPKMicItems());
            }
        } else {
            effectsController.updatePkMicList(KMicJNI.getPKMicItems());
        }

        if (currentRoom != null && !currentRoom.isRadio()) {
            // giftType 0 is a single-receiver gift; 1 and 2 come from a uid list (see case 13).
            if (giftType == 0) {
                songManager.showGiftNotice(gift.getUrl(), num, sender, receiver);
            } else {
                songManager.showRewardUsers(sender, gift, num, uids);
            }
        }

        // A gift with a resource_url plays its downloaded resource; if the resource is not ready,
        // a download-failed toast is shown.
        if (gift.getResource_url() != null && !"".equals(gift.getResource_url())) {
            GiftResInfo giftResInfo = GiftResManager.getInstance().getOrDownloadGiftRes(
                    gift.getResource_idx(), gift.getResource_url());

            if (giftResInfo != null
                    && !TextUtils.isEmpty(giftResInfo.getPath())
                    && !TextUtils.isEmpty(giftResInfo.getFileName())) {
                // 类型 1、2 只播放一次
                if (giftType != 1 && giftType != 2) {
                    // Single-receiver gifts play once per unit: num 3 queues three animations.
                    // Types 1 and 2 queue one whatever num is.
                    for (int i = 0; i < num; i++) {
                        giftAnimator.bindView(svgaView);
                        giftAnimator.enqueue(giftResInfo);
                    }
                } else if (num > 0) {
                    giftAnimator.bindView(svgaView);
                    giftAnimator.enqueue(giftResInfo);
                }
            } else {
                LogUtil.logDebug("\u8cc7\u6e90\u4e0b\u8f09", "giftResInfo \u4e0d\u5b58\u5728");
                CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.resource_download_failed));
            }

            // hasItem tells the presenter the gift is the one held by ControlScreenView.giftItem,
            // matched by gift id.
            FriendsSongMenuGiftItem item = ControlScreenView.giftItem;
            boolean hasItem = item != null && item.mId == gift.getGiftId();
            if (currentRoom.isRadio()) {
                charmController.showGift(gift, num, sender, receiver, hasItem);
            } else {
                songManager.showGift(gift, num, sender, receiver, hasItem, giftType);
            }
        } else {
            // resource_new is read again after fillGiftResource, so a value filled during the call
            // is used at once.
            if (TextUtils.isEmpty(gift.getResource_new())) {
                GiftManager.getInstance().fillGiftResource(gift, currentRoom.isRadio());
            }
            if (!TextUtils.isEmpty(gift.getResource_new())) {
                // Uses a local SVGA file only; other types are not animated here, but the gift is
                // still shown on the presenter.
                GiftAnimationPlayer.AnimationTask localSvga = GiftIconCache.getInstance().findLocalSvga(gift.getGiftId(), gift.getResource_new());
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

    /**
     * Only karaoke rooms go into the recent-room store; the room event is posted for both kinds.
     */
    private void saveRoomInfo() {
        if (!currentRoom.isRadio()) {
            RecentRoomStore.getInstance().saveRoom(currentRoom);
        }
        if (roomManager != null)
            roomManager.postRoomEvent(currentRoom);
    }

    /**
     * Closes every loading dialog and the mic presenter's dialogs, then releases and drops the
     * user card so the next use builds a new one.
     */
    private void releaseDialogs() {
        LoadingDialog2.dismissAll();
        songManager.dismissDialogs();
        if (popWindow != null) {
            popWindow.release();
            popWindow.dismiss();
            popWindow = null;
        }
    }

    private void exitRoom(boolean isLoadRoom) {
        // When false, dialogs are closed and the activity finishes before the module hub warms up.
        // Either way the handler then releases the room (the fragment's release leaves it through
        // the room client), lets the next one be entered and posts the reset (6603), so no bubble
        // follows a closed screen.
        if (!isLoadRoom) {
            if (kRoomPresenter != null)
                kRoomPresenter.dismissAllDialogs();
            releaseDialogs();
            if (getActivity() != null)
                getActivity().finish();
            RoomModuleHub.getInstance().warmUp();
        }
        roomManager.releaseRoom(true);
    }

    /**
     * Synchronized with updateCurrentMic, so a read from KMicJNI and the switch to that item are
     * not interleaved with another caller.
     */
    private synchronized void refreshCurrentMic() {
        KMicItem mic = KMicJNI.getOnMicItem();
        applyMicItem(mic);
    }

    private synchronized void updateCurrentMic(KMicItem item) {
        if (currentMic != null && currentMic.equals(item)) {
            return; // 同一麦位，无需更新
        }
        currentMic = item;
        KRoomHandler.getInstance().setCurrentMic(currentMic);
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
        giftPanel.stopLyricThread();
        if (handler != null) {
            Message.obtain(handler, 101, item).sendToTarget();
        }
        // For my own item, with the gift module inactive, a start message 106 carries id, length
        // and video flag. A chorus item with no partner yet waits.
        if (item != null && item.isMyMic() && !RoomModuleHub.getGiftModule().isActive()) {
            if (item.getPropers().getChorus() == 1) {
                if (item.getPropers().getPartner() == 0) {
                    return;
                }
            }
            if (item.isLiveShow()) {
                Message.obtain(handler, 106, item.getId(), item.getTime(), item
                        .getPropers().getVideo()).sendToTarget();
            } else {
                // A song that neither songMap nor the database knows can't be played, so the item
                // is removed with flag 1.
                if (getSongById(currentMic.getSong()) != null) {
                    Message.obtain(handler, 106, item.getId(), item.getPropers()
                            .getTimeLong(), item.getPropers().getVideo())
                            .sendToTarget();
                } else {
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
        pendingMic = currentMic;
        switch (type) {
            // Type 1 needs at least two entries. The first one that is ready becomes current:
            // index 0, else index 1. With fewer entries nothing changes.
            case 1:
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
                // Type 0 clears the mic: song state is reset on the looper, after the null item is
                // applied here.
                handler.post(() -> resetSongState());
                updateCurrentMic(null);
                break;
            default:
                break;
        }
    }

    /**
     * Radio rooms use the talk-room texts and karaoke rooms the room texts; a null kRoom counts as
     * karaoke.
     */
    private int getFullRoomStringRes() {
        return kRoom != null && kRoom.isRadio() ? R.string.kroom_talk_is_full : R.string.kroom_is_full;
    }

    private int getJoinTimeoutStringRes() {
        return kRoom != null && kRoom.isRadio() ? R.string.join_talk_room_time_out : R.string.join_room_time_out;
    }


    /**
     * kRoom must be set; the radio presenter is shown, or the karaoke buttons are reset.
     */
    private void refreshPanelState() {
        if (kRoom.isRadio()) {
            charmController.onShow();
        } else {
            songManager.resetBt();
        }
    }

    /**
     * Builds the handler first, then the presenters and controllers. The song list fragment is
     * shared by the ring, mic, mic-queue and radio presenters. Message queues are made only when
     * null, so a second call keeps what they hold.
     */
    private void initComponents() {
        myUid = HSingApplication.getInstance().getMyUid();
        handler = new Handler(this);
        songListFragment = new KRoomSongListFragment();
        // presenters
        kRoomPresenter = dialogManager = KRoomDialogManager.getInstance();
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
        // Gift-challenge progress is driven by the live presenter's play progress.
        giftPanel.setProgressListener(barrageController);
        emojiManager = new LiveShowController();
        songMap = new LinkedHashMap<>();
        giftAnimator = new GiftAnimationPlayer();
        songManager.setGiftAnimator(giftAnimator);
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

    /**
     * The high and super windows are looked up inside their own layouts, which must already be
     * inflated in rootView.
     */
    private void initEnterBayViews() {
        giftPlayer = new EnterBayManager();
        normalEnterView = rootView.findViewById(R.id.enter_bay_window_and_car_normal);
        enterBayLayout = rootView.findViewById(R.id.enter_bay_window_and_car_high);
        carEnterWindow = enterBayLayout.findViewById(R.id.live_enter_bay_window_high);
        carLayout = rootView.findViewById(R.id.enter_bay_window_and_car_super);
        enterBayWindow = carLayout.findViewById(R.id.live_enter_bay_window_super);
        enterBayManager = giftPlayer;
        enterCarView = normalEnterView;
        highEnterBayView = carEnterWindow;
        superEnterBayView = enterBayWindow;
        highCarLayout = enterBayLayout;
        superCarLayout = carLayout;
        svgaPlayer = new SvgaPlayer();
    }

    /**
     * Needs an activity. Builds the user card once: the radio card for a radio room and the
     * karaoke card otherwise. This fragment listens for its load and action events.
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
     * Inflates the drawer from its stub only once. A karaoke room locks the drawer (mode 1) and
     * gets its layout and all karaoke controllers bound to it. A radio room gets the radio layout,
     * the message overlay and the entry text view. giftAnimator must already exist, since
     * initSpine uses it.
     */
    private void initDrawer() {
        // drawer layout has been inited.
        if (drawerLayout != null) {
            return;
        }
        interceptLayout.setWatcher(this);
        drawerLayout = (KRoomDrawerLayout) ((ViewStub) rootView.findViewById(R.id.view_stub)).inflate();
        if (!kRoom.isRadio()) {
            drawerLayout.setDrawerLockMode(1);
        }
        drawerLayout.setPresenter(kRoomPresenter);
        if (kRoom.isRadio()) {
            radioLayout = (KRadioLayout) LayoutInflater.from(getContext()).inflate(R.layout.radio_layout, drawerLayout, false);
            drawerLayout.addView(radioLayout, 0);
            charmController.setRadioLayout(radioLayout);
            overlayManager = new RoomMessageHelper(kRoomPresenter);
            overlayManager.bindViews(drawerLayout);
            radioEnterController = new RadioEnterController(drawerLayout.findViewById(R.id.kroom_enter_tv));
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
            mediaController.bindView(kRoomLayout.getMainLayout(), this, this);
            effectsController.bindPkViews(kRoomLayout.getMainLayout(), this);
            giftPanel.bindViews(kRoomLayout, kRoomLayout.getMainLayout());
            giftPanel.setPlayer(mediaController.getTopLayout());
            barrageController.bindViews(kRoomLayout.getMainLayout());
            carPlayer.bindViews(kRoomLayout, kRoomLayout.getMainLayout());
            emojiManager.bindView(kRoomLayout.getMainLayout(), this, this);
        }
        this.barrageView = rootView.findViewById(R.id.kroom_barrage);
        initSpine();
        initEnterBayViews();
    }

    /**
     * kRoom must already be set (setupRoom does this). Without arguments nothing is read and the
     * join is not started.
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

    /**
     * Clicks on the loading layout go to onClick.
     */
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

    /**
     * An empty or missing bulletin adds nothing; otherwise it is posted to chat as type 2.
     */
    private void showBulletin() {
        // 公告
        String bulletin = roomInfo.getBulletin();
        if (TextUtils.isEmpty(bulletin)) {
            return;
        }
        dispatchMsg(new MsgItem(null, null, bulletin, 2));
    }

    private void initSpine() {
        // The renderer is handed to giftAnimator before either view exists, so queued animations
        // have a renderer once the views are added.
        GiftAnimationRenderer renderer = new GiftAnimationRenderer();
        giftAnimator.setAnimator(renderer);
        ViewGroup giftContainer = (ViewGroup) rootView.findViewById(R.id.kroom_spine_rl);
        // The libGDX view is added only where the device has OpenGL ES 2.0. The SVGA view is
        // always added, so gift animations still have a target.
        if (((android.app.ActivityManager) rootView.getContext().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000) {
            giftContainer.addView(initializeForView(renderer), createLayoutParams());
        }
        svgaView = new WrapSVGAImageView(rootView.getContext());
        svgaView.setLoops(1);
        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        giftContainer.addView(svgaView, createLayoutParams());
        giftAnimator.bindView(svgaView);
        // The animation strip is stretched to the real screen height; its parent must use
        // FrameLayout params for the cast to hold.
        LinearLayout ll = rootView.findViewById(R.id.spine_ll);
        ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).height = ScreenUtil.getRealScreenHeight();
        ll.setLayoutParams(layoutParams);
    }

    /**
     * Case 61 reads the result: res 0 stores the new box count and shows the reward, 1 shows
     * "treasure over", 2 stores the count and shows the wait time.
     */
    @Override
    public void onTreasureBoxResult(int res, int boxcnt, int type,
                                int val, int boxCountdown, JSONObject data) {
        Bundle bundle = new Bundle();
        bundle.putInt("res", res);
        bundle.putInt("boxcnt", boxcnt);
        bundle.putInt("type", type);
        bundle.putInt("val", val);
        bundle.putInt("box_countdown", boxCountdown);
        if (handler != null) {
            Message msg = handler.obtainMessage(61);
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    /**
     * With the room's pk property at 0, the mic is reread first. The charm totals and rank then go
     * to case 112.
     */
    @Override
    public void onArenaUpdate(long charm, long totalCharm, int charmRank) {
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

    /**
     * Goes to case 83, which hands the purchase result to the mic panel. Missing extra values are
     * 0.
     */
    @Override
    public void onChatMessage(int errorCode, String errorMsg, JSONObject extra) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("rescode", errorCode);
            bundle.putString("errmsg", errorMsg);
            if (extra != null) {
                bundle.putLong("sid", extra.optLong("sid"));
                bundle.putInt("coin", extra.optInt("coin"));
                bundle.putInt("walletBalance", extra.optInt("walletBalance"));
            }
            handler.obtainMessage(83, bundle).sendToTarget();
        }
    }

    /**
     * State 0 takes the first PK mic item as current after sending 56; an empty or null list
     * returns before either. State 1 sends 41; other states are ignored.
     */
    @Override
    public void onMicLocked(int state) {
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

    /**
     * Network type 2 shows the traffic tip once for each app run, tracked in the shared flag slot
     * 4.
     */
    @Override
    public void onResponse(PkSlotKey rtc) {
        if (rtc == null) {
            return;
        }
        if (rtc.primary == 2 && !HSingApplication.getFlags()[4]) {
            showNetTrafficTips();
            HSingApplication.getFlags()[4] = true;
        }
    }

    @Override
    public void onPkOperation(int rid, int uid, int op) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("rid", rid);
            bundle.putInt("uid", uid);
            bundle.putInt("op", op);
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

    /**
     * Only the user goes to case 26; the propers object is not forwarded.
     */
    @Override
    public void onUserPropers(KRoomUserInfo userInfo, JSONObject propers) {
        if (handler != null) {
            handler.obtainMessage(26, userInfo).sendToTarget();
        }
    }

    /**
     * When the speaker whose channel is joined makes the move toward uid 0 (and is not me) or
     * toward me, the engine switches to record state 2 with auto gain. Case 24 then updates the
     * radio view.
     */
    @Override
    public void onUserPairAction(KRoomUserInfo fromUser, KRoomUserInfo toUser, int originator, JSONObject extra) {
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

    /**
     * Returns true, consuming the touch, while the radio live view or the karaoke layout is
     * active. Otherwise it sends 114 after 100 ms and returns false.
     */
    @Override
    public boolean onOutsideTouch() {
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
        if (handler != null) {
            handler.sendEmptyMessageDelayed(114, 100);
        }
        return false;
    }

    /**
     * extra must be non-null. "hottest" is stored as true only when its value is 1.
     */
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
            bundle.putInt("best_supportor", extra.optInt("best_supportor"));
            bundle.putString("supportor_nick", extra.optString("supportor_nick"));
            bundle.putString("supportor_avatar", extra.optString("supportor_avatar"));
            bundle.putInt("best_ticket", extra.optInt("best_ticket"));
            bundle.putBoolean("hottest", extra.optInt("hottest") == 1);
            handler.obtainMessage(79, bundle).sendToTarget();
        }
    }

    @Override
    public void onRoomTypeChanged(int type) {
        if (agoraSpeakerInfo.getUid() != myUid) {
            VoiceEngine.getInstance().setRecordState(2);
            VoiceEngine.getInstance().setAutoGain(true);
        }
        if (handler != null) {
            handler.obtainMessage(47, type).sendToTarget();
        }
    }

    /**
     * The content is stored as "dKey". Case 98 uses it as the channel key when rescode is 0.
     */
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

    /**
     * Flag 1 rereads my info and switches the engine to record state 1 with auto gain before case
     * 48 gets the reason.
     */
    @Override
    public void onGiftNotice(int flag, String content, JSONObject extra) {
        Bundle bundle = new Bundle();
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

    /**
     * Watches the device first. A type-2 item created by me or partnered with me stalls the voice
     * player and routes the recorder. Missing "type" or "creator" throws, and the exception is
     * caught and logged. The item is still forwarded as message 38 with devIndex in arg1.
     */
    @Override
    public void onPropersUpdate(int devIndex, JSONObject richItem) {
        KMicJNI.watch(devIndex);
        try {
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

    /**
     * Only rid 1 leads to message 42; any other value is ignored.
     */
    @Override
    public void onRoomClosed(int rid) {
        if (handler != null && rid == 1) {
            handler.sendEmptyMessage(42);
        }
    }

    /**
     * Applies a joined room's properties. It reads the room and gift config (0 or "" when data is
     * null), watches mic ids, sets the global-gift state and rebuilds roomInfo. It then posts
     * message 1 with ranks, scores and countdowns, syncs the mic list, saves the password and
     * starts the room-side requests. processArguments(true) is posted last.
     */
    @Override
    public void onRoomProperties(int roomId, JSONObject data) {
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
        // Singing time starts cleared (-1, -1). The loop below sets it from the first mic id of
        // type 1, and sends 41 when that mic's status is 0.
        songManager.updateSingTime(-1, -1);
        if (micList != null) {
            // Watch every mic until the first one of type 1
            for (Integer uid : micList) {
                KMicJNI.watch(uid);
                if (KMicJNI.getMicType(uid.intValue()) == 1) {
                    songManager.updateSingTime(KMicJNI.getCreator(uid), uid);
                    if (handler != null && KMicJNI.getMicStatus(uid.intValue()) == 0) {
                        handler.sendEmptyMessage(41);
                    }
                    break;
                }
            }
        }
        // With global gift on, the global gift is fetched and the control panel is left as is.
        // Otherwise control need is set to 1 and the control state cleared.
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
            roomManager.postRoomEvent(currentRoom);
        }
        // When the fragment is not attached, event 6605 tells other listeners the properties
        // arrived anyway.
        if (getActivity() == null || isDetached()) {
            EventBus.getInstance().post(new EventBus.EventMessage(6605));
        }
        final Bundle handlerData = new Bundle();
        handlerData.putInt("roomRank", roomRank);
        handlerData.putLong("roomScore", roomScore);
        handlerData.putInt("pkScore", roompkScore);
        handlerData.putInt("pkNextLvlScore", roompkNextLvlScore);
        handlerData.putString("pkLvlImg", roompkLvlImg);

        // Refreshed here so message 1 and later cases find my info.
        myInfo = RoomRouter.getUserInfo(myUid);
        if (myInfo != null) {
            handlerData.putInt("boxcnt", myInfo.getPropers().getBoxcnt());
            handlerData.putInt("box_countdown", myInfo.getPropers().getBox_countdown());
        }
        handlerData.putInt("raise_countdown", t);
        handlerData.putInt("expand_countdown", giftCountdown);
        if (handler != null) {
            Message.obtain(handler, 1, 0, 0, handlerData).sendToTarget();
        }
        KMicJNI.syncList();
        if (!TextUtils.isEmpty(joinPassword)) {
            AppPrefs.getInstance3().setKroomPassword(roomInfo.getRoomId(), joinPassword);
        }
        KRoomUserInfo user = RoomRouter.getUserInfo(myUid);
        // Sends my own entry through onUserLeave, whose message 3 shows the entry line and car
        // animation.
        onUserLeave(user);
        if (!currentRoom.isRadio()) {
            // Uid -1 marks a room-level update. The gift challenge settings go out as message 99.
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
            handler.post(() -> {
                processArguments(true);
            });
        }
    }

    public void onRoomClosed() {
        onPlaybackEnd(true);
    }

    /**
     * Checks run in a fixed order. An active live or singing layout blocks the exit with no
     * prompt. The end drawer, when it is open, is handled by openRightDrawer instead of exiting.
     * With no room, exit is immediate. Radio hosts and own-mic singers get a confirmation. Anyone
     * else exits.
     */
    public void requestExit() {
        if (currentRoom != null && currentRoom.isRadio()) {
            if (charmController.isLiveActive()) return;
        } else if (songManager != null && songManager.isLayoutSinging()) {
            return;
        }
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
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
            if (mic != null && mic.isMyMic() && (!RoomModuleHub.getGiftModule().isRunning()
                    || KRoomHandler.getInstance().isSelfSinging())) {
                if (mic.isLiveShow()) {
                    kRoomPresenter.showSingleMessage(R.string.sure_stop_live);
                } else {
                    kRoomPresenter.showSingleMessage(R.string.sure_stop_show);
                }
                return;
            }
            // For the partner of the current item, a stop dialog shown by giftPanel ends the
            // request here.
            if (mic != null && mic.getPropers().getPartner() == HSingApplication.getInstance().getUid()) {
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

    /**
     * Swaps any loading dialog for the reconnecting one, then rejoins with the stored password and
     * needOnMic true.
     */
    public void onReconnecting() {
        LoadingDialog2.dismiss();
        LoadingDialog2.show(getActivity(), R.string.reconnecting, true);
        joinRoom(joinPassword, true);
    }

    /**
     * Ducks the top player to 30% while the host speaks and restores full volume otherwise.
     */
    @Override
    public void onHostVoiceActive(boolean isActive) {
        if (isActive) {
            mediaController.setVolume(0.3f);
        } else {
            mediaController.setVolume(1.0f);
        }
    }

    /**
     * The mic id is not forwarded; case 80 only needs the event.
     */
    @Override
    public void onMicOccupied(int micId) {
        if (handler != null) {
            Message.obtain(handler, 80).sendToTarget();
        }
    }

    /**
     * Barrage sending needs noble status; others get the noble tip. myInfo must be set. The room
     * kind is sent as "radio" or "ktv".
     */
    @Override
    public void onDanmuSend(String contents) {
        if (!myInfo.getPropers().getIs_noble()) {
            kRoomPresenter.showDanmuNobleTip();
            return;
        }
        GiftManager.getInstance().sendBarrage(currentRoomId, currentRoom.isRadio() ? "radio" : "ktv", contents);
    }

    /**
     * Runs on the handler (message 101) after a mic change. It resets play time and charm, loads
     * the song for my own mic and pushes the item to every presenter. It sets the timer limit,
     * starts the timer and starts video or live-show pulls for other users. A null mic clears all
     * presenters and network states.
     */
    public void onMicChanged(KMicItem mic) {
        RoomModuleHub.getGiftModule().updateMic(mic);
        if (roomManager != null) {
            roomManager.setMicItem(mic);
        }
        kRoomPresenter.dismissPkPanel();

        // Reset playback time
        resetPlayTime();
        Song song = null;
        if (mic != null) {
            if (mic.isMyMic() && currentMic != null) {
                song = getSongById(currentMic.getSong());
            }
            songManager.updateMicItem(mic);
            synchronized (this) {
                currentPlayTime = 0;
            }
            if (mic.isLiveShow()) {
                // A live show lasts getTime() seconds; a song lasts getTimeLong() seconds. Both
                // are stored in milliseconds, so 200 gives 200000.
                maxPlayTime = mic.getTime() * 1000;
                // A positive host mic route is dropped before a live show starts.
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
            isTimerRunning = mic.getStart() == 1;
            startTimer();
            if (KRoomDialogManager.getInstance().getMicPanel() != null) {
                KRoomDialogManager.getInstance().getMicPanel().updateSingingUid(mic.getUid());
            }
            if (!mic.isMyMic()) {
                if (mic.isVideo()) {
                    LogUtil.logVerbose("ijk", "uid=" + mic.getUid() + " song=" + mic.getSong() + " uri=" + mic.getPropers().getRtmpPull() + " songname=" + mic.getSongName());
                    mediaController.onRtmpPullUrl(mic);
                } else if (mic.isLiveShow()) {
                    // A live show that has started closes open dialogs and starts pulling the
                    // stream; one not yet started only clears the tip.
                    if (isTimerRunning){
                        DialogManager.getInstance().dismissAll();
                        emojiManager.startPull(currentMic);
                    } else {
                        giftPanel.clearTip();
                    }
                }
            }
        } else {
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

    /**
     * When the kicker and the kicked are both me, the tip becomes the "left by self" text. Message
     * 10 shows it, or it waits in pendingMessages until the activity is back. Playback and the
     * voice engine are stopped even when handler is null.
     */
    @Override
    public void onKickedOut(KRoomUserInfo uInfo, KRoomUserInfo kickedUser, int blockReason, String tipStr) {
        if (uInfo != null && kickedUser != null && uInfo.getUid() == kickedUser.getUid() && kickedUser.getUid() == myUid) {
            tipStr = getStringRes(R.string.log_out_room_by_self);
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 10, tipStr);
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                pendingMessages.add(msg);
            } else {
                msg.sendToTarget();
            }
        }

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

    /**
     * Skipped while the gift module is locked. roomInfo must be set; the PK list goes out as 54
     * and the mic list as 55, both with the room mode in arg2.
     */
    @Override
    public void onMicListUpdated(int mode, ArrayList<KMicItem> items, ArrayList<KMicItem> pkItems) {
        if (RoomModuleHub.getGiftModule().isLocked()) return;
        Bundle args = new Bundle();
        args.putSerializable("pklist", pkItems);
        Message.obtain(handler, 54, 0, roomInfo.getMode(), args).sendToTarget();
        Message.obtain(handler, 55, mode, roomInfo.getMode(), items).sendToTarget();
        refreshPkMicList(0, pkItems);
    }

    /**
     * Only the opcode and the first user go to case 36; uInfo2 and data are dropped.
     */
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

    /**
     * The envelope is stamped with server and local time before case 71 gets it. The raise and
     * expand countdowns travel in arg1 and arg2.
     */
    @Override
    public void onRedEnvelope(RoomRedEnvelope redEnvelope, JSONObject data) {
        if (handler != null) {
            int t = data.optInt("raise_countdown");
            int giftCountdown = data.optInt("expand_countdown");
            redEnvelope.setSvrtime(data.optLong("svrtime"));
            redEnvelope.setLoctime(System.currentTimeMillis());

            Message.obtain(handler, 71, t, giftCountdown, redEnvelope).sendToTarget();
        }
    }

    /**
     * Sends to case 11 without a null check on handler.
     */
    @Override
    public void onUserPage(int start, int num, List<KRoomUserInfo> mics) {
        Message.obtain(handler, 11, mics).sendToTarget();
    }

    /**
     * Event 1 switches the engine to record state 1 with auto gain off. Every event then reaches
     * the radio presenter as case 22, with my info.
     */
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

    /**
     * Message 106 carries op, the current time in whole seconds, and 3 as its object.
     */
    @Override
    public void onSingInvite(int op) {
        if (handler != null) {
            Message.obtain(handler, 106, op, (int) (System.currentTimeMillis() / 1000L), Integer.valueOf(3)).sendToTarget();
        }
    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {
        if (handler != null) {
            Message.obtain(handler, 81, Integer.valueOf(ticket)).sendToTarget();
        }
    }

    public void setMicListener(KRoomHandler listener) {
        roomManager = listener;
    }

    /**
     * Case 70 shows the message only when code is not 200. The report is filed whether or not
     * handler is set.
     */
    @Override
    public void onRedEnvelopeResult(int code, String message, RoomRedEnvelope redEnvelope, JSONObject data) {
        if (handler != null) {
            Message.obtain(handler, 70, code, 0, message).sendToTarget();
        }
        ReportUtil.trackPendingEvents(R.string.se_gift_redpack, R.string.sec_gift_redpack, R.string.fir_gift_redpack);
    }

    /**
     * Also resends 54 with no list, so the PK views refresh for the new round.
     */
    @Override
    public void onPKRoundsUpdate(int round, int totalRound, int fin, int rid1, int rid2, ArrayList<PKRoundInfo> rounds) {
        if (handler != null) {
            Bundle args = new Bundle();
            args.putInt("fin", fin);
            args.putInt("rid1", rid1);
            args.putInt("rid2", rid2);
            args.putSerializable("rounds", rounds);
            Message.obtain(handler, 68, fin, 0, args).sendToTarget();
            Message.obtain(handler, 54, 0, roomInfo.getMode(), null).sendToTarget();
        }
    }

    @Override
    public void onUserListWithPropers(List<KRoomUserInfo> userInfos, JSONObject extra) {
        if (handler != null) {
            Message.obtain(handler, 25, userInfos).sendToTarget();
        }
    }

    /**
     * Only the entry flag goes to case 12; liveFlag is dropped.
     */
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

    /**
     * A copy (empty for null) is sent, so later changes to the caller's list do not reach the
     * handler.
     */
    @Override
    public void onUsersOrder(List<KRoomUserInfo> userInfos, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            ArrayList<KRoomUserInfo> users;
            if (userInfos == null) {
                users = new ArrayList<>();
            } else {
                users = new ArrayList<>(userInfos);
            }
            bundle.putSerializable("users", users);
            Message.obtain(handler, 97, bundle).sendToTarget();
        }
    }

    /**
     * The first string formats totalCharm and the second currentCharm. Karaoke rooms also show the
     * second on the top bar.
     */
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

    /**
     * Same as a confirmed exit: dialogs close, the activity finishes and the room is released.
     */
    public void notifyRoomClose() {
        exitRoom(false);
    }

    /**
     * Whether the room page can act on a room event now (it is attached). When it is not, the event
     * (1 connect failed, 2 mic ready) is remembered for when it is attached again.
     */
    public boolean onUserLeaveCheck(int event) {
        if (!isAdded()) {
            // Remember the event until the fragment is attached again
            if (event == 1) {
                isConnectFailed = true;
            } else if (event == 2) {
                isMicReady = true;
            }
            return false;
        }
        return true;
    }

    /**
     * mode is stored as "state", memberNums as "round" and maxMembers as "total_round" for case
     * 76.
     */
    @Override
    public void onRoomUsersUpdated(int mode, int memberNums, int maxMembers, ArrayList<Integer> uids, ArrayList<KRoomUserInfo> uinfos, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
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

    /**
     * Type 1 always adds the text to chat, type 4 only the first time, and type 5 stores the PK
     * reward and shows the text as a song name (case 20). handler is not null-checked.
     */
    @Override
    public void onTextEvent(int txtEvent, String content, JSONObject data) {
        switch (txtEvent) {
            case 1:
                Message.obtain(handler, 19, content).sendToTarget();
                break;
            case 4:
                // Only the first message of this kind is shown
                if (isNewSession) {
                    isNewSession = false;
                    Message.obtain(handler, 19, content).sendToTarget();
                }
                break;
            case 5:
                KRoomHandler.getInstance().savePkReward(data.optInt("id"), data.optInt("rid"));
                Message.obtain(handler, 20, content).sendToTarget();
                break;
        }
    }

    /**
     * Direction marks and wide spaces are stripped before the item is built. The "barrage" value
     * (0 when data is null) rides in arg1, and case 4 also shows the line as a barrage when it is
     * above 0.
     */
    @Override
    public void onRoomChatMessage(String tipStr, KRoomUserInfo senderInfo, KRoomUserInfo tInfo, int timestamp, JSONObject data) {
        if (data != null) {
            // The session id is dropped from the resend queue: the overlay's in radio rooms, the message module's otherwise.
            if (currentRoom.isRadio()) {
                overlayManager.removeSession(data.optString("sessionId"));
            } else {
                RoomModuleHub.getMessageModule().removeSession(data.optString("sessionId"));
            }
        }
        if (handler != null) {
            String strTip = tipStr;
            if (strTip != null) {
                // Strip direction marks and wide spaces
                strTip = strTip.replaceAll("\\u200E", "").replaceAll("\\u202E", "");
                strTip = strTip.replaceAll("\\u3000", "").replaceAll("\\u2003", "");
            }
            MsgItem item = new MsgItem(senderInfo, tInfo, strTip, 0);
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
    /**
     * Case 43 shows an alert for codes 1 and 3 only.
     */
    @Override
    public void onCodeEvent(int code) {
        Message.obtain(handler, 43, code, 0, null).sendToTarget();
    }
    /**
     * Action 0 closes the popups. Action 1 opens the gift panel with no receiver and gives the mic
     * panel the seat users under 3. Actions 2 and 3 open it for the given user or the host.
     */
    @Override
    public void onAction(int action, Bundle bundle) {
        switch (action) {
            case 0:
                confirmAction();
                break;
            case 1:
                ArrayList kTVList = (ArrayList) bundle.getSerializable("seat_users");
                showUserCard(0, null);
                KRoomDialogManager.getInstance().getMicPanel().setSeatUsers(3, kTVList);
                break;
            case 2:
                KRoomUserInfo receiver = (KRoomUserInfo) bundle.getSerializable("send_user");
                showUserCard(1, receiver);
                break;
            case 3:
                int hostUid = bundle.getInt("host_uid");
                showUserCard(1, RoomRouter.getUserInfo(hostUid));
                break;
        }
    }
    /**
     * Case 103 shows the recording error and stops my singing with the recorder released.
     */
    @Override
    public void onEndOfStream() {
        Handler handler = this.handler;
        if (null != handler) {
            handler.sendEmptyMessage(103);
        }
    }
    /**
     * Action 1 resets the live-show controller; any other action stops the top layout.
     */
    public void handleMediaAction(int action, String param) {
        if (action == 1) {
            emojiManager.reset();
        } else {
            mediaController.onStopTopLayout();
        }
    }
    /**
     * Needs a live activity. Builds the user card when it is missing, reports event 100137 in
     * karaoke rooms and shows the card.
     */
    @Override
    public void onLoadStart() {
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }

        if (this.popWindow == null) {
            this.initPopWindow();
        }
        if (null != currentRoom && !currentRoom.isRadio()) {
            ReportUtil.reportEvent(100137);
        }
        this.popWindow.show();
    }
    public void resetUi() {
        fragmentResetUi();
        kRoomPresenter.showGiftOrWarn();
    }

    /**
     * jsonObject must be non-null. Items are copied into a new list for case 124.
     */
    @Override
    public void onMicListUpdate(List<KMicItem> songList, int mode, JSONObject jsonObject) {
        if (null != handler) {
            Bundle bundle = new Bundle();
            ArrayList<KMicItem> items = new ArrayList<>();
            if (null != songList) {
                items.addAll(songList);
            }
            bundle.putSerializable("items", items);
            bundle.putInt("playMode", mode);
            bundle.putInt("curritemid", jsonObject.optInt("curritemid"));
            bundle.putInt("playedtime", jsonObject.optInt("playedtime"));
            Message.obtain(handler, 124, bundle).sendToTarget();
        }
    }

    @Override
    public void onItemOp(int type, KRoomUserInfo user, int opcode, JSONObject data) {
        android.os.Message message;
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("itemId", type);
            b.putSerializable("opUInfo", user);
            b.putInt("opcode", opcode);
            if (null != data) {
                b.putInt("charm", data.optInt("charm"));
                b.putInt("time", data.optInt("time"));
            }
            message = Message.obtain(handler, 128, b);
            message.sendToTarget();
        }
    }
    public void showMessage(String message) {
        kRoomPresenter.showTip(message);
    }
    /**
     * The second argument is stored as "time" for case 132.
     */
    @Override
    public void onItemTime(int type, int opcode, JSONObject data) {
        android.os.Message message;
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("itemId", type);
            b.putInt("time", opcode);
            if (null != data) {
                b.putInt("start", data.optInt("start"));
                b.putString("singer", data.optString("singer"));
                b.putInt("total_charm", data.optInt("total_charm"));
                b.putInt("charm_rank", data.optInt("charm_rank"));
            }
            message = Message.obtain(handler, 132, b);
            message.sendToTarget();
        }
    }
    /**
     * mode is passed through as callers give it: 0 with no user, 1 for a chosen user, 2 from the
     * PK icons.
     */
    public void showUserCard(int mode, KRoomUserInfo user) {
        fragmentResetUi();
        kRoomPresenter.showGiftPanel(currentRoom, this.interceptLayout, mode, user);
    }
    /**
     * Joins a speaker's voice channel as a listener. It picks the room's media SDK, starts the
     * engine, sets reverb and sound changer, and plays the channel without publishing. It then
     * uses record state 2 with auto gain. data must be non-null; the charm totals are kept and
     * case 30 gets the speaker.
     */
    @Override
    public void onUserDetails(KRoomUserInfo ainfo, String dynamicKey, String channelName, String title, String tagName, JSONObject data) {
        if (null != KRoomDialogManager.getInstance().getMicPanel()) {
            KRoomDialogManager.getInstance().getMicPanel().setSelectedUid(ainfo.getUid());
        }
        agoraSpeakerInfo = ainfo;
        VoiceEngine.getInstance().setEngine(RoomRouter.getRoomInfo().getPropers().getMedia_sdk());
        VoiceEngine.getInstance().startEngine(this);
        VoiceEngine.getInstance().initReverb(AgoraImpl.mapEffectIndex(4), 0.5f, 2048, 44100);
        VoiceEngine.getInstance().initSoundChanger(44100, 2);
        VoiceEngine.getInstance().startPlaying(dynamicKey, channelName, false);
        VoiceEngine.getInstance().setRecordState(2);
        VoiceEngine.getInstance().setAutoGain(true);
        int admire = ainfo.getPropers().getCharm_rank();
        charmController.setAdmire(admire);
        totalCharm = ainfo.getPropers().getTotal_charm();
        currentCharm = data.optLong("charm", currentCharm);
        Bundle b = new Bundle();
        b.putSerializable("ainfo", ainfo);
        b.putString("title", title);
        b.putInt("mode", data.optInt("mode"));
        Handler handler = this.handler;
        if (null != handler) {
            android.os.Message message = Message.obtain(handler, 30, b);
            message.sendToTarget();
        }
    }
    /**
     * My info is reread when the old user is me. The message carries oldUInfo, whose role case 5
     * reads as the new role. It waits in pendingMessages while the activity is gone or finishing.
     */
    @Override
    public void onRoleChanged(KRoomUserInfo oldUInfo, KRoomUserInfo newUInfo) {
        if (null != oldUInfo) {
            if (oldUInfo.getUid() == myUid) {
                myInfo = RoomRouter.getUserInfo(myUid);
            }
        }
        hostUid = newUInfo.getUid();
        android.os.Message message;
        if (null != handler) {
            message = Message.obtain(handler, 5, oldUInfo);
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                message.sendToTarget();
            } else {
                pendingMessages.add(message);
            }
        }
    }
    @Override
    public void onUserSelected(int action, KRoomUserInfo user) {
        switch (action) {
            case 204:
                VoicePlayer vp;
                // Toggles the room mute: the router, voice player, live show and top cover all
                // switch together, then the flag flips.
                if (!isMuted) {
                    RoomRouter.mute(true);
                    vp = audioPlayer;
                    if (null != vp) vp.setSilent(true);
                    emojiManager.setMuted(true);
                    mediaController.setCoverEnabled(true);
                } else {
                    RoomRouter.mute(false);
                    vp = audioPlayer;
                    if (null != vp) vp.setSilent(false);
                    emojiManager.setMuted(false);
                    mediaController.setCoverEnabled(false);
                }
                isMuted = !isMuted;
                break;
            case 205:
                this.kRoomPresenter.showSharePanel(this.interceptLayout, this.currentRoom.isRadio());
                break;
            case 207:
                kRoomPresenter.showClanKeyCallDialog();
                break;
            case R.id.item_radio_seat_portrait:
                showUserCard(1, user);
                break;
            case R.id.kroom_card_comment_tv:
                showUserInfo(user);
                kRoomPresenter.dismissUserCard();
                break;
            case R.id.kroom_card_manager_tv:
                // Remembers the target's role so case 5 can name what was cancelled.
                clickedRole = user.getRole();
                kRoomPresenter.showMicUserMenu(getActivity(), user, myInfo.getRole());
                break;
            case R.id.kroom_card_send_gift_tv:
                showUserCard(1, user);
                break;
            case R.id.kroom_pk_icon1:
            case R.id.kroom_pk_icon2:
            case R.id.pk_gift_head_iv1:
            case R.id.pk_gift_head_iv2:
                // PK heads and icons refuse a gift to myself.
                if (user.getUid() == HSingApplication.getInstance().getUid()) {
                    Toast.makeText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.cannot_post_gift_to_self), Toast.LENGTH_SHORT).show();
                    return;
                }
                showUserCard(2, user);
                break;
            case R.id.kroom_radio_share:
                this.kRoomPresenter.showSharePanel(this.interceptLayout, this.currentRoom.isRadio());
                break;
            case R.id.no_sing_tv:
                songListFragment.show(getActivity().getSupportFragmentManager(), "KRoomSongListFragment");
                break;
            default:
                break;
        }
    }
    @Override
    public void onSeatInvited(int fromUid) {
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("uid", fromUid);
            Message.obtain(handler, 94, b).sendToTarget();
        }
    }
    @Override
    public void onMeleeReadyChanged(int uid, boolean ready, JSONObject data) {
        if (null != handler) {
            Bundle b = new Bundle();
            b.putInt("uid", uid);
            b.putBoolean("ready", ready);
            Message.obtain(handler, 135, b).sendToTarget();
        }
    }
    @Override
    public void onUserJoinedMic(final int opcode, int action, final int uid, KRoomUserInfo user) {
        android.os.Message message;
        Handler handler = this.handler;
        if (null != handler) {
            message = Message.obtain(handler, 15);
            Bundle b = new Bundle();
            b.putInt("itemId", opcode);
            b.putInt("itemUid", uid);
            b.putSerializable("fromUInfo", user);
            message.obj = b;
            message.sendToTarget();
        }
    }
    /**
     * Saves the accompaniment time, then drops my chorus mic route on the server when a route is
     * held, the mic is mine and monitoring is on. It stops the recording and drops the recorder.
     */
    public void releaseSongPlayer() {
        if (audioHelper != null) {
            this.savedPlayTime = audioHelper.getAccompanyTime();
            if (audioHelper.getRouteId() != -1 && audioHelper.getMicId() == HSingApplication.getInstance().getUid()) {
                if (audioHelper.isMonitorEnabled()) {
                    KRoomJNI.dropMic(audioHelper.getRouteId());
                }
            }
            audioHelper.stopRecording(true);
            audioHelper = null;
        }
    }
    /**
     * Only opcode 1 is acted on, after the on-air item is reread. My mic or my chorus partnership
     * starts recording or the live show; for someone else, case 9 gets the singer's details. A
     * null on-air item ends the call.
     */
    @Override
    public void onScoreUpdated(int admire, int countTime, int opcode, int itemId, long charm, int uid) {
        currentMic = KMicJNI.getOnMicItem();
        if (null == currentMic) return;
        if (opcode == 1) {
            songManager.updateAdmire(uid);
            totalCharm = charm;
            boolean chorus = currentMic.getPropers().getChorus() == 1;
            boolean partner = currentMic.getPropers().getChorus() == 1 && currentMic.getPropers().getPartner() == HSingApplication.getInstance().getUid();
            if (currentMic.isMyMic() || partner) {
                if (currentMic.isLiveShow()) {
                    songManager.clearQueueItems();
                    releaseSongPlayer();
                    emojiManager.showOnMainThread(currentMic, this);
                } else {
                    Song song = getSongById(currentMic.getSong());
                    String sp = null;
                    if (null == song) {
                        if (partner) {
                            // For a partner with no song record, the file name comes from the
                            // mic's song id, with the "orig_" prefix when music_orig is set.
                            if (!TextUtils.isEmpty(currentMic.getPropers().getMusic_orig())) {
                                sp = UrlConfig.rootDir + "orig_" + currentMic.getSong() + ".hsing";
                            } else {
                                sp = UrlConfig.rootDir + currentMic.getSong() + ".hsing";
                            }
                        }
                    } else {
                        // Song 1234 with an original track maps to rootDir + "orig_1234.hsing",
                        // and without one to rootDir + "1234.hsing".
                        if (song.hasOrig()) {
                            sp = UrlConfig.rootDir + "orig_" + song.getSongId() + ".hsing";
                        } else {
                            sp = UrlConfig.rootDir + song.getSongId() + ".hsing";
                        }
                    }
                    if (sp == null || !new File(sp).exists()) {
                        Handler handler = this.handler;
                        if (null != handler)
                            handler.sendEmptyMessage(109);
                        if (!partner) {
                            KMicJNI.removeItem(currentMic.getId(), 1);
                        }
                        return;
                    }
                    songManager.clearQueueItems();
                    releaseSongPlayer();
                    if (currentMic.isVideo()) {
                        // The video path reads the song record, so it needs one.
                        mediaController.showPlayer(currentMic.getPropers().getRtmpPush(), sp, song.erlo, this, song.hasOrig(), song.mChorusId == 0);
                    } else {
                        boolean monitor = false;
                        // The chorus owner, with a partner, opens mic route 2 to the partner for
                        // this item and turns monitoring on.
                        if (chorus && !partner && currentMic.getPropers().getPartner() > 0) {
                            KRoomJNI.createMic(2, "" + currentMic.getPropers().getPartner(), "" + currentMic.getId());
                            monitor = true;
                        }
                        audioHelper = new RecordEngine(0);
                        audioHelper.setMonitorEnabled(monitor);
                        // role: 0 = chorus owner, 1 = chorus partner, 2 = solo
                        if (null != song) {
                            audioHelper.startRecording(admire, sp, this, song.erlo, null, this, RoomRouter.getBitRate(), false, song.hasOrig(), song.mChorusId == 0, chorus ? (currentMic.isMyMic() ? 0 : 1) : 2);
                        } else if (partner) {
                            audioHelper.startRecording(admire, sp, this, 0, null, this, RoomRouter.getBitRate(), false, !TextUtils.isEmpty(currentMic.getPropers().getMusic_orig()), false, chorus ? (currentMic.isMyMic() ? 0 : 1) : 2);
                        }
                        mediaController.setAudioRecorder(audioHelper);
                    }
                    giftPanel.startLyricThread();
                }
                Handler handler = this.handler;
                if (null != handler)
                    android.os.Message.obtain(handler, 17, currentMic.getPropers().getPartner(), currentMic.getPropers().getChorus(), Boolean.valueOf(partner)).sendToTarget();
            } else {
                Handler handler = this.handler;
                if (null != handler) {
                    android.os.Message message = Message.obtain(handler, 9);
                    Bundle d = new Bundle();
                    d.putInt("uid", currentMic.getUid());
                    d.putString("songname", currentMic.getSongName());
                    // The remaining time from the callback goes to case 9 as "restTime".
                    d.putInt("restTime", countTime);
                    d.putInt("chorus", currentMic.getPropers().getChorus());
                    d.putInt("partner", currentMic.getPropers().getPartner());
                    message.obj = d;
                    message.sendToTarget();
                }
            }
        }
    }

    /**
     * Handles EventBus events registered in onActivityCreated, on the thread EventBus delivers
     * them on. Most cases forward to a presenter or update one view.
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.code) {
            case -134:
                dialogManager.sendSupportGift(event, roomInfo);
                roomDialogShown = true;
                break;
            case -112:
                // room must be set: the radio voice or the karaoke mic mute is switched off.
                if (room.isRadio()) {
                    charmController.setVoiceEnabled(false);
                } else {
                    songManager.setMicMuted(false);
                }
                break;
            case -111: {
                // event.extra must be a non-null Integer, since unboxing null throws.
                int count = (Integer) event.extra;
                KRoomUserInfo receiver = (KRoomUserInfo) event.data;
                // While gifts are locked, a gift to anyone but the current mic user fails with a
                // toast.
                if (RoomModuleHub.getInstance().isGiftLocked() && currentMic != null && receiver.getUid() != currentMic.getUid()) {
                    CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.send_gift_fail));
                    break;
                }

                dismissTransientPanels();
                dialogManager.sendControlScreenGift(receiver, count);
            }
            break;
            case -110:
                dialogManager.showWarnDialog(getStringRes(R.string.no_memory_2), false);
                break;
            case 140: {
                // Skipped for the "gosing" app name and when not on the mic. Otherwise the host
                // flag is cleared and the daily support tip is scheduled for the target.
                if (!UrlConfig.appName.equals("gosing") && KRoomHandler.getInstance().isOnMic()) {
                    KRoomHandler.getInstance().setHostFlag(false);
                    scheduleSupportTip((KRoomUserInfo) event.target);
                }
                break;
            }
            case 150: {
                dismissTransientPanels();
                // No payload opens the gift panel with no receiver; a payload is a song-menu gift
                // to show.
                Object data = event.payload;
                if (data == null) {
                    showUserCard(0, null);
                } else {
                    FriendsSongMenuGiftItem result = (FriendsSongMenuGiftItem) data;
                    dialogManager.showSongMenuGift(result);
                }
                break;
            }
            case 605: {
                if (canHandleEvent == false) {
                    return;
                }

                canHandleEvent = false;

                // roles 500 and 400 see the mic apply list
                if (myInfo != null && (myInfo.getRole() == 500 || myInfo.getRole() == 400) && event.success) {
                    RoomHostManager.ResultApplyList result = (RoomHostManager.ResultApplyList) event.data;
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
                // event.arg must be a non-null Integer, since it is unboxed.
                int state = (Integer) event.arg;
                songManager.setPlayingState(state == 1);
                break;
            }
            case 6103: {
                if (!event.success) {
                    return;
                }
                // In a radio room, sends notify (0, 0) when the target is the joined speaker or
                // the room owner.
                if (room != null && room.isRadio()) {
                    KRoomUserInfo lastVoiceSp = agoraSpeakerInfo;
                    if (lastVoiceSp != null && lastVoiceSp.getUid() == event.targetUid) {
                        RoomRouter.sendNotify(0, 0);
                    } else {
                        if (RoomRouter.getOwnerInfo() != null && RoomRouter.getOwnerInfo().getUid() == event.targetUid) {
                            RoomRouter.sendNotify(0, 0);
                        }
                    }
                }
                break;
            }
            case 6109: {
                KRoomUserInfo info1 = (KRoomUserInfo) event.data;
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
                // Mutes every player that is present. isPauseAll becomes true when any of them
                // reports or is muted.
                if (audioPlayer != null) {
                    audioPlayer.setSilent(true);
                    isPauseAll = true;
                }
                if (emojiManager.setMuted(true) || mediaController.setCoverEnabled(true)) isPauseAll = true;
                if (room != null && room.isRadio()) {
                    VoiceEngine.getInstance().setMuted(true);
                    isPauseAll = true;
                }
                break;
            }
            case 6115: {
                Object data = event.obj;
                // A missing position opens gift box 0.
                int position = data != null ? (Integer) data : 0;
                kRoomLayout.onGiftBoxClick(position);
                break;
            }
            case 6133: {
                // A host that is locked cannot order a song while it is the ring host.
                if (carPlayer.getHost() == HSingApplication.getInstance().getUid() && RoomModuleHub.getInstance().isHostLocked()) {
                    CustomToast.showPlainText(getActivity(),
                            HSingApplication.getResString(R.string.host_can_not_join));
                    return;
                }
                Song song = (Song) event.arg1;
                Object result = event.arg2;
                // A null arg2 counts as not-top.
                boolean notTop = result != null ? !((Boolean) result) : true;

                // In family-PK mode, only a member of the room's family may order; the family-PK
                // song dialog handles it.
                if (notTop && RoomModuleHub.getInstance().isFamilyPkMode()) {
                    if (room.getFid() != UserInfoManager.getInstance().getSelfUserInfo().fid) {
                        CustomToast.showPlainText(HSingApplication.getInstance(),
                                HSingApplication.getResString(R.string.family_pk_mode_tip_not_allowed));
                        return;
                    }
                    KRoomDialogManager.getInstance().showFamilyPkSong(song);
                    return;
                }
                // If the host is not locked and the current room supports video, the video order
                // dialog is shown. Otherwise the song is reposted as a 6110 event with value 0.
                // That case falls through, so it reaches both songManager and giftManager.
                if (!RoomModuleHub.getInstance().isHostLocked() && KRoomHandler.getInstance().getCurrentRoom().isVideoSupport()) {
                    KRoomDialogManager.getInstance().showVideoOrder(song);
                } else {
                    EventBus.EventMessage msg = new EventBus.EventMessage(6110);
                    msg.success = true;
                    msg.song = song;
                    msg.value = 0;
                    EventBus.getInstance().post(msg);
                }
                break;
            }
            case 6137: {
                RoomRedEnvelope envelope = (RoomRedEnvelope) event.data;
                songManager.showNotice(envelope.getId());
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
                // audioPlayer must exist; this case runs only in karaoke rooms, where initRoom
                // created it.
                audioPlayer.stop();
                giftPanel.stopLyricThread();
                break;
            case 6147: {
                Handler cHandle = handler;
                if (cHandle != null) {
                    // event.extra must be a Message; it is sent to the handler as it is.
                    cHandle.sendMessage((Message) event.extra);
                }
                break;
            }
            case 6150: {
                int targetUid = (Integer) event.payload;
                GiftAnimationPlayer.AnimationTask pagAnimation = (GiftAnimationPlayer.AnimationTask) event.extra;
                // The animation plays only for a target that is muted or seated, or, when nothing
                // is on play, the user of the current mic item.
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
                // The text is kept for replay by restoreRoomState and shown as a barrage.
                MsgItem item = (MsgItem) event.payload;
                appendMessage(item);
                showMessageBarrage(item);
                break;
            }
            case 6505:
                KRoomDialogManager.getInstance().hideDialogs();
                dialogManager.showSendHongbaoDialog();
                break;
            case 6611:
                if (event.success) {
                    String text = (String) event.tag;
                    String extra = (String) event.extra;
                    // Sends the private line to the reply target, through the overlay for radio
                    // and the layout for karaoke.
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
    public void onMicItemMoved(KRoomUserInfo opInfo, int itemId, int srcPos, int newPos) {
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
    public void onSeatApplyAnswered(int uid, int op) {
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
            if (userInfo != null) bundle.putSerializable("uinfo", userInfo);
            bundle.putInt("op", op);
            bundle.putInt("opuid", uid);
            Message.obtain(handler, 74, bundle).sendToTarget();
        }
    }

    /**
     * Like releaseSongPlayer, but saves the time into lastRoomId. It also resets the live-show and
     * top-layout views.
     */
    public void releaseRoomResources() {
        if (audioHelper != null) {
            lastRoomId = audioHelper.getAccompanyTime();
            if (audioHelper.getRouteId() != -1 && audioHelper.getMicId() == HSingApplication.getInstance().getUid()) {
                if (audioHelper.isMonitorEnabled()) {
                    KRoomJNI.dropMic(audioHelper.getRouteId());
                }
            }
            audioHelper.stopRecording(true);
            audioHelper = null;
        }

        if (emojiManager != null) emojiManager.refreshAll();
        if (mediaController != null) mediaController.resetTopLayout();
    }

    /**
     * Case 88 maps mode 1, 2 and 3 to PK values 4, 6 and 7, and anything else to 0.
     */
    @Override
    public void onRoomModeSwitched(int uid, int mode, JSONObject json) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putInt("mode", mode);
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

    /**
     * Message 3 is handled as a user entering: the entry line and the car animation.
     */
    @Override
    public void onUserLeave(KRoomUserInfo userInfo) {
        if (handler != null) {
            Message.obtain(handler, 3, userInfo).sendToTarget();
        }
    }

    @Override
    public void onReconnectStateChanged(boolean reconnecting) {
        if (!reconnecting) {
            if (handler != null) {
                Message.obtain(handler, 34).sendToTarget();
            }
        } else {
            boolean isOwner = agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == myUid;
            dialogManager.showReconnectTipDialog(isOwner);
        }
    }

    /**
     * Same voice-engine rule as onUserPairAction; the uid rides in arg1 of message 46.
     */
    @Override
    public void onUserExchange(KRoomUserInfo from, KRoomUserInfo to, int uid, JSONObject json) {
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

    public void onIntPairC(int arg1, int arg2) {
        if (handler != null) {
            Message.obtain(handler, 66, arg1, arg2).sendToTarget();
        }
    }

    /**
     * The voice channel is released only when one was joined. Case 110 then shows the
     * connection-failed dialog.
     */
    @Override
    public void onDisconnected() {
        if (agoraSpeakerInfo != null) releaseAgora();
        if (handler != null) {
            handler.sendEmptyMessage(110);
        }
    }

    /**
     * Joins my own channel as a broadcaster: it plays with publishing on, uses record state 1 and
     * auto gain off. It sets agoraJoined so case 29 opens the share panel. json and myInfo must be
     * set.
     */
    @Override
    public void onDynamicKeyEvent(String dynamicKey, String channel, JSONObject json) {
        if (KRoomDialogManager.getInstance().getMicPanel() != null)
            KRoomDialogManager.getInstance().getMicPanel().setCurrentUid(myInfo.getUid());
        agoraSpeakerInfo = myInfo;
        VoiceEngine.getInstance().setEngine(RoomRouter.getRoomInfo().getPropers().getMedia_sdk());
        VoiceEngine.getInstance().startEngine(this);
        VoiceEngine.getInstance().initReverb(AgoraImpl.mapEffectIndex(4), 0.5f, 2048, 44100);
        VoiceEngine.getInstance().initSoundChanger(44100, 2);
        VoiceEngine.getInstance().startPlaying(dynamicKey, channel, true);
        VoiceEngine.getInstance().setRecordState(1);
        VoiceEngine.getInstance().setAutoGain(false);
        int rank = json.optInt("charm_rank");
        charmController.setAdmire(rank);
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

    /**
     * Marks isLoadingSong first so the handler drops work, then leaves the room and stops the
     * timer. It clears and drops the queues and the handler and unregisters every listener. It
     * releases the presenters of the room's kind, then players and dialogs and the voice channel,
     * and resets the modules. Stays of 300000 ms or more are reported as five-minute exits.
     */
    public void release() {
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
        // room must still be set here; onLeaveRoom clears it.
        if (room.isRadio()) {
            charmController.release();
        } else {
            mediaController.release();
            carPlayer.release();
            effectsController.clearPkLayout();
            giftPanel.release();
            emojiManager.destroy();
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
            // The final user count is stored for this room in the recent list.
            RecentRoomStore.getInstance().updateUsers(room.getRid(), RoomRouter.getUserNum());
        }

        releaseDialogs();

        DtkV4.setDongleModule(null);

        if (agoraSpeakerInfo != null || RoomModuleHub.getSeatModule().getPhase() == 3) {
            releaseAgora();
        }

        RoomModuleHub.getSeatModule().setPhase(1);
        RoomModuleHub.getRoomModule().resetRoom();
        if (room != null && System.currentTimeMillis() - enterTime >= 5 * 60 * 1000) {
            if (room.isRadio()) {
                ReportUtil.reportRoomExit(R.string.se_rroom5, R.string.sec_rroom5, R.string.fir_rroom5);
            } else {
                ReportUtil.reportRoomExit(R.string.se_kroom5, R.string.sec_kroom5, R.string.fir_kroom5);
            }
        }
    }

    /**
     * handler is not null-checked; case 16 gets the opcode and text.
     */
    @Override
    public void onOpFailed(int opcode, String text) {
        // Events for this one opcode are dropped before anything is posted.
        if (opcode == 655513) {
            return;
        }
        Message.obtain(handler, 16, opcode, 0, text).sendToTarget();
    }

    @Override
    public void onMeleeSeatsInit(MeleeInfo info, ArrayList<SeatInfo> items, JSONObject data) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            bundle.putSerializable("seats", items);
            if (data != null) {
                bundle.putBoolean("not_enough_people", data.optInt("not_enough_people") == 1);
                // "has_delay_next" is stored as true when its value is 0.
                bundle.putBoolean("has_delay_next", data.optInt("has_delay_next") == 0);
            }
            Message.obtain(handler, 138, bundle).sendToTarget();
        }
    }

    /**
     * Case 23 refreshes the mic panel when the id's low 16 bits equal 147; otherwise the radio and
     * karaoke views handle it.
     */
    @Override
    public void onIdEvent(int id) {
        if (handler != null) {
            Message.obtain(handler, 23, id).sendToTarget();
        }
    }

    /**
     * drawerLayout must exist; initDrawer builds it.
     */
    public void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void onMicTypeChanged(int micId, int opuid, int uid, int micType) {
        if (handler != null) {
            // uid is not forwarded. micType goes into Message.obj as a boxed Integer.
            Message.obtain(handler, 39, micId, opuid, micType).sendToTarget();
        }
    }

    /**
     * A null list is sent as an empty one.
     */
    @Override
    public void onUsersListed(int itemId, ArrayList<KRoomUserInfo> userInfos) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            bundle.putSerializable("uinfos", userInfos == null ? new ArrayList<KRoomUserInfo>() : userInfos);
            Message.obtain(handler, 84, bundle).sendToTarget();
        }
    }

    /**
     * Clears the room and its info, then the mic state and the ready flag.
     */
    public void onLeaveRoom() {
        room = null;
        roomInfo = null;
        resetRoomState();
    }


	/**
	 * Runs on the handler's looper. It returns false for every message while isLoadingSong is set;
	 * otherwise it returns true, including for numbers it does not handle.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (isLoadingSong) {
			return false;
		}

		switch (msg.what) {

			// Builds the room views after onRoomProperties: it resets state, binds the presenter
			// for the room's kind and pushes ranks, scores and mode to every karaoke controller.
			// It then hides loading, shows the share and show-mic dialogs when pending and asks
			// for the apply list when my role is 500 or 400.
			case 1: {
				carPlayer.handleMessage(msg);
				KRoomHandler.getInstance().setSinging(false);
				KRoomHandler.getInstance().setPaused(false);
				LoadingDialog2.dismissLoading();

				resetRoomState();
				initPopWindow();
				initRoomViews();
				kRoomPresenter.bindRoom(currentRoom.isRadio(), this);
				refreshPresenter();

				Bundle bundle = (Bundle) msg.obj;
				int roomRank = bundle.getInt("roomRank");
				long roomScore = bundle.getLong("roomScore");
				int boxcnt = bundle.getInt("boxcnt");
				int boxCountDown = bundle.getInt("box_countdown");
				bundle.getInt("pkScore");
				bundle.getInt("pkNextLvlScore");
				bundle.getString("pkLvlImg");
				int gapTime = bundle.getInt("raise_countdown");
				int rigGap = bundle.getInt("expand_countdown");

				if (currentRoom.isRadio()) {
					charmController.setMicTimer(roomRank, roomScore, false);
					charmController.updateRoomInfo(currentRoom, roomInfo);
				} else {
					int mode = roomInfo.getMode();
					RoomModuleHub.getGiftModule().setPkMode(mode);
					songManager.updateTimer(roomRank, roomScore, false);
					songManager.updateRoomInfo(currentRoom, roomInfo);
					songManager.updateMode(mode);
					mediaController.showStatus2(mode);
					mediaController.hideTopLayout();
					barrageController.syncChallengeVisibility();
					effectsController.refreshPkState(mode);
					giftPanel.onSeekStop(mode);
					carPlayer.dispatchStepOnly(mode);
					chatManager.refresh();
					battleManager.onReset();
					giftManager.resumeQueue();
					songManager.updateItemTime(gapTime, rigGap);
				}

				// Karaoke rooms report the page duration and event 100130 as loading ends.
				if (loadingLayout != null) {
					//日志上报
					if (currentRoom != null && !currentRoom.isRadio()) {
						requestReportPageDuration();
						ReportUtil.reportEvent(100130);
					}
					loadingLayout.hideLayout(true);
				}

				charmController.setKRoom(currentRoom);
				charmController.setSeatState(boxcnt, boxCountDown);
				refreshSeatViews();

				if (agoraJoined) {
					/** 弹出分享面板 */
					kRoomPresenter.showSharePanel(interceptLayout, currentRoom.isRadio());
					agoraJoined = false;
				}

				if (null != currentSong) {
					kRoomPresenter.showShowMicSongDialog(currentSong);
				}

				if (currentRoom != null && !currentRoom.isRadio()) {
					RoomModuleHub.getBoxModule().setBoxState(boxcnt, boxCountDown);

					songManager.refreshRoom();
					songManager.resetLayout();
				}

				// 延迟刷新视图
				handler.sendEmptyMessageDelayed(18, 800L);

				if (myInfo == null) {
					myInfo = RoomRouter.getUserInfo(myUid);
				}
				if (myInfo != null && (myInfo.getRole() == 500 || myInfo.getRole() == 400)) {
					RoomHostManager.Companion.getInstance().queryApplyList(currentRoomId);
				}
				break;
			}

			// Join errors. While the activity is gone, a copy waits in pendingMessages; while
			// hidden, in deferredMessages. Code 788 shows the full-room text and 408 the join
			// timeout text. Code 4 is a password error: a toast, the password input again, and
			// isInitialized set. Other codes show their own text.
			case 2: {
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					Message msgClone = Message.obtain();
					msgClone.copyFrom(msg);
					msgClone.setTarget(msg.getTarget());
					pendingMessages.add(msgClone);
					break;
				}
				if (!isFragmentVisible) {
					Message msgClone = Message.obtain();
					msgClone.copyFrom(msg);
					msgClone.setTarget(msg.getTarget());
					deferredMessages.add(msgClone);
					break;
				}
				LoadingDialog2.dismissLoading();
				int errorCode = msg.arg1;
				String errorStr = (String) msg.obj;
				if (errorCode == 788) {
					int id = getErrorMessageResId();
					errorStr = ResourceProvider.getInstance().getString(id);
					kRoomPresenter.showErrorTip(errorStr, true);
				} else if (errorCode == 408) {
					int id = getErrorStringResId();
					errorStr = getStringRes(id);
					kRoomPresenter.showErrorTip(errorStr, true);
				} else if (errorCode == 4) {
					if (currentRoom != null) {
						if (!AppPrefs.getInstance().getRoomPassword(currentRoom.getRid()).isEmpty()) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.password_has_change));
						} else {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.kroom_pwd_err_input_again));
						}
					} else {
						CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.kroom_pwd_err_input_again));
					}
					if (isPanelShowing(3)) {
						kRoomPresenter.resetPwdInput();
					}
					kRoomPresenter.showInputDialog();
					isInitialized = true;
				} else {
					kRoomPresenter.showErrorTip(errorStr, true);
				}
				break;
			}

			// A user entered. Cars need a playable resource and cooldown 1. Level 0 uses the
			// normal car view, 1 the high SVGA view and 2 the super one; other levels play
			// nothing. Radio rooms then show the entry text. Karaoke rooms add the entry and the
			// entry window for the same level when the user is special.
			case 3: {
				KRoomUserInfo enterUser = (KRoomUserInfo) msg.obj;
				boolean isSpecial = CarResourceManager.getInstance().hasCar(enterUser.getPropers().getCar_id())
						|| enterUser.isVip() || enterUser.getPropers().getIs_noble();
				boolean canShow = enterUser.getPropers().cooldown == 1;
				Object carRes = CarResourceManager.getInstance().getCarResource(enterUser.getPropers().getCar_id(),
						enterUser.getMiddleHeadImg());
				// A car resource is only playable with a non-empty path and file name for
				// GiftResInfo, or a non-empty path for an SVGA AnimationTask.
				boolean hasCarRes = (carRes instanceof GiftResInfo
						&& !TextUtils.isEmpty(((GiftResInfo) carRes).getPath())
						&& !TextUtils.isEmpty(((GiftResInfo) carRes).getFileName()))
						|| (carRes instanceof GiftAnimationPlayer.AnimationTask
						&& !TextUtils.isEmpty(((GiftAnimationPlayer.AnimationTask) carRes).path));
				// 座驾动画按等级选择播放视图
				if (!kRoomPresenter.isAnimationDisabled() && hasCarRes && canShow) {
					int carLevel = enterUser.getPropers().getCar_level();
					if (carLevel == 0) {
						enterCarView.playCar(carRes);
					} else if (carLevel == 1) {
						WrapSVGAImageView view = (WrapSVGAImageView) highCarLayout.findViewById(R.id.live_anim_svga_view_high);
						svgaPlayer.setTarget(view);
						svgaPlayer.play(carRes, true);
					} else if (carLevel == 2) {
						WrapSVGAImageView view = (WrapSVGAImageView) superCarLayout.findViewById(R.id.live_anim_svga_view_super);
						svgaPlayer.setTarget(view);
						svgaPlayer.play(carRes, true);
					}
				}
				if (currentRoom != null && currentRoom.isRadio()) {
					radioEnterController.showEnter(enterUser, isSpecial && canShow);
					break;
				}
				if (currentRoom != null && !currentRoom.isRadio()) {
					kRoomLayout.onUserEnter(enterUser, isSpecial);
					if (isSpecial && canShow) {
						int carLevel = enterUser.getPropers().getCar_level();
						if (carLevel == 0) {
							enterCarView.attachManager(enterBayManager, EnterBayManager.EnterBayState.K_ROOM);
							enterCarView.showEnter(enterUser);
						} else if (carLevel == 1) {
							enterBayManager.setScene(EnterBayManager.EnterBayState.K_ROOM);
							enterBayManager.setWindowView(highEnterBayView);
							enterBayManager.show(enterUser);
						} else if (carLevel == 2) {
							enterBayManager.setScene(EnterBayManager.EnterBayState.K_ROOM);
							enterBayManager.setWindowView(superEnterBayView);
							enterBayManager.show(enterUser);
						}
					}
				}
				break;
			}

			// A positive arg1 also shows the line as a barrage.
			case 4: {
				MsgItem msgItem = (MsgItem) msg.obj;
				if (msg.arg1 > 0) {
					barrageView.addBarrage(msgItem.fromUser, msgItem.content);
				}
				dispatchMsg(msgItem);
				break;
			}

			case 5: {
				if (popWindow == null) {
					initPopWindow();
				}
				KRoomUserInfo changedUser = (KRoomUserInfo) msg.obj;
				int newRole = changedUser.getRole();
				if (currentRoom != null && currentRoom.isRadio()) {
					kRoomPresenter.showRadioControls();
				}

				if (newRole != 10) {
					//进房系统提示
					dispatchMsg(new MsgItem(null, changedUser, changedUser.getRoleName(), 1));

					if (myInfo == null) {
						myInfo = RoomRouter.getUserInfo(myUid);
					}
					if (myInfo == null) {
						break;
					}

					if (myInfo.getRole() == 500) {
						JSONObject extra = new JSONObject();
						if (newRole == 400) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.set_to_manager_success));
							String content = String.format(Locale.US,
									ResourceProvider.getInstance().getString(R.string.kroom_im_set_admin_s), currentRoom.getRname());
							ProtoInterface.getInstance().getDataManager().sendMessage(
								0, 0, changedUser.getUid(), 35, content,
								0L, myInfo.getNick(), changedUser.getName(), extra);
							popWindow.bindUserInfo(changedUser);
						} else if (newRole == 300) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.set_to_vip_success));
							String content = String.format(Locale.US,
									ResourceProvider.getInstance().getString(R.string.kroom_im_set_vip_s), currentRoom.getRname());
							ProtoInterface.getInstance().getDataManager().sendMessage(
								0, 0, changedUser.getUid(), 35, content,
								0L, myInfo.getNick(), changedUser.getName(), extra);
							popWindow.bindUserInfo(changedUser);
						} else if (newRole == 2000) {
							if (hostUid == myUid) {
								CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.ban_to_post_success));
								popWindow.bindUserInfo(changedUser);
							}
						} else if (newRole == 3000 && hostUid == myUid) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_locked));
							popWindow.bindUserInfo(changedUser);
						}
					} else if (myInfo.getRole() == 400) {
						if (newRole == 2000) {
							if (hostUid == myUid) {
								CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.ban_to_post_success));
								popWindow.bindUserInfo(changedUser);
							}
						} else if (newRole == 3000 && hostUid == myUid) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_locked));
							popWindow.bindUserInfo(changedUser);
						}
					} else if (myInfo.getRole() == 3000 && hostUid != myUid) {
						// Stays set when the dialog can't be shown now; handlePendingActions shows
						// it later.
						isKickedOut = true;

						if (getActivity() != null && !getActivity().isFinishing()) {
							if (kRoomPresenter != null) {
								isKickedOut = false;
								kRoomPresenter.showKickedDialog(ResourceProvider.getInstance().getString(R.string.me_be_locked_tip));
							}
						}
					}
				}

				// The role dropping back to 10, seen by the host, gets the toast for what
				// clickedRole was.
				if (newRole == 10 && hostUid == myUid) {
					popWindow.bindUserInfo(changedUser);

					if (clickedRole == 400) {
						CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_cancel_manager));
					} else if (clickedRole == 300) {
						CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_cancel_vip));
					} else if (clickedRole == 2000) {
						CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_cancel_mute));
					}
				}
				break;
			}

			case 6: {
				Bundle rankBundle = (Bundle) msg.obj;
				int roomRank = rankBundle.getInt("roomRank");
				// The key spelling matches what onUsersJson writes.
				long roomScore = rankBundle.getLong("roomSocre");
				int charmRank = rankBundle.getInt("charmRank");
				rankBundle.getInt("star");
				rankBundle.getInt("star_lvl");
				rankBundle.getInt("star_score");
				rankBundle.getInt("next_star_score");
				rankBundle.getInt("gm_closed");
				int pkScore = rankBundle.getInt("roompk_score");
				int pkNextLvlScore = rankBundle.getInt("roompk_next_lvl_score");
				String pkLvlImg = rankBundle.getString("roompk_lvl_img");
				List users = (List) rankBundle.getSerializable("users");
				if (currentRoom.isRadio()) {
					charmController.setAdmire(charmRank);
					charmController.setMicTimer(roomRank, roomScore, true);
					charmController.setUserNum(RoomRouter.getOnlineCount());
				} else {
					songManager.updateAdmire(charmRank);
					songManager.updateTimer(roomRank, roomScore, true);
					songManager.updateBtInfo(pkLvlImg, pkScore, pkNextLvlScore);
					songManager.updateUserNum(RoomRouter.getOnlineCount());
				}
				// Without a user list only the ranks and counts change.
				if (users == null) {
					break;
				}
				if (currentRoom.isRadio()) {
					charmController.setUserList(users);
					drawerLayout.updateTopUsers(users);
					break;
				}
				songManager.updateUserList(users);
				kRoomPresenter.updateTopUsers(users);
				break;
			}

			case 7: {
				// A changed bulletin redraws the seats; the karaoke radio handler also gets the
				// message.
				if ((Boolean) msg.obj) {
					refreshSeatViews();
				}
				if (!currentRoom.isRadio()) {
					if (battleManager != null) {
						battleManager.handleMessage(msg);
					}
				}
				if (kRoomLayout != null) {
					kRoomLayout.refreshSeats();
				}
				if (mediaController != null) {
					mediaController.hideTopLayout();
				}
				break;
			}

			// Mic queue and singing updates handled entirely by the karaoke mic presenter.
			case 8:
			case 14:
			case 15:
			case 37:
			case 40:
			case 41:
			case 42:
			case 84:
			case 86:
			case 87:
			case 106:
			case 107:
				songManager.handleMessage(msg);
				break;

			case 9:
				songManager.handleMessage(msg);
				mediaController.handleMessage(msg);
				barrageController.dispatchMessage(msg);
				giftPanel.handleMessage(msg);

				// A live show on the mic restarts its stream pull.
				if (currentMic != null && currentMic.isLiveShow()) {
					emojiManager.startPull(currentMic);
				}
				break;

			case 10:
				if (kRoomPresenter != null) {
					kRoomPresenter.showErrorTip((String) msg.obj, true);
				}
				break;

			case 11: {
				List micUsers = (List) msg.obj;
				if (micUsers == null) {
					break;
				}
				if (currentRoom.isRadio()) {
					drawerLayout.updateMicUsers(micUsers);
				} else {
					kRoomPresenter.updateMicUsers(micUsers);
				}
				if (kRoomLayout != null) {
					kRoomLayout.handleMessage2(msg);
				}
				break;
			}

			// enterRoomFlag from onFlagsChange.
			case 12: {
				// The switch is stored and pushed to the presenter, the voice player and
				// KRoomHandler so all three hold the same value.
				boolean switchOn = isSwitchOn = (Boolean) msg.obj;
				if (kRoomPresenter != null && currentRoom != null) {
					kRoomPresenter.onSwitchChanged(switchOn, currentRoom.isRadio());
				}
				if (voicePlayer != null) {
					voicePlayer.setSilent(!isSwitchOn);
				}
				KRoomHandler.getInstance().setSwitchOn(isSwitchOn);
				break;
			}

			// A gift was sent. uids "12|0|x|34" parse to [12, 34], since 0 and unparsable parts
			// are dropped. A uid list makes it type 1 when isMulti is "1" and type 2 otherwise.
			// Charm updates apply in radio rooms, or in karaoke when the receiver is on the mic.
			// Then the animation, chat line, PK lists and contributors are updated.
			case 13: {
				Bundle giftBundle = (Bundle) msg.obj;
				GiftBean gift = (GiftBean) giftBundle.getSerializable("gift");
				KRoomUserInfo from = (KRoomUserInfo) giftBundle.getSerializable("from");
				KRoomUserInfo to = (KRoomUserInfo) giftBundle.getSerializable("to");
				// "num" holds the charm argument of onGiftSent, used as the gift count.
				int count = giftBundle.getInt("num");
				long charm = giftBundle.getLong("totalCharm");
				ArrayList<KRoomUserInfo> pkRanks = (ArrayList<KRoomUserInfo>) giftBundle.getSerializable("users");
				int cur_challenge_score = giftBundle.getInt("cur_challenge_score");
				String uids = giftBundle.getString("uids");
				String isMulti = giftBundle.getString("isMulti");
				boolean update_challenge_score = giftBundle.getBoolean("update_challenge_score", false);
				List<Integer> uidList = new ArrayList<Integer>();
				boolean hasUids = !TextUtils.isEmpty(uids);
				if (hasUids) {
					String[] uidStrs = uids.split("\\|");
					for (int i = 0; i < uidStrs.length; i++) {
						int ret;
						try {
							ret = Integer.parseInt(uidStrs[i]);
						} catch (Exception e) {
							e.printStackTrace();
							ret = 0;
						}
						if (ret > 0) {
							uidList.add(ret);
						}
					}
				}
				int giftType = 0;//非组合礼物
				if (hasUids) {
					if ("1".equals(isMulti)) {//全麦
						giftType = 1;
					} else {//部分麦
						giftType = 2;
					}
				}
				if (!currentRoom.isRadio()) {
					if (currentMic != null) {
						if (to != null && currentMic.getUid() == to.getUid()) {
							currentCharm = charm;
							refreshTimeDisplay();
						}
					}
				} else {
					currentCharm = charm;
					refreshTimeDisplay();
				}
				//显示礼物飞屏
				showGift(from, to, gift, count, giftType, uidList);

				//常规系统消息
				String msgStr = String.format(Locale.US,
						ResourceProvider.getInstance().getString(R.string.send_gift_to),
						from.getName(), to.getName(), gift.getName(), count);
				MsgItem msgItem = new MsgItem(from, to, msgStr, 5,
						gift.getSession(), count, gift.getName(), gift.getUrl(), giftType);
				dispatchMsg(msgItem);

				effectsController.updatePkUserList(to, pkRanks);

				carPlayer.showPkUsers(to, pkRanks);

				//更新贡献榜
				if (update_challenge_score) {
					Bundle bundleChallenge = KRoomHandler.getInstance().getPkInfo();
					if (kRoomLayout != null && bundleChallenge != null && bundleChallenge.getInt("op") == 1) {
						barrageController.updateContributors(pkRanks, to.getUid(), cur_challenge_score);
					}
				}

				// While someone sings, a gift to anyone other than the joined speaker also reaches
				// the radio presenter.
				if (KRoomHandler.getInstance().isSinging() && agoraSpeakerInfo != null && to.getUid() != agoraSpeakerInfo.getUid()) {
					charmController.handleMessage(msg);
				}

				// My own gifts are reported with id, count and total price (price × count).
				if (from.getUid() == HSingApplication.getInstance().getUid()) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("click_content", "成功赠送K房家族礼物");
					map.put("send_gift_id", String.valueOf(gift.getGiftId()));
					map.put("send_gift_count", String.valueOf(count));
					map.put("send_gift_price", String.valueOf(gift.getPrice() * count));
					ReportUtil.trackAppClick(map);
				}

				if (kRoomLayout != null) {
					kRoomLayout.handleMessage2(msg);
				}

				if (battleManager != null) {
					battleManager.handleMessage(msg);
				}
				break;
			}

			case 16:
				songManager.handleMessage(msg);
				giftManager.handleMessage(msg);

				if (kRoomLayout != null) {
					kRoomLayout.handleMessage2(msg);
				}

				// Opcode 3277503 also closes dialog 0.
				if (msg.arg1 == 3277503) {
					KRoomDialogManager.getInstance().dismissDialog(0);
				}
				break;

			case 17:
				songManager.handleMessage(msg);
				mediaController.handleMessage(msg);
				barrageController.dispatchMessage(msg);
				giftPanel.handleMessage(msg);
				break;

			// The delayed seat reset skips a detached screen and a live show on the mic.
			case 18:
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					break;
				}
				if (currentMic != null && currentMic.isLiveShow()) {
					break;
				}
				if (currentRoom != null && currentRoom.isRadio()) {
					charmController.resetView();
				} else {
					songManager.resetQueue();
				}
				break;

			case 19:
				dispatchMsg(new MsgItem(null, null, (String) msg.obj, 7));
				break;

			case 20:
				songManager.showSongName((String) msg.obj);
				break;

			// Posted 30 s after onStop hid my live show; onStart cancels it when the show resumes.
			case 21:
				if (currentMic != null && currentMic.isMyMic() && currentMic.isLiveShow()) {
					KMicJNI.removeItem(currentMic.getId(), 2);
				}
				break;

			// Radio-room updates handled by the radio presenter.
			case 22:
			case 24:
			case 25:
			case 26:
			case 28:
			case 31:
			case 32:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 62:
				charmController.handleMessage(msg);
				break;

			case 23:
				// The id is compared on its low 16 bits.
				if ((short) ((Integer) msg.obj).intValue() == 147) {
					KRoomDialogManager.getInstance().getMicPanel().refresh();
					break;
				}
				charmController.handleMessage(msg);
				if (kRoomLayout != null) {
					kRoomLayout.handleMessage2(msg);
				}
				break;

			// A voice channel was joined (27, 29, 30). The share panel opens once if pending, and
			// the charm text is refreshed.
			case 27:
			case 29:
			case 30:
				if (agoraJoined) {
					/** 弹出分享面板 */
					kRoomPresenter.showSharePanel(interceptLayout, currentRoom.isRadio());
					agoraJoined = false;
				}
				refreshTimeDisplay();
				charmController.handleMessage(msg);
				break;

			case 33: {
				Bundle gcBundle = (Bundle) msg.obj;
				gcBundle.getInt("opcode");
				KRoomUserInfo opUser = (KRoomUserInfo) gcBundle.getSerializable("opuinfo");
				KRoomUserInfo addedUser = (KRoomUserInfo) gcBundle.getSerializable("ainfo");

				// My own change updates the anchor field on the open user card.
				if (opUser.getUid() == myUid) {
					if (popWindow != null && popWindow.isShowing()) {
						KRoomUserInfo info = popWindow.getUserInfo();
						info.getPropers().setRoom_anchor(String.valueOf(addedUser.getPropers().getRoom_anchor()));
						popWindow.bindUserInfo(info);
					}
				}

				charmController.handleMessage(msg);
				break;
			}

			// Voice and volume events go to the radio presenter, or to the karaoke handler and
			// layout.
			case 34:
			case 35:
			case 49:
			case 50:
			case 51:
				if (currentRoom.isRadio()) {//电台模式
					charmController.handleMessage(msg);
				} else {//演唱模式
					if (battleManager != null) {
						battleManager.handleMessage(msg);
					}
					if (kRoomLayout != null) {
						kRoomLayout.handleMessage2(msg);
					}
				}
				break;

			// Opcodes 0 and 1 add follow and share lines in radio rooms, and 4 a "receive" line. 5
			// marks a new apply for roles 500 and 400. Others go to the radio presenter.
			case 36: {
				Bundle followBundle = (Bundle) msg.obj;
				int type = followBundle.getInt("opcode");
				KRoomUserInfo fromUinfo = (KRoomUserInfo) followBundle.getSerializable("fromUinfo");
				switch (type) {
				case 0:
					if (currentRoom != null && currentRoom.isRadio()) {
						String str = ResourceProvider.getInstance().getString(R.string.focus_anchor);
						dispatchMsg(new MsgItem(fromUinfo, null, str, 8));
					}
					break;
				case 1:
					if (currentRoom != null && currentRoom.isRadio()) {
						String str = ResourceProvider.getInstance().getString(R.string.shared_live);
						dispatchMsg(new MsgItem(fromUinfo, null, str, 8));
					}
					break;
				case 4:
					dispatchMsg(new MsgItem(fromUinfo, null, "receive", 12));
					break;
				case 5:
					if (myInfo.getRole() != 500 && myInfo.getRole() != 400) {
						break;
					}

					KRoomHandler.getInstance().setHasNewApply(true);
					songManager.updateVisibility(true);
					break;
				default:
					charmController.handleMessage(msg);
					break;
				}
				break;
			}

			case 38:
				songManager.handleMessage(msg);
				effectsController.handleMessage(msg);
				barrageController.dispatchMessage(msg);
				giftPanel.handleMessage(msg);
				carPlayer.handleMessage(msg);
				break;

			case 39:
				songManager.handleMessage(msg);
				effectsController.handleMessage(msg);
				carPlayer.handleMessage(msg);
				break;

			case 43: {
				int alertCode = msg.arg1;
				if (alertCode == 1) {
					kRoomPresenter.showAlertDialog(ResourceProvider.getInstance().getString(R.string.host_is_used));
				} else if (alertCode == 3) {
					kRoomPresenter.showAlertDialog(ResourceProvider.getInstance().getString(R.string.remove_host_in_live_show));
				}
				break;
			}

			// Gift-broadcast control data from onGiftBroadcast.
			case 52:
				if (currentRoom.isRadio()) {
					charmController.setControlData((Bundle) msg.obj);
					break;
				}
				songManager.updateControlData((Bundle) msg.obj);
				break;

			// The room's PK mode changed to status. Every controller switches, 6148 is posted and
			// a room text is added. The mic is then cleared and the voice channel released.
			case 53: {
				int status = (Integer) msg.obj;

				RoomModuleHub.getGiftModule().setPkMode(status);
				songManager.updateSingerState(status);
				mediaController.showStatus(status);
				barrageController.updateChallengeVisibility();
				effectsController.updatePkState(status);
				giftPanel.onSeekStart(status);
				carPlayer.dispatchStep(status);
				battleManager.reset();
				chatManager.refreshMeleeState();
				giftManager.startQueue();

				songListFragment.setReportPending(false);

				EventBus.EventMessage eventMessage = new EventBus.EventMessage(6148);
				eventMessage.intArg = status;
				EventBus.getInstance().post(eventMessage);

				//发送的房间提示
				String roomMessage = HSingApplication.getResString(R.string.open_pk_s2);
				int bye = 0;
				// For status 0, the text is the closing one for the room's mode, read before setPk
				// writes the new value.
				if (status == bye) {
					if (roomInfo.isKMultiRadio()) {
						roomMessage = HSingApplication.getResString(R.string.close_kroom_multi_radio_s);
					} else if (roomInfo.isKMultiKtv()) {
						roomMessage = HSingApplication.getResString(R.string.close_kroom_multi_radio_ktv_s);
					} else if (roomInfo.isMelee()){
						roomMessage = HSingApplication.getResString(R.string.kroom_close_melee_mode);
					} else if (!roomInfo.isNotPk()){
						roomMessage = HSingApplication.getResString(R.string.close_pk_s2);
					}
				}
				dispatchMsg(new MsgItem(null, null, roomMessage, 6));

				//同步房间状态变化
				roomInfo.getPropers().setPk((Integer) msg.obj);
				refreshModeViews();

				if (KRoomDialogManager.getInstance().getMicPanel() != null) {
					KRoomDialogManager.getInstance().getMicPanel().setMode(status);
					KRoomDialogManager.getInstance().getMicPanel().dismiss();
				}

				carPlayer.setChooseSongVisibility(View.GONE);
				carPlayer.handleMessage(msg);
				currentMic = null;
				onMicChanged(null);
				if (RoomModuleHub.getRadioSeatModule().getMode() == 3) {
					releaseAgora();
				}
				RoomModuleHub.getRadioSeatModule().setMode(1);
				break;
			}

			case 54:
				effectsController.handleMessage(msg);
				carPlayer.handleMessage(msg);
				break;

			case 55:
				effectsController.handleMessage(msg);
				carPlayer.handleMessage(msg);
				break;

			case 56:
			case 63:
			case 65:
				songManager.handleMessage(msg);
				effectsController.handleMessage(msg);
				break;

			// res 0: box stored and reward shown; 1: over; 2: box stored and "wait" text built
			// from the countdown's first two parts.
			case 61: {
				Bundle tbundle = (Bundle) msg.obj;
				int tres = tbundle.getInt("res");
				int tboxcnt = tbundle.getInt("boxcnt");
				int tbox_countdown = tbundle.getInt("box_countdown");
				tbundle.getInt("type");
				int tval = tbundle.getInt("val");

				if (tres == 0) {//成功
					RoomModuleHub.getBoxModule().setBoxState(tboxcnt, tbox_countdown);
					charmController.setSeatState(tboxcnt,tbox_countdown);
					kRoomPresenter.showTreasureReward(tval);
				} else if (tres == 1) {
					CustomToast.showPlainText(getContext(), ResourceProvider.getInstance().getString(R.string.get_treasure_over));
				} else if (tres == 2) {
					RoomModuleHub.getBoxModule().setBoxState(tboxcnt, tbox_countdown);

					charmController.setSeatState(tboxcnt,tbox_countdown);
					String time = TimeFormatUtil.splitDurationMs(tbox_countdown)[0] + ":" + TimeFormatUtil.splitDurationMs(tbox_countdown)[1];
					String timeStr = String.format(Locale.US,
							ResourceProvider.getInstance().getString(R.string.get_treasure_after_time), time);
					CustomToast.showPlainText(getContext(), timeStr);
				}
				break;
			}

			case 64:
			case 66:
			case 67:
			case 68:
			case 69:
				effectsController.handleMessage(msg);
				break;

			case 70:
			case 120: {
				int code = msg.arg1;
				if (code != 200) {
					String errmsg = (String) msg.obj;
					CustomToast.showPlainText(HSingApplication.getInstance(), errmsg);
				}
				break;
			}

			case 71:
				songManager.updateItemTime(msg.arg1, msg.arg2);
				kRoomLayout.handleMessage2(msg);
				break;

			case 72:
			case 73:
			case 82:
				kRoomLayout.handleMessage2(msg);
				break;

			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 85:
				carPlayer.handleMessage(msg);
				break;

			// Returns the purchase result to the mic panel. If gameStarted was set, the singer
			// view is restored once.
			case 83:
				if (KRoomDialogManager.getInstance().getMicPanel() != null) {
					Bundle payBundle = (Bundle) msg.obj;
					KRoomDialogManager.getInstance().getMicPanel().onBuyResult(payBundle.getInt("rescode"),
							payBundle.getString("errmsg"), payBundle.getLong("sid"), payBundle.getInt("coin"),
							payBundle.getInt("walletBalance"));
				}
				if (gameStarted) {
					gameStarted = false;
					if (currentRoom.isRadio()) {
						charmController.setRadioMode(KRoomHandler.getInstance().getSingerInfo());
					} else {
						songManager.updateSinger(KRoomHandler.getInstance().getSingerInfo());
					}
				}
				break;

			// The room switched to a multi-seat or melee mode: mode 1, 2 and 3 become PK values 4,
			// 6 and 7 with their texts, and others become 0. The controllers, mic state and seat
			// voice mode follow.
			case 88: {
				int openMode = ((Bundle) msg.obj).getInt("mode");
				int value;
				if (openMode == 1) {
					dispatchMsg(new MsgItem(null, null,
							HSingApplication.getResString(R.string.kroom_open_multi_radio_mode), 6));
					value = 4;
				} else if (openMode == 2) {
					dispatchMsg(new MsgItem(null, null,
							HSingApplication.getResString(R.string.kroom_open_multi_radio_ktv_mode), 6));
					value = 6;
				} else if (openMode == 3) {
					value = 7;
					dispatchMsg(new MsgItem(null, null,
							HSingApplication.getResString(R.string.kroom_open_melee_mode), 6));
				} else {
					value = 0;
				}
				RoomModuleHub.getGiftModule().setPkMode(value);
				songManager.updateSingerState(value);
				mediaController.showStatus(value);
				barrageController.updateChallengeVisibility();
				effectsController.updatePkState(value);
				giftPanel.onSeekStart(value);
				carPlayer.dispatchStep(value);
				battleManager.reset();
				giftManager.startQueue();
				chatManager.refreshMeleeState();

				songListFragment.setReportPending(false);

				roomInfo.getPropers().setPk(value);
				EventBus.EventMessage eventMessage2 = new EventBus.EventMessage(6148);
				eventMessage2.intArg = value;
				EventBus.getInstance().post(eventMessage2);

				refreshModeViews();

				if (KRoomDialogManager.getInstance().getMicPanel() != null) {
					KRoomDialogManager.getInstance().getMicPanel().setMode(value);
				}

				carPlayer.setChooseSongVisibility(View.GONE);

				currentMic = null;
				onMicChanged(null);

				// Seat mode 1 becomes 2 and a channel key is requested; case 98 joins when it
				// arrives.
				if (RoomModuleHub.getRadioSeatModule().getMode() == 1) {
					RoomModuleHub.getRadioSeatModule().setMode(2);
					RoomRouter.requestDynamicKey();
				}
				break;
			}

			case 89:
			case 90:
			case 91:
			case 92:
			case 94:
			case 95:
			case 96:
			case 97:
				if (battleManager != null) {
					battleManager.handleMessage(msg);
				}
				if (kRoomLayout != null) {
					kRoomLayout.handleMessage2(msg);
				}
				break;

			// Seats changed. The seated list refreshes the mic panel. With no one seated outside
			// multi mode, the voice channel is released (if in mode 3) and the mode set to 1.
			// Otherwise mode 1 becomes 2 and a key is requested.
			case 93: {
				if (battleManager != null) {
					battleManager.handleMessage(msg);
				}
				if (chatManager != null) {
					chatManager.handleMessage(msg);
				}
				if (songManager != null) {
					songManager.handleMessage(msg);
				}

				ArrayList<SeatInfo> radioSeatInfos = (ArrayList<SeatInfo>) (((Bundle) msg.obj).getSerializable("infos"));
				boolean hasMic = false;
				if (radioSeatInfos != null) {
					for (SeatInfo info : radioSeatInfos) {
						if (info.getUid() != 0) {
							hasMic = true;
							break;
						}
					}
				}

				if (getActivity() != null && !getActivity().isFinishing()
						&& KRoomDialogManager.getInstance().getMicPanel() != null
						&& KRoomDialogManager.getInstance().getMicPanel().isShowing()) {
					ArrayList<KRoomRadioSeatInfo> list = new ArrayList<>();
					if (radioSeatInfos != null) {
						for (int i = 0; i < radioSeatInfos.size(); i++) {
							SeatInfo info = radioSeatInfos.get(i);
							if (info.getUid() > 0) {
								KRoomRadioSeatInfo seatInfo = KRoomRadioSeatInfo.transform(i, info);
								list.add(seatInfo);
							}
						}
					}
					KRoomDialogManager.getInstance().getMicPanel().updateSeats(list);
				}
				if (!hasMic && !RoomModuleHub.getGiftModule().isMultiMode()) {
					if (RoomModuleHub.getRadioSeatModule().getMode() == 3) {
						releaseAgora();
					}
					RoomModuleHub.getRadioSeatModule().setMode(1);
				} else if (RoomModuleHub.getRadioSeatModule().getMode() == 1) {
					RoomModuleHub.getRadioSeatModule().setMode(2);
					RoomRouter.requestDynamicKey();
				}
				break;
			}

			// With rescode 0, mode 2 starts the engine as a listener on the given channel and
			// moves to mode 3. Mode 3 only updates the audio path. So the seat voice goes from 1
			// (idle) to 2 (key requested) to 3 (joined).
			case 98: {
				Bundle multiStartBundle = (Bundle) msg.obj;
				int dingtaiqudao = multiStartBundle.getInt("rescode");
				String dynamicKey = multiStartBundle.getString("dKey");
				String channelNo = multiStartBundle.getString("channelName");
				if (dingtaiqudao == 0) {
					if (RoomModuleHub.getRadioSeatModule().getMode() == 2) {
						VoiceEngine.getInstance().setEngine(RoomRouter.getRoomInfo().getPropers().getMedia_sdk());
						VoiceEngine.getInstance().startEngine(this);
						VoiceEngine.getInstance().initReverb(
								AgoraImpl.mapEffectIndex(4),
								0.5f,
								2048,
								44100
						);
						VoiceEngine.getInstance().initSoundChanger(44100, 2);
						VoiceEngine.getInstance().startPlaying(dynamicKey, channelNo, false);
						VoiceEngine.getInstance().setAutoGain(true);
						//推流模式加入频道成功，标记状态
						RoomModuleHub.getRadioSeatModule().setMode(3);
					} else if (RoomModuleHub.getRadioSeatModule().getMode() == 3) {
						VoiceEngine.getInstance().setAudioPath(dynamicKey);
					}
				}
				break;
			}

			// A PK-side change of the gift challenge op adds an open (op 1) or close line when
			// challenges are allowed.
			case 99: {
				Bundle giftPackBundle = (Bundle) msg.obj;
				Bundle bundleBooty2 = KRoomHandler.getInstance().getPkInfo();
				if (giftPackBundle.getInt("uid") != 0) {
					if (bundleBooty2 != null && bundleBooty2.getInt("op", 0) != giftPackBundle.getInt("op", 0)
							&& RoomModuleHub.getGiftModule().isChallengeAllowed()) {
						String giftPackStr = null;
						if (giftPackBundle.getInt("op") == 1) {
							giftPackStr = HSingApplication.getResString(R.string.open_giftchallenge_tip);
						} else {
							giftPackStr = HSingApplication.getResString(R.string.close_giftchallenge_tip);
						}
						dispatchMsg(new MsgItem(null, null, giftPackStr, 6));
					}
				}
				songManager.handleMessage(msg);
				giftPanel.handleMessage(msg);
				barrageController.dispatchMessage(msg);
				break;
			}

			case 100: {
				Bundle cpInfoBundle = (Bundle) msg.obj;
				int cp_result = cpInfoBundle.getInt("result");
				KRoomUserInfo cp = RoomRouter.getUserInfo(cpInfoBundle.getInt("uid"));
				ArrayList<KRoomUserInfo> contriUInfos = (ArrayList<KRoomUserInfo>) cpInfoBundle.getSerializable("contriUInfos");
				if (cp != null && contriUInfos != null && contriUInfos.size() > 0
						&& contriUInfos.get(0).getUid() == HSingApplication.getInstance().getUid()) {
					if (cp_result == 1) {
						String toastLog = String.format(Locale.US, HSingApplication.getResString(R.string.cp_tip_s), cp.getName());
						dispatchMsg(new MsgItem(null, null, toastLog, 6));
					} else if (cp_result == 2) {
						String toastLog = String.format(Locale.US, HSingApplication.getResString(R.string.killer_tip_s), cp.getName());
						dispatchMsg(new MsgItem(null, null, toastLog, 6));
					}
				}

				songManager.handleMessage(msg);
				giftPanel.handleMessage(msg);
				barrageController.dispatchMessage(msg);
				break;
			}

			case 101:
				onMicChanged((KMicItem) msg.obj);
				// The mic change closed the room's dialogs, the gift panel too: it is built again for this mic.
				refreshPresenter();
				break;

			// Recording failed: the error is shown and my singing is stopped with the recorder
			// released.
			case 103:
				if (kRoomPresenter != null) {
					kRoomPresenter.showErrorToast(ResourceProvider.getInstance().getString(R.string.record_error));
				}
				stopSinging(true);
				break;

			// Posted 2 s after a reconnect found no network: leaves the room.
			case 105:
				CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
				exitRoom(true);
				break;

			case 109:
				if (kRoomPresenter != null) {
					kRoomPresenter.showErrorToast(ResourceProvider.getInstance().getString(R.string.error_accompany_deleted));
				}
				break;

			// Connection lost. Hidden screens defer it. Unless my role is 3000, an exit dialog is
			// shown. With no room info that is the join timeout, and the method returns before
			// cleanup. The recorder is stopped and the views reset. Karaoke rooms also clear the
			// mic and the seat voice.
			case 110: {
				if (!isFragmentVisible) {
					Message msgClone = Message.obtain();
					msgClone.copyFrom(msg);
					msgClone.setTarget(msg.getTarget());
					deferredMessages.add(msgClone);
					break;
				}
				if (kRoomPresenter != null) {
					myInfo = RoomRouter.getUserInfo(myUid);
					if (myInfo == null || myInfo.getRole() != 3000) {
						if (roomInfo == null) {
							kRoomPresenter.showExitDialog(ResourceProvider.getInstance().getString(R.string.join_out_of_time),
									ResourceProvider.getInstance().getString(R.string.back));
							return true;
						}

						if (currentMic != null && currentMic.isMyMic()) {//你在唱歌，连接失败提示
							kRoomPresenter.showExitDialog(ResourceProvider.getInstance().getString(R.string.connect_failed_end_singing),
									ResourceProvider.getInstance().getString(R.string.kroom_exit));
						} else {
							kRoomPresenter.showExitDialog(ResourceProvider.getInstance().getString(R.string.connect_failed),
									ResourceProvider.getInstance().getString(R.string.kroom_exit));
						}
					}
				}
				if (audioHelper != null) {
					lastRoomId = audioHelper.getAccompanyTime();
					if(audioHelper.getRouteId() != -1 && audioHelper.getMicId() == HSingApplication.getInstance().getUid() && audioHelper.isMonitorEnabled()){
						KRoomJNI.dropMic(audioHelper.getRouteId());
					}
					audioHelper.stopRecording(true);
					audioHelper= null;
				}

				emojiManager.refreshAll();
				mediaController.resetTopLayout();
				charmController.reset();

				songManager.setChorusMode(true);
				songManager.updateHost(-1);
				carPlayer.setChooseSongVisibility(View.GONE);
				carPlayer.setHost(-1);

				//离开房间清除语音通话
				if (!currentRoom.isRadio()) {
					onMicChanged(null);
					if (RoomModuleHub.getRadioSeatModule().getMode() == 3) {
						releaseAgora();
					}
					RoomModuleHub.getRadioSeatModule().setMode(1);
				}
				break;
			}

			case 112: {
				Bundle charmBundle = (Bundle) msg.obj;
				// Totals from onArenaUpdate.
				currentCharm = charmBundle.getLong("charm");
				totalCharm = charmBundle.getLong("total_charm");
				int charmRank = charmBundle.getInt("charmRank");
				if (currentRoom.isRadio()) {
					charmController.setAdmire(charmRank);
				} else {
					songManager.updateAdmire(charmRank);
				}
				// A null mic list resets the charm view and still reaches
				// effectsController.resetPkLayout(). An empty list resets the view and breaks before
				// that refresh.
				if (KMicJNI.getMicList() == null) {
					resetCharmView();
				} else {
					if (KMicJNI.getMicList().size() == 0) {
						resetCharmView();
						break;
					}
					refreshTimeDisplay();
				}
				effectsController.resetPkLayout();
				break;
			}

			// Sent 100 ms after an outside touch.
			case 114:
				if (currentRoom.isRadio()) {
					radioEnterController.reset();
					break;
				}
				kRoomLayout.handleMessage2(msg);
				break;

			case 121: {
				Bundle emojiBundle = (Bundle) msg.obj;
				EmojiUtil.Emoticon emoji = (EmojiUtil.Emoticon) emojiBundle.getSerializable("emoji");
				KRoomUserInfo emojiFrom = (KRoomUserInfo) emojiBundle.getSerializable("from");
				// Emojis from seated users stay off the chat; the seat views still get them.
				if (!RoomModuleHub.getRadioSeatModule().isSeatUser(emojiFrom.getUid())) {
					dispatchMsg(new EmojiMsgItem(emojiFrom, emoji));
				}
				if (battleManager != null) {
					battleManager.handleMessage(msg);
				}
				if (chatManager != null) {
					chatManager.handleMessage(msg);
				}
				break;
			}

			// Gift send result. 6405 carries code and reason. Code 10022 opens the recharge
			// dialog; other codes show a non-empty reason.
			case 122: {
				EventBus.EventMessage failMessage = new EventBus.EventMessage(6405);
				Bundle failBundle = (Bundle) msg.obj;
				int rescode = failBundle.getInt("rescode");
				String reason = failBundle.getString("reason");
				failMessage.intArg = rescode;
				failMessage.strArg = reason;
				failBundle.getString("gift");
				EventBus.getInstance().post(failMessage);
				if (rescode == 10022) {
					showRechargeDialog();
					break;
				}
				if (!TextUtils.isEmpty(reason)) {
					CustomToast.showPlainText(HSingApplication.getInstance(), reason);
				}
				break;
			}

			case 123: {
				Bundle noticeBundle = (Bundle) msg.obj;
				noticeBundle.getString("sysmsg");
				String content = noticeBundle.getString("content");
				RoomModuleHub.getNoticeModule().showNotice(content);
				break;
			}

			// Playlist and mic-queue events handled by the mic-queue controller.
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 129:
			case 130:
			case 131:
			case 132:
				giftManager.handleMessage(msg);
				break;

			// Melee events handled by the melee controller.
			case 133:
			case 134:
			case 135:
			case 136:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
				chatManager.handleMessage(msg);
				break;

			default:
				break;
		}

		return true;
	}


	public void refreshLoadingState() {
		isLoading();
	}

	/**
	 * Drops any pending 106, closes the invite dialog, sets the pending count to 10 and posts
	 * 6608. handler must be set.
	 */
	public void resetSongState() {
		handler.removeMessages(107);
		if (songManager != null) {
			songManager.dismissInviteDialog();
		}
		KRoomHandler.getInstance().setPendingCount(10);
		EventBus.EventMessage se = new EventBus.EventMessage(6608);
		EventBus.getInstance().post(se);
	}


	public Activity requireHostActivity() {
		return getActivity();
	}


	@Override
	public void onRemoteMuteChanged(boolean stopped) {
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 51, stopped));
		}
	}

	@Override
	public void onNamedEvent(int event, String msg) {
		Message.obtain(handler, 37, msg).sendToTarget();
	}


	/**
	 * Sync from another singer's audio player. It is ignored for video, live show, my own mic or
	 * when hidden. Progress goes out once per second of change.
	 */
	@Override
	public void onPlayPosition(int position) {
		if (hasMicSeat || !isFragmentVisible) {
			return;
		}
		try {
			if (currentMic == null || currentMic.isVideo()
					|| currentMic.isLiveShow()) {
				return;
			}

			if (currentMic != null && currentMic.isMyMic()) {
				return;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}

		currentPlayTime = position;
		if (Math.abs(lastSyncPosition - position) >= 1000) {
			lastSyncPosition = (currentPlayTime / 1000) * 1000;
			giftPanel.updateProgress(currentPlayTime);

			if (songListFragment.isVisible() && currentMic != null) {
				songListFragment.updateCountdown(currentPlayTime,
						currentMic.getTimeLong() * 1000);
			}
		}
	}


	/**
	 * The speaker left: the mic panel loses its seat user, the voice channel is released, and case
	 * 31 gets charm and users in arg1 and arg2. props is added after obtain, to the same bundle,
	 * so it still arrives.
	 */
	@Override
	public void onRoomStats(KRoomUserInfo ainfo, int charm, int timelong, int users,
			int maxOnline, JSONObject jdata) {

		if (KRoomDialogManager.getInstance().getMicPanel() != null) {
			KRoomDialogManager.getInstance().getMicPanel().setSeatUserId(-1);
		}
		this.agoraSpeakerInfo = null;
		releaseAgora();

		if (handler != null) {
			Bundle b = new Bundle();
			b.putSerializable("opinfo", ainfo);
			b.putInt("time", timelong);
			if (kRoom != null) {
				b.putInt("roomId", kRoom.getRid());
			}

			Message msg = handler.obtainMessage(31, charm, users, b);

			if (jdata != null) {
				b.putString("props", jdata.toString());
			}
			msg.sendToTarget();
		}
	}

	/**
	 * Always releases the recorder. allPlayed also removes my item with flag 2.
	 */
	@Override
	public boolean onPlaybackEnd(boolean allPlayed) {
		releaseSongPlayer();
		if (allPlayed && currentMic != null && currentMic.isMyMic()) {
			KMicJNI.removeItem(currentMic.getId(), 2);
		}
		return true;
	}

	/**
	 * Rejoins when the network is up; otherwise message 105 leaves the room after 2000 ms.
	 */
	public void onReconnect(String password) {
		agoraJoined = false;
		if (NetworkUtils.isNetworkAvailable()) {
			joinRoom(password, false);
		} else {
			handler.sendEmptyMessageDelayed(105, 2000L);
		}
	}

	/**
	 * Posts -102 and rebinds the three room fields from the arguments. No rid yet means a first
	 * setup. A different rid switches rooms. The same rid replays saved chat texts and pending
	 * messages, skipping any without a target, and shows the mic song.
	 */
	public void restoreRoomState() {
		EventBus.getInstance().post(new EventBus.EventMessage(-102));
		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		KRoom room = (KRoom) arguments.getSerializable("extra_kroom_info");
		kRoom = currentRoom = this.room = room;
		if (room == null) {
			return;
		}
		int rid = room.getRid();
		if (currentRoomId == 0) {
			initRoom();
		} else if (currentRoomId != rid) {
			if (kRoomPresenter != null) {
				kRoomPresenter.switchRoom(sessionTag);
			}
		} else {
			for (String text : chatMessages) {
				showMessage(text);
			}
			chatMessages.clear();
			for (Message message : pendingMessages) {
				if (message.getTarget() != null) {
					message.sendToTarget();
				}
			}
			pendingMessages.clear();
			Song song = (Song) arguments.getSerializable("extra_kroom_show_mic_song");
			currentSong = song;
			if (song != null && kRoomPresenter != null) {
				kRoomPresenter.showMicSong(song);
			}
		}
	}

	/**
	 * Case 99 gets the challenge update.
	 */
	@Override
	public void onScoreUpdate(int uid, int op, int timelong,
			int score) {
		if (handler != null) {
			Bundle b = new Bundle();
			b.putInt("uid", uid);
			b.putInt("op", op);
			b.putInt("timelong", timelong);
			b.putInt("score", score);

			Message msg = handler.obtainMessage(99, b);
			msg.sendToTarget();
		}
	}

	/**
	 * My own item files the picked song under its song id. The mic is reread when PK is off. Case
	 * 8 then gets the change type and 6403 is posted. roomInfo must be set.
	 */
	@Override
	public void onMicItemChanged(KMicItem mic, int changeType) {
		// The chosen song is kept under its song id, the id the mic item names it by.
		if (mic.isMyMic() && currentSong2 != null) {
			songMap.put(mic.getSong(), currentSong2);
		}
		if (roomInfo.getPropers().getPk() == 0) {
			refreshCurrentMic();
		}
		if (handler != null) {
			Message.obtain(handler, 8, changeType, 0, mic).sendToTarget();
		}
		EventBus.EventMessage message = new EventBus.EventMessage(6403);
		EventBus.getInstance().post(message);
	}

	@Override
	public void onStateChanged(int encryptionType, int state) {
		if (handler != null) {
			Message.obtain(handler, 85, encryptionType, state).sendToTarget();
		}
	}

	public void onRadioMessage(KRoomUserInfo info, String text) {
		if (kRoom.isRadio()) {
			overlayManager.sendMessage(info, text, "");
		}
	}

	/**
	 * seats must be non-null, since it is copied.
	 */
	@Override
	public void onSeatsUpdate(List<SeatInfo> seats, int ctlmode, JSONObject jdata) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("infos", new ArrayList<>(seats));
			bundle.putInt("seatMode", ctlmode);
			if (jdata != null) {
				bundle.putInt("group", jdata.optInt("group"));
			}
			Message msg = handler.obtainMessage(93, bundle);
			msg.sendToTarget();
		}
	}

	/**
	 * Joins the speaker's channel: as broadcaster (record 1, gain off) when the speaker is me,
	 * else as listener (record 2, gain on). Then case 27 gets mode, time, the speaker and the user
	 * list.
	 */
	@Override
	public void onDetailedEvent(String title, String channelName, String tagName, String dKey,
			KRoomUserInfo ainfo, List<KRoomUserInfo> list, JSONObject jdata) {
		if (KRoomDialogManager.getInstance().getMicPanel() != null) {
			KRoomDialogManager.getInstance().getMicPanel().setSeatUserId(ainfo.getUid());
		}
		agoraSpeakerInfo = ainfo;
		VoiceEngine.getInstance().setEngine(RoomRouter.getCurrentRoom().getPropers().getMedia_sdk());
		VoiceEngine.getInstance().startEngine(this);
		VoiceEngine.getInstance().initReverb(AgoraImpl.mapEffectIndex(4), 0.5f, 2048, 44100);
		VoiceEngine.getInstance().initSoundChanger(44100, 2);

		if (agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == RoomRouter.getMyUid()) {
			VoiceEngine.getInstance().startPlaying(dKey, channelName, true);
			VoiceEngine.getInstance().setRecordState(1);
			VoiceEngine.getInstance().setAutoGain(false);
		} else {
			VoiceEngine.getInstance().startPlaying(dKey, channelName, false);
			VoiceEngine.getInstance().setRecordState(2);
			VoiceEngine.getInstance().setAutoGain(true);
		}

		int admire = ainfo.getPropers().getCharm_rank();
		charmController.setAdmire(admire);
		totalCharm = ainfo.getPropers().getTotal_charm();
		currentCharm = jdata.optLong("charm", currentCharm);

		if (handler != null) {
			Bundle bundle = new Bundle();
			try {
				if (jdata.has("mode")) {
					bundle.putInt("mode", jdata.getInt("mode"));
				}
				if (jdata.has("timelong")) {
					bundle.putLong("timelong", jdata.getLong("timelong"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bundle.putSerializable("ainfo", ainfo);
			if (list != null && list.size() > 0) {
				ArrayList<KRoomUserInfo> newList = new ArrayList<KRoomUserInfo>();
				newList.addAll(list);
				bundle.putSerializable("list", newList);
			}
			bundle.putString("title", title);
			bundle.putString("tagName", tagName);
			Message msg = handler.obtainMessage(27, bundle);
			msg.sendToTarget();
		}
	}

	/**
	 * handler is not null-checked. The gift id is marked pending before case 122 reports the
	 * result.
	 */
	@Override
	public void onGiftReceived(int rescode, String reason, GiftBean gift, JSONObject data) {
		Bundle bundle = new Bundle();
		bundle.putInt("rescode", rescode);
		bundle.putString("reason", reason);
		if (gift != null) {
			bundle.putString("gift", gift.getUrl());
			KRoomHandler.getInstance().setPendingGiftId(gift.getGiftId());
		}
		Message msg = handler.obtainMessage(122, rescode, 0, bundle);
		msg.sendToTarget();
		ReportUtil.trackEvent(com.valtemex.hsing.R.string.se_gift,
				com.valtemex.hsing.R.string.sec_gift, com.valtemex.hsing.R.string.fir_gift);
	}

	/**
	 * Message 13 carries the gift. For my own send of the current gift id, an asset SVGA animation
	 * is queued with the message attached and the pending id cleared, instead of sending the
	 * message now.
	 */
	@Override
	public void onGiftSent(GiftBean gift, KRoomUserInfo uinfo, KRoomUserInfo toinfo,
			int charm, long totalCharm, ArrayList<KRoomUserInfo> users, JSONObject jdata) {
		if (handler != null) {
			Message msg = handler.obtainMessage(13);
			Bundle b = new Bundle();
			if (jdata != null && jdata.has("lucky_award")) {
				gift.setLucky_award(jdata.optInt("lucky_award"));
			}
			b.putSerializable("gift", gift);
			b.putSerializable("from", uinfo);
			b.putSerializable("to", toinfo);
			b.putInt("num", charm);
			b.putLong("totalCharm", totalCharm);
			b.putSerializable("users", users);
			if (jdata != null) {
				b.putInt("cur_challenge_score", jdata.optInt("cur_challenge_score"));
				b.putString("uids", jdata.optString("uids"));
				b.putBoolean("update_challenge_score", jdata.has("cur_challenge_score"));
				b.putInt("charm", jdata.optInt("charm")); // 魅力值
				b.putString("isMulti", jdata.optString("is_multi"));
			}
			msg.obj = b;

			// 收到自己成功的礼物消息，播放土豪礼物
			if (KRoomHandler.getInstance().getCurrentGiftId() == gift.getGiftId()
					&& RoomRouter.getMyUid() == uinfo.getUid()) {
				GiftAnimationPlayer.AnimationTask entry = new GiftAnimationPlayer.AnimationTask();
				entry.path = "fuyunlihe.svga";
				entry.type = "svga";
				entry.fromAssets = true;
				entry.putParam("gift", gift.getUrl());
				entry.callbackMessage = msg;
				entry.giftId = 6147;
				giftAnimator.bindView(svgaView);
				giftAnimator.enqueue(entry);
				KRoomHandler.getInstance().setPendingGiftId(0);
			} else {
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onRoomInfoUpdate(KRoomInfo roomInfo) {
		if (handler != null) {
			Message.obtain(handler, 65, roomInfo).sendToTarget();
		}

	}

	@Override
	public void onSeatApplied(int uid, int total_req) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("uid", uid);
			bundle.putInt("total_req", total_req);
			Message.obtain(handler, 90, bundle).sendToTarget();
		}
	}

	@Override
	public void onMicSwap(KRoomUserInfo ainfo, KMicItem stoppedItem, KMicItem startItem) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("opUInfo", ainfo);
			bundle.putSerializable("stoppedItem", stoppedItem);
			bundle.putSerializable("startItem", startItem);
			Message.obtain(handler, 130, bundle).sendToTarget();
		}
	}

	/**
	 * jdata must be non-null; the emoji is rebuilt from its fields.
	 */
	@Override
	public void onEmoticonSent(int bid, int emotion, KRoomUserInfo uinfo, KRoomUserInfo selinfo, JSONObject jdata) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("from", uinfo);
			bundle.putSerializable("to", selinfo);
			EmojiUtil.Emoticon emoticon = new EmojiUtil.Emoticon();
			emoticon.bid = bid;
			emoticon.id = emotion;
			emoticon.name = jdata.optString("name");
			emoticon.picUrl = jdata.optString("pic_url");
			emoticon.resourceUrl = jdata.optString("resource_url");
			emoticon.localUrl = jdata.optString("gif_url");
			bundle.putSerializable("emoji", emoticon);
			Message.obtain(handler, 121, bundle).sendToTarget();
		}
	}

	@Override
	public void onMeleeRoundUpdate(MeleeInfo round, ArrayList<SeatInfo> list, JSONObject data) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", round);
			bundle.putSerializable("seats", list);
			Message msg = handler.obtainMessage(141, bundle);
			msg.sendToTarget();
		}
	}


	@Override
	@SensorsDataInstrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		SensorsDataAutoTrackHelper.trackMenuItem(this, item);
		return false;
	}

	/**
	 * Nothing is set up after a system recreate. A kept instance rebinds the dialogs and restores.
	 * The first run registers listeners and events, the traffic tip and permissions, then sets up
	 * the room and restores state.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			LogUtil.logWarn("KRoomFragment", "system recycler");
			return;
		}

		// 初始化模块
		RoomModuleHub.getInstance().initModules();
		RoomModuleHub.getSessionModule().attach(getActivity());

		// 已有实例：订阅回调、弹窗初始化和状态恢复
		if (!isFirstLoad) {
			if (interceptLayout != null) {
				interceptLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
			}

			if (kRoomPresenter == null) {
				kRoomPresenter = KRoomDialogManager.getInstance();
			}
			kRoomPresenter.dismissAllDialogs();
			kRoomPresenter.setDialogManager(this);
			kRoomPresenter.setActivityHolder(getChildFragmentManager());
			// Initialize based on room mode
			kRoomPresenter.initWithRadio(kRoom.isRadio(), this);

			releaseDialogs();
			handlePendingActions();
			restoreRoomState();
			return;
		}

		// 首次加载：注册EventBus监听和网络检测
		isFirstLoad = false;
		KRoomEventDispatcher.getInstance().addListener(this);
		KMicEventDispatcher.getInstance().addListener(this);
		EventBus.getInstance().register(this,
				6109, 6133, 6110, 6111, 6103, 6907, -110, -111, 6115, -112, 6116, -134, 140,
				6611, 6505, 6137, 6138, 6143, 605, 607, 608, 150, 609, 6145, 6402, 6147,
				6149, 6150, 6151, 6164, 10012
		);

		HSingService service = HSingApplication.getInstance().getService();
		if (BuildFlavor.isHsing()) {
			if (service != null) {
				service.register(this);
				service.addListener(this);
			}
			PkSlotKey slot = NetworkUtils.getCurrentNetwork();
			if (slot != null && slot.primary == 2
					&& !HSingApplication.getRequestFlags()[5]) {
				showNetTrafficTips();
				HSingApplication.getRequestFlags()[5] = true;
			}
		}

		// Phone state is requested with code 0, and Bluetooth connect on Android 12 and later.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// 检查蓝牙连接权限
			if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				// 请求蓝牙连接权限
				ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
			}
		}

		// 首次加载：初始化房间并恢复状态
		setupRoom();
		stopPlayback();
		restoreRoomState();
		ReportUtil.trackEvent(com.valtemex.hsing.R.string.se_see_room,
				com.valtemex.hsing.R.string.sec_see_room, com.valtemex.hsing.R.string.fir_see_room);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (kRoomPresenter != null) {
			kRoomPresenter.handleActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()) {
		case 11: {
			handleMediaAction(1, SettingsStore.getInstance().getString2("key_filtre_live2", "origin"));
		}
			break;
		case 7: {
			emojiManager.hide();
		}
			break;
		case 1: {
			sendGiftToMic();
		}
			break;
		case 5: {
			kRoomPresenter.showSharePanel(interceptLayout, kRoom.isRadio());
		}
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * The view is inflated once and reused when the fragment is shown again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (isFirstLoad) {
			rootView = LayoutInflater.from(HSingApplication.getInstance()).inflate(com.valtemex.hsing.R.layout.activity_kroom, container, false);
		}

		return rootView;
	}

	/**
	 * Detaches the layout listener, the service listener and the gift animator before the session
	 * module is released.
	 */
	@Override
	public void onDestroy() {
		if (interceptLayout != null) {
			interceptLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		if (BuildFlavor.isHsing()) {
			HSingService service = HSingApplication.getInstance().getService();
			if (service != null) {
				service.removeListener(this);
			}
		}
		if (giftAnimator != null) {
			giftAnimator.clearGifts();
			giftAnimator.onDone();
		}

		RoomModuleHub.getSessionModule().release();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (emojiManager != null) {
			emojiManager.pause();
		}

		if (mediaController != null) {
			mediaController.pauseTopLayout();
		}

		if (giftManager != null) {
			giftManager.dismissDialogs();
		}
	}

	/**
	 * The keyboard counts as shown when the root view is taller than the layout by more than a
	 * third of the screen: 2400 − 1500 = 900 > 800 on a 2400 screen.
	 */
	@Override
	public void onGlobalLayout() {
		if (interceptLayout == null || interceptLayout.getHeight() == 0){
			return;
		}
		boolean keyboardShown = interceptLayout.getRootView().getHeight() - interceptLayout.getHeight() > ScreenUtil.getScreenHeight() / 3;
		if (kRoom.isRadio()) {
			if (overlayManager != null) {
				overlayManager.hideUnreadTip(keyboardShown);
			}
		} else {
			if (kRoomLayout != null) {
				kRoomLayout.setScreenVisible(keyboardShown);
			}
		}
	}
    /**
     * Code 11 (camera or audio for ordering) chains a camera grant into an audio request, then
     * joins the queue with the song (type 1) or as a live show (type 2). Code 10 orders a song or
     * resumes radio. Codes 12, 13 and 14 continue host, call or layout steps. Denials show the
     * matching dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean b = true;
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (songListFragment.isAdded()) {
                    songListFragment.dismissAllowingStateLoss();
                }
                if (permissions[0].equals(Manifest.permission.CAMERA) && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.RECORD_AUDIO};
                    ActivityCompat.requestPermissions(getActivity(), perms, requestCode);
                    return;
                }
                if (currentSong2 != null) {
                    roomManager.setCurrentSong(currentSong2);
                    // SongTime is in milliseconds: 215000 joins with 215.
                    b = KMicJNI.joinQueue(currentSong2.getSongId(), (int) currentSong2.SongTime / 1000, currentSong2.getSongName(), currentSong2.getLyricUrl(), 1, null, null, null, null, null, null);
                } else {
                    b = KMicJNI.joinQueue(0, 0, ResourceProvider.getInstance().getString(R.string.live), "0", 2, null, null, null, null, null, null);
                }
                if (!b) {
                    Toast.makeText(getContext(), ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (kRoomPresenter != null) {
                    if (permissions[0].equals(Manifest.permission.CAMERA)) {
                        kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.camera_not_allow));
                    } else if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
                        kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                    }
                }
            }
        } else if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (room != null && room.isRadio()) {
                    if (!KRoomHandler.getInstance().isLiving()) {
                        charmController.pauseLayout();
                    }
                } else {
                    if (songListFragment.isAdded()) {
                        songListFragment.dismissAllowingStateLoss();
                    }
                    if (null == currentSong2) {
                        return;
                    }
                    // A first order goes through the lyric dialog and joins as type 4; the result
                    // of that join is not checked.
                    if (isFirstEnter) {
                        new ChooseLrcDialogFragment().show(getFragmentManager(), "ChooseLrcDialogFragment", currentSong2, new TextPairCallback() {
                            @Override
                            public void onTextPair(String s1, String s2) {
                                roomManager.setCurrentSong(currentSong2);
                                KMicJNI.joinQueue(currentSong2.getSongId(), (int) currentSong2.SongTime / 1000, currentSong2.getSongName(), currentSong2.getLyricUrl(), 4, s1, currentSong2.getSongUrl(), "" + currentSong2.getType(), currentSong2.getSinger(), currentSong2.music_orig != null ? currentSong2.music_orig : "", s2);
                            }
                        });
                    } else {
                        roomManager.setCurrentSong(currentSong2);
                        b = KMicJNI.joinQueue(currentSong2.getSongId(), (int) currentSong2.SongTime / 1000, currentSong2.getSongName(), currentSong2.getLyricUrl(), 0, null, null, null, null, null, null);
                    }
                    if (!b) {
                        Toast.makeText(getContext(), ResourceProvider.getInstance().getString(R.string.hsing_net_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        } else if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showHostConfirm();
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        } else if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (room.isRadio()) {
                    charmController.stopCalling();
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        } else if (requestCode == 14) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!room.isRadio()) {
                    songManager.refreshLayout();
                }
            } else {
                if (kRoomPresenter != null) {
                    kRoomPresenter.showDialogWithMessage(ResourceProvider.getInstance().getString(R.string.record_error_kroom));
                }
            }
        }
    }
    /**
     * Pauses outside music by broadcast, undoes a radio lock mute and refreshes room info.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Intent i = new Intent(MediaService.MusicReceiver.actionPause);
            getActivity().sendBroadcast(i);
        }
        if (isRadioLocked) {
            if (audioPlayer != null) {
                audioPlayer.setSilent(false);
            }
            emojiManager.setMuted(false);
            mediaController.setCoverEnabled(false);
            if (room != null && room.isRadio()) {
                AgoraManager.getInstance().setMuted(false);
            }
            isRadioLocked = false;
        }
        if (songManager != null && room != null && roomInfo != null) {
            songManager.updateRoomInfo(room, roomInfo);
        }
        if (mediaController != null) {
            mediaController.hideTopLayout();
        }
    }
    /**
     * Replays deferred messages that still have a target, restarts lyrics for my mic and resumes
     * video or live show paused by onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!isAdded()) {
            return;
        }
        isFragmentVisible = true;
        if (deferredMessages != null) {
            for (Message msg : deferredMessages) {
                if (msg.getTarget() != null) {
                    msg.sendToTarget();
                }
            }
            deferredMessages.clear();
        }
        if (currentMic != null && currentMic.isMyMic()) {
            giftPanel.startLyricThread();
        }
        if (isSongLocked) {
            if (currentMic != null) {
                if (!currentMic.isMyMic()) {
                    emojiManager.notifyLiveShowReady(currentMic);
                    mediaController.onVideoMicStart(currentMic);
                } else {
                    boolean b = false;
                    if (currentMic.isVideo()) {
                        b = mediaController.startVideoPreview(currentMic);
                    } else if (currentMic.isLiveShow()) {
                        b = emojiManager.resume(currentMic);
                    }
                    if (currentMic.isLiveShow() && b) {
                        handler.removeMessages(21);
                    }
                }
            }
        }
        isSongLocked = false;
    }
    /**
     * Stops my lyrics and pauses the mic's video or live show. For my live show, 21 ends it 30 s
     * later unless onStart resumes first.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isAdded()) {
            return;
        }
        isFragmentVisible = false;
        if (currentMic != null && currentMic.isMyMic()) {
            giftPanel.stopLyricThread();
        }
        isSongLocked = true;
        if (currentMic != null) {
            if (!currentMic.isMyMic()) {
                emojiManager.notifyLiveShowShown(currentMic);
                mediaController.onVideoMicStop(currentMic);
            } else {
                boolean b = false;
                if (currentMic.isVideo()) {
                    b = mediaController.stopVideoPreview(currentMic);
                } else if (currentMic.isLiveShow()) {
                    b = emojiManager.stopShow(currentMic);
                }
                if (currentMic.isLiveShow() && b) {
                    handler.sendEmptyMessageDelayed(21, 30 * 1000);
                }
            }
        }
    }
    @Override
    public void onNotice(int i, String s) {
        Message.obtain(handler, 16, i, 0, s).sendToTarget();
    }
    /**
     * Sent now, or held while the activity is gone. Arguments are rechecked afterwards on the
     * looper.
     */
    @Override
    public void onRoomJoinError(int rid, int rescode, String reason) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 2, rescode, 0, reason);
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                msg.sendToTarget();
            } else {
                pendingMessages.add(msg);
            }
        }
        if (handler != null) {
            handler.post(() -> processArguments(true));
        }
    }

    /**
     * Control need is the gift count plus one: 5 gives 6. The global flag goes with this one
     * broadcast as "has" and is then cleared.
     */
    @Override
    public void onGiftBroadcast(int rid, int fromUid, String fromNick, int toUid, String toNick, int gid, int giftNum, int charm, int ts, int duration, String giftName, String fromAvatar, String toAvatar, String giftUrl, JSONObject jsonObject) {
        if (room.isRadio()) {
            charmController.setControlNeed(giftNum + 1);
        } else {
            songManager.updateControlNeed(giftNum + 1);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("rid", rid);
        bundle.putInt("from", fromUid);
        bundle.putString("fromNick", fromNick);
        bundle.putInt("to", toUid);
        bundle.putString("toNick", toNick);
        bundle.putInt("gid", gid);
        bundle.putInt("gnum", giftNum);
        bundle.putInt("charm", charm);
        bundle.putInt("ts", ts);
        bundle.putInt("duration", duration);
        bundle.putString("gname", giftName);
        bundle.putString("fromAvatar", fromAvatar);
        bundle.putString("toAvatar", toAvatar);
        bundle.putString("gurl", giftUrl);
        bundle.putBoolean("has", isMicLocked);
        if (handler != null) {
            Message.obtain(handler, 52, bundle).sendToTarget();
        }
        isMicLocked = false;
    }

    @Override
    public void onMeleeGesture(int uid, int gesture, JSONObject jsonObject) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putInt("gesture", gesture);
            Message.obtain(handler, 133, bundle).sendToTarget();
        }
    }

    /**
     * Each envelope gets local and server time; server time is 0 without json.
     */
    @Override
    public void onRedEnvelopeList(ArrayList<RoomRedEnvelope> arrayList, JSONObject jsonObject) {
        if (handler != null) {
            if (arrayList != null) {
                for (RoomRedEnvelope envelope : arrayList) {
                    envelope.setLoctime(System.currentTimeMillis());
                    envelope.setSvrtime(jsonObject == null ? 0L : jsonObject.optLong("svrtime"));
                }
            }
            Message.obtain(handler, 72, arrayList).sendToTarget();
        }
    }

    @Override
    public void onSeatModeChanged(int uid, int mode, JSONObject jsonObject) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putInt("mode", mode);
            Message.obtain(handler, 89, bundle).sendToTarget();
        }
    }

    /**
     * Radio rooms end the live natively; karaoke rooms refresh the live show and check the top
     * layout for the current mic.
     */
    public void finishLive() {
        if (room != null && room.isRadio()) {
            KRadioJNI.finishLive();
        } else {
            emojiManager.refreshForItem(currentMic);
            mediaController.onLiveShowCheck(currentMic);
        }
    }

    /**
     * myUId is narrowed to int as "itemId"; jsonObject must be non-null.
     */
    @Override
    public void onRoomSettingsChanged(int result, int opUId, long myUId, int longidentifier, List<KRoomUserInfo> list, JSONObject jsonObject) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("result", result);
            bundle.putInt("uid", opUId);
            bundle.putInt("itemId", (int) myUId);
            bundle.putInt("score", longidentifier);

            ArrayList<KRoomUserInfo> list1 = new ArrayList<KRoomUserInfo>();
            if (list != null) {
                list1.addAll(list);
            }
            bundle.putSerializable("contriUInfos", list1);
            bundle.putInt("gift_challenge_score", jsonObject.optInt("gift_challenge_score"));
            bundle.putInt("gift_challenge_remaintime", jsonObject.optInt("gift_challenge_remaintime"));
            bundle.putInt("gift_challenge_timelong", jsonObject.optInt("gift_challenge_timelong"));
            Message.obtain(handler, 100, bundle).sendToTarget();
        }
    }

    @Override
    public void onUserTotalReq(KRoomUserInfo opUInfo, int totalReq, JSONObject extraInfo) {
        if (handler != null) {
            Message.obtain(handler, 28, opUInfo).sendToTarget();
        }
    }
    @Override
    public void onPlayModeChanged(KRoomUserInfo opUInfo, int playMode) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("opUInfo", opUInfo);
            bundle.putInt("playMode", playMode);
            Message.obtain(handler, 126, bundle).sendToTarget();
        }
    }
    protected void reportPageDuration(long t) {
        if (room != null && !room.isRadio()) {
            ReportUtil.reportEventCount(100128, t);
        }
    }

    /**
     * Karaoke only, with the song list closed: entry during loading is deferred, otherwise
     * reported as 100130.
     */
    protected void reportPageIn() {
        if (songListFragment != null && !songListFragment.isAdded()) {
            if (room != null && !room.isRadio()) {
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    markPageIn();
                } else {
                    ReportUtil.reportEvent(100130);
                }
            }
        }
    }
    protected void reportPageOut() {
        if (songListFragment != null && !songListFragment.isAdded()) {
            if (room != null && !room.isRadio()) {
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    ReportUtil.reportEvent(100129);
                } else {
                    ReportUtil.reportEvent(100131);
                }
            }
        }
    }
    @Override
    public void onMicItemsUpdate(List<KMicItem> list, int playMode, JSONObject extraInfo) {
        if (handler != null) {
            ArrayList<KMicItem> list1 = new ArrayList<KMicItem>();
            if (list != null) {
                list1.addAll(list);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("items", list1);
            bundle.putInt("playMode", playMode);
            Message.obtain(handler, 131, bundle).sendToTarget();
        }
    }
    @Override
    public void onVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] allSpeakers) {
        // A single entry with uid 0 is the local speaker's own volume
        if (allSpeakers != null && allSpeakers.length == 1 && allSpeakers[0].uid == 0) {
            // When volume detection is on, a local level of 28 or more turns the speaker on and
            // lower turns it off.
            if (RoomModuleHub.getRoomModule().isVolumeDetectEnabled()) {
                if (allSpeakers[0].volume >= 28) {
                    AgoraManager.getInstance().setSpeakerOn(true);
                } else {
                    AgoraManager.getInstance().setSpeakerOn(false);
                }
            }
        } else {
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, 49, allSpeakers));
                // Each batch reschedules 50, so it fires only 500 ms after the last batch.
                handler.removeMessages(50);
                handler.sendMessageDelayed(Message.obtain(handler, 50), 500);
            }
        }
    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> list) {
        if (handler != null) {
            Message.obtain(handler, 75, list == null ? new ArrayList<KRoomUserInfo>() : list).sendToTarget();
        }
    }
    @Override
    public void onChannelJoined(boolean b, boolean b1) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isRejoin", b);
            bundle.putBoolean("isFirst", b1);
            Message.obtain(handler, 35, bundle).sendToTarget();
        }
    }

    @Override
    public void onPkMatchResult(int oprid, int rescode, String reason) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("oprid", oprid);
            bundle.putInt("rescode", rescode);
            bundle.putString("reason", reason);
            Message.obtain(handler, 69, bundle).sendToTarget();
        }
    }

    @Override
    public void onTextJson(int i, String s, JSONObject jsonObject) {
        if (handler != null) {
            Message.obtain(handler, 120, i, 0, s).sendToTarget();
        }
    }
    /**
     * handler and roomInfo must be set; case 54 gets the PK lists and the mode views refresh.
     */
    @Override
    public void onMicsReset(int pkId, ArrayList<KMicItem> pklist, ArrayList<KRoomUserInfo> user1, ArrayList<KRoomUserInfo> user2) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pklist", pklist);
        bundle.putSerializable("user1", user1);
        bundle.putSerializable("user2", user2);
        Message.obtain(handler, 54, pkId, roomInfo.getMode(), bundle).sendToTarget();
        updatePkMicList(pkId, pklist);

    }

    @Override
    public void onPkModeChanged(int mode) {
        if (handler != null) {
            Message.obtain(handler, 53, mode).sendToTarget();
        }
    }

    /**
     * Needs a connection; otherwise the network tip is shown. Rereads my info before loading the
     * card.
     */
    public void showUserCard(KRoomUserInfo userInfo) {
        if (null != userInfo && NetworkUtils.isNetworkConnected()) {
            if (null != popWindow && popWindow.isShowing()) {
                popWindow.dismiss();
            }
            if (null == popWindow) {
                initUserCardDialog();
            }
            myInfo = RoomRouter.getUserInfo(myUid);
            popWindow.loadUserInfo(userInfo);
        } else {
            CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }
    @Override
    public void onMicItemPlay(KRoomUserInfo user, KMicItem item) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("opUInfo", user);
            bundle.putSerializable("item", item);
            Message.obtain(handler, 127, bundle).sendToTarget();
        }
    }
    @Override
    public void onSeatApplyRemoved(int uid, int totalReq) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putInt("total_req", totalReq);
            Message.obtain(handler, 91, bundle).sendToTarget();
        }
    }
    /**
     * Only while the room module is active and a mic plays: my own item is removed with flag 1.
     */
    public void onRemoveMyMic() {
        if (RoomModuleHub.getRoomModule().isActive() && RoomModuleHub.getMicModule().isPlaying()) {
            KMicItem item = RoomModuleHub.getMicModule().getCurrentMic();
            if (item != null && item.isMyMic()) {
                KRoomJNI.removeMicQueueItem(item.getId(), 1);
            }
        }
    }


    @Override
    public void onMicAssigned(int itemId, String name, KRoomUserInfo singerInfo, int charm, int opcode,
                              KRoomUserInfo opInfo, String songName, long timelong, int watch_users, int extType) {

        // Uses the mic saved at the last queue change while the gift module is not ready.
        KMicItem curMic = currentMic;

        if (!RoomModuleHub.getGiftModule().isReady()) {
            if (pendingMic != null) {
                curMic = pendingMic;
                pendingMic = null;
            }
        }
        // Case 14 gets the assignment plus the current mic's id, owner flag, song and partner.
        if (handler != null) {
            Message msg = Message.obtain(handler, 14);
            Bundle bundle = new Bundle();
            bundle.putInt("itemId", itemId);
            bundle.putSerializable("singerInfo", singerInfo);
            bundle.putSerializable("opUInfo", opInfo);
            bundle.putInt("charm", charm);
            bundle.putInt("opcode", opcode);
            bundle.putString("songname", songName);
            bundle.putLong("timelong", timelong);
            bundle.putInt("watch_users", watch_users);
            bundle.putInt("type", extType);
            if (curMic != null) {
                bundle.putInt("currMicId", curMic.getId());
                bundle.putBoolean("isMyMic", curMic.isMyMic());
                bundle.putSerializable("song", getSongById(curMic.getSong()));
                bundle.putInt("partner", curMic.getPropers().getPartner());
            }
            msg.obj = bundle;
            msg.sendToTarget();
        }
        if (curMic != null && itemId == curMic.getId()) {
            if (!curMic.isMyMic()) {
                if (curMic.getPropers().getPartner() == HSingApplication.getInstance().getMyUid()) {
                    if (audioHelper != null) {
                        lastRoomId = audioHelper.getAccompanyTime();
                        audioHelper.stopRecording(true);
                        audioHelper = null;
                    }
                } else if (curMic.isVideo()) {
                    // Each controller passes on only its own kind (1 video: the top layout, 2 live
                    // show), as message 4 to its playback thread.
                    emojiManager.onNetworkChanged(1);
                    mediaController.onNetworkState(1);
                } else if (curMic.isLiveShow()) {
                    emojiManager.onNetworkChanged(2);
                    mediaController.onNetworkState(2);
                    emojiManager.startPull(curMic);

                }
            } else {
                // reset
                if (audioHelper != null) {
                    lastRoomId = audioHelper.getAccompanyTime();
                    // The mic is dropped on the server only when the helper holds a mic route,
                    // the mic is this user's and monitoring is on.
                    if (audioHelper.getRouteId() != -1) {
                        if (audioHelper.getMicId() == HSingApplication.getInstance().getMyUid() && audioHelper.isMonitorEnabled()) {
                            KRoomJNI.dropMic(audioHelper.getRouteId());
                            ReportUtil.updateChorusLyricCount(curMic.getPropers().getChorus_lyric_id());
                        }
                    }
                    audioHelper.stopRecording(true);
                    audioHelper = null;
                }
                emojiManager.requestRefresh();
                mediaController.resetTopLayout();
                mediaController.onResumeTopLayout();
                emojiManager.stop();
                resetSongState();
            }
        }

        // The mic is reread unless PK is on or the gift module is busy.
        if (!(roomInfo.getPropers().getPk() == 1 || RoomModuleHub.getGiftModule().isBusy())) {
            refreshCurrentMic();
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6403));
    }

    public void refreshPresenter() {
        kRoomPresenter.initRoomUser(roomInfo, currentRoom, currentMic);
    }

    /**
     * Only json with a partner is forwarded to case 86.
     */
    @Override
    public void onCommand(int itemId, JSONObject json) {
        if (json != null && json.has("partner")) {
            int partner = json.optInt("partner");
            json.optString("partner_nick");
            json.optString("partner_url");
            if (handler != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("itemId", itemId);
                bundle.putInt("partner", partner);

                Message msg = Message.obtain(handler, 86, bundle);
                msg.sendToTarget();
            }
        }
    }

    public void onSpeakPermissionChanged(int uid, int op) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 44, uid, op);
            msg.sendToTarget();
        }
    }

    @Override
    public void onPlaylistNext(int prevItemId, int nextItemId) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("prevItemId", prevItemId);
            bundle.putInt("nextItemId", nextItemId);
            Message msg = Message.obtain(handler, 125, bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onRawEvent(JSONObject json) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 77);
            msg.sendToTarget();
        }
    }

    /**
     * Sets my PK ticket time the first time my info is found, then sends ranks, scores and users
     * to case 6.
     */
    @Override
    public void onUsersJson(List<KRoomUserInfo> users, JSONObject json) {
        if (myInfo == null) {
            myInfo = RoomRouter.getUserInfo(myUid);
            if (myInfo != null) {
                RoomManager.getInstance().setStartTime(myInfo.getPropers().getPk_ticket_time());
            }
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 6);
            Bundle bundle = new Bundle();
            bundle.putInt("roomRank", json.optInt("room_rank"));
            bundle.putLong("roomSocre", json.optLong("room_score"));
            bundle.putInt("charmRank", json.optInt("charm_rank"));
            bundle.putInt("star", json.optInt("star"));
            bundle.putInt("star_lvl", json.optInt("star_lvl"));
            bundle.putInt("star_score", json.optInt("star_score"));
            bundle.putInt("next_star_score", json.optInt("next_star_score"));
            bundle.putInt("gm_closed", json.optInt("gm_closed"));
            bundle.putInt("roompk_score", json.optInt("roompk_score"));
            bundle.putInt("roompk_next_lvl_score", json.optInt("roompk_next_lvl_score"));
            bundle.putString("roompk_lvl_img", json.optString("roompk_lvl_img"));
            if (users != null) {
                final ArrayList<KRoomUserInfo> userArray = new ArrayList<KRoomUserInfo>();
                userArray.addAll(users);
                bundle.putSerializable("users", userArray);
            } else {
                bundle.putSerializable("users", null);
            }
            msg.obj = bundle;
            msg.sendToTarget();
        }
    }

    @Override
    public void onUsersPropers(List<KRoomUserInfo> users, JSONObject json) {

        if (handler != null) {
            Message msg = Message.obtain(handler, 25, users);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUserProps(KRoomUserInfo user, JSONObject json) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 28, user);
            msg.sendToTarget();
        }
    }

    @Override
    public void onLiveUserJoin(KRoomUserInfo user, JSONObject json) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 45, user);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUserRemoved(int uid, String reason) {
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            bundle.putString("reason", reason);
            Message msg = Message.obtain(handler, 96, bundle);
            msg.sendToTarget();
        }
    }


    /**
     * Radio rooms pass the flag to the engine's mic switch. In karaoke, mute ends my playback.
     */
    public void onMuteToggle(boolean mute) {
        if (currentRoom == null) {
            return;
        }
        if (currentRoom.isRadio()) {
            VoiceEngine.getInstance().setMicEnabled(mute);
            return;
        }
        if (mute) {
            onPlaybackEnd(true);
        }
    }

    @Override
    public void onIntJsonEvent(int one, JSONObject event) {
        Bundle bundle = new Bundle();
        if (event != null) {
            bundle.putString("sysmsg", event.optString("sysmsg"));
            bundle.putString("content", event.optString("content"));
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 123, bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onMeleeSeatLeft(int uid, JSONObject json) {

        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("uid", uid);
            Message msg = Message.obtain(handler, 134, bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Rebuilds room info and copies it into the room. The bulletin counts as changed when the new
     * one is non-null and differs: "a" to "b" is a change, and "a" to null is not. Case 7 gets
     * that flag, and 6403 is posted.
     */
    @Override
    public void onRoomInfoChanged() {
        String prevbulletin = roomInfo.getBulletin();
        roomInfo = RoomRouter.initRoomInfo(currentRoom);
        boolean isbulletinChange = (roomInfo.getBulletin() != null) && !roomInfo.getBulletin().equals(prevbulletin) ? true : false;
        if (songListFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_mic_control", roomInfo.getPropers().getMic_control());
            bundle.putInt("extra_live_type", roomInfo.getPropers().getLive_type());
            bundle.putInt("extra_my_role", currentRoom.getRole());
            bundle.putInt("EXTRA_PK_MODE", roomInfo.getPropers().getPk());
            if (currentRoom != null && currentRoom.isRadio()) {
                bundle.putInt("extra_from_type", 1);
            } else {
                bundle.putInt("extra_from_type", 0);

            }
            songListFragment.setExtraArgs(bundle);
        }
        if (roomInfo != null) {
            currentRoom.setRid(roomInfo.getRoomId());
            currentRoom.setRname(roomInfo.getName());
            currentRoom.setType(roomInfo.getType());
            currentRoom.setOwner(roomInfo.getOwner());
            currentRoom.setPic_url(roomInfo.getPic_url());
            currentRoom.setTotal(roomInfo.getLimit());
            final KRoomInfo.Propers propers = roomInfo.getPropers();
            if (propers != null) {
                currentRoom.setBulletin(propers.getBulletin());
                currentRoom.setIntro(propers.getIntro());
                currentRoom.setPasswd(propers.getPasswd());
            }
            if (!KRoomHandler.getInstance().isMultiSeatAvailable() && !currentRoom.isRadio()) {
                RecentRoomStore.getInstance().saveRoom(currentRoom);
            }
        }
        if (handler != null) {
            Message msg = Message.obtain(handler, 7, Boolean.valueOf(isbulletinChange));
            msg.sendToTarget();
        }
        EventBus.getInstance().post(new EventBus.EventMessage(6403));
    }

    /**
     * The callbacks from here to onPropers, except onMeleeRound, onMeleeSeats and onJsonEvent,
     * have empty bodies; these events need no action here.
     */
    @Override
    public void onFinish() {

    }

    @Override
    public void onMixingStarted() {

    }

    @Override
    public void onMixingStopped() {

    }

    @Override
    public void onProgress(long ms) {

    }

    @Override
    public void onPlaybackStart() {

    }

    @Override
    public void onUserMessage(int tId, int ntype, String content) {
    }

    @Override
    public void onTripleEvent(int arenaFrom, int bMatchFrom, int roomIdTo) {
    }

    @Override
    public void onUserAccept(int type, boolean open) {
    }


    @Override
    public void onArenaEnd() {

    }

    @Override
    public void onGiftMoneyList(Object obj, JSONObject json) {
    }

    @Override
    public void onMeleeRound(int fid, MeleeInfo info, JSONObject json) {

        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("opUid", fid);
            bundle.putSerializable("info", info);
            Message msg = Message.obtain(handler, 136, bundle);
            msg.sendToTarget();
        }

    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void onMeleeSeats(MeleeInfo info, ArrayList<SeatInfo> seats, JSONObject json) {

        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            bundle.putSerializable("seats", seats);
            if (json != null) {
                bundle.putInt("roundCountdown", json.optInt("round_countdown"));
            }
            Message msg = Message.obtain(handler, 140, bundle);
            msg.sendToTarget();
        }
    }

    /**
     * Adds a "miclist" of 9 uids to the stats and logs it only when someone is on the mic. It
     * holds the mic user, then 8 seat uids by position in multi-seat rooms, or the first seat user
     * and 7 zeros. Mic user 7 with seats 0 = 11 and 3 = 44 gives [7,11,0,0,44,0,0,0,0].
     */
    @Override
    public void onJsonEvent(JSONObject json) {

        if (json != null) {
            JSONArray arr = new JSONArray();
            boolean hasMicUser = false;
            // mic uid
            KRoomUserInfo userInfo = KRoomHandler.getInstance().getMicUser();
            if (userInfo != null) {
                arr.put(userInfo.getUid());
                hasMicUser = true;
            } else {
                arr.put(0);
            }


            if (KRoomHandler.getInstance().isMultiSeat()) {
                HashMap<Integer, KRoomUserInfo> seatUsers = null;
                try {
                    // The seat map is cloned, and errors leave it null, which fills eight zeros.
                    if (KRoomHandler.getInstance().getSeatUsers() != null) {
                        seatUsers = (HashMap<Integer, KRoomUserInfo>) KRoomHandler.getInstance().getSeatUsers().clone();
                    }
                } catch (Exception e) {

                }
                if (seatUsers != null) {
                    // one uid per seat position, 0 for an empty seat
                    for (int pos = 0; pos < 8; pos++) {
                // Leaving the labelled block after a match skips the trailing 0 for that position.
                nextKey:
                        {
                            for (Map.Entry<Integer, KRoomUserInfo> entry : seatUsers.entrySet()) {
                                if (entry.getValue().getPropers().getMic_position() == pos) {
                                    arr.put(entry.getValue().getUid());
                                    break nextKey;
                                }
                            }
                            arr.put(0);
                        }
                    }
                } else {
                    for (int pos = 0; pos < 8; pos++) {
                        arr.put(0);
                    }
                }

            } else {
                KRoomUserInfo firstUser = KRoomHandler.getInstance().getFirstSeatUser();
                if (firstUser != null) {
                    arr.put(firstUser.getUid());
                } else {
                    arr.put(0);
                }
                for (int pos = 0; pos < 7; pos++) {
                    arr.put(0);
                }
            }

            try {
                json.put("miclist", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (hasMicUser) {
                ReportUtil.sendLog("voicestats", json.toString());
            }
        }
    }

    public void onSeatCountChanged(int count) {
    }

    @Override
    public void onSeatChanged(int mSeatId) {
    }

    @Override
    public void onUserJoin(KRoomUserInfo kRoomUserInfo) {
    }

    @Override
    public void onUserUpdate(KRoomUserInfo kRoomUserInfo) {
    }

    @Override
    public void onKicked(int i) {
    }

    @Override
    public void onNotice(String s) {
    }

    @Override
    public void onPropers(JSONObject jsonObject) {
    }

    // KRoomDialogManager.KRoomActionListener: what the room's dialogs hand back to this page.

    /** The back-press prompt "stop your live/show and leave?" (showSingleMessage) was confirmed. */
    @Override
    public void onConfirmAction() {
        exitRoom(false);
    }

    /** A notice that only has a confirm button was acknowledged: the room is left. */
    @Override
    public void onMustConfirm() {
        exitRoom(false);
    }

    /** The reconnect prompt's retry button: rejoins with the stored password. */
    @Override
    public void reconnect() {
        onReconnecting();
    }

    /** The room dialogs (1 = the reconnect prompt) show only while this page is attached and not kicked out. */
    @Override
    public boolean canShowDialog(int type) {
        return isAdded() && !isKickedOut;
    }

    /** The dialogs changed the room's users or settings: the presenter rereads them. */
    @Override
    public void onRoomRefresh() {
        refreshPresenter();
    }

    /** The top bar's close button, off the mic: the exit popup (minimise the room, or close it). */
    @Override
    public void onShowMore() {
        new RoomExitPopup(getActivity()).showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /** The gift box was tapped. */
    @Override
    public void onRoomAction() {
        openGiftPanel();
    }

    /** Confirmed entering another room: the handler releases this one. */
    @Override
    public void enterNewRoom() {
        exitRoom(true);
    }

    /** A chat line was sent from the floating panel: the popups over the room close. */
    @Override
    public void onUpdate() {
        dismissTransientPanels();
    }

    /** The password typed in the room's input dialog: the room is joined with it. */
    @Override
    public void onInputResult(String text) {
        onReconnect(text);
    }

    /** A panel (the song order list) opened over the room: the popups over the room close. */
    @Override
    public void onShowPanel() {
        dismissTransientPanels();
    }

    /** Leaves the room and closes the screen. */
    @Override
    public void exitRoom() {
        exitRoom(false);
    }

    /** A ring (sing-grab) round is running in the room. */
    public boolean isInGame() {
        return KRoomHandler.getInstance().isRingActive();
    }

    /** The room's mode can't be switched during a ring round or while a song is on the mic. */
    public boolean isModeSwitchLocked() {
        return isInGame() || currentMic != null;
    }

    /** A mic song is playing in the room. */
    public boolean isSongPlaying() {
        return RoomModuleHub.getMicModule().isPlaying();
    }

    /**
     * The ring round's song ended (KRoomRingController, message 77): this user's singing state is
     * reset.
     */
    public void onRingOver() {
        stopSinging(false);
    }

    /**
     * The beauty/filter panel for the camera (mode 1/2: the room's video mic), opened on the
     * filter it shows first. A filter picked there is stored under "key_filtre_video2" and applied;
     * a VIP-only one shows the VIP tip instead.
     */
    public void showFilterDialog(int mode, String filter) {
        FaceUnityManager faceUnity = FaceUnityManager.getInstance();
        faceUnity.createBeautyDialog(mode);
        faceUnity.showBeautyDialog(filter, new FaceEffectView.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(String key, boolean success) {
                if (!success) {
                    KRoomDialogManager.getInstance().showVipFaceEffectTip();
                    return;
                }
                SettingsStore.getInstance().putString2("key_filtre_video2", key);
                FaceUnityManager.getInstance().setBeautyDialogTitle(key);
                FaceUnityManager.getInstance().applyFilter(key);
            }
        }, new BeautyEffectLayout.EffectChangeListener() {
            @Override
            public void onEffectSelected(int index, boolean cancel) {
                if (!cancel) {
                    KRoomDialogManager.getInstance().showVipFaceEffectTip();
                } else {
                    FaceUnityManager.getInstance().setBeautyDialogTab(index);
                }
            }
        }, UserInfoManager.getInstance().getSelfUserInfo().isVip());
    }

    // ChatInputLayout.ChatCallback

    /** The chat bar's text, to the room (replyUser is the user replied to, or null). */
    @Override
    public void onSend(KRoomUserInfo replyUser, String text) {
        overlayManager.sendMessage(replyUser, text, "");
    }

    /** The chat input opened: the popups over the room close. */
    @Override
    public void onInputShown() {
        dismissTransientPanels();
    }

    // Helpers shared by the room callbacks and the handler.

    /**
     * Joins the room, with the saved password of a locked room (null for an open one).
     */
    private void onSongReady(String password) {
        joinRoom(password, false);
    }

    /**
     * Sets up the room that the arguments name.
     */
    private void setupRoom() {
        // The room the caller chose; kRoom, currentRoom and room are the same room under the names
        // the pieces use. The views are built in the order the init methods need, then joined.
        kRoom = currentRoom = room = (KRoom) getArguments().getSerializable("extra_kroom_info");
        // Components first (the handler and the presenters the views bind to), then the views,
        // popups and finally the arguments that start the join.
        initComponents();
        initLayoutListener();
        initLoading();
        initDrawer();
        initPopWindow();
        initPresenterPopup();
        readArguments();
    }

    /**
     * Forgets the mic state of the previous room before this one is joined.
     */
    private void clearRoomState() {
        resetFlags();
        currentMic = null;
        pendingMic = null;
        lastMicItem = null;
    }

    private void resetRoomState() {
        clearRoomState();
        isRoomReady = false;
    }

    /**
     * Synchronized like the timer's increment, so a reset is not lost between its read and write.
     */
    private synchronized void resetPlayState() {
        currentPlayTime = 0;
        savedPlayTime = 0;
        isLoadingSong = false;
    }

    private void resetCharmView() {
        totalCharm = 0L;
        currentCharm = 0L;
        refreshTimeDisplay();
    }

    private void stopMediaTasks() {
        stopTimer();
    }

    private void stopAudioPlayback() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    private void stopPlayback() {
        stopPlaying();
    }

    /**
     * Ends the user's own singing: the recording stops and the song state is reset.
     */
    private void stopSinging(boolean dropMic) {
        if (dropMic) {
            releaseSongPlayer();
        }
        resetSongState();
        resetPlayState();
    }

    private void applyMicItem(KMicItem mic) {
        updateCurrentMic(mic);
    }

    private void appendMessage(MsgItem item) {
        if (chatMessages != null && item != null && item.content != null) {
            chatMessages.add(item.content);
        }
    }

    private void showMessageBarrage(MsgItem item) {
        if (barrageView != null && item != null) {
            barrageView.addBarrage(item.fromUser, item.content);
        }
    }

    private void showGiftDialog(int mode, KRoomUserInfo receiver) {
        showUserCard(mode, receiver);
    }

    /**
     * The gift panel opened for the user on the mic.
     */
    private void sendGiftToMic() {
        openGiftPanel();
    }

    private void showRechargeDialog() {
        kRoomPresenter.showBalanceNotEnoughDialog();
    }

    /**
     * Closes the popups open over the room.
     */
    private void dismissTransientPanels() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    private void fragmentResetUi() {
        dismissTransientPanels();
    }

    private void confirmAction() {
        dismissTransientPanels();
    }

    private void initUserCardDialog() {
        initPopWindow();
    }

    private void initRoomViews() {
        refreshPanelState();
    }

    private void refreshSeatViews() {
        if (kRoomLayout != null) {
            kRoomLayout.refreshSeats();
        }
    }

    private void refreshModeViews() {
        if (kRoomLayout != null) {
            kRoomLayout.refreshPkView();
        }
    }

    private void refreshPkMicList(int pkId, ArrayList<KMicItem> items) {
        refreshModeViews();
    }

    private void updatePkMicList(int pkId, ArrayList<KMicItem> items) {
        refreshPkMicList(pkId, items);
    }

    /**
     * Loading is showing when its layout is visible.
     */
    private boolean isLoading() {
        return loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Panel 3 is the password entry of a locked room, shown on the loading layout.
     */
    private boolean isPanelShowing(int panel) {
        return panel == 3 ? isLoading() : isPkPanelShowing();
    }

    /**
     * Entry during loading is reported once the loading ends (reportPageIn then sees it done).
     */
    private void markPageIn() {
        enterTime = System.currentTimeMillis();
    }

    private void requestReportPageDuration() {
        reportPageDuration(System.currentTimeMillis() - enterTime);
    }

    private int getErrorMessageResId() {
        return getFullRoomStringRes();
    }

    private int getErrorStringResId() {
        return getJoinTimeoutStringRes();
    }

    private String getStringRes(int id) {
        return ResourceProvider.getInstance().getString(id);
    }
}
