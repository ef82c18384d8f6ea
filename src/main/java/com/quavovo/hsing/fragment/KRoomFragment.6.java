package com.quavovo.hsing.fragment;

import JNI.pack.KMicJNI;
import JNI.pack.KRoomJNI;
import JNI.pack.ProtoInterface;
import JNI.pack.RoomRouter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.ResponseCallback;
import com.quavovo.hsing.event.RoomEventListener;
import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.EmojiMsgItem;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.KRoomRadioSeatInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.service.HSingService;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.EnterBayManager;
import com.quavovo.hsing.utils.GiftChallengeController;
import com.quavovo.hsing.utils.KRoomBattleController;
import com.quavovo.hsing.utils.KRoomBroadcastController;
import com.quavovo.hsing.utils.KRoomLivePresenter;
import com.quavovo.hsing.utils.KRoomMeleeController;
import com.quavovo.hsing.utils.KRoomMicPresenter;
import com.quavovo.hsing.utils.KRoomMicQueueController;
import com.quavovo.hsing.utils.KRoomPkController;
import com.quavovo.hsing.utils.KRoomStageController;
import com.quavovo.hsing.utils.KRoomTopController;
import com.quavovo.hsing.utils.LiveShowController;
import com.quavovo.hsing.utils.RadioEnterController;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RoomHostManager;
import com.quavovo.hsing.utils.SongStateManager;
import com.quavovo.hsing.utils.SvgaPlayer;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.BarrageView;
import com.quavovo.hsing.views.ChatInputLayout;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.InterceptFrameLayout;
import com.quavovo.hsing.views.KRoomDrawerLayout;
import com.quavovo.hsing.views.KRoomLayout;
import com.quavovo.hsing.views.KRoomLoadingLayout;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.NormalEnterBayAndCarView;
import com.quavovo.hsing.views.WrapSVGAImageView;
import com.quavovo.hsing.views.popwindow.UserCardDialog;

import app.audio.RecordEngine;
import app.audio.VoicePlayer;
import app.audio.duet.AudioRecorder;
import app.audio.duet.DuetPlaybackCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import org.json.JSONObject;

