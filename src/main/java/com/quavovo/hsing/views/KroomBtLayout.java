/*
 * Drives the top control bar of a karaoke room screen: it shows room details, the current singer
 * and their charm total, a countdown of the singer's remaining time, the audience count and
 * buttons for the notice, ranking, family PK and close actions. The view must come from layout
 * inflation, because onFinishInflate calls initialize, which binds every child view and creates
 * the Handler. State arrives through three routes: callers push it with bindRoom, setMic,
 * updateCountdown and updateRank; EventBus callbacks report results for five registered codes; and
 * delayed Handler messages undo temporary UI states. Callers must invoke release to unregister
 * from EventBus and to drop pending messages.
 */
package com.quavovo.hsing.views;

import JNI.pack.KMicJNI;
import JNI.pack.RoomRouter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.KRoomInfoActivityNew;
import com.quavovo.hsing.dialog.NoticePopWindow2;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.CharmDialogFragment;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FrameAnimator;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RoomManager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class KroomBtLayout extends RelativeLayout implements View.OnClickListener, EventBus.EventListener,
		Handler.Callback,FrameAnimator.AnimationCallback {

	/**
	 * Handler message codes that hide the raise and expand icons after the delays set in
	 * showRaiseAndExpand.
	 */
	private static final int HIDE_RAISE = 24;
	private static final int HIDE_EXPAND = 25;

	protected KMicItem micItem;
	protected KRoom room;
	protected KRoomInfo roomInfo;
	protected Handler handler;

	protected KRoomDialogManager roomController;

	protected int heartDrawable;
	protected int heartColor;
	/**
	 * Widest rank label measured so far, in pixels. updateRankLabelWidth only ever raises it.
	 */
	private int rankLabelWidth;
	private KRoomUserInfo singerInfo;
	/**
	 * Running charm total for the current singer. handleMessage adds to it, and
	 * setLiveTimeVisiblity resets it to zero.
	 */
	private int charmCount;
	/**
	 * Singer time in seconds, taken from the mic item in updateTime; updateCountdown subtracts
	 * elapsed seconds from it.
	 */
	private int remainingTime;
	/**
	 * Guards the ranking button against repeat taps. onClick sets it, and message 23 clears it one
	 * second later.
	 */
	private boolean charmDialogOpening;
	protected CharmDialogFragment charmDialog ;

	private HSingTextXView liveTimeView;

	private TextView badNetToast;
	private TextView lastCountdownView;
	private ImageView noticeIcon;
	private KroomAdmire familyPkView;
	private KroomAdmire roomInfoButton;
	private View roomInfoLayout;
	private RoundImageView1 roomCoverView;
	private TextView roomNameView;
	private TextView roomIdView;
	private ImageView focusIcon;
	protected KRoomAudienceLayout audienceLayout;
	private RelativeLayout closeLayout;
	private TextView numView;
	private ImageView raiseIcon;
	private ImageView expandIcon;
	private View singerInfoLayout;
	private TextView charmView;
	private ImageView singerFocusIcon;
	private RoundImageView1 singerAvatarView;
	private UserNickTextView singerNickView;

    /**
     * The field starts false anyway; view setup waits for onFinishInflate, when the child views
     * exist.
     */
    public KroomBtLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.charmDialogOpening = false;
	}


	/**
	 * The order matters: initPaddingAndAudience must assign audienceLayout before bindViews calls
	 * setMode on it. The Handler is built last, on the looper of the inflating thread.
	 */
	private void initialize() {
        charmDialog = new CharmDialogFragment();
		roomController = KRoomDialogManager.getInstance();
		registerListeners();
		initPaddingAndAudience();
		bindViews();
		handler = new Handler(this);
	}

	/**
	 * The flag picks the radio or the normal layout. attachToRoot is false, so the caller must add
	 * the returned view to its parent.
	 */
	public static KroomBtLayout inflate3(boolean FlagRadio, ViewGroup viewGroup){
		return (KroomBtLayout) LayoutInflater.from(HSingApplication.getInstance()).inflate(
				(FlagRadio ? R.layout.kroom_radio_bt_layout : R.layout.kroom_bt_layout), viewGroup,false);
	}

	private void initNumAndClose(){
		numView = findViewById(R.id.num_tv);
		numView.setOnClickListener(this);
		//用户数背景色
		BackgroundBuilder.factory.with(numView).setColorAndRadius(0x4d000000, ScreenUtil.dpToPx(14.4f));
		//关闭图标旁布局
		closeLayout = findViewById(R.id.close_iv_rl);
		closeLayout.setOnClickListener(this);
	}

	private void bindRoomInfoViews(){
		roomInfoLayout = findViewById(R.id.room_info_layout);
		//房间信息背景色
		BackgroundBuilder.factory.with(roomInfoLayout).setColorAndRadius(HSingApplication.getResColor(R.color.black_30), ScreenUtil.dpToPx(16));
		roomCoverView = findViewById(R.id.room_cover_iv);
		roomCoverView.setOnClickListener(this);
		roomNameView = findViewById(R.id.room_name_tv);
		roomIdView = findViewById(R.id.room_id_tv);
		focusIcon = findViewById(R.id.room_focus);
		focusIcon.setOnClickListener(this);
		raiseIcon = findViewById(R.id.room_up_iv);
		expandIcon = findViewById(R.id.room_expand_iv);
	}

	/**
	 * Pads the top by the status bar height so the bar sits below it when drawn under the status
	 * bar.
	 */
	private void initPaddingAndAudience() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setPaddingRelative(0, StatusBarUtils.getStatusBarHeight(HSingApplication.getInstance()), 0, 0);
		}
		audienceLayout = (KRoomAudienceLayout) findViewById(R.id.kroom_audience_layout);
	}


	/**
	 * Widens the label to fit the measured text plus fixed padding: 10dp, then 10dp more in
	 * compact mode or 15dp otherwise. Example: a 100px measurement with both paddings converting
	 * to 30px gives 130, which replaces the width only if it is larger. Negative widths are
	 * ignored, and radio rooms skip the method entirely.
	 */
	private void updateRankLabelWidth(int nWidth)
	{
		if(KRoomHandler.getInstance().isRadioRoom()) return;
		if (nWidth >= 0) {
			noticeIcon.setVisibility(View.VISIBLE);
			boolean isg = RoomModuleHub.getGiftModule().isCompactMode();
			nWidth += ScreenUtil.dpToPx(10) + (isg?ScreenUtil.dpToPx(10):ScreenUtil.dpToPx(15));
			if(nWidth > rankLabelWidth)
				rankLabelWidth = nWidth;
		}
	}

	/**
	 * The string resource must place the number at the index given by the integer resource. The
	 * red, larger span covers as many characters as the number has digits, so for a time of 9 it
	 * covers one character from start.
	 */
	private void setLastCount(int time) {
		lastCountdownView.setVisibility(View.VISIBLE);

		int start = ResourceHelper.getInstance().getInteger(R.integer.live_last_countdown_start);
		String span_text = String .format(Locale.US,
				ResourceHelper.getInstance().getString(R.string.live_last_countdown),time);

		SpannableString supportSize = new SpannableString(span_text);

		supportSize.setSpan(new AbsoluteSizeSpan(ScreenUtil.dpToPx(14.67f)),
				start, start + String.valueOf(time).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		supportSize.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red)),
				start, start + String.valueOf(time).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		lastCountdownView.setText(supportSize, TextView.BufferType.SPANNABLE);

	}

	public void setAudienceList(List<KRoomUserInfo> newlist) {
		if (audienceLayout != null)
			audienceLayout.updateAudience(newlist);
	}

	/**
	 * The argument is elapsed milliseconds, converted to whole seconds and subtracted from
	 * remainingTime. Example: remainingTime 4000 and time 300000 give elapsed 300 and 3700 left,
	 * which is over 3600, so the view shows h:m:s. Off the main looper, the same work is posted
	 * through the handler.
	 */
	public void updateCountdown(final int time) {
		// time is given in milliseconds
		final int elapsed = time / 1000;
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {

					if (remainingTime - elapsed > 3600) {
						String[] str = TimeFormatUtil.splitDurationHms(remainingTime - elapsed);
						liveTimeView.setText(str[0] + ":" + str[1] + ":" + str[2]);
					} else {
						String[] str = TimeFormatUtil.splitDurationMs(remainingTime - elapsed);
						liveTimeView.setText(str[0] + ":" + str[1]);
					}

					// The last-seconds warning shows only for this user's own mic, once fewer than
					// 11 seconds remain.
					if (remainingTime - elapsed < 11 && ((null != micItem) && micItem.isMyMic()))
						setLastCount(remainingTime - elapsed);

				}
			});
		} else {

			if (remainingTime - elapsed > 3600) {
				String[] str = TimeFormatUtil.splitDurationHms(remainingTime - elapsed);
				liveTimeView.setText(str[0] + ":" + str[1] + ":" + str[2]);
			} else {
				String[] str = TimeFormatUtil.splitDurationMs(remainingTime - elapsed);
				liveTimeView.setText(str[0] + ":" + str[1]);
			}

			// Same branch as the posted runnable above, run directly because the caller is already
			// on the main looper.
			if (remainingTime - elapsed < 11 && ((null != micItem) && micItem.isMyMic()))
				setLastCount(remainingTime - elapsed);

		}

	}

	/**
	 * singerInfo is replaced even when the lookup returns null, which stops the profile click and
	 * charm updates until a singer is found. The follow icon is hidden for a singer this user
	 * already follows, or for the user's own uid.
	 */
	protected void updateSingerInfo(boolean isLive, int id) {
		KRoomUserInfo userInfo = RoomRouter.getUserInfo(id);
		singerInfo = userInfo;
		if (userInfo != null) {
			ImageLoader.getInstance().showUrlWith(singerAvatarView, userInfo.getSmallHeadImg(), ImageDefaults.loginOptions);
			singerNickView.setText(userInfo.getName());
		}
		if (RelationManager.getInstance().isFocused(id) || id == HSingApplication.getInstance().getMyUid())
			singerFocusIcon.setVisibility(View.GONE);
		else
			singerFocusIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEvent(EventBus.EventMessage e) {
		// Every room case compares the Integer in requestData with the bound roomInfo id and
		// ignores events for other rooms, or any event arriving before bindRoom.
		switch (e.eventCode) {
			case 6135:
				if (roomInfo == null || ((Integer) e.requestData).intValue() != roomInfo.getRoomId())
					return;
				if (e.success)
					focusIcon.setVisibility(View.GONE);
				else
					focusIcon.setVisibility(View.VISIBLE);
				break;
			// The result is applied only on success, when boolExtra decides visibility; a failure
			// leaves the icon as it is.
			case 6134: {
				if(KRoomHandler.getInstance().isRadioRoom()) return;
				int rid = ((Integer) e.requestData).intValue();
				if(roomInfo == null || rid != roomInfo.getRoomId()) return;
				boolean isSelected;
				if (e.success) {
					isSelected = ((Boolean)e.boolExtra).booleanValue();
					focusIcon.setVisibility (isSelected? View.GONE:View.VISIBLE);
				}
			}
			break;
			case 6136: {
				int rid = ((Integer) e.requestData).intValue();
				if (roomInfo == null || rid != roomInfo.getRoomId())
					return;
				if (e.success)
					focusIcon.setVisibility(View.VISIBLE);
			}
			break;

			// Singer cases compare arg2 with the uid of the current mic and drop events about
			// anyone else.
			case 6104:
				if (isCurrentMic(((Integer)e.arg2).intValue()) == false)
					return;
				singerFocusIcon.setVisibility(View.VISIBLE);
				break;

			// This code is also the one passed to focusUser in onClick, so a tap on the singer
			// follow icon ends here with a toast for either outcome.
			case 6103:
				if (isCurrentMic(((Integer)e.arg2).intValue()) == false){
					return;}
				if (!e.success) {
					CustomToast.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.fail_focus));
				}
				if (e.success) {
					singerFocusIcon.setVisibility(View.GONE);
					CustomToast.showPlainText(getContext(), ResourceHelper.getInstance().getString(R.string.already_focus));
				}
				break;
		}
	}

	/**
	 * The argument is not read. Compact mode uses tighter margins (7dp top, 10dp start) than the
	 * default (15dp, 20dp).
	 */
	public void updateButtonLayout(int radio) {

		if(RoomModuleHub.getGiftModule().isFamilyPkEnabled()){
			familyPkView.setVisibility(View.VISIBLE);
		}
		else{
			familyPkView.setVisibility(View.GONE);
		}
		final int no_fampk_top_margin = ScreenUtil.dpToPx(7);
		final int no_fampk_start_margin = ScreenUtil.dpToPx(10f);
		final int no_family_top_margin = ScreenUtil.dpToPx(15);
		final int no_family_start_margin = ScreenUtil.dpToPx(20f);

		RelativeLayout.LayoutParams roomLayoutParams =
				(RelativeLayout.LayoutParams) roomInfoButton.getLayoutParams();
		RelativeLayout.LayoutParams noticeIconParams =
				(RelativeLayout.LayoutParams) noticeIcon.getLayoutParams();

		if(RoomModuleHub.getGiftModule().isCompactMode()){
			roomLayoutParams.topMargin = no_fampk_top_margin;
			noticeIconParams.setMarginStart(no_fampk_start_margin);
		}
		else{
			roomLayoutParams.topMargin = no_family_top_margin;
			noticeIconParams.setMarginStart(no_family_start_margin);
		}

		// The params are written back so the changed margins take effect in the next layout pass.
		roomInfoButton.setLayoutParams(roomLayoutParams);
		noticeIcon.setLayoutParams(noticeIconParams);
	}

	/**
	 * False whenever no mic item is set, so singer events are dropped until setMic has run.
	 */
	protected boolean isCurrentMic(int uid) {
		if ((micItem != null) && (uid == micItem.getUid()))
			return true;
		else
			return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Always returns true, so the Handler treats every message, known or not, as handled.
		switch (msg.what) {
			case 23:
				charmDialogOpening = false;
				break;
			// The bundle carries the receiver under "to" and the amount under "charm". Only gifts
			// to the current singer count. Example: a total of 50 plus a charm of 20 shows 70.
			case 13:
				Bundle bundle = (Bundle) (msg.obj);
				KRoomUserInfo info = (KRoomUserInfo) bundle.getSerializable("to");
				long charm = bundle.getInt("charm");
				if (info != null && singerInfo != null && info.getUid() == singerInfo.getUid()) {
					charmCount += charm;
					if (charmView != null)
						charmView.setText(String.valueOf(charmCount));
				}
				break;
			case 99:
				badNetToast.setVisibility(View.VISIBLE);
				break;
			case 100:
				badNetToast.setVisibility(View.INVISIBLE);
				break;
			case HIDE_RAISE:
				raiseIcon.setVisibility(View.GONE);
				break;
			case HIDE_EXPAND:
				expandIcon.setVisibility(View.GONE);
				break;
		}
		return true;
	}

	/**
	 * These five codes must match the cases in onEvent. release unregisters all of them.
	 */
	protected void registerListeners() {
		EventBus.getInstance().register(this, 6103, 6104, 6134, 6135, 6136);
		heartDrawable = R.drawable.heart_s;
		heartColor = R.color.red;
	}

	/**
	 * Radio rooms hide the ranking button and show the notice icon; other rooms do the reverse.
	 * Requires audienceLayout to be set already.
	 */
	protected void bindViews() {
		audienceLayout.setMode(0);

		roomInfoButton = findViewById(R.id.kroom_kroominfo);
		roomInfoButton.setOnClickListener(this);
		roomInfoButton.setVisibility(KRoomHandler.getInstance().isRadioRoom() ? View.GONE : View.VISIBLE);
		noticeIcon = findViewById(R.id.kroom_notice_tv);
		noticeIcon.setOnClickListener(this);
		noticeIcon.setVisibility(KRoomHandler.getInstance().isRadioRoom() ? View.VISIBLE : View.GONE);
		BackgroundBuilder.factory.with(noticeIcon).setColorAndRadius(HSingApplication.getResColor(R.color.black_20), ScreenUtil.dpToPx(14));
		badNetToast = findViewById(R.id.kroom_bad_net_toast);
		badNetToast.setVisibility(View.INVISIBLE);
		badNetToast.setText(ResourceHelper.getInstance().getString(R.string.kroom_bad_net));
		liveTimeView = findViewById(R.id.kroom_livetime);
		lastCountdownView = findViewById(R.id.kroom_last_countdown);
		familyPkView = findViewById(R.id.kroom_family_pk);
		familyPkView.setOnClickListener(this);
		bindRoomInfoViews();
		initNumAndClose();
		singerInfoLayout = findViewById(R.id.kroom_singer_info);
		singerInfoLayout.setOnClickListener(this);
		singerFocusIcon = findViewById(R.id.kroom_singer_focus_tv);
		singerFocusIcon.setOnClickListener(this);
		singerAvatarView = findViewById(R.id.kroom_singer_avatar_riv);
		singerNickView = findViewById(R.id.kroom_singer_nick_tv);
		charmView = findViewById(R.id.kroom_singer_charm_tv);
		charmView.setText(String.valueOf(charmCount));
	}

	@SensorsDataInstrumented
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.room_cover_iv:
				Intent infoActivityIntent = new Intent(getContext(), KRoomInfoActivityNew.class);
				ActivityLauncher.startActivity(getContext(), infoActivityIntent);
				ReportUtil.setViewClickContent(v, "K房页面-点进房间资料");
				break;
			// The icon is hidden at once, before any result arrives; a later room event can show
			// it again.
			case R.id.room_focus:
				v.setVisibility(View.GONE);
				RoomManager.getInstance().focusRoom (room.getRid());
				break;

			case R.id.kroom_notice_tv: // 公告
				NoticePopWindow2 popWindow = new NoticePopWindow2(KRoomDialogManager.getInstance().getActivity());
				popWindow.setNotice(RoomRouter.getRoomInfo().getBulletin());
				popWindow.showAsDropDown(v, 0, ScreenUtil.dpToPx(7.0f));
				ReportUtil.setViewClickContent(v, "K房页面-点击查看公告");
				break;
			case R.id.kroom_singer_info:
				if (roomController != null && singerInfo != null)
					roomController.openUserProfile(singerInfo);

				break;


			// A second tap within one second returns early. The early return must track the click
			// itself, because the shared tracking call at the end would be skipped. The flag is
			// set even when no activity is available and the dialog does not show.
			case R.id.kroom_kroominfo:
				ReportUtil.setViewClickContent(v, "K房页面-点击房间排行榜");
				if (charmDialogOpening) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				charmDialogOpening = true;
				// One dialog instance is reused, so this check stops it from being shown while it
				// is already attached.
				if (!charmDialog.isAdded()) {
					Bundle b = new Bundle();
					b.putInt("extra_singer", -1);
					b.putInt("charm_from", 2);
					b.putInt("select_tab", 0);
					b.putInt("extra_rid", room.getRid());

					AppCompatActivity act = null;
					if (roomController != null)
						act = (AppCompatActivity) roomController.getActivity();
					if (act != null)
						charmDialog.showWithArgs(act.getSupportFragmentManager(), "CharmDialogFragment",
								b);
				}
				// Clears charmDialogOpening through handleMessage case 23 after 1000ms.
				handler.sendEmptyMessageDelayed(23, 1000);
				break;

			case R.id.kroom_singer_focus_tv:
				if (singerInfo != null)
					RelationManager.getInstance().focusUser(singerInfo.getUid(), 6103);
				break;

			case R.id.kroom_family_pk:
			{
				Intent intent0 = new Intent(getContext(), BaseWebViewActivity.class);
				intent0.putExtra("base_webview_url", (UrlConfig.familyPkUrl +
						"&rank=room&sid=" + ReportUtil.getConfig().roomPkSid));
				intent0.putExtra("extra_full_web", true);
				intent0.putExtra("extra_fid", room.getFid());
				ActivityLauncher.startActivity(getContext(), intent0);
				break;
			}


			case R.id.close_iv_rl:
			{
				KMicItem item = KMicJNI.getOnMicItem();
				// While this user holds the mic, the close button asks to confirm ending a live
				// show, or otherwise asks to confirm leaving the room. The exit popup opens only when
				// this user is not on the mic. Each early return tracks the click itself.
				if (item != null && item.isMyMic()){
					if(item.isLiveShow()) {
						KRoomDialogManager.getInstance().showSingleMessage(R.string.sure_stop_live);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
					else {
						KRoomDialogManager.getInstance().showExitRoomDialog(true);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
						return;
					}
				}
				KRoomDialogManager.getInstance().notifyShowMore();
				break;
			}

			// Reports the tap with an explicit click_content map, then opens the audience list.
			case R.id.num_tv:
				HashMap<String,String> cdata1 = new HashMap<String,String>();
				cdata1.put ("click_content", "K房页面-点击查看观众列表");
				ReportUtil.trackAppClick (cdata1);
				KRoomDialogManager.getInstance().showUserListPopup();
				break;

		}
		// Shared tracking for each case that reaches break; cases that return early call it
		// themselves.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}

	/**
	 * Removing every callback and message stops pending delayed messages 23, 24 and 25 from
	 * reaching views after teardown. showRaiseAndExpand checks for a null handler, but
	 * updateCountdown does not.
	 */
	public void release() {
		EventBus.getInstance().unregister(this);
		roomController = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * A null item passes uid 0. updateTime then returns early, so remainingTime keeps its previous
	 * value.
	 */
	public void setMic(KMicItem item) {
		this.micItem = item;
		updateSingerInfo((item != null), (item != null) ? item.getUid() : 0);
		updateTime(micItem);
	}

	/**
	 * Uses the same threshold as updateCountdown: exactly 3600 seconds still shows m:s, while 3601
	 * switches to h:m:s.
	 */
	protected void updateTime(KMicItem item) {
		if (item == null)
			return;

		remainingTime = item.getTime();
		String[] str;

		if(remainingTime > 3600 ) {
			str = TimeFormatUtil.splitDurationHms(remainingTime);
			liveTimeView.setText(str[0] + ":" + str[1] + ":" + str[2]);
		}
		else {
			str = TimeFormatUtil.splitDurationMs(remainingTime);
			liveTimeView.setText(str[0] + ":" + str[1]);
		}
	}

	/**
	 * Hiding also clears the singer and resets the charm total to 0, so gifts reported later are
	 * not added to a singer who has left.
	 */
	public void setLiveTimeVisiblity(int vis) {
		singerInfoLayout.setVisibility(vis);

		liveTimeView.setVisibility(vis);
		if (vis == View.GONE) {
			lastCountdownView.setVisibility(View.GONE);
			singerInfo = null;
			charmCount = 0;
			charmView.setText(String.valueOf(charmCount));
		}
	}


	public void onPause() {

	}

	public void onResume() {

	}

	public void onStop() {

	}

	public void onStart() {

	}

	/**
	 * Updates the audience layout and the number badge independently, each only if it exists.
	 */
	public void setUserNum(int num) {
		if (audienceLayout != null)
			audienceLayout.setUserNum(num);

		if ( numView != null) {
			numView.setText(String.valueOf(num));
		}
	}



	/**
	 * The cover, name and id are filled only after bindRoomInfoViews has found the cover view. The
	 * same drawable serves as placeholder, fallback and error image. Room follow state is checked
	 * only when this user is not the room owner.
	 */
	public void bindRoom(KRoom room, KRoomInfo roomInfo) {
		this.room = room;
		this.roomInfo = roomInfo;
		if(roomCoverView != null) {
			ImageRequest.Builder builder = new ImageRequest.Builder();
			builder.scaleType(ImageView.ScaleType.CENTER_CROP);
			builder.fallbackRes(R.drawable.hsing_list_bg);
			builder.errorRes(R.drawable.hsing_list_bg);
			builder.placeholder(R.drawable.hsing_list_bg);
			ImageRequest request = builder.build();
			ImageLoader.getInstance().showUrlWith(roomCoverView, room.getPic_url(), request);
			roomNameView.setText(room.getRname());
			roomIdView.setText(String.format(Locale.US, HSingApplication.getResString(R.string.id), room.getRid()));
		}
		if (RoomRouter.getOwnerInfo().getUid() != HSingApplication.getInstance().getMyUid()){
			RoomManager.getInstance().checkRoomFocus(roomInfo.getRoomId());
		}
	}

	public void setOutAudienceLayout(KRoomAudienceLayout audienceLayout) {
	}

	public void setControlData(Bundle bundle) {
	}

	public void setControlNeed(int rightPadding) {
	}

	/**
	 * The progress text is shown as nProcess/nTotal, e.g. 3 and 10 give "3/10".
	 */
	public void setFamilyPkText(String text, int nProcess, int nTotal) {
		familyPkView.setImageAdmire(nProcess + "/" + nTotal, text);
	}

	/**
	 * A rank of 0 gives an empty label, and ranks above 1000 show "1000+": 1500 becomes "1000+".
	 * When lastRoomId is not 1, the width is the larger of the rank label and the hot count label.
	 * Otherwise only the hot count is measured.
	 */
	public void updateRank(int rank, long rankNum, boolean currency){
		String rankString = (rank == 0)? "":(rank >1000? "1000+":String.valueOf (rank));
		String rankNice = StringFormatter.formatCount (rankNum);
		int nLen;
		if(KRoomHandler.lastRoomId != 1) {
			nLen = roomInfoButton.measureWidth (rankString, true, R.drawable.rank);
			int l = roomInfoButton.measureStringWidth(rankNice, true, R.drawable.hot1);
			nLen = (nLen > l) ? nLen:l;
		}
		else{
			nLen = roomInfoButton.measureWidth (rankNice, true, R.drawable.hot1);
		}
		updateRankLabelWidth(nLen);
	}

	public void setHost(int host) {
	}

	public void onNoticeChanged(String noticeContent, String detailUrl) {
	}

	/**
	 * Times are in seconds; 5 hides the icon after 5000ms through HIDE_RAISE. A time of zero or
	 * less leaves that icon untouched.
	 */
	public void showRaiseAndExpand(int raiseTime, int expandTime) {
		if (raiseTime > 0) {
			raiseIcon.setVisibility(View.VISIBLE);
			raiseIcon.setBackgroundResource(R.drawable.raise_in_kroom);
			if(handler != null)
				handler.sendEmptyMessageDelayed(HIDE_RAISE, raiseTime*1000);
		}

		if (expandTime > 0) {
			expandIcon.setVisibility(View.VISIBLE);
			expandIcon.setBackgroundResource(R.drawable.expand_in_kroom);
			if(handler != null)
				handler.sendEmptyMessageDelayed(HIDE_EXPAND, expandTime*1000);
		}
	}

	public void onVisibilityChanged(boolean isVisible) {
	}

	@Override public void onFinished() {
	}

	/**
	 * Same as inflate3: true chooses the radio layout, and the view is returned unattached.
	 */
	public static KroomBtLayout inflate(boolean flagRadio, ViewGroup viewGroup) {
		return inflate3(flagRadio, viewGroup);
	}

	/**
	 * Delegates to updateButtonLayout, which ignores the mode value.
	 */
	public void setMode(int mode) {
		updateButtonLayout(mode);
	}
}
