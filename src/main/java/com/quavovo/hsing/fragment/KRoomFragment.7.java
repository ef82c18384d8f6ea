package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.AgoraImpl;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.callback.ToggleCallback;
import com.quavovo.hsing.callback.UserInfoCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.KMicEventDispatcher;
import com.quavovo.hsing.event.KRoomEventDispatcher;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.GiftAnimationPlayer;
import com.quavovo.hsing.utils.KRoomMeleeController;
import com.quavovo.hsing.utils.KRoomMicPresenter;
import com.quavovo.hsing.utils.KRoomMicQueueController;
import com.quavovo.hsing.utils.KRoomLivePresenter;
import com.quavovo.hsing.utils.KRoomTopController;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.PkSlotKey;
import com.quavovo.hsing.utils.RadioLivePresenter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.RoomMessageHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SongStateManager;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.WrapSVGAImageView;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.player.PlayerCallback;
import app.audio.VoicePlayer;
import app.audio.record.duet.DuetCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Room screen fragment. Most room, mic and audio callbacks run no UI code themselves: they pack
 * their data into a Message, usually with a Bundle, and post it to handler, so the work runs on
 * the handler's thread.
 */
public class KRoomFragment extends AndroidFragmentApplication implements View.OnClickListener, EventBus.EventListener,
		RoomEventListener2, Handler.Callback, RoomEventListener, KRoomDialogManager.KRoomActionListener,
		UserCardDialog.LoadListener, ChatInputLayout.ChatCallback,
		UserInfoCallback, InterceptFrameLayout.InterceptWatcher,
		DuetCallback, PlayerCallback, VoicePlayer.PlaybackCallback,
		ViewTreeObserver.OnGlobalLayoutListener,
		HSingService.ServiceCallback, ToggleCallback, AgoraImpl.AgoraCallback, ResponseCallback,
		ChatInputLayout.DanmuCallback, KRoomLayout.RoomActionCallback {

	private KRoomLayout kRoomLayout;
	private InterceptFrameLayout interceptLayout;
	private View rootView;

	private boolean hasMicSeat, isInitialized;
	private boolean isConnectFailed = false, isMicReady = false, agoraJoined = false, isKickedOut;
	private boolean isFirstLoad = true;
	private int currentRoomId, lastSyncPosition, currentPlayTime;

	// 歌曲
	public Song currentSong2;
	private Song currentSong = null;

	public Queue<String> chatMessages;


	// 控制模块
	private KRoomTopController mediaController;
	private KRoomMicPresenter songManager;
	private KRoomMicQueueController giftManager;
	private KRoomDialogManager kRoomPresenter;
	private KRoomLivePresenter giftPanel;
	private KRoomSongListFragment songListFragment;
	private LiveShowController emojiManager;
	private RadioLivePresenter charmController;
	private KRoomMeleeController chatManager;
	private RoomMessageHelper overlayManager;
	private com.quavovo.hsing.utils.GiftAnimationPlayer giftAnimator;

	// 数据模型
	public SongStateManager roomManager;
	public Queue<Message> pendingMessages;
	private KRoomUserInfo agoraSpeakerInfo;
	private String sessionTag = "";
	private KRoom kRoom;
	public KRoomInfo roomInfo;
	public KMicItem currentMic;
	public Map<Integer, Song> songMap;
	public Handler handler;
	private long currentCharm = 0L;
	private long totalCharm = 0L;

	// 音效/UI
	private WrapSVGAImageView svgaView;
	private boolean isFragmentVisible;


	@Override
	public void refreshLoadingState() {
		isLoading();
	}

	public void resetSongState() {
		handler.removeMessages(107);
		if (songManager != null) {
			songManager.dismissInviteDialog();
		}
		SongStateManager.pendingCount = 10;
		EventBus.EventMessage se = new EventBus.EventMessage(6608);
		EventBus.getInstance().post(se);
	}


	@Override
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


	@Override
	public void onPlayPosition(int position) {
		// Progress is driven only by a remote, audio-only mic while the fragment is visible. It is
		// skipped when this user holds a mic seat, when there is no current mic, when the mic is
		// video or live show, or when the mic is this user's own.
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
		// The UI is refreshed only when the position has moved at least 1000 from the last sync.
		// The stored value is rounded down to a multiple of 1000: position 3456 after a sync at
		// 2000 gives a change of 1456, so lastSyncPosition becomes 3000.
		if (Math.abs(lastSyncPosition - position) >= 1000) {
			lastSyncPosition = (currentPlayTime / 1000) * 1000;
			giftPanel.updateProgress(currentPlayTime);

			if (songListFragment.isVisible() && currentMic != null) {
				songListFragment.updateCountdown(currentPlayTime,
						currentMic.getTimeLong() * 1000);
			}
		}
	}


	@Override
	public void onUserStatus(KRoomUserInfo ainfo, int mic_status, int curs_mid, int online,
			int group, JSONObject jdata) {

		if (KRoomDialogManager.getInstance().getMicPanel() != null) {
			KRoomDialogManager.getInstance().getMicPanel().setSeatUserId(-1);
		}
		// The speaker is cleared and the voice session is released before the status change is
		// handled.
		this.agoraSpeakerInfo = null;
		releaseAgora();

		if (handler != null) {
			Bundle b = new Bundle();
			b.putSerializable("opinfo", ainfo);
			b.putInt("time", curs_mid);
			if (kRoom != null) {
				b.putInt("roomId", kRoom.getRid());
			}

			Message msg = handler.obtainMessage(31, mic_status, online, b);

			// The props are added after obtainMessage, but the message holds the same Bundle, so
			// they are still delivered. This must stay before sendToTarget.
			if (jdata != null) {
				b.putString("props", jdata.toString());
			}
			msg.sendToTarget();
		}
	}

	@Override
	public boolean onPlaybackEnd(boolean allPlayed) {
		releaseSongPlayer();
		if (allPlayed && currentMic != null && currentMic.isMyMic()) {
			KMicJNI.removeItem(currentMic.getId(), 2);
		}
		return true;
	}

	@Override
	public void onReconnect(String password) {
		// The joined flag is cleared before rejoining. With no network, message 105 is posted
		// again after 2 seconds.
		agoraJoined = false;
		if (NetworkUtils.isNetworkAvailable()) {
			joinRoom(password, false);
		} else {
			handler.sendEmptyMessageDelayed(105, 2000L);
		}
	}

	public void restoreRoomState() {
		EventBus.getInstance().post(new EventBus.EventMessage(-102));
		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		KRoom room = (KRoom) arguments.getSerializable("extra_kroom_info");
		kRoom = room;
		if (room == null) {
			return;
		}
		int rid = room.getRid();
		// A room id of 0 means no room has been set up yet. A different id switches rooms. The
		// same id replays the chat lines and messages that were buffered while the fragment was
		// away.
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
				// sendToTarget needs a target handler, so messages without one are dropped.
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

	@Override
	public void onScoreUpdate(int uid, int segid, int timelong,
			int score) {
		if (handler != null) {
			Bundle b = new Bundle();
			b.putInt("uid", uid);
			b.putInt("op", segid);
			b.putInt("timelong", timelong);
			b.putInt("score", score);

			Message msg = handler.obtainMessage(99, b);
			msg.sendToTarget();
		}
	}

	@Override
	public void onMicItemChanged(KMicItem mic, int changeType) {
		// The chosen song is kept under this mic's id so it can be found later by id.
		if (mic.isMyMic() && currentSong2 != null) {
			songMap.put(mic.getId(), currentSong2);
		}
		// The current mic is refreshed here only when the room's pk value is 0.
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

	@Override
	public void onRadioMessage(KRoomUserInfo info, String text) {
		if (kRoom.isRadio()) {
			overlayManager.addUserMessage(info, text, "");
		}
	}

	@Override
	public void onSeatsUpdate(List<SeatInfo> seats, int ctlmode, JSONObject jdata) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			// The seats are copied into an ArrayList because putSerializable needs a Serializable
			// value, and the List interface does not guarantee one.
			bundle.putSerializable("infos", new ArrayList<>(seats));
			bundle.putInt("seatMode", ctlmode);
			if (jdata != null) {
				bundle.putInt("group", jdata.optInt("group"));
			}
			Message msg = handler.obtainMessage(93, bundle);
			msg.sendToTarget();
		}
	}

	@Override
	public void onDetailedEvent(String title, String token, String tagName, String channel,
			KRoomUserInfo ainfo, List<KRoomUserInfo> list, JSONObject jdata) {
		if (KRoomDialogManager.getInstance().getMicPanel() != null) {
			KRoomDialogManager.getInstance().getMicPanel().setSeatUserId(ainfo.getUid());
		}
		agoraSpeakerInfo = ainfo;
		VoiceEngine.getInstance().setEngine(RoomRouter.getCurrentRoom().getPropers().getMedia_sdk());
		VoiceEngine.getInstance().startEngine(this);
		VoiceEngine.getInstance().initReverb(AgoraImpl.mapEffectIndex(4), 0.5f, 2048, 44100);
		VoiceEngine.getInstance().initSoundChanger(44100, 2);

		// Only the user who is the current speaker starts as publisher, with record state 1 and
		// auto gain off. Everyone else joins as a listener with record state 2 and auto gain on.
		if (agoraSpeakerInfo != null && agoraSpeakerInfo.getUid() == RoomRouter.getMyUid()) {
			VoiceEngine.getInstance().startPlaying(channel, token, true);
			VoiceEngine.getInstance().setRecordState(1);
			VoiceEngine.getInstance().setAutoGain(false);
		} else {
			VoiceEngine.getInstance().startPlaying(channel, token, false);
			VoiceEngine.getInstance().setRecordState(2);
			VoiceEngine.getInstance().setAutoGain(true);
		}

		int admire = ainfo.getPropers().getCharm_rank();
		charmController.setAdmire(admire);
		totalCharm = ainfo.getPropers().getTotal_charm();
		// When jdata has no "charm", the previous value is kept.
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
			// An empty or null list is left out of the Bundle, so the receiver sees no "list" key
			// at all.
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

	@Override
	public void onGiftReceived(int rescode, String reason, GiftBean gift, JSONObject data) {
		Bundle bundle = new Bundle();
		bundle.putInt("rescode", rescode);
		bundle.putString("reason", reason);
		if (gift != null) {
			bundle.putString("gift", gift.getUrl());
			SongStateManager.getInstance().setPendingGiftId(gift.getGiftId());
		}
		Message msg = handler.obtainMessage(122, rescode, 0, bundle);
		msg.sendToTarget();
		ReportUtil.trackEvent(com.valtemex.hsing.R.string.se_gift,
				com.valtemex.hsing.R.string.sec_gift, com.valtemex.hsing.R.string.fir_gift);
	}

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
				// optInt returns 0 when the key is missing, so this flag tells the receiver
				// whether the score was actually sent.
				b.putBoolean("update_challenge_score", jdata.has("cur_challenge_score"));
				b.putInt("charm", jdata.optInt("charm")); // 魅力值
				b.putString("isMulti", jdata.optString("is_multi"));
			}
			msg.obj = b;

			// 收到自己成功的礼物消息，播放土豪礼物
			if (SongStateManager.getInstance().getCurrentGiftId() == gift.getGiftId()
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
				SongStateManager.getInstance().setPendingGiftId(0);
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
	public void onIntUpdate(int uid, int total_req) {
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
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("opUInfo", ainfo);
			bundle2.putSerializable("stoppedItem", stoppedItem);
			bundle2.putSerializable("startItem", startItem);
			Message.obtain(handler, 130, bundle2).sendToTarget();
		}
	}

	@Override
	public void onPairUserUpdate(int cid, int emotion, KRoomUserInfo uinfo, KRoomUserInfo selinfo, JSONObject jdata) {
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("from", uinfo);
			bundle.putSerializable("to", selinfo);
			EmojiUtil.Emoticon emoticon = new EmojiUtil.Emoticon();
			emoticon.bid = cid;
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When the system recreates the fragment from saved state, all setup is skipped.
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
		if (BuildFlavor.isMainFlavor()) {
			if (service != null) {
				service.register(this);
				service.addListener(this);
			}
			PkSlotKey slot = NetworkUtils.getCurrentNetwork();
			// The traffic tip is shown only while request flag 5 is unset, and setting it keeps
			// the tip from showing again while the flag stays set.
			if (slot != null && slot.primary == 2
					&& !HSingApplication.getRequestFlags()[5]) {
				showNetTrafficTips();
				HSingApplication.getRequestFlags()[5] = true;
			}
		}

		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
		}
		// BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so it is checked
		// only there.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only on first load. Later calls return the same rootView, so the
		// room UI keeps its state across re-attach.
		if (isFirstLoad) {
			rootView = LayoutInflater.from(HSingApplication.getInstance()).inflate(com.valtemex.hsing.R.layout.activity_kroom, container, false);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		// The layout listener is removed so the observer stops calling back into this fragment
		// after it is destroyed.
		if (interceptLayout != null) {
			interceptLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		if (BuildFlavor.isMainFlavor()) {
			HSingService service = HSingApplication.getInstance().getService();
			if (service != null) {
				service.removeListener(this);
			}
		}
		// Queued gift animations are dropped before the animator is finished.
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

	@Override
	public void onGlobalLayout() {
		// A height of 0 means no layout pass has run yet, so nothing can be measured.
		if (interceptLayout == null || interceptLayout.getHeight() == 0){
			return;
		}
		// The keyboard counts as shown when the root view is taller than this layout by more than
		// a third of the screen. For example, screen 1920, root 1920 and layout 1100 give a gap of
		// 820, which is more than 640, so it is shown.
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

}