public class KRoomFragment extends AndroidFragmentApplication implements
		View.OnClickListener,
		EventBus.EventListener,
		RoomEventListener2,
		Handler.Callback,
		RoomEventListener,
		KRoomDialogManager.ActionListener,
		UserCardDialog.LoadListener,
		ChatInputLayout.ChatCallback,
		UserInfoCallback,
		InterceptFrameLayout.InterceptWatcher,
		VoicePlayer.PlaybackCallback,
		DuetPlaybackCallback,
		AudioRecorder.RecordEndListener,
		ViewTreeObserver.OnGlobalLayoutListener,
		HSingService.ServiceCallback,
		ToggleCallback,
		AgoraImpl.AgoraCallback,
		ResponseCallback,
		ChatInputLayout.DanmuCallback,
		KRoomLayout.RoomActionCallback
{
	private boolean isKickedOut;
	private boolean isSwitchOn;
	private boolean gameStarted;
	private int hostUid;
	private int clickedRole;
	private int myUid;
	private int currentRoomId;
	public long lastRoomId;
	private KRoom currentRoom;
	public KMicItem currentMic;
	public KRoomUserInfo myInfo;
	private KRoomUserInfo agoraSpeakerInfo;
	public KRoomInfo roomInfo;
	private RecordEngine audioHelper;
	private VoicePlayer voicePlayer;
	private KRoomDialogManager kRoomPresenter;
	private SvgaPlayer svgaPlayer;
	private KRoomLivePresenter mediaController;
	private KRoomStageController carPlayer;
	private KRoomPkController effectsController;
	private UserCardDialog popWindow;
	private KRoomMicPresenter songManager;
	private KRoomSongListFragment songListFragment;
	private KRoomBroadcastController giftPanel;
	private KRoomDrawerLayout drawerLayout;
	private KRoomTopController charmController;
	private InterceptFrameLayout interceptLayout;
	private GiftChallengeController barrageController;
	private KRoomLoadingLayout loadingLayout;
	private KRoomBattleController battleManager;
	private KRoomMicQueueController giftManager;
	public Map<Integer, Song> songMap;
	private LiveShowController emojiManager;
	private RadioEnterController radioEnterController;
	private KRoomMeleeController chatManager;
	/**
	 * Copies of messages that arrived while the activity was gone, finishing, or the fragment
	 * detached. Case 2 fills it.
	 */
	public Queue<Message> pendingMessages;
	public Handler handler;
	/**
	 * Copies of messages that arrived while the fragment was not visible. Cases 2 and 110 fill it.
	 */
	public Queue<Message> deferredMessages;
	private BarrageView barrageView;
	private EnterBayManager enterBayManager;
	private NormalEnterBayAndCarView enterCarView;
	private ConstraintLayout highCarLayout;
	private EnterBayWindowView highEnterBayView;
	private EnterBayWindowView superEnterBayView;
	private boolean isLoadingSong;
	private ConstraintLayout superCarLayout;
	private boolean isFragmentVisible;
	private KRoomLayout kRoomLayout;
	/**
	 * One-shot flag. While it is true, the next room-ready or matching seat message opens the
	 * share panel and clears it.
	 */
	private boolean agoraJoined;
	private boolean isPaused = false;
	private boolean isStopped = false;
	private boolean isInitialized = false;
	private Song currentSong = null;
	private long currentCharm = 0L;
	private long totalCharm = 0L;


	/**
	 * Central dispatcher for room events. Each what code is routed to the controllers that own
	 * that part of the screen. It returns true for every code, including unknown ones, except
	 * while a song is loading.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// While a song is loading, every message is refused. Returning false makes the Handler
		// pass it to its own handleMessage, so nothing in this switch runs for it.
		if (isLoadingSong) {
			return false;
		}

		switch (msg.what) {

			case 1: {
				carPlayer.handleMessage(msg);
				SongStateManager.getInstance().setSinging(false);
				SongStateManager.getInstance().setPaused(false);
				LoadingDialog2.dismissLoading();

				// State is reset and the popup and views are built before bindRoom and before any
				// controller gets room data.
				resetRoomState();
				initPopWindow();
				initRoomViews();
				kRoomPresenter.bindRoom(currentRoom.isRadio(), this);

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

				// The page duration and event report are sent only for non-radio rooms, and only
				// while the loading layout exists.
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

				// agoraJoined works once: the share panel opens on whichever of case 1 or cases
				// 27, 29, 30 comes first, and the flag is then cleared.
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

				// The local user info is looked up again if it is not known yet. Roles 500 and 400
				// then load the apply list.
				if (myInfo == null) {
					myInfo = RoomRouter.getUserInfo(myUid);
				}
				if (myInfo.getRole() == 500 || myInfo.getRole() == 400) {
					RoomHostManager.Companion.getInstance().queryApplyList(currentRoomId);
				}
				break;
			}

			case 2: {
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					// The Looper recycles a Message once dispatch returns, so the original cannot
					// be kept. A copy is queued instead. copyFrom does not carry the target
					// handler, so setTarget restores it, letting the copy be sent again later.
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
						// Error 4 shows a different toast when a password is already saved for
						// this room, which is the password-changed text, than when none is saved.
						if (!AppPrefs.getInstance().getRoomPassword(currentRoom.getRid()).isEmpty()) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.password_has_change));
						} else {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.kroom_pwd_err_input_again));
						}
					} else {
						CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.kroom_pwd_err_input_again));
					}
					// The password input is cleared only while panel 3 is showing.
					if (isPanelShowing(3)) {
						kRoomPresenter.resetPwdInput();
					}
					isInitialized = true;
				} else {
					kRoomPresenter.showErrorTip(errorStr, true);
				}
				break;
			}

			case 3: {
				KRoomUserInfo enterUser = (KRoomUserInfo) msg.obj;
				// A user is special if they have a car, are VIP, or are noble. The entrance banner
				// also needs cooldown 1.
				boolean isSpecial = CarResourceManager.getInstance().hasCar(enterUser.getPropers().getCar_id())
						|| enterUser.isVip() || enterUser.getPropers().getIs_noble();
				boolean canShow = enterUser.getPropers().cooldown == 1;
				Object carRes = CarResourceManager.getInstance().getCarResource(enterUser.getPropers().getCar_id(),
						enterUser.getMiddleHeadImg());
				// A car resource is only playable with a non-empty path and file name for
				// GiftResInfo, or a non-empty filePath for CarResource.
				boolean hasCarRes = (carRes instanceof GiftResInfo
						&& !TextUtils.isEmpty(((GiftResInfo) carRes).getPath())
						&& !TextUtils.isEmpty(((GiftResInfo) carRes).getFileName()))
						|| (carRes instanceof SvgaPlayer.CarResource
						&& !TextUtils.isEmpty(((SvgaPlayer.CarResource) carRes).filePath));
				// 座驾动画按等级选择播放视图
				if (!kRoomPresenter.isAnimationDisabled() && hasCarRes && canShow) {
					int carLevel = enterUser.getPropers().getCar_level();
					// Car level picks the view: 0 uses the normal enter view, 1 the high SVGA
					// layout, and 2 the super one. Any other level plays no car.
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
				// Radio rooms show only the radio entrance and break before the K-room enter bay.
				if (currentRoom != null && currentRoom.isRadio()) {
					radioEnterController.showEnter(enterUser, isSpecial && canShow);
					break;
				}
				if (currentRoom != null && !currentRoom.isRadio()) {
					// The room layout gets isSpecial even when cooldown blocks the banner.
					kRoomLayout.onUserEnter(enterUser, isSpecial);
					if (isSpecial && canShow) {
						int carLevel = enterUser.getPropers().getCar_level();
						if (carLevel == 0) {
							enterCarView.bindManager(enterBayManager, EnterBayManager.Scene.K_ROOM);
							enterCarView.showEnter(enterUser);
						} else if (carLevel == 1) {
							enterBayManager.setScene(EnterBayManager.Scene.K_ROOM);
							enterBayManager.setWindowView(highEnterBayView);
							enterBayManager.show(enterUser);
						} else if (carLevel == 2) {
							enterBayManager.setScene(EnterBayManager.Scene.K_ROOM);
							enterBayManager.setWindowView(superEnterBayView);
							enterBayManager.show(enterUser);
						}
					}
				}
				break;
			}

			case 4: {
				MsgItem msgItem = (MsgItem) msg.obj;
				// A positive arg1 also puts the text on the barrage. The chat always gets it.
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
				KRoomUserInfo info2 = (KRoomUserInfo) msg.obj;
				int role2 = info2.getRole();
				if (currentRoom != null && currentRoom.isRadio()) {
					kRoomPresenter.showRadioControls();
				}

				// Every role other than 10 posts a system chat line with the new role name. The
				// toasts below depend on the local user's own role.
				if (role2 != 10) {
					//进房系统提示
					dispatchMsg(new MsgItem(null, info2, info2.getRoleName(), 1));

					if (myInfo == null) {
						myInfo = RoomRouter.getUserInfo(myUid);
					}
					// If the local user info still cannot be found, the rest of the role handling
					// is skipped, including the role-10 toasts below.
					if (myInfo == null) {
						break;
					}

					if (myInfo.getRole() == 500) {
						JSONObject extra = new JSONObject();
						// The host is the one told, through an IM to the user, that role 400 (the
						// set-to-manager text) or role 300 (the set-to-VIP text) was given.
						if (role2 == 400) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.set_to_manager_success));
							String content = String.format(Locale.US,
									ResourceProvider.getInstance().getString(R.string.kroom_im_set_admin_s), currentRoom.getRname());
							ProtoInterface.getInstance().getDataManager().sendImMessage(
								0, 0, info2.getUid(), 35, content,
								0L, myInfo.getNick(), info2.getName(), extra);
							popWindow.bindUserInfo(info2);
						} else if (role2 == 300) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.set_to_vip_success));
							String content = String.format(Locale.US,
									ResourceProvider.getInstance().getString(R.string.kroom_im_set_vip_s), currentRoom.getRname());
							ProtoInterface.getInstance().getDataManager().sendImMessage(
								0, 0, info2.getUid(), 35, content,
								0L, myInfo.getNick(), info2.getName(), extra);
							popWindow.bindUserInfo(info2);
						} else if (role2 == 2000) {
							if (hostUid == myUid) {
								CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.ban_to_post_success));
								popWindow.bindUserInfo(info2);
							}
						} else if (role2 == 3000 && hostUid == myUid) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_locked));
							popWindow.bindUserInfo(info2);
						}
					} else if (myInfo.getRole() == 400) {
						if (role2 == 2000) {
							if (hostUid == myUid) {
								CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.ban_to_post_success));
								popWindow.bindUserInfo(info2);
							}
						} else if (role2 == 3000 && hostUid == myUid) {
							CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.has_locked));
							popWindow.bindUserInfo(info2);
						}
					} else if (myInfo.getRole() == 3000 && hostUid != myUid) {
						// The flag is set first and cleared only once the kick dialog is actually
						// shown. It stays true when the activity is finishing or the presenter is
						// missing.
						isKickedOut = true;

						if (getActivity() != null && !getActivity().isFinishing()) {
							if (kRoomPresenter != null) {
								// Clear the flag before showing the dialog so that showing it
								// counts as handling the kick.
								isKickedOut = false;
								kRoomPresenter.showKickedDialog(ResourceProvider.getInstance().getString(R.string.me_be_locked_tip));
							}
						}
					}
				}

				if (role2 == 10 && hostUid == myUid) {
					popWindow.bindUserInfo(info2);

					// clickedRole holds the role last acted on. Role 10 arriving for the host
					// selects which cancel toast to show.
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
					charmController.setCharmRank(charmRank);
					charmController.setMicTimer(roomRank, roomScore, true);
					charmController.setOnlineCount(RoomRouter.getOnlineCount());
				} else {
					songManager.setCharmRank(charmRank);
					songManager.updateTimer(roomRank, roomScore, true);
					songManager.updatePkLevel(pkLvlImg, pkScore, pkNextLvlScore);
					songManager.setOnlineCount(RoomRouter.getOnlineCount());
				}
				// Rank and online count are updated before this check, so a missing user list only
				// skips the top-user views.
				if (users == null) {
					break;
				}
				if (currentRoom.isRadio()) {
					charmController.updateTopUsers(users);
					drawerLayout.updateTopUsers(users);
					break;
				}
				songManager.updateTopUsers(users);
				kRoomPresenter.updateTopUsers(users);
				break;
			}

			case 7: {
				// obj must be a Boolean. Seat views are rebuilt only when it is true.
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

			case 12: {
				// The switch is stored and pushed to the presenter, the voice player and
				// SongStateManager so all three hold the same value.
				boolean switchOn = isSwitchOn = (Boolean) msg.obj;
				if (kRoomPresenter != null && currentRoom != null) {
					kRoomPresenter.onSwitchChanged(switchOn, currentRoom.isRadio());
				}
				if (voicePlayer != null) {
					voicePlayer.setSwitchOn(isSwitchOn);
				}
				SongStateManager.getInstance().setSwitchOn(isSwitchOn);
				break;
			}

			case 13: {
				Bundle bundle2 = (Bundle) msg.obj;
				GiftBean gift = (GiftBean) bundle2.getSerializable("gift");
				KRoomUserInfo from = (KRoomUserInfo) bundle2.getSerializable("from");
				KRoomUserInfo to = (KRoomUserInfo) bundle2.getSerializable("to");
				int count = bundle2.getInt("num");
				long charm = bundle2.getLong("totalCharm");
				ArrayList<KRoomUserInfo> pkRanks = (ArrayList<KRoomUserInfo>) bundle2.getSerializable("users");
				int cur_challenge_score = bundle2.getInt("cur_challenge_score");
				String uids = bundle2.getString("uids");
				String isMulti = bundle2.getString("isMulti");
				boolean update_challenge_score = bundle2.getBoolean("update_challenge_score", false);
				List<Integer> uidList = new ArrayList<Integer>();
				boolean hasUids = !TextUtils.isEmpty(uids);
				if (hasUids) {
					// uids is split on "|". Parts that fail to parse or are not positive are
					// dropped, so "12|abc|0|7" gives [12, 7].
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
				// 0 means no uid list was sent. With a list, isMulti "1" gives 1 and anything else
				// gives 2.
				int giftType = 0;//非组合礼物
				if (hasUids) {
					if ("1".equals(isMulti)) {//全麦
						giftType = 1;
					} else {//部分麦
						giftType = 2;
					}
				}
				// In a K room the charm shown only follows gifts to the current mic holder. In a
				// radio room every gift updates it.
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
					Bundle bundleChallenge = SongStateManager.getInstance().getChallengeInfo();
					// Contributors are only updated while the stored challenge info has op 1.
					if (kRoomLayout != null && bundleChallenge != null && bundleChallenge.getInt("op") == 1) {
						barrageController.updateContributors(pkRanks, to.getUid(), cur_challenge_score);
					}
				}

				// The charm controller only sees this gift while someone is singing and the gift
				// went to someone other than the current voice speaker.
				if (SongStateManager.getInstance().isSinging() && agoraSpeakerInfo != null && to.getUid() != agoraSpeakerInfo.getUid()) {
					charmController.handleMessage(msg);
				}

				if (from.getUid() == HSingApplication.getInstance().getUid()) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("click_content", "成功赠送K房家族礼物");
					map.put("send_gift_id", String.valueOf(gift.getGiftId()));
					map.put("send_gift_count", String.valueOf(count));
					// Reported only for gifts sent by this user. The price is the unit price times
					// the count, so 5 gifts at 10 report "50".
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

			case 18:
				// Case 1 sends this 800 ms after the room is ready, so the fragment may be gone by
				// the time it arrives.
				if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
					break;
				}
				// No reset during a live show.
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

			case 21:
				// Only this user's own live-show mic item is removed.
				if (currentMic != null && currentMic.isMyMic() && currentMic.isLiveShow()) {
					KMicJNI.removeItem(currentMic.getId(), 2);
				}
				break;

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
				// Only the low 16 bits are compared, so 65683 (65536 + 147) also matches 147. A
				// match refreshes the mic panel and skips the charm controller and the room
				// layout.
				if ((short) ((Integer) msg.obj).intValue() == 147) {
					KRoomDialogManager.getInstance().getMicPanel().refresh();
					break;
				}
				charmController.handleMessage(msg);
				if (kRoomLayout != null) {
					kRoomLayout.handleMessage2(msg);
				}
				break;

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

				// While this user's popup is open, the anchor value is copied into the user shown,
				// so the card reflects the change without reloading.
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
					// New apply notices only matter to roles 500 and 400.
					if (myInfo.getRole() != 500 && myInfo.getRole() != 400) {
						break;
					}

					SongStateManager.getInstance().setHasNewApply(true);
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

			case 52:
				if (currentRoom.isRadio()) {
					charmController.updateControlData((Bundle) msg.obj);
					break;
				}
				songManager.updateControlData((Bundle) msg.obj);
				break;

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
				// Status 0 closes the current mode. The closing text depends on the room type, and
				// the open-PK text stays when none of those checks apply.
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
				// Any mode change drops the current mic, and the voice channel is torn down when
				// it was in mode 3.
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

			case 61: {
				Bundle tbundle = (Bundle) msg.obj;
				int tres = tbundle.getInt("res");
				int tboxcnt = tbundle.getInt("boxcnt");
				int tbox_countdown = tbundle.getInt("box_countdown");
				tbundle.getInt("type");
				int tval = tbundle.getInt("val");

				// Result 0 stores the new box count and countdown and shows the reward. Result 2
				// stores them and shows the wait time as two parts joined by ":".
				if (tres == 0) {//成功
					RoomModuleHub.getBoxModule().setBoxState(tboxcnt, tbox_countdown);
					charmController.setSeatState(tboxcnt,tbox_countdown);
					kRoomPresenter.showTreasureReward(tval);
				} else if (tres == 1) {
					CustomToast.showPlainText(getContext(), ResourceProvider.getInstance().getString(R.string.get_treasure_over));
				} else if (tres == 2) {
					RoomModuleHub.getBoxModule().setBoxState(tboxcnt, tbox_countdown);

					charmController.setSeatState(tboxcnt,tbox_countdown);
					String time = TimeFormatUtil.splitDuration(tbox_countdown)[0] + ":" + TimeFormatUtil.splitDuration(tbox_countdown)[1];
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
				// Only a code other than 200 shows the error text.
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
						charmController.setRadioMode(SongStateManager.getInstance().getSingerInfo());
					} else {
						songManager.updateSinger(SongStateManager.getInstance().getSingerInfo());
					}
				}
				break;

			case 88: {
				int openMode = ((Bundle) msg.obj).getInt("mode");
				int value;
				// The open mode sets the status passed to every controller: 1 gives 4, 2 gives 6,
				// 3 gives 7, and anything else gives 0. Only modes 1 to 3 post a chat line.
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

				// Opening a multi mode starts the voice channel setup when none is running. The
				// reply arrives as case 98.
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
						// Any non-zero uid counts as an occupied seat here. The panel list below
						// only takes uids above zero, so a negative uid keeps the voice channel up
						// without being listed.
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
								// The loop index is the seat position passed to transform, so
								// empty seats are skipped without shifting the positions of later
								// seats.
								KRoomRadioSeatInfo seatInfo = KRoomRadioSeatInfo.transform(i, info);
								list.add(seatInfo);
							}
						}
					}
					KRoomDialogManager.getInstance().getMicPanel().updateSeats(list);
				}
				if (!hasMic && !RoomModuleHub.getGiftModule().isMultiMode()) {
					// releaseAgora is only called in mode 3, because the engine is only started on
					// the way into mode 3. With no occupied seat and no multi mode, the module
					// falls back to mode 1. Otherwise mode 1 moves to 2 and asks for a dynamic
					// key, and the reply arrives as case 98.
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

			case 98: {
				Bundle multiStartBundle = (Bundle) msg.obj;
				int dingtaiqudao = multiStartBundle.getInt("rescode");
				String dynamicKey = multiStartBundle.getString("dKey");
				String channelNo = multiStartBundle.getString("channelName");
				// Only rescode 0 touches the engine. Any other reply leaves the seat module mode
				// unchanged.
				if (dingtaiqudao == 0) {
					// Seat module modes as this method uses them: 1 means no voice channel, 2
					// means a dynamic key has been requested, and 3 means the engine has joined. A
					// successful key reply in mode 2 starts the engine and moves to 3. In mode 3
					// the reply only hands the new key to setAudioPath.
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

			case 99: {
				Bundle giftPackBundle = (Bundle) msg.obj;
				Bundle bundleBooty2 = SongStateManager.getInstance().getChallengeInfo();
				if (giftPackBundle.getInt("uid") != 0) {
					// The open or close tip is posted only when the uid is non-zero, the op
					// differs from the stored challenge op, and challenges are allowed. The
					// message is forwarded to the controllers in every case.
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
				// The CP tip is shown only to the first contributor in the list, and only when
				// that contributor is this user.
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
				break;

			case 103:
				if (kRoomPresenter != null) {
					kRoomPresenter.showErrorToast(ResourceProvider.getInstance().getString(R.string.record_error));
				}
				// A recording error ends singing after the toast.
				stopSinging(true);
				break;

			case 105:
				CustomToast.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
				// An invalid network leaves the room.
				exitRoom(true);
				break;

			case 109:
				if (kRoomPresenter != null) {
					kRoomPresenter.showErrorToast(ResourceProvider.getInstance().getString(R.string.error_accompany_deleted));
				}
				break;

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
					// Users whose role is 3000 get no connection dialog here. Case 5 treats role
					// 3000 as the locked state and shows its own kick dialog.
					if (myInfo == null || myInfo.getRole() != 3000) {
						// Without room info the exit dialog is shown and the method returns at
						// once. The recorder, controllers and voice channel below are then left
						// untouched.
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
					// The mic is dropped only for a valid route that belongs to this user with
					// monitoring enabled. The recorder is then stopped and cleared so no later
					// step uses it.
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
				currentCharm = charmBundle.getLong("charm");
				totalCharm = charmBundle.getLong("total_charm");
				int charmRank = charmBundle.getInt("charmRank");
				if (currentRoom.isRadio()) {
					charmController.setCharmRank(charmRank);
				} else {
					songManager.setCharmRank(charmRank);
				}
				// A null mic list resets the charm view and still reaches
				// effectsController.refresh(). An empty list resets the view and breaks before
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
				effectsController.refresh();
				break;
			}

			case 114:
				if (currentRoom.isRadio()) {
					radioEnterController.reset();
					break;
				}
				kRoomLayout.handleMessage2(msg);
				break;

			case 121: {
				Bundle emojiBundle = (Bundle) msg.obj;
				EmojiUtil.Emoji emoji = (EmojiUtil.Emoji) emojiBundle.getSerializable("emoji");
				KRoomUserInfo emojiFrom = (KRoomUserInfo) emojiBundle.getSerializable("from");
				// Emoji from seated users are not posted to the chat. The battle and chat
				// controllers get every emoji.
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

			case 122: {
				EventBus.EventMessage failMessage = new EventBus.EventMessage(6405);
				Bundle failBundle = (Bundle) msg.obj;
				int rescode = failBundle.getInt("rescode");
				String reason = failBundle.getString("reason");
				failMessage.intArg = rescode;
				failMessage.strArg = reason;
				failBundle.getString("gift");
				// The failure event is posted before the check, so listeners see every failure.
				// Rescode 10022 opens the recharge dialog instead of a toast.
				EventBus.getInstance().post(failMessage);
				if (rescode == 10022) {
					showRechargeDialog();
					break;
				}
				// An empty reason shows no toast.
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

}
