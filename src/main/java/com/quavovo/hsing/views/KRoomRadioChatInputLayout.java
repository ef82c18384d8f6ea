/*
 * Drives the bottom bar of a room screen: a text field that opens the chat input, plus a row of
 * id-keyed buttons whose visible set depends on radio mode. After inflation it registers for three
 * EventBus message ids, binds the buttons with itself as click listener, and resets to the
 * non-radio button set. Clicks it owns (mic, sound picker, song list, treasure box, turntable,
 * more) are handled here, and any other id goes to the proxy listener. A list of connected users
 * is kept in step with the call dialogs and the connect counter. In a radio room, holding the mic
 * button acts as push-to-talk.
 */
package com.quavovo.hsing.views;

import JNI.pack.RoomRouter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.DialogWebActivity;
import com.quavovo.hsing.agora.PlayerCallback;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.dialog.CallListDialog;
import com.quavovo.hsing.dialog.LinkMicDialog;
import com.quavovo.hsing.dialog.SeatApplyDialog;
import com.quavovo.hsing.dialog.SoundPickerPopWindow;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.KRoomSongListFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.BottomButton;
import com.quavovo.hsing.room.kroom.KGiftButton;
import com.quavovo.hsing.room.rroom.RadioRoomChatBottomView;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Passes itself to the bottom bar as both click and checked-change listener, and forwards chat and
 * danmu callbacks to the listeners given to setInputListeners. Those listeners have no null check,
 * so they must be set before any input is shown or sent.
 */
