/*
 * Shows the state of one work upload as one of four child layouts: retry form, progress, success
 * with share buttons, and custom-MV success. It switches between them from event bus messages.
 * After inflation, initViews binds the child views, registers for the event types and starts in
 * the success state. applyArguments then resets progress and shows the uploading layout. Type 207
 * events drive the progress bar and type 210 events store a retry task. A type 204 event delivers
 * the result, which picks the final layout and fills circleItem, mySong, shareText, shareKind and
 * thumbnail. The share callbacks that ShareItem.share calls back into then read those fields.
 */
package com.quavovo.hsing.views;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.WorkUploader;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.dialog.SaveWorksDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.MySong;
import com.quavovo.hsing.model.ShareItem;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ShareItemProvider;
import com.quavovo.hsing.utils.ShareManager;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.ShapeBuilder;
import com.quavovo.hsing.utils.firebase.FirebaseEvents;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品上传状态显示Layout
 */
public class UploadLayout extends RelativeLayout implements ShareItem.IShareCallback, View.OnClickListener, EventBus.EventListener {

	/**
	 * Set by applyArguments. It selects the share item set (6 instead of 4) and the ".mv" download
	 * suffix.
	 */
	private boolean isMv = false;

	private View uploadSuccessLayout;
	private View customMvSuccessLayout;
	private RelativeLayout uploadingLayout;
	private RelativeLayout uploadFormLayout;
	private LinearLayout shareLayout;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Users from the arguments. On a mode-2 success, each one gets a chorus invite; a null list
	 * skips the invites.
	 */
	private ArrayList<UserItem> shareUsers;
	private MySong mySong ;
	private TextView challengeText;
	/**
	 * Replaced on each successful non-custom-MV result. The share callbacks and the challenge
	 * click read it, and it is null until the first such result.
	 */
	private SongFriendsCircleItem circleItem;
	private String shareText;

	/**
	 * Song id of the last successful result, 0 before one. hideIfSameSong and downloadWork use it.
	 */
	private int songId;
	private String wxShareText;
	/**
	 * Set by prepareShareContent from the mode and privacy, then passed to shareSongToFriends.
	 */
	private int shareKind;
	private String headImageUrl;
	private String imageUrl;
	/**
	 * Starts as the launcher icon and is swapped for the loaded head image when that load
	 * succeeds.
	 */
	private Bitmap thumbnail;
	private String songTitle;
	private ShareManager shareHelper;
	/**
	 * Set on a retry tap and cleared when any result arrives, so repeated taps start only one
	 * retry per result.
	 */
	private boolean retryRequested = false;
	private WorkUploader uploadRetryTask;
	/**
	 * At most one dialog is kept. It is dismissed before a replacement is built and when the view
	 * detaches.
	 */
	private ConfirmDialog tipDialog;

	public UploadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Needs the views bound by initViews. It rebuilds the share buttons because isMv may change
	 * the item set, then resets progress and shows the uploading layout.
	 */
	public void applyArguments(Bundle args){
		shareUsers = (ArrayList<UserItem>) args.getSerializable("extra_share_users");
		isMv = args.getBoolean("extra_is_mv");
		refreshShareButtons();
		resetProgress();
		setVisibility(View.VISIBLE);
		showUploading();
	}
	
