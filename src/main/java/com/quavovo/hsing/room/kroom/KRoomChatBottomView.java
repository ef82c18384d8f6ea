/*
 * Builds the room's bottom bar from three parts: an animated gift button with New and
 * first-payment badges, an optional icon driven by a dynamic config, and a row of image buttons
 * rebuilt from BottomButton descriptions. The layout is inflated in onFinishInflate, using the
 * context the constructor saved. Buttons keep the ids they were given, so the visibility,
 * red-point and position helpers can find them, and the position helpers mirror coordinates in
 * right-to-left languages. Clicks go first to an external listener, then to local handling of the
 * beauty button.
 */
package com.quavovo.hsing.room.kroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.kroomui.KRoomDialogManager;
import com.quavovo.hsing.room.kroom.base.BaseRoomChatBottomView;
import com.quavovo.hsing.room.kroom.bean.KRoomDynamicConfig;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.popwindow.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KRoomChatBottomView extends BaseRoomChatBottomView implements View.OnClickListener {
	private List<View> buttonViews = new ArrayList<>();
	private LinearLayout buttonContainer;
	private ImageView giftBox;
	//礼物状态
	private ImageView giftNewBadge;
	private ImageView giftFirstPayBadge;
	/**
	 * Last requested New state, kept so the badge can come back when the first-payment badge is
	 * hidden.
	 */
	private boolean giftNewEnabled;

	private View.OnClickListener externalClickListener;

	private TextView connectText;	// 连麦数量
	private ImageView dynamicConfigIcon;	// k歌房动态配置Icon

	/**
	 * Set in the constructor and used when inflating the layout and creating button views.
	 */
	private Context context;

	public KRoomChatBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		// 加载底部按钮布局（直接加载，不使用 ViewStub）
		LayoutInflater.from(context).inflate(R.layout.include_kroom_chat_bottom_view, this, true);

		buttonContainer = (LinearLayout) findViewById(R.id.ll_container);
		connectText = (TextView) findViewById(R.id.tv_connect);

		// 礼物按钮
		giftBox = findViewById(R.id.gift_box);
		giftBox.setOnClickListener(this);

		// Starts the gift animation once, at inflation; resetButtons stops it. The cast needs an
		// AnimationDrawable background.
		AnimationDrawable animation = (AnimationDrawable) giftBox.getBackground();
		animation.start();
		giftNewBadge = (ImageView) findViewById(R.id.gift_new);
		giftFirstPayBadge = (ImageView) findViewById(R.id.gift_first_pay);

		dynamicConfigIcon = (ImageView) findViewById(R.id.dynamic_config_icon);
		refreshDynamicConfig();
	}

	/**
	 * Without a config entry the icon is hidden. Otherwise the click uses the entry captured at
	 * this call. A ratio of 0 opens the target URL in a full web activity; any other ratio is
	 * passed with the URL to a WebDialog.
	 */
	public void refreshDynamicConfig() {
		KRoomDynamicConfig dynamicConfig = RoomModuleHub.getAgoraModule().getDynamicConfig();
		if (dynamicConfig == null || dynamicConfig.entry == null) {
			dynamicConfigIcon.setVisibility(GONE);
			return;
		}
		dynamicConfigIcon.setVisibility(VISIBLE);
		ImageLoader.getInstance().showUrl(dynamicConfigIcon, dynamicConfig.entry.icon);
		dynamicConfigIcon.setOnClickListener(v -> {
			if(dynamicConfig.entry.getRatio() == 0){
				Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
				intent.putExtra("base_webview_url", dynamicConfig.entry.target_url);
				ActivityUtil.startActivity(HSingApplication.getInstance(), intent);
			} else{
				WebDialog webDialog = WebDialog.Factory.create(dynamicConfig.entry.target_url, dynamicConfig.entry.getRatio());
				webDialog.show(KRoomDialogManager.getInstance().getFragmentManager(), "WebDialog");
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}


	public View findButtonView(int buttonId) {
		return buttonContainer.findViewById(buttonId);
	}

	/**
	 * Returns 0 when the button is missing. Example: container left 20, button left 40 and width
	 * 30 give 75. In a right-to-left language with a 400-wide bar the same button gives 325.
	 */
	public int getButtonCenterX(int buttonId) {
		View buttonView = findButtonView(buttonId);
		if (buttonView == null) {
			return 0;
		}

		if (ApiConfig.isRtlLanguage()) {
			return getWidth() - (buttonContainer.getLeft() + buttonView.getLeft() + buttonView.getWidth() / 2);
		}
		return buttonContainer.getLeft() + buttonView.getLeft() + buttonView.getWidth() / 2;
	}

	/**
	 * Id 1 is answered from the gift layout, not the button row. In right-to-left languages the
	 * container's right minus its width equals its left, so the result is the bar width minus the
	 * container left and the button's right edge.
	 */
	public int getButtonStartX(int buttonId) {
		// 礼物按钮
		if (buttonId == 1) {
			return findViewById(R.id.gift_layout).getLeft();
		}

		View buttonView = findButtonView(buttonId);
		if (buttonView == null) {
			return 0;
		}

		if (ApiConfig.isRtlLanguage()) {
			return getWidth() - (buttonContainer.getRight() - (buttonContainer.getWidth() - buttonView.getRight()));
		}

		return buttonContainer.getLeft() + buttonView.getLeft() + buttonView.getPaddingStart();
	}

	/**
	 * Left to right, the result is the button's right edge in bar coordinates; right to left, it
	 * mirrors the button's left edge.
	 */
	public int getButtonEndX(int buttonId) {
		View buttonView = findButtonView(buttonId);
		if (buttonView == null) {
			return 0;
		}

		if (ApiConfig.isRtlLanguage()) {
			return getWidth() - (buttonContainer.getLeft() + buttonView.getLeft());
		}

		return buttonContainer.getLeft() + buttonView.getLeft() + buttonView.getWidth();
	}

	public void hideConnectText(){
		connectText.setVisibility(View.GONE);
	}

	/**
	 * Clears and rebuilds the whole row, skipping id 2 while the current user owns a mic. Each
	 * button becomes a 30.72dp ImageView with its id set, so later lookups by id find it. The
	 * index i also counts skipped buttons, so when the first button is skipped the next one still
	 * gets a start margin.
	 */
	public void setButtons(BottomButton... buttons) {
		buttonViews.clear();
		buttonContainer.removeAllViews();

		for (int i = 0, size = buttons.length; i < size; i++) {
			BottomButton button = buttons[i];

            // 更多按钮
            if (KRoomHandler.micUserInfo().isOwnMic() && button.id == 2) {
                continue;
            }

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.width = (int) ScreenUtil.dpToPx(30.72f);
			params.height = (int) ScreenUtil.dpToPx(30.72f);
			if (i != 0) {
				params.setMarginStart((int) ScreenUtil.dpToPx(11.52f));
			}

			View buttonView = new ImageView(context);
			buttonView.setBackgroundResource(button.iconRes);
			buttonView.setId(button.id);
			buttonView.setOnClickListener(this);
			buttonView.setEnabled(button.enabled);
			buttonView.setVisibility(button.visible ? VISIBLE : GONE);
			buttonContainer.addView(buttonView, params);
			buttonViews.add(buttonView);
		}
	}

	/**
	 * Finds the beauty button by id 11 and swaps its background; nothing happens if that button is
	 * absent.
	 */
	public void setBeautyRedPoint(boolean visible){
		ImageView beautyBt = (ImageView) findButtonView(11);
		if(beautyBt != null){
			beautyBt.setBackgroundResource(visible?R.drawable.live_beauty_redpoint:R.drawable.live_beauty);
		}
	}

	public void setMoreRedPoint(boolean visible){
		ImageView moreBt = (ImageView) findButtonView(2);
		if(moreBt != null){
			moreBt.setBackgroundResource(visible?R.drawable.kroom_chat_bottom_btn_more_red:R.drawable.kroom_chat_bottom_btn_more);
		}
	}

	/**
	 * Clears only the list that updateButtonVisibility walks. The views stay in the container, so
	 * findButtonView still finds them.
	 */
	public void resetButtons() {
		buttonViews.clear();
		AnimationDrawable animation = (AnimationDrawable) giftBox.getBackground();
		animation.stop();
	}

	public void setButtonVisible(int buttonId, boolean visible) {
		View buttonView = findButtonView(buttonId);
		if (buttonView != null) {
			buttonView.setVisibility(visible ? VISIBLE : GONE);
		}

		// 隐藏连麦按钮时 清空角标
		if (buttonId == 16 && !visible) {
			hideConnectText();
		}
	}

	/**
	 * Among buttons added since the last reset, shows exactly the listed ids and hides the rest;
	 * id 2 stays hidden while the user owns a mic. The link-mic count is hidden unless link mic is
	 * open and the user is the owner.
	 */
	public void updateButtonVisibility(Integer... buttonIds) {
		List<Integer> visibleIds = Arrays.asList(buttonIds);

		for (int i = 0, size = buttonViews.size(); i < size; i++) {
			View buttonView = buttonViews.get(i);
			int viewId = buttonView.getId();

			if (KRoomHandler.micUserInfo().isOwnMic() && viewId == 2) {
				buttonView.setVisibility(GONE);
			} else if (visibleIds.contains(viewId)) {
				buttonView.setVisibility(VISIBLE);
			} else {
				buttonView.setVisibility(GONE);
			}
		}

		if (!RoomModuleHub.getGiftModule().isLinkMicOpen() || !RoomModuleHub.getGiftModule().isOwner()) {
			hideConnectText();
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// The external listener runs before the local beauty handling, so it still sees the red
		// point. After a beauty click, the stored flag is set to false.
		if(externalClickListener != null){
			externalClickListener.onClick(v);
		}
		// 美颜按钮
		if(v.getId() == 11){
			setBeautyRedPoint(false);
			SettingsStore.getInstance().putBoolean2("is_first_show_filter_point", false);
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Acts only when the view with that id is a CheckBox; other views are left unchanged.
	 */
	public void setButtonChecked(int buttonId, boolean checked) {
		View buttonView = buttonContainer.findViewById(buttonId);
		if (buttonView instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) buttonView;
			checkBox.setChecked(checked);
		}
	}

	public KRoomChatBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Construction only stores the context, because inflation waits for onFinishInflate.
		this.context = context;
	}

	// ==================== 礼物按钮状态管理 ====================

	/**
	 * 设置首充标记显示状态
	 * 首充结束时恢复New标记
	 */
	public void setFirstPayVisible(boolean visible) {
		giftFirstPayBadge.setVisibility(visible ? View.VISIBLE : View.GONE);

		// 首充结束时恢复New状态
		if (visible) {
			giftNewBadge.setVisibility(View.GONE);
		} else if (giftNewEnabled) {
			giftNewBadge.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置New标记显示状态
	 * 首充状态下不显示New标记
	 */
	public void setGiftNewVisible(boolean enabled) {
		giftNewEnabled = enabled;
		// 首充状态下不显示New
		if (giftFirstPayBadge.getVisibility() == View.VISIBLE) {
			giftNewBadge.setVisibility(View.GONE);
		} else {
			giftNewBadge.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns without change if no button has id 16. The update is posted to the main handler, so
	 * getButtonEndX is read when the post runs, and a count of 0 hides the label. The label's
	 * start margin is button 16's end X minus 12dp, and its top sits 2dp above the row. For
	 * example, at 3px per dp an end X of 200 gives a margin of 164. The label's layout params must
	 * be RelativeLayout.LayoutParams.
	 */
	public void setLinkMicNum(int num) {
		// 未添加连麦按钮
		if (findButtonView(16)==null){
			return;
		}
		ThreadPoolManager.getInstance().getMainHandler().post(() -> {
			if (num==0){
				connectText.setVisibility(View.GONE);
			} else {
				connectText.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) connectText.getLayoutParams();
				lp.setMarginStart(getButtonEndX(16) - (int)ScreenUtil.dpToPx(12));
				lp.topMargin = buttonContainer.getTop() - (int)ScreenUtil.dpToPx(2);
				connectText.setLayoutParams(lp);
				connectText.setText(String.valueOf(num));
			}
		});
	}

	public void setListener(View.OnClickListener listener){
		this.externalClickListener = listener;
	}

}