public class KRoomRadioChatInputLayout extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChatInputLayout.ChatCallback,
		ChatInputLayout.DanmuCallback, EventBus.EventListener {
	private RadioRoomChatBottomView bottomBar;
	private KRoomDialogManager presenter;
	private KRoomSongListFragment songListFragment;
	
	private PlayerCallback agoraCallback;
	private View.OnClickListener proxyClickListener;
	private LinkMicDialog micCallDialog;
	private SeatApplyDialog radioCallDialog;
	private CallListDialog micDialog;
	/**
	 * Created in registerListeners, so it is null until inflation finishes; the same object is
	 * handed to the call and list dialogs.
	 */
	private ArrayList<KRoomUserInfo> userList;
	/**
	 * Only picks which four button ids updateBottomButtons shows; it does not change push-to-talk,
	 * which setRadioMode controls.
	 */
	private boolean radioMode;
	private TextView chatInputText;
	private Context context;
	private SoundPickerPopWindow menuDialog;
	private ChatInputLayout.ChatCallback inputListener;
	private ChatInputLayout.DanmuCallback inputCallback;
	private ChatInputLayout chatInput;

	/**
	 * Package-private so the pulse listeners can read its visibility and animate it.
	 */
	ImageView minCallingIcon;

	public KRoomRadioChatInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Shrinks the calling icon from full size to `scale` in 250 ms, pivoting on its bottom-left
	 * corner (relative to self, point 0, 1.0). PulseAnimationListener then grows it
	 * back. The loop ends once the icon is no longer VISIBLE.
	 */
	final void pulseCallIcon(float scale) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, scale, 1.0F, scale, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
		scaleAnimation.setDuration(250L);
		scaleAnimation.setAnimationListener(new PulseAnimationListener(this, scale));
		if (minCallingIcon.getVisibility() == View.VISIBLE)
			minCallingIcon.startAnimation(scaleAnimation);
	}

	/**
	 * The gift button is highlighted when any of three flags is true. For example, hasNewSong
	 * false with the stored common flag true still highlights it, and it turns off only when all
	 * three are false.
	 */
	private void updateGiftNewSongDot(boolean hasNewSong) {
		boolean commonGiftNew = SettingsStore.getInstance().getBoolean2("common_gift_new_song2", false);
		boolean nobleGiftNew = SettingsStore.getInstance().getBoolean2("noble_gift_new_song2", false);
		if (!hasNewSong && !commonGiftNew && !nobleGiftNew) {
			this.bottomBar.setGiftHighlighted(false);
		} else {
			this.bottomBar.setGiftHighlighted(true);
		}
	}

	/**
	 * registerListeners creates userList, so it has to run before bindViews.
	 */
	private void setupViews() {
		registerListeners();
		bindViews();
	}

	/**
	 * Inflates with the application context and attachToRoot false, so the caller adds the view
	 * itself; the cast holds only if the layout's root is this class.
	 */
	public static KRoomRadioChatInputLayout inflate2(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(HSingApplication.getInstance());
		return (KRoomRadioChatInputLayout)layoutInflater.inflate(R.layout.kroom_radio_chat_bottombar, parent, false);
	}

	private void bindViews() {
		this.chatInputText = (TextView)findViewById(R.id.chat_bottombar_input);
		this.chatInputText.setText(ResourceHelper.getInstance().getString(R.string.chat_with_us));
		this.chatInputText.setOnClickListener(this);
		this.bottomBar = (RadioRoomChatBottomView)findViewById(R.id.bottom_rl);
		this.bottomBar.setListeners(this, this);
		// The integers are the button ids used by setVisibleButtons, findButtonById and the
		// onClick switch, so a new button needs the same id in all three places.
		this.bottomBar.setButtons(new BottomButton[] { 
				new BottomButton(9, R.drawable.voice_nuanchang, true,false), 
				new BottomButton(10, R.drawable.voice_diange,true,false),
				new BottomButton(8, R.drawable.voice_lianmai),
				new BottomButton(2, R.drawable.voice_gengduo),
				new BottomButton(5, R.drawable.voice_fenxiang),
				new KGiftButton(1, R.drawable.anim_kroom_gift)});
		this.minCallingIcon = (ImageView)findViewById(R.id.kroom_radio_min_calling_iv);
		// Ends with the non-radio button set and no open dialogs.
		reset();
	}

	private void handleMicClick() {
		KRoomUserInfo micUser = KRoomHandler.getInstance().getMicUser();
		boolean micControl = false;
		// The call path is taken when someone else holds the mic, the rank or list dialogs when
		// the local user holds it, and a toast when nobody does.
		if (micUser == null || micUser.getUid() != RoomRouter.getMyUid()) {
			if (KRoomHandler.getInstance().getMicUser() != null) {
				if (ContextCompat.checkSelfPermission(this.presenter.getActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
					String[] permissions = { "android.permission.RECORD_AUDIO" };
					// Returns without calling startCall, so the request itself does not start a
					// call.
					ActivityCompat.requestPermissions(this.presenter.getActivity(), permissions, 13);
					return;
				}
				startCall();
				return;
			}
			CustomToast.showStringById(HSingApplication.getInstance(), R.string.radio_not_open);
			return;
		}
		if (KRoomHandler.getInstance().isRadioRoom()) {
			this.radioCallDialog = this.presenter.showUserRankDialog(1, this.userList, new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					KRoomRadioChatInputLayout.this.refreshConnectCount();
				}
			});
		} else if (this.userList.isEmpty()) {
			// Only a mic_control value of exactly 1 enables mic control in the info dialog.
			int micControlMode = RoomRouter.getRoomInfo().getPropers().getMic_control();
			if (micControlMode == 1)
				micControl = true;
			this.presenter.showMicInfoDialog(micControl);
		} else {
			this.micDialog = this.presenter.showSongMenu(this.userList, new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					KRoomRadioChatInputLayout.this.refreshConnectCount();
				}
			});
		}
	}

	/**
	 * Radio mode shows ids 9, 10, 8 and 2; otherwise it shows 8, 2, 5 and 1, so the gift and share
	 * buttons are hidden in radio mode.
	 */
	private void updateBottomButtons() {
		if (this.radioMode) {
			this.bottomBar.setVisibleButtons(new Integer[] { Integer.valueOf(9), Integer.valueOf(10), Integer.valueOf(8), Integer.valueOf(2) });
		} else {
			this.bottomBar.setVisibleButtons(new Integer[] { Integer.valueOf(8), Integer.valueOf(2), Integer.valueOf(5), Integer.valueOf(1) });
		}
	}

	/**
	 * Each call-dialog branch calls dismissCallDialogs, which closes both call dialogs and resets
	 * their state to 0. The presenter check matters on the first reset from bindViews, because
	 * setKroomPresenter can only be called after inflation has returned.
	 */
	private void dismissDialogs() {
		if (this.micCallDialog != null) {
			dismissCallDialogs();
			this.micCallDialog = null;
		}
		if (this.radioCallDialog != null) {
			dismissCallDialogs();
			this.radioCallDialog = null;
		}
		if (this.micDialog != null) {
			this.micDialog.dismiss();
			this.micDialog = null;
		}
		if (this.presenter != null) {
			this.presenter.dismissAllDialogs();
		}
	}

	public int getGiftTabLeft() {
		return this.bottomBar.getButtonStart(1);
	}

	/**
	 * In a radio room the mic button is re-enabled with the sofa background. Otherwise hiding the
	 * small calling icon also ends the pulse loop, because both pulse listeners only restart the
	 * animation while it is VISIBLE.
	 */
	public void resetMicIcon() {
		ImageView imageView = (ImageView)this.bottomBar.findButtonById(8);
		if (KRoomHandler.getInstance().isRadioRoom()) {
			imageView.setEnabled(true);
			imageView.setBackgroundResource(R.drawable.sofa);
			return;
		}
		if (this.minCallingIcon.getVisibility() == View.VISIBLE) {
			this.minCallingIcon.clearAnimation();
			this.minCallingIcon.setVisibility(View.GONE);
		}
		imageView.setBackgroundResource(R.drawable.voice_lianmai);
	}

	/**
	 * Appends without a duplicate check. An open dialog is refreshed with false, while
	 * replaceUsers passes true.
	 */
	public void onUserAdded(KRoomUserInfo userInfo) {
		this.userList.add(userInfo);
		refreshConnectCount();
		if (KRoomHandler.getInstance().isRadioRoom()) {
			if (this.radioCallDialog != null)
				this.radioCallDialog.refreshWithLoading(false);
			return;
		}
		if (this.micDialog != null)
			this.micDialog.refreshList(false);
	}

	public void onUserRemoved(int uid) {
		// The break matters: it stops the for-each right after remove, before its iterator could
		// throw ConcurrentModificationException. Only the first matching uid is removed.
		for (KRoomUserInfo kRoomUserInfo : this.userList) {
			if (uid == kRoomUserInfo.getUid()) {
				this.userList.remove(kRoomUserInfo);
				break;
			}
		}
		if (KRoomHandler.getInstance().isRadioRoom()) {
			if (this.radioCallDialog != null)
				this.radioCallDialog.refreshList();
			return;
		}
		if (this.micDialog != null)
			this.micDialog.refreshAdapter();
	}

	/**
	 * Clears and refills the existing list instead of replacing it, so the object already handed
	 * to dialogs sees the new users; a null argument leaves it empty.
	 */
	public void replaceUsers(ArrayList<KRoomUserInfo> users) {
		this.userList.clear();
		if (users != null)
			this.userList.addAll(users);
		refreshConnectCount();
		if (KRoomHandler.getInstance().isRadioRoom()) {
			if (this.radioCallDialog != null)
				this.radioCallDialog.refreshWithLoading(true);
			return;
		}
		if (this.micDialog != null)
			this.micDialog.refreshList(true);
	}

	/**
	 * Below Android M it always returns true. On M and later, if RECORD_AUDIO is missing it asks
	 * the top activity with request code 10 and returns false, so onTouch does not start speaking.
	 */
	protected boolean checkRecordPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Activity activity = ActivityLauncher.getTopActivity();
			if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(
						new String[] { "android.permission.RECORD_AUDIO" },
						10);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the state of the dialog that matches the room type, or returns 0 when that dialog was
	 * never shown.
	 */
	public int getCallingState() {
		if (KRoomHandler.getInstance().isRadioRoom()) {
			if (this.radioCallDialog != null)
				return this.radioCallDialog.getApplyState();
		}else if (this.micCallDialog != null){
			return this.micCallDialog.getCallState();
		}
		return 0;
	}

	/**
	 * Both dialogs go back to state 0, which is also the value getCallingState reports when no
	 * dialog exists.
	 */
	public void dismissCallDialogs() {
		if (this.micCallDialog != null) {
			this.micCallDialog.dismiss();
			this.micCallDialog.setCallState(0);
		}
		if (this.radioCallDialog != null) {
			this.radioCallDialog.dismiss();
			this.radioCallDialog.setApplyState(0);
		}
	}

	/**
	 * These three message ids are the cases handled in onEvent; release unregisters them.
	 */
	protected void registerListeners() {
		EventBus.getInstance().register(this, 
				6506,
				10110, 
				10112);
		this.userList = new ArrayList<>();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View view) {
		// Cases mix raw button ids with a resource id, so the resource id must not collide with 2,
		// 8, 9, 10, 12 or 13.
		switch (view.getId()) {
		case 2:
			// The y offset is 56 dp plus the navigation bar height, so the popup sits above the
			// bar.
			this.presenter.showPopupAtLocation(view, 0, ScreenUtil.dpToPx(56.0F)+ScreenUtil.getNavigationBarHeight(HSingApplication.getInstance()));
			break;
		case R.id.chat_bottombar_input:
			chatInput.showInput();
			break;
		case 12:
			// When info is present: a first entry of 0 or less gives a toast, a second entry of 0
			// or less opens the box, and otherwise the second entry is shown as a two-part time
			// from splitDurationMs. When info is null the box opens directly on the UI thread.
			int[] treasureInfo = bottomBar.getTreasureInfo();
			if (treasureInfo != null) {
				if (treasureInfo[0] <= 0) {
					CustomToast.showPlainText(getContext(),ResourceHelper.getInstance().getString(R.string.get_treasure_over));
				} else {
					if (treasureInfo[1]<=0){
						// Here openBox runs on a new background thread.
						new Thread() {
							public void run() {
								super.run();
								RoomRouter.openBox();
							}
						}.start();
					}else{
						String[] splitDurationMs = TimeFormatUtil.splitDurationMs(treasureInfo[1]);
						CustomToast.showPlainText(getContext(),
								String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.get_treasure_after_time),
										splitDurationMs[0]+ ":"+splitDurationMs[1]));
					}
				}
			}else {
				RoomRouter.openBox();
			}
			break;
		case 13:
			Intent intent = new Intent(HSingApplication.getInstance(), DialogWebActivity.class);
			intent.putExtra("base_webview_url", UrlConfig.turntableUrl);
			intent.putExtra("extra_full_web", true);
			intent.putExtra("extra_hw_ratio", 1.2f);
			ActivityLauncher.startActivity(getContext(), intent);
			break;
		case 8:
			handleMicClick();
			break;
		case 9:
			if (this.menuDialog == null)
				this.menuDialog = new SoundPickerPopWindow(presenter.getActivity());
			// It uses the same 56 dp plus navigation bar offset as id 2.
			this.menuDialog.showAtLocation(view, Gravity.BOTTOM, 0, ScreenUtil.dpToPx(56.0F) + ScreenUtil.getNavigationBarHeight(getContext()));
			break;
		case 10:
			// Passes whatever fragment and callback were last set, which may still be null if the
			// setters were never called.
			this.presenter.showOrderSongList(this.songListFragment, this.agoraCallback);
			break;
		default:
			// other buttons are handled by the outer listener
			if (proxyClickListener != null){
				proxyClickListener.onClick(view);
			}
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupViews();
	}

	@Override
	public void onInputShown() {
		this.inputListener.onInputShown();
	}

	@Override
	public void onDanmuSend(String text) {
		this.inputCallback.onDanmuSend(text);
	}

	@Override
	public void onEvent(EventBus.EventMessage message) {
		switch (message.what) {
		case 6506:
			// Only tag 2 is handled. A null value counts as no new song.
			if (((Integer)message.tag).intValue() == 2){
				Object value = message.value;
				updateGiftNewSongDot(value != null && ((Boolean)value).booleanValue());
			}
			break;
		case 10110:
			// Only extra 3 with success is read, and payload must be a list of page entries. The
			// gift button turns active as soon as one entry URL contains "payPannel".
			if (((Integer)message.extra).intValue() == 3) {
				if (message.success) {
					Iterator<GuidePageHandler.GetPageEntryResult> iterator = ((ArrayList<GuidePageHandler.GetPageEntryResult>) message.payload)
							.iterator();
					while (iterator.hasNext()) {
						if (((GuidePageHandler.GetPageEntryResult) iterator.next()).getUrl().contains("payPannel")) {
							bottomBar.setGiftActive(true);
							break;
						}
					}
				}
			}
			break;
		case 10112:
			// A successful 10112 message turns the gift button inactive again.
			if (message.success) {
				bottomBar.setGiftActive(false);
			}
			break;
		}
	}

	@Override
	public void onSend(KRoomUserInfo userInfo, String text) {
		this.inputListener.onSend(userInfo, text);
	}

	public void refreshConnectCount() {
		// With a non-empty list, the size is shown only when the local user holds the mic, and the
		// text is otherwise left unchanged. This path relies on getMicUser being non-null while
		// the list has users; an empty or null list shows 0.
		if (this.userList != null && !this.userList.isEmpty()) {
			if (KRoomHandler.getInstance().getMicUser().getUid() == RoomRouter.getMyUid()) {
				this.bottomBar.setConnectTvText(this.userList.size());
			}
			return;
		}
		this.bottomBar.setConnectTvText(0);
	}

	/**
	 * Unregisters from the bus, closes the sound picker and clears the buttons; the call dialogs
	 * are left to dismissCallDialogs or reset.
	 */
	public void release() {
		EventBus.getInstance().unregister(this);
		if (this.menuDialog != null) {
			this.menuDialog.dismiss();
			this.menuDialog = null;
		}
		this.bottomBar.clearButtons();
	}

	public void reset() {
		this.radioMode = false;
		updateBottomButtons();
		dismissDialogs();
	}

	/**
	 * Swaps to the radio button set without closing dialogs, unlike reset.
	 */
	public void switchToRadioMode() {
		this.radioMode = true;
		updateBottomButtons();
	}

	public void setAgoraCallback(PlayerCallback callback) {
		this.agoraCallback = callback;
	}

	/**
	 * In a radio room the state is stored and the dialog closed. State 2 sets the calling selector
	 * on the mic button even when no dialog exists. Outside a radio room only the link dialog's
	 * state changes.
	 */
	public void setCallingState(int state) {
		if (KRoomHandler.getInstance().isRadioRoom()) {
			if (this.radioCallDialog != null) {
				this.radioCallDialog.setApplyState(state);
				this.radioCallDialog.dismiss();
			}
			if (state == 2)
				((ImageView)this.bottomBar.findButtonById(8)).setBackgroundResource(R.drawable.selector_voice);
		} else if (this.micCallDialog != null) {
				this.micCallDialog.setCallState(state);
		}
	}

	public void setChatInput(ChatInputLayout chatInputLayout) {
		this.chatInput = chatInputLayout;
	}

	public void setInputListeners(ChatInputLayout.ChatCallback chatCallback, ChatInputLayout.DanmuCallback danmuCallback) {
		this.inputListener = chatCallback;
		this.inputCallback = danmuCallback;
	}

	public void setKRoomSongListFragment(KRoomSongListFragment fragment) {
		this.songListFragment = fragment;
	}

	public void setKroomPresenter(KRoomDialogManager presenter) {
		this.presenter = presenter;
	}

	public void setOnClickProxy(View.OnClickListener listener) {
		this.proxyClickListener = listener;
	}

	/**
	 * Attaches or removes this view as touch listener on the mic button, which turns push-to-talk
	 * on or off. It does not change the radioMode field or the visible buttons.
	 */
	public void setRadioMode(boolean radio) {
		ImageView imageView = (ImageView)this.bottomBar.findButtonById(8);
		if (radio) {
			imageView.setEnabled(true);
			imageView.setBackgroundResource(R.drawable.sofa);
			imageView.setOnTouchListener(this);
		} else {
			imageView.setBackgroundResource(R.drawable.voice_lianmai);
			imageView.setOnTouchListener(null);
		}
	}

	/**
	 * Disabling also switches auto gain back on and the speaker off, like stopSpeaking, but leaves
	 * the pressed state alone.
	 */
	public void setSpeakEnable(boolean enable) {
		((ImageView)this.bottomBar.findButtonById(8)).setEnabled(enable);
		if (!enable) {
			VoiceEngine.getInstance().setAutoGain(true);
			VoiceEngine.getInstance().setSpeakerOn(false);
		}
	}

	/**
	 * In a radio room it opens the rank dialog in mode 0 with no dismiss listener. Otherwise
	 * mic_control must be 1; the dialog is bound to the current mic user, and its dismiss listener
	 * picks the icon state.
	 */
	public void startCall() {
		if (KRoomHandler.getInstance().isRadioRoom()) {
			this.radioCallDialog = this.presenter.showUserRankDialog(0, this.userList, null);
			return;
		}
		if (RoomRouter.getRoomInfo().getPropers().getMic_control() == 1) {
			this.micCallDialog = this.presenter.showMoreDialog(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if (KRoomRadioChatInputLayout.this.micCallDialog != null
									&& KRoomRadioChatInputLayout.this.micCallDialog.getCallState() == 1) {
								KRoomRadioChatInputLayout.this.minCallingIcon.setVisibility(View.VISIBLE);
								((ImageView)KRoomRadioChatInputLayout.this.bottomBar.findButtonById(8))
										.setBackgroundResource(R.drawable.voice_calling);
								KRoomRadioChatInputLayout.this.pulseCallIcon(0.9F);
							} else {
								KRoomRadioChatInputLayout.this.resetMicIcon();
							}
						}

					});
			((LinkMicDialog)this.micCallDialog).bindUser(KRoomHandler.getInstance().getMicUser());
		} else {
			CustomToast.showStringById(HSingApplication.getInstance(), R.string.link_not_open);
		}
	}

	public void onMicClick() {
		handleMicClick();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try{
			// push-to-talk on the mic button for seated users in a radio room
			if (KRoomHandler.getInstance().isRadioRoom() 
					&& KRoomHandler.getInstance().getUserMap().containsKey(RoomRouter.getMyUid())) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!checkRecordPermission()) {
						return false;
					}
					// While the button is held, auto gain is off and the speaker on; stopSpeaking
					// undoes both on release or cancel.
					VoiceEngine.getInstance().setAutoGain(false);
					VoiceEngine.getInstance().setSpeakerOn(true);
					((ImageView)this.bottomBar.findButtonById(8)).setPressed(true);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					stopSpeaking();
					return true;
				}
			}
		}catch (Exception e){
		
		}
		return false;
	}

	public void stopSpeaking() {
		VoiceEngine.getInstance().setAutoGain(true);
		VoiceEngine.getInstance().setSpeakerOn(false);
		((ImageView)this.bottomBar.findButtonById(8)).setPressed(false);
	}

	/**
	 * Same as inflate2.
	 */
	public static KRoomRadioChatInputLayout inflate(ViewGroup parent) {
		return inflate2(parent);
	}

	/**
	 * Same path as tapping the mic button, like onMicClick.
	 */
	public void requestSeat() {
		handleMicClick();
	}
}
