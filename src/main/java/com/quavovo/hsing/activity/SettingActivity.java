/*
 * Settings screen that labels its rows with text from ResourceHelper, opens other screens or
 * dialogs when rows are tapped, and toggles one notify flag through MsgNotifyManager. Slow actions
 * (clearing the works cache, logging out, changing the flag) show LoadingDialog2 and return at
 * once. onEvent later hides that dialog when EventBus delivers type 4102 or 208, and for 208 it
 * also refreshes the cache-size label. The two confirm dialogs are built on first use and kept in
 * fields, so repeated taps reuse them. onDestroy clears both dialogs together with the EventBus
 * registration.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.dialog.SelectLangDialog;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.MsgNotifyManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.WorksDiskCache;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

public class SettingActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, EventBus.EventListener {
	/**
	 * Built on first use by showExitDialog; null means it has not been built yet or
	 * dismissExitDialog has dropped it.
	 */
	private ConfirmDialog exitDialog;
	private TextView cacheSizeTv;
    private ConfirmDialog clearCacheDialog;
	private TextView languageTv;

	/**
	 * The row's layout id is stored as the switch's tag, and onCheckedChanged reads that tag to
	 * tell which row changed.
	 */
	private void initSwitchItem(LinearLayout itemLayout, int textId, boolean checked) {
		itemLayout.setOnClickListener(this);
		TextView itemTv = (TextView) itemLayout.findViewById(R.id.include_setting_switch_tv);
		itemTv.setText(ResourceHelper.getInstance().getString(textId));
		SwitchButton itemSb = (SwitchButton) itemLayout.findViewById(R.id.include_setting_switch_btn);
		// The state is set before the listener is attached, so loading the stored value does not
		// run onCheckedChanged and does not write the flag back.
		itemSb.setChecked(checked);
		itemSb.setOnCheckedChangeListener(this);
		itemSb.setTag(itemLayout.getId());
	}

	private void initViews() {
		TextView helpTv = (TextView) findViewById(R.id.tv_help_center);
		helpTv.setText(ResourceHelper.getInstance().getString(R.string.help_center));

		TextView blackTv = (TextView) findViewById(R.id.tv_black_list);
		blackTv.setText(ResourceHelper.getInstance().getString(R.string.black_list));

		TextView clearCacheTv = (TextView) findViewById(R.id.tv_clear_works_cache);
		clearCacheTv.setText(ResourceHelper.getInstance().getString(R.string.clear_works_cache));

		TextView exitTv = (TextView) findViewById(R.id.activity_setting_exit_tv);
		exitTv.setText(ResourceHelper.getInstance().getString(R.string.exit_curr_account));

		TextView feedbackTv = (TextView) findViewById(R.id.tv_feedback);
		feedbackTv.setText(ResourceHelper.getInstance().getString(R.string.feedback));

		TextView msgNotifyTv = (TextView) findViewById(R.id.tv_msg_notify);
		msgNotifyTv.setText(ResourceHelper.getInstance().getString(R.string.msg_notify));

		TextView accountBindTv = (TextView) findViewById(R.id.tv_account_binding);
		accountBindTv.setText(ResourceHelper.getInstance().getString(R.string.account_binding));

		TextView aboutTv = (TextView) findViewById(R.id.tv_about_hsing);
		aboutTv.setText(ResourceHelper.getInstance().getString(R.string.about_hsing2));



        TextView tvTipShow = (TextView) findViewById(R.id.tv_tips_show_k_room);
        tvTipShow.setText(HSingApplication.getResString(R.string.show_kroom_tip));


		TextView tvSelectLang = findViewById(R.id.tv_select_lang);
		tvSelectLang.setText(ResourceHelper.getInstance().getString(R.string.select_lang));

		TextView tvSelectLangTip = findViewById(R.id.tv_select_lang_tip);
		tvSelectLangTip.setText(ResourceHelper.getInstance().getString(R.string.select_lang_tip));

		languageTv = findViewById(R.id.activity_setting_select_lang_tv);
		languageTv.setText(LocaleUtils.getLanguageName());

		// The row gets a click listener only when BuildFlavor.isGosingOrIndia() is true; otherwise
		// its visibility stays as the layout sets it, and select_lang_layout never reaches
		// onClick.
		View slecetLangView = findViewById(R.id.select_lang_layout);
		if (BuildFlavor.isGosingOrIndia()) {
			slecetLangView.setVisibility(View.VISIBLE);
			slecetLangView.setOnClickListener(this);
		}


        // The switch starts checked when MsgNotifyManager reports value 16 allowed, and
        // onCheckedChanged writes to that same value 16, so reading and writing stay on one flag.
        initSwitchItem((LinearLayout) findViewById(R.id.activity_setting_show_kroom_layout),
                R.string.show_kroom,
                MsgNotifyManager.getInstance().isNotifyAllowed(16));
		findViewById(R.id.activity_setting_msg_notify_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_account_binding_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_about_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_feedback_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_help_layout).setOnClickListener(this);
        findViewById(R.id.activity_setting_clear_cache_layout).setOnClickListener(this);
		findViewById(R.id.activity_setting_exit_tv).setOnClickListener(this);
		findViewById(R.id.activity_setting_black_layout).setOnClickListener(this);


		// cacheSizeTv is kept as a field so onEvent can refresh it after a clear; when
		// getCacheSize returns null the label keeps the text from the layout.
		cacheSizeTv = (TextView) findViewById(R.id.activity_setting_cache_size_tv);
		String worksCacheSize = WorksDiskCache.getInstance().getCacheSize();
		if (worksCacheSize != null) {
			cacheSizeTv.setText(worksCacheSize);
		}
	}

	@Override
	public void onEvent(EventBus.EventMessage event) {

        // Events can still arrive after finish() has begun; returning early keeps dialogs and
        // views of a closing screen untouched.
        if (isFinishing()) {
            return;
        }


		switch (event.type) {
		    // Type 4102 only hides the loading dialog; no label changes.
		    case 4102:{
		        LoadingDialog2.dismiss();
            }
			break;

            // Type 208 is handled as the outcome of a cache clear. The toast reflects
            // event.success, and the size is read again either way, so the label shows what
            // remains after the attempt.
            case 208:{
                LoadingDialog2.dismiss();


                if (event.success) {
                    ToastUtil.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.cache_cleared));
                } else {
                    ToastUtil.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.clear_fail));
                }

                String worksCacheSize = WorksDiskCache.getInstance().getCacheSize();
                if (worksCacheSize != null) {
                    cacheSizeTv.setText(worksCacheSize);
                }

            }
            break;

            default:
            break;

		}
	}

	/**
	 * Only hides the exit dialog and keeps the instance for reuse; dismissExitDialog also drops
	 * the reference.
	 */
	public void dismissDialog() {
		if (null != exitDialog) {
			exitDialog.dismiss();
		}
	}

	/**
	 * Clearing the field after dismissing makes the next showClearCacheDialog build a fresh
	 * dialog; when no dialog exists, only the field is reset.
	 */
	public void dismissClearCacheDialog() {
		if (null != clearCacheDialog) {
			clearCacheDialog.dismiss();
		}
		clearCacheDialog = null;
	}

	public void dismissExitDialog() {
		dismissDialog();
		exitDialog = null;
	}

	@Override
	@SensorsDataInstrumented
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag must be the boxed layout id set by initSwitchItem, so every switch that reports
		// here must have been set up there.
		int tag = (Integer) buttonView.getTag();
		switch (tag) {
			case R.id.activity_setting_show_kroom_layout:
                LoadingDialog2.show(this);
                // Checked writes 0 and unchecked writes 1; for example, turning the switch off
                // calls setNotifyFlag(1, 16). The loading dialog shown just before stays up until
                // an event or onDestroy hides it.
                MsgNotifyManager.getInstance().setNotifyFlag(!isChecked ? 1 : 0, 16);
                break;

			default:
			break;
		}
		// Analytics click tracking runs for every switch change, including tags with no case.
		SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.activity_setting_exit_tv:
				showExitDialog();
				break;

            case R.id.activity_setting_clear_cache_layout:
				showClearCacheDialog();
            break;

            case R.id.activity_setting_msg_notify_layout:
				Intent msgNotifyIntent = new Intent(SettingActivity.this, SettingMsgActivity.class);
				ActivityUtil.start(SettingActivity.this, msgNotifyIntent);

                break;

			case R.id.activity_setting_account_binding_layout:
				Intent accountBindingIntent = new Intent(SettingActivity.this, AccountBindingActivity.class);
				ActivityUtil.start(SettingActivity.this, accountBindingIntent);
				break;

            case R.id.activity_setting_about_layout:

                Intent intent = new Intent(SettingActivity.this, AboutEncoreActivity.class);
                ActivityUtil.start(SettingActivity.this, intent);

                break;

			case R.id.activity_setting_feedback_layout:
				Intent feedbackIntent = new Intent(SettingActivity.this, FeedbackIdeaActivity.class);
				ActivityUtil.start(SettingActivity.this, feedbackIntent);
				break;

			case R.id.activity_setting_help_layout:
				Intent help = new Intent(SettingActivity.this, BaseWebViewActivity.class);
                // The help page opens in the generic web view; its address is
                // ApiConfig.supportUrl, passed under the extra key "base_webview_url".
                help.putExtra("base_webview_url", ApiConfig.supportUrl);
				ActivityUtil.start(SettingActivity.this, help);
				break;

			case R.id.activity_setting_black_layout:
				Intent blackIntent = new Intent(SettingActivity.this, BlackListActivity.class);
				ActivityUtil.start(SettingActivity.this, blackIntent);
				break;
			case R.id.select_lang_layout:

				// The dialog receives the current language name. When it is dismissed, however it
				// closes, the label is read again from LocaleUtils so it shows any change the
				// dialog made.
				SelectLangDialog langDialog = SelectLangDialog.factory.create(this,
						LocaleUtils.getLanguageName());
				langDialog.show();
				langDialog.setOnDismissListener(dialog -> {
					languageTv.setText(LocaleUtils.getLanguageName());
				});
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view by id.
		setContentView(R.layout.activity_setting);

		ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.setting),
			clickListener);

		initViews();

		// Registration comes after initViews, so cacheSizeTv is already set when onEvent handles
		// type 208.
		EventBus.getInstance().register(this, 208, 6733, 4102);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops onEvent calls while the dialogs are torn down. The static
		// LoadingDialog2.dismiss also hides a loading dialog still up from a pending clear, logout
		// or switch change.
		EventBus.getInstance().unregister(this);
		dismissClearCacheDialog();
		dismissExitDialog();
		LoadingDialog2.dismiss();
		super.onDestroy();
	}

	/**
	 * Reuses the dialog built earlier unless dismissClearCacheDialog reset it; the isShowing check
	 * keeps a second tap from showing it twice.
	 */
	public void showClearCacheDialog() {

		if (clearCacheDialog == null) {
			clearCacheDialog = createClearCacheDialog(this);
		}
		if (!clearCacheDialog.isShowing()) {
			clearCacheDialog.show();
		}

	}

	public void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = createExitDialog(this);
		}
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}

	/**
	 * Builds the dialog and also stores it in clearCacheDialog. "No" only cancels. "Yes" cancels,
	 * shows the loading dialog with R.string.clearing and calls WorksDiskCache.clearCache; onEvent
	 * type 208 hides the loading dialog and refreshes the size.
	 */
	private ConfirmDialog createClearCacheDialog(Context context) {
        clearCacheDialog = new ConfirmDialog(this);
        clearCacheDialog.setGravity(Gravity.CENTER);
        clearCacheDialog.setMessage(ResourceHelper.getInstance().getString(R.string.is_confirm_clear_works_cache));
        clearCacheDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new DialogButtonListener() {

            @Override
            public void onButtonClick(DialogHandle handle, int which) {
                handle.cancel();
            }
        });

        clearCacheDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new DialogButtonListener() {
            @Override
            public void onButtonClick(DialogHandle handle, int which) {
                handle.cancel();
                LoadingDialog2.show(SettingActivity.this, R.string.clearing);

                WorksDiskCache.getInstance().clearCache();
            }
        });
        return clearCacheDialog;
    }

	/**
	 * Same pattern as the clear-cache dialog: "Yes" cancels, shows the loading dialog with
	 * R.string.logouting and calls SessionUtils.logout. If that dialog is still up, onDestroy
	 * hides it.
	 */
	private ConfirmDialog createExitDialog(Context context) {
		exitDialog = new ConfirmDialog(this);
        exitDialog.setGravity(Gravity.CENTER);
		exitDialog.setMessage(ResourceHelper.getInstance().getString(R.string.is_confirm_exit));
		exitDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new DialogButtonListener() {

			@Override
			public void onButtonClick(DialogHandle handle, int which) {
				handle.cancel();
			}
		});

		exitDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new DialogButtonListener() {
			@Override
			public void onButtonClick(DialogHandle handle, int which) {
				handle.cancel();
				LoadingDialog2.show(SettingActivity.this, R.string.logouting);

				SessionUtils.logout();
			}
		});
		return exitDialog;
	}
}