	/**
	 * Builds one 30.67dp ImageView per share item, with the ShareItem as its tag and its list
	 * index as its id. With 4 items the ids are 0 to 3, the first has no start margin and the
	 * others get 11.33dp. The download icon is widened to 34dp. Clearing the layout first stops
	 * repeated calls from duplicating buttons.
	 */
	private void refreshShareButtons() {
		ArrayList<ShareItem>  items = null;
		if(isMv){
			items = ShareItemProvider.create().getShareItems(6);
		}else{
			items = ShareItemProvider.create().getShareItems(4);
		}
		
		
		shareLayout.removeAllViews();
		
		for (int i = 0; i < items.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(30.67f), ScreenUtil.dpToPx(30.67f));
			ImageView shareImage = new ImageView(getContext());
			if(i==0){
				params.setMarginStart(0);
			}else{
				params.setMarginStart( ScreenUtil.dpToPx(11.33f));
			}
			ShareItem item = items.get(i);
			shareImage.setBackgroundResource(item.mResId);
			shareImage.setTag(item);
			shareImage.setId(i);
			shareImage.setOnClickListener(this);
			if(item.mResId == R.drawable.share_download){
				params.width = ScreenUtil.dpToPx(34);
			}
			shareLayout.addView(shareImage,params);
		}
		
	}
	
	/**
	 * Called from onFinishInflate. It ends in the success layout with the default 4-item buttons
	 * until applyArguments runs.
	 */
	private void initViews(){
		// Registered here and unregistered in onDetachedFromWindow. The types match the cases in
		// onEvent.
		EventBus.getInstance().register(this, 204, 207, 210, 201, 211);
		uploadFormLayout = (RelativeLayout) findViewById(R.id.re_upload_rl);
		uploadingLayout = (RelativeLayout) findViewById(R.id.uploading_rl);
		uploadSuccessLayout = findViewById(R.id.upload_success_rl);
		customMvSuccessLayout = findViewById(R.id.upload_custom_mv_success_rl);
		((TextView) findViewById(R.id.upload_custom_mv_success_tv)).setText(HSingApplication.getResString(R.string.upload_custom_mv_succ));
		findViewById(R.id.close_upload_custom_mv_success_iv).setOnClickListener(this);
		shareLayout = (LinearLayout) uploadSuccessLayout.findViewById(R.id.share_layout);
		progressBar = (ProgressBar) findViewById(com.facebook.R.id.progress_bar);
		// Max 100 matches the clamp in updateProgress.
		progressBar.setMax(100);
		progressText = (TextView) findViewById(R.id.progress_tv);
		findViewById(R.id.close_upload_success_iv).setOnClickListener(this);
		findViewById(R.id.close_upload_work_iv).setOnClickListener(this);
		
		TextView reUploadTv = (TextView) findViewById(R.id.re_upload_tv);
		reUploadTv.setOnClickListener(this);
		reUploadTv.setText(ResourceProvider.getInstance().getString(R.string.continue_upload));
		ShapeBuilder.with(reUploadTv)
				.setBackground(new int[]{
						HSingApplication.getResColor(R.color.zhuti_jianbian_start),
						HSingApplication.getResColor(R.color.zhuti_jianbian_end),
				}, GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(14), 0, 0)
				;
		((TextView) findViewById(R.id.tv_chorus_upload_fail_and_store_draft)).setText(ResourceProvider.getInstance().getString(R.string.chorus_upload_fail_and_store_draft));
		((TextView) findViewById(R.id.uploading_tv)).setText(ResourceProvider.getInstance().getString(R.string.work_uploading));
		((TextView) findViewById(R.id.upload_success_tv)).setText(ResourceProvider.getInstance().getString(R.string.present_success));
		((TextView) findViewById(R.id.upload_success_tip_tv)).setText(ResourceProvider.getInstance().getString(R.string.upload_success_tip));
		challengeText = (TextView) findViewById(R.id.upload_success_challenge_tv);
		challengeText.setText(ResourceProvider.getInstance().getString(R.string.upload_success_challenge));
		// ORs in the underline flag so the paint's existing flags are kept.
		challengeText.getPaint().setFlags(challengeText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		challengeText.setOnClickListener(this);
		((TextView) findViewById(R.id.share_tv)).setText(ResourceProvider.getInstance().getString(R.string.go_to_share));
		
		this.showUploadSuccess();
		refreshShareButtons();
	}
	
	/**
	 * Maps mode and privacy to shareKind: mode 0 private gives 6, mode 1 private 5, mode 2 private
	 * 4, and every public case 2. Any other mode leaves shareKind unchanged. In mode 2, shareText
	 * is overwritten with chorus-invite text; in public mode 1, items whose mType is not 1 get a
	 * chorus prefix on the title.
	 */
	private void prepareShareContent( int mode){
		String songName = null;
		Song song = circleItem.mSong;
		songName = song.getSongName();
		if (mode == 0 || mode == 1) {
			if (circleItem.isPrivacy()) {
				if (mode == 0) {
					shareKind = 6;
				} else if (mode == 1) {
					shareKind = 5;
				}
			} else {
				if (mode == 0){
					shareKind = 2;
				} else if (mode == 1){
					if(circleItem.mType != 1) {
						songName = "【" + ResourceProvider.getInstance().getString(R.string.chorus) + "】" + songName;
					}
					shareKind = 2;
				}
			}
		} else if (mode == 2) {
			// 合唱邀请时替换分享文案
			shareText = "【" + ResourceProvider.getInstance().getString(R.string.chorus_invite) + "】" + song.songName;
			if (circleItem.isPrivacy()) {
				shareText = "【" + ResourceProvider.getInstance().getString(R.string.chorus_invite_privacy) + "】" + song.songName;
			}

			if (circleItem.isPrivacy()) {
				shareKind = 4;
			} else {
				shareKind = 2;
			}
		}

		UserInfo userInfo = circleItem.mUserInfo;
		// An empty URL is used when the item has no user info.
		headImageUrl = userInfo != null ? userInfo.headImg : "";
		songTitle = songName;
		// The placeholder is set synchronously, so a share before the 72x72 head image finishes
		// loading sends the launcher icon.
		thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		ImageRequest.Builder builder = new ImageRequest.Builder();
		builder.url(headImageUrl);
		builder.size(72, 72);
		ImageRequest request = builder.build();
		ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
			@Override
			public void onSuccess(Bitmap bitmap, String url) {
				thumbnail = bitmap;
			}

		});
	}


	/**
	 * Shows 0 through the same percent format string that updateProgress uses.
	 */
	private void resetProgress(){
		progressBar.setProgress(0);
		progressText.setText(String.format(Locale.US,ResourceProvider.getInstance().getString(R.string.percent),0));
	}
	
	/**
	 * Each show method makes exactly one of the four layouts visible and hides the other three.
	 */
	private void showCustomMvSuccess(){
		uploadFormLayout.setVisibility(View.GONE);
		uploadingLayout.setVisibility(View.GONE);
		uploadSuccessLayout.setVisibility(View.GONE);
		customMvSuccessLayout.setVisibility(View.VISIBLE);
	}
	
	private void showUploadForm(){
		uploadFormLayout.setVisibility(View.VISIBLE);
		uploadingLayout.setVisibility(View.GONE);
		uploadSuccessLayout.setVisibility(View.GONE);
		customMvSuccessLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Drops any open dialog first. If there is no top activity, it returns with tipDialog left
	 * null and nothing is shown.
	 */
	private void showFailDialog(String message){
		if(tipDialog != null){
			tipDialog.dismiss();
			tipDialog = null;
		}
		Activity activity = ActivityUtil.getTopActivity();
		if(activity != null) {
			tipDialog = new ConfirmDialog(activity);
		} else {
			return;
		}
		tipDialog.setPositiveButton(ResourceProvider.getInstance().getString(R.string.ok), new OnItemSelectListener() {
			@Override
			public void onItemSelect(DialogHandle handle, int which) {
				tipDialog.cancel();
			}
		});

		tipDialog.setTitle(ResourceProvider.getInstance().getString(R.string.tip_hsing));
		tipDialog.setMessage(message);
		tipDialog.setSingleButton();
		tipDialog.show();
	}
	
	private void showUploading(){
		uploadFormLayout.setVisibility(View.GONE);
		uploadingLayout.setVisibility(View.VISIBLE);
		uploadSuccessLayout.setVisibility(View.GONE);
		customMvSuccessLayout.setVisibility(View.GONE);
	}
	
	private void showUploadSuccess(){
		uploadFormLayout.setVisibility(View.GONE);
		uploadingLayout.setVisibility(View.GONE);
		uploadSuccessLayout.setVisibility(View.VISIBLE);
		customMvSuccessLayout.setVisibility(View.GONE);
	}

	@Override
	public void onEvent(EventBus.EventMessage event) {
		// These cases match the types registered in initViews.
		switch (event.eventType) {
			case 201:
			case 211:
				hideIfSameSong(event.id);
				break;
			case 204:
				handleUploadResult(event);
				break;
			case 207:
				// Switching to uploading on every update also brings the panel back from the form
				// or success layout.
				showUploading();
				updateProgress(event);
				break;
			case 210:
				// Keeps the task for the retry button and resets the global progress for the new
				// attempt.
				uploadRetryTask = (WorkUploader) event.data;
				showUploading();
				HSingApplication.uploadProgress = 0;
				break;
		}
	}

	/**
	 * Before any success songId is 0, so only an event id of 0 matches then.
	 */
	private void hideIfSameSong(int songId){
		if (this.songId == songId){
			setVisibility(GONE);
		}
	}

	@Override
	public void shareToFriends() {
		ReportUtil.reportEvent(100119);
		// Falls back to the signed-in user's nick when the item has no user info.
		shareHelper.shareSongToFriends(null, circleItem.mSong.getSongId(), songTitle,
				(circleItem.mUserInfo == null ? UserInfoManager.getInstance().getSelfUserInfo() : circleItem.mUserInfo).nick, headImageUrl,
				shareKind, circleItem, circleItem.mScore, circleItem.mScoreLevel);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the register call in initViews.
		EventBus.getInstance().unregister(this);
		if(tipDialog != null){
			tipDialog.dismiss();
			tipDialog = null;
		}
	}
	
	/**
	 * The share callbacks call shareHelper, so it must be set before a share button is tapped.
	 */
	public void setShareUtil(ShareManager util) {
		shareHelper = util;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * Maps the raw fraction piecewise: the first half covers 0 to 70% and the second half 70 to
	 * 100%. For example, 0.25 gives 0.35, or 35, and 0.75 gives 0.7 + 0.3 × 0.5 = 0.85, or 85. The
	 * cast to int truncates, and inputs above 1 are clamped to 100.
	 */
	private void updateProgress(EventBus.EventMessage event){
		float newProgress = 0;
		// Unboxing cast, so event.data must be a Float.
		float progress = (Float) event.data;
		// 前半段进度映射到0-70%，后半段映射到70%-100%
		if(progress<.5f){
			newProgress=progress/.5f*.7f;
		}else{
			newProgress=.7f+.3f*((progress-.5f)/.5f);
		}

		int progressInt = (int) (newProgress*100);

		if(progressInt > 100){
			progressInt = 100;
		}

		progressBar.setProgress(progressInt);

		String pText = String.format(Locale.US,ResourceProvider.getInstance().getString(R.string.percent), progressInt);
		progressText.setText(pText);
		
		//记录全局进度
		HSingApplication.uploadProgress = progressInt;
	}
	
	/**
	 * On failure, error code 20000 with a String message opens a dialog. Every other failure shows
	 * a toast with the code. Both paths end on the retry form. On success, data "CustomMv" shows
	 * the custom-MV layout. Otherwise data must be a SongFriendsCircleItem and extra a MySong.
	 */
	private void handleUploadResult(EventBus.EventMessage event){
		// Re-enables the retry button for the next tap.
		retryRequested = false;
		if (event.isCancelled() || event.failed || !event.success) {
			int code = 0;
			Object value = event.errorCode;
			if (value instanceof Integer) {
				code = (Integer) value;
				if (code == 20000) {
					Object message = event.errorMessage;
					if (message != null && message instanceof String) {
						showFailDialog((String) message);
						showUploadForm();
						return;
					}
				}
			}

			Drawable drawable = getResources().getDrawable(R.drawable.ic_fail);
			// The code stays 0 when errorCode is not an Integer. A 20000 code without a String
			// message also ends here, showing "(20000)".
			ToastUtil.showFull(HSingApplication.getInstance(), drawable, "", ResourceProvider.getInstance().getString(R.string.upload_fail_title) +  "(" + code + ")");
			showUploadForm();
			return;
		} else if (event.success){
			// equals on the constant works whatever type data holds.
			if("CustomMv".equals(event.data)){
				showCustomMvSuccess();
				return;
			}

			FirebaseEvents.companion.logEvent("Successfully_released_a_song");

			showUploadSuccess();
			EventBus.getInstance().post(new EventBus.EventMessage(10101));

			SongFriendsCircleItem item = (SongFriendsCircleItem) event.data;
			circleItem = item;

			// The link shows only for a nonzero guide room id, which the challenge click sends.
			if (item.getGuide_rid() == 0) {
				challengeText.setVisibility(View.GONE);
			} else {
				challengeText.setVisibility(View.VISIBLE);
			}

			Song song = item.mSong;
			UserInfo partnerInfo = item.mPartnerUserInfo;
			// With no song, only the layout changes. circleItem is already replaced, while songId,
			// mySong and the share text keep their earlier values.
			if(song == null){
				showUploadSuccess();
			}else{
				imageUrl = event.url;
				songId = song.getSongId();
				if (item.mMode == 1){
					// A mode-1 item without partner info returns here after circleItem has already
					// been replaced. mySong and the share content are still refreshed before returning.
					if(partnerInfo == null){
						showUploadSuccess();
						mySong = (MySong) event.extra;
						prepareShareContent(mySong.mode);
						return;
					}
					// Chorus text uses the song name for shareText and the partner's nick for
					// wxShareText.
					shareText = String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.share_self_chorus), song.songName);
					wxShareText = String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.share_self_chorus_wx), partnerInfo.nick);
				}else{
					shareText = String.format(Locale.US, ResourceProvider.getInstance().getString(R.string.share_self), song.songName);
					wxShareText = ResourceProvider.getInstance().getString(R.string.share_self_wx);
				}

				mySong = (MySong) event.extra;
				// Invites are sent from the signed-in user's nick and head image to each selected
				// user.
				if (mySong.mode == 2 && this.shareUsers != null){
					UserInfo info = UserInfoManager.getInstance().getSelfUserInfo();
					for (UserItem shareUser:this.shareUsers){
						ShareManager.sendChorusInvite(songId, mySong.SongName, shareUser.mUid, info.nick,
								info.headImg, item.isPrivacy(), item.mType == 1);
					}
				}

				// For public mode-1 works, the partner gets a type-103 message. Its text is
				// localized by the partner's cached lang, or an empty lang when the partner is not
				// cached.
				if (mySong.mode == 1 && !item.isPrivacy()) {
					// 发私信给对方
					String targetLang = "";
					UserInfo userInfo = UserInfoManager.getInstance().getCachedUserInfo(item.mPartnerUid);
					if (userInfo != null) {
						targetLang = userInfo.lang;
					}
					JSONObject extra = new JSONObject();
					try {
						extra.put("name", UserInfoManager.getInstance().getSelfUserInfo().nick);
						extra.put("body", ResourceProvider.getInstance().getStringByLang(R.string.chorus_you, targetLang));
						extra.put("song", song.getSongName());
						extra.put("song_id", song.getSongId());
						extra.put("subtype", "chorus");
					} catch (JSONException e) {
						// Only the stack trace is printed, and the message is still sent with
						// whatever fields were put.
						e.printStackTrace();
					}
					ProtoInterface.getInstance().getDataManager().sendMessage(item.mPartnerUid, 103,
							String.format(Locale.US, ResourceProvider.getInstance().getStringByLang(R.string.chorus_you_msg, targetLang),
									String.format(Locale.US, ResourceProvider.getInstance().getStringByLang(R.string.chorus_you, targetLang), UserInfoManager.getInstance().getSelfUserInfo().nick), song.getSongName()), extra.toString());
				}


				// Uses mySong.mode, not item.mMode, to choose shareKind and the title.
				prepareShareContent(mySong.mode);
			}
		}
	}
    
	@Override
	public void shareToFb() {
		ReportUtil.reportEvent(100120);
		// Each share URL is the base song URL, the song id and a channel parameter naming the
		// target.
		String url =  UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_facebook";
		shareHelper.shareFacebook(shareText, url, headImageUrl);
	}

	@Override
	public void shareToIns() {
		ReportUtil.reportEvent(100124);
		String packageName = "com.instagram.android";
		// If the package is installed, a -133 event carries the song to whoever handles it;
		// otherwise a toast is shown.
		if (AppInfoUtil.isPackageInstalled(this.getContext().getApplicationContext(), packageName)) {
			EventBus.EventMessage msg = new EventBus.EventMessage(-133);
			msg.value = circleItem.mSong;
			EventBus.getInstance().post(msg);
		} else{
			ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.ins_uninstalled));
		}
	}

	@Override
	public void shareToMessenger() {
		ReportUtil.reportEvent(100123);
		String messagerUrl =  UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_fb_messager";
		// When isNotHsing() is true, the title and description come from the invite strings
		// instead of songTitle and shareText.
		if (!UrlConfig.isNotHsing()) {
			shareHelper.shareToMessenger(songTitle, shareText,
					messagerUrl, headImageUrl);
		} else {
			shareHelper.shareToMessenger(String.format(Locale.US,ResourceProvider.getInstance().getString(R.string.invite_song_to_messenger_self), songTitle),
					ResourceProvider.getInstance().getString(R.string.invite_kroom_to_messenger_desc),
					messagerUrl, headImageUrl);
		}
	}

	@Override
	public void shareToTwitter() {
		ReportUtil.reportEvent(100122);
		// Text and link are sent as one string, separated by two spaces.
		String url = shareText + "  " + UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_twitter";
		shareHelper.shareToTwitter(url);
	}

	@Override
	public void shareToWhat() {
		ReportUtil.reportEvent(100121);
		String url = shareText + "  " + UrlConfig.shareSongUrl + circleItem.mSong.getSongId()
				+ "&channel=ch_whatapp";
		shareHelper.shareToWhatsApp(url);
	}

	@Override
	public void shareToZaloFriend() {
		// Adds the own uid and a from tag. The last argument is 0 here and 1 in shareToZaloCircle.
		String url =  UrlConfig.shareSongUrl + circleItem.mSong.getSongId()
				+ "&selfUid=" + HSingApplication.getInstance().getUid() + "&from=zalo_msg&channel=ch_zalo";
		shareHelper.shareTextPlaceholder(songTitle,shareText,url,headImageUrl, 0);
	}

	@Override
	public void shareToZaloCircle() {
		String url = UrlConfig.shareSongUrl + circleItem.mSong.getSongId()
				+ "&selfUid=" + HSingApplication.getInstance().getUid() + "&from=zalo_cycle&channel=ch_zalo_circle";
		shareHelper.shareTextPlaceholder(songTitle, shareText,url,headImageUrl, 1);
	}

	@Override
	public void shareToFriend(UserInfo friend) {

	}

	@Override
	public void shareToWX() {
		String url = UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_wechat";
		// Uses imageUrl from the result event and the thumbnail as loaded so far.
		shareHelper.shareMusicToWeChat(url,imageUrl,songTitle,wxShareText,thumbnail );
	}

	@Override
	public void shareToWXCircle() {
		String url = UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_wx_circle";
		shareHelper.shareMusicToWeChatTimeline(url, imageUrl, songTitle, wxShareText, thumbnail);
	}

	@Override
	public void shareToLine() {
		String url = shareText  + "  " +UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_line";
		shareHelper.shareToLine(url);
	}

	/**
	 * VIP only. The file is looked up in songFriendsDir as songId plus a suffix; for example, song
	 * 123 that is not an MV gives "123.hsing". The dialog is created lazily and reused.
	 */
	@Override
	public void downloadWork() {
		if (UserInfoManager.getInstance().getSelfUserInfo().isVip()) {
			String suffix = isMv ? ".mv" : ".hsing";
			File file = new File(UrlConfig.songFriendsDir, songId + suffix);
			if (file.exists()) {
				if (downloadDialog == null) {
					downloadDialog = new SaveWorksDialog(getContext());
				}
				if(!isMv){
					downloadDialog.showForMusic(null, file.getPath(),
							UserInfoManager.getInstance().getSelfUserInfo(), circleItem);
				}else {
					downloadDialog.showForVideo(null, file.getPath(),
							UserInfoManager.getInstance().getSelfUserInfo(), circleItem);
				}
			} else {
				ToastUtil.showPlainText(getContext(), HSingApplication.getResString(R.string.local_song_has_deleted));
			}
		} else {
			ToastUtil.showPlainText(ActivityUtil.getTopActivity(), HSingApplication.getResString(R.string.download_need_vip));
		}
	}

	@Override
	public void copyLink() {
		ReportUtil.reportEvent(100125);
		String url =  UrlConfig.shareSongUrl + circleItem.mSong.getSongId() + "&channel=ch_copy_link";
		shareHelper.copyToClipboard(url);
	}
	/**
	 * Created on the first download and kept for later ones.
	 */
	private SaveWorksDialog downloadDialog;



	/**
	 * Close icons hide the panel, the retry text starts one retry, and the challenge text posts a
	 * room request. Any other id is treated as a share button, whose tag must be a ShareItem.
	 */
	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.close_upload_success_iv:
			case R.id.close_upload_work_iv:
			case R.id.close_upload_custom_mv_success_iv:
				this.setVisibility(View.GONE);
				break;
			case R.id.re_upload_tv:
				if(uploadRetryTask != null && !retryRequested){
					retryRequested = true;
					uploadRetryTask.retryUpload();
				}
				break;
			case R.id.upload_success_challenge_tv:
				Bundle bundle = new Bundle();
				bundle.putInt("extra_kroom_id",circleItem.getGuide_rid());
				Song song = new Song();
				// A chorusId of 0 means the song's own id is used; otherwise the chorus id is
				// used.
				if (mySong.chorusId == 0) {
					song.setSongId(mySong.getSongID());
				} else {
					song.setSongId(mySong.chorusId);
				}
				song.songName = mySong.SongName;
				song.setSinger(mySong.Singer);
				song.setLyricUrl(mySong.LyricUrl);
				song.music_orig = mySong.mMusicOrig;
				song.setType(mySong.type);
				song.headset = mySong.headset;
				song.volume = mySong.volume;
				song.desc = mySong.desc;
				song.mChorusId = mySong.chorusId;
				song.mChorusUid = mySong.mChorusUid;
				song.music_cover = mySong.mMusicCover;
				song.setMusicId(mySong.mMusicId);
				Logger.logDebug("HTTP GO_TO_KROOM", song.getSongId() + "-" + song.SongTime + "-" + song.getSongName() + "-" + song.getLyricUrl());
				bundle.putSerializable("extra_kroom_show_mic_song", song);
				// Posts event 6601 with the room id and the rebuilt song in its bundle.
				EventBus.EventMessage msg = new EventBus.EventMessage(6601);
				msg.extra = bundle;
				EventBus.getInstance().post(msg);
				break;
			default:
				ShareItem item = (ShareItem) v.getTag();
				ShareItem.share(item.mType, this);
				HashMap<String,String> params = new HashMap<>();
				// Type 12 gets the download label in the click report, and every other item gets
				// the share label.
				if(item.mType == 12){
					params.put("click_content", "发布作品-发布完点击下载");
				}else{
					params.put("click_content", "发布作品-发布完点击分享");
				}
				ReportUtil.trackAppClick(params);
				break;
		}
		// Runs for every click after the switch, including close and retry taps.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
}
