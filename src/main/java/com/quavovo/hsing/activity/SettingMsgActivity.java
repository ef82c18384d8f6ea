/*
 * Message-notification settings screen. The sound and vibration switches write straight to
 * AppPrefs. Up to five type switches read and write MsgNotifyManager flags, each tied to one fixed
 * value: 1, 2, 4, 8 or 32. Changing a type switch shows notifyDialog, writes the flag and sends a
 * "PushSwitch" analytics event. The dialog is hidden when EventBus delivers type 4102, which
 * onCreate registers for before building the views. Each switch's row layout id, stored as its
 * tag, is how onCheckedChanged tells the switches apart.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.MsgNotifyManager;
import com.quavovo.hsing.utils.NotificationPermissionHelper;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialog;

import java.util.HashMap;

public class SettingMsgActivity extends BasicUmengReportActivity implements CompoundButton.OnCheckedChangeListener, EventBus.EventListener {
	private AppPrefs pushSettings;
	private LinearLayout clanLayout;
	private LinearLayout commentLayout;
	private LinearLayout giftLayout;
	private LinearLayout likeLayout;
	private LinearLayout toastLayout;
	/**
	 * Shown on each type switch change; hidden on event 4102, and dismissed and set to null in
	 * onDestroy.
	 */
	private LoadingDialog notifyDialog;

	/**
	 * Created on first need and reused for later prompts on this screen.
	 */
	private NotificationPermissionHelper toastTipDialog;

	/**
	 * Sets the tip text and forces the divider label visible.
	 */
	private void setupTipItem(LinearLayout tipLayout, int tipTextId) {
		TextView tipTv = (TextView) tipLayout.findViewById(R.id.divider_tv);
		tipTv.setText(ResourceHelper.getInstance().getString(tipTextId));
		tipTv.setVisibility(View.VISIBLE);
	}

	/**
	 * When isImportant is 1, the label from the first opening parenthesis to the end is drawn at
	 * 0.75 size in color_999999. The Hsing flavor searches for the full-width "（" and other
	 * flavors for the ASCII "(". For example, in "Toast (hint)" the span covers "(hint)".
	 */
	private void setupSwitchItem(LinearLayout switchLayout, int switchTextId, boolean checked, int isImportant) {
		TextView switchTv = (TextView) switchLayout.findViewById(R.id.include_setting_switch_tv);
		String str = ResourceHelper.getInstance().getString(switchTextId);
		if (isImportant == 1) {
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.75f);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_999999));
			SpannableStringBuilder builder = new SpannableStringBuilder(str);

			int keyStart;
			if (BuildFlavor.isHsing()) {
				keyStart = str.indexOf("（");
			} else {
				keyStart = str.indexOf("(");
			}
			int keyEnd = str.length();
			//字体大小
			builder.setSpan(sizeSpan, keyStart, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//字体颜色
			builder.setSpan(colorSpan, keyStart, keyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			switchTv.setText(builder);
		} else {
			switchTv.setText(str);
		}

		SwitchButton switchSb = (SwitchButton) switchLayout.findViewById(R.id.include_setting_switch_btn);
		// The state is set before the listener is attached, so loading stored values does not run
		// onCheckedChanged, write flags or send analytics.
		switchSb.setChecked(checked);
		switchSb.setOnCheckedChangeListener(this);
		switchSb.setTag(switchLayout.getId());
	}

	private void initViews() {
		// AppPrefs.getInstance3 supplies the sound and vibration values; those two switches write
		// back at once, with no loading dialog and no event.
		pushSettings = AppPrefs.getInstance3();
		notifyDialog = new LoadingDialog(this);
		LinearLayout notifySound = (LinearLayout) findViewById(R.id.activity_setting_msg_notify_sound_layout);
		setupSwitchItem(notifySound, R.string.msg_notify_sound, pushSettings.isRemindSound(), 0);

		LinearLayout notifyVibrate = (LinearLayout) findViewById(R.id.activity_setting_msg_notify_vibrate_layout);
		setupSwitchItem(notifyVibrate, R.string.msg_notify_vibrate, pushSettings.isRemindVibrate(), 0);

		LinearLayout notifyTip = (LinearLayout) findViewById(R.id.activity_setting_msg_notify_tip_layout);
		setupTipItem(notifyTip, R.string.msg_notify_tip);

		likeLayout = (LinearLayout) findViewById(R.id.activity_setting_msg_type_like_layout);
		commentLayout = (LinearLayout) findViewById(R.id.activity_setting_msg_type_comment_layout);
		giftLayout = (LinearLayout) findViewById(R.id.activity_setting_msg_type_gift_layout);
		clanLayout = (LinearLayout) findViewById(R.id.activity_setting_msg_type_clan_layout);
		// The clan row is hidden when clan is disabled, but initTypeSwitches still sets up its
		// switch and loads its state.
		if (!BuildFlavor.isClanEnabled()) {
			clanLayout.setVisibility(View.GONE);
		}
		toastLayout = findViewById(R.id.activity_setting_msg_type_toast_layout);
		initTypeSwitches();

		LinearLayout typeTip = (LinearLayout) findViewById(R.id.activity_setting_msg_type_tip_layout);
		setupTipItem(typeTip, R.string.msg_type_tip);
	}

	/**
	 * Sends the push_style label and is_appclose. Callers pass !isChecked, so turning a switch off
	 * reports true.
	 */
	private void reportPushSwitch(String pushStyle, boolean appClose) {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("push_style", pushStyle);
		properties.put("is_appclose", appClose);
		ReportUtil.trackSensors("PushSwitch", properties);
	}

	/**
	 * promptIfDisabled decides for itself whether to show anything; this method only makes sure
	 * the helper exists.
	 */
	private void showToastTipDialog() {
		if (toastTipDialog == null) {
			toastTipDialog = new NotificationPermissionHelper(this);
		}

		toastTipDialog.promptIfDisabled();
	}

	/**
	 * Each value passed to isNotifyAllowed must match the one onCheckedChanged writes for the same
	 * row: like 1, comment 2, gift 4, clan 8, toast 32.
	 */
	private void initTypeSwitches() {
		setupSwitchItem(likeLayout, R.string.msg_type_like, MsgNotifyManager.getInstance().isNotifyAllowed(1), 0);
		setupSwitchItem(commentLayout, R.string.msg_type_comment, MsgNotifyManager.getInstance().isNotifyAllowed(2), 0);
		setupSwitchItem(giftLayout, R.string.msg_type_gift, MsgNotifyManager.getInstance().isNotifyAllowed(4), 0);
		setupSwitchItem(clanLayout, R.string.msg_type_clan, MsgNotifyManager.getInstance().isNotifyAllowed(8), 0);
		setupSwitchItem(toastLayout, R.string.msg_type_toast, MsgNotifyManager.getInstance().isNotifyAllowed(32), 1);
	}

	@Override
	protected void onPageResumed() {

	}

	@Override
	protected void onPagePaused() {

	}

	@Override
	public void onEvent(EventBus.EventMessage event) {
		// Only 4102 is handled, and only to hide the dialog; the switch already shows the new
		// state.
		switch (event.type) {
			case 4102:
				notifyDialog.dismiss();
				break;

			default:
				break;

		}
	}

	@Override
	@SensorsDataInstrumented
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int tag = (Integer) buttonView.getTag();
		switch (tag) {
			case R.id.activity_setting_msg_notify_sound_layout:
				// Sound and vibration store isChecked as is, while the type rows below store its
				// inverse.
				pushSettings.setRemindSound(isChecked);
				break;
			case R.id.activity_setting_msg_notify_vibrate_layout:
				pushSettings.setRemindVibrate(isChecked);
				break;
			case R.id.activity_setting_msg_type_clan_layout:
				notifyDialog.show();
				// The flag written is the inverse of the switch, so checked gives 0 and unchecked
				// gives 1. For example, unchecking clan calls setNotifyFlag(1, 8) and reports
				// is_appclose as true.
				MsgNotifyManager.getInstance().setNotifyFlag(!isChecked ? 1 : 0, 8);

				reportPushSwitch("家族通知", !isChecked);
				break;
			case R.id.activity_setting_msg_type_comment_layout:
				notifyDialog.show();
				MsgNotifyManager.getInstance().setNotifyFlag(!isChecked ? 1 : 0, 2);

				reportPushSwitch("评论通知", !isChecked);
				break;
			case R.id.activity_setting_msg_type_gift_layout:
				notifyDialog.show();
				MsgNotifyManager.getInstance().setNotifyFlag(!isChecked ? 1 : 0, 4);

				reportPushSwitch("礼物通知", !isChecked);
				break;
			case R.id.activity_setting_msg_type_like_layout:
				notifyDialog.show();
				MsgNotifyManager.getInstance().setNotifyFlag(!isChecked ? 1 : 0, 1);

				reportPushSwitch("赞通知", !isChecked);
				break;
			case R.id.activity_setting_msg_type_toast_layout:
				notifyDialog.show();
				// toastEnabled is 0 when the switch is checked, so the permission prompt runs only
				// when the toast type is turned on, and before the flag is written.
				int toastEnabled = !isChecked ? 1 : 0;
				// switching the toast type on checks the notification permission
				if (toastEnabled == 0) {
					showToastTipDialog();
				}

				MsgNotifyManager.getInstance().setNotifyFlag(toastEnabled, 32);
				reportPushSwitch("强化通知", !isChecked);
				break;
			default:
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_msg);

		ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.msg_notify, clickListener);

		// Registering before initViews means the listener is already in place when any switch is
		// first changed.
		EventBus.getInstance().register(this, 4102);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering before notifyDialog is set to null means onEvent cannot run against a null
		// dialog afterwards.
		EventBus.getInstance().unregister(this);

		if (null != notifyDialog) {
			notifyDialog.dismiss();
			notifyDialog = null;
		}
	}
}
