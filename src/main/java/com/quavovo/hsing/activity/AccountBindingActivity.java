/*
 * Shows which Facebook account and which phone number are bound to the user, and starts binding
 * either one. Facebook binding goes through FacebookLoginHelper: its success callback records the
 * name, shows a loading dialog and calls FacebookUtil.bindFacebookAsync, and onEvent handles the
 * outcome under code 704. Phone binding starts an SMS login, and its result under request code 99
 * is passed on to BindPhoneActivity2. onResume redraws both rows from AppPrefs each time the
 * screen comes back, so bindings completed elsewhere show up.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.FacebookUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SmsLoginLauncher;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

/**
 * 账户绑定界面
 */
public class AccountBindingActivity extends BasicActivity implements View.OnClickListener,
        FacebookLoginHelper.FacebookLoginCallback, EventBus.EventListener {

    private TextView facebookTextView;
    private TextView mobileTextView;

    private Button facebookButton;
    private Button mobileButton;

    private FacebookLoginHelper facebookLoginHelper;
    /**
     * Holds the Facebook name from the last successful login until the 704 answer arrives, so the
     * row can show it. It stays null if no login has succeeded.
     */
    private String pendingFacebookName;

    /**
     * 把号码开头的 %2b 替换为 +
     */
    private String normalizePhone(String phone) {
        if (phone.startsWith("%2b")) {
            return phone.replace("%2b", "+");
        } else {
            return phone;
        }
    }

    private void initViews() {

        ((TextView) findViewById(R.id.tv_account_binding_tip)).setText(ResourceHelper.getInstance().getString(R.string.account_binding_tip));

        facebookTextView = (TextView) findViewById(R.id.activity_account_binding_facebook_tv);
        facebookTextView.setText(
                ResourceHelper.getInstance().getString(R.string.Facebook));

        mobileTextView = (TextView) findViewById(R.id.activity_account_binding_mobile_tv);
        mobileTextView.setText(
                ResourceHelper.getInstance().getString(R.string.bind_phone));

        facebookButton = (Button) findViewById(R.id.activity_account_binding_facebook_btn);
        facebookButton.setText(
                ResourceHelper.getInstance().getString(R.string.bind));

        mobileButton = (Button) findViewById(R.id.activity_account_binding_mobile_btn);
        mobileButton.setText(
                ResourceHelper.getInstance().getString(R.string.bind));

        facebookButton.setOnClickListener(this);
        mobileButton.setOnClickListener(this);
    }

    /**
     * Drops as many leading characters as "+" plus the stored country code contains, without
     * checking that they match. With country code "62", "+62812345" becomes "812345". Empty or
     * null input leaves the row unchanged.
     */
    private void showPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        phone = phone.substring(("+" + SettingsStore.getInstance().getCountryCode()).length());
        mobileTextView.setText(phone);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        switch (event.code) {
            // 704 is the answer to the binding request. The dialog is dismissed first so it closes
            // on every outcome, errors included.
            case 704: {
                LoadingDialog2.dismiss();
                if (event.hasError()) {
                    return;
                }

                if (event.success) {
                    // 绑定成功
                    CustomToast.showPlainText(HSingApplication.getInstance(),
                            ResourceHelper.getInstance().getString(R.string.bind_success));
                    // The + "" makes the row show "null" if no name was recorded.
                    facebookTextView.setText(pendingFacebookName + "");
                    facebookButton.setEnabled(false);
                    facebookButton.setText(
                            ResourceHelper.getInstance().getString(R.string.already_binding));
                    // showAllRedDots is called only after a successful binding.
                    AppPrefs.getInstance().showAllRedDots();
                } else {
                    // On failure, event.data holds an int status. 302 gets its own already-bound
                    // message, and any other value gets the generic failure text.
                    switch ((int) event.data) {
                        case 302:
                            // related facebook account has been already binded
                            CustomToast.showPlainText(HSingApplication.getInstance(),
                                    ResourceHelper.getInstance().getString(
                                            R.string.this_facebook_had_binded));
                            break;
                        default:
                            // 绑定失败
                            CustomToast.showPlainText(HSingApplication.getInstance(),
                                    ResourceHelper.getInstance().getString(R.string.bind_fail));
                            break;
                    }
                }

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onLoginError() {

    }

    @Override
    public void onLoginStarted(){
    }

    @Override
    public void onLoginSuccess(String clientId, String clientName, String clientToken) {

        // Login callbacks can arrive while the screen is closing, and binding is skipped then.
        if (isFinishing()) return;

        pendingFacebookName = clientName;
        LoadingDialog2.show(this, R.string.binding);
        FacebookUtil.bindFacebookAsync(HSingApplication.getInstance().getUserId(),
                HSingApplication.getInstance().getAccessToken(),
                clientId, clientToken, clientName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 carries the SMS verification result. The token, number and zone code are
        // passed to BindPhoneActivity2 under its own extra names, and a cancelled result does
        // nothing.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                String token = data.getStringExtra("result_sms_token");
                String phone = data.getStringExtra("result_sms_mobile");
                String code = data.getStringExtra("result_sms_zone_code");

                Intent i = new Intent();
                i.putExtra("phone_num", phone);
                i.putExtra("token", token);
                i.putExtra("code", code);
                i.setClass(this, BindPhoneActivity2.class);
                startActivity(i);
            }
        } else {
            // Every other request code is handed to the Facebook login flow. The helper exists
            // only after the Facebook button has been tapped once.
            if (facebookLoginHelper != null) {
                facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_account_binding_facebook_btn: {
                // The helper is created lazily and then reused, so later onActivityResult calls
                // reach the same helper and callback.
                if (facebookLoginHelper == null) {
                    facebookLoginHelper = new FacebookLoginHelper();
                    facebookLoginHelper.setCallback(this);
                }
                facebookLoginHelper.login(this);
            } break;

            case R.id.activity_account_binding_mobile_btn: {
                SmsLoginLauncher.startSmsLogin(this, 3);
            } break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_binding);
        // Registers before the views are built, and only code 704 is handled.
        EventBus.getInstance().register(this, 704);

        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.account_binding, clickListener);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Here the dialog is dismissed and the listener unregistered after super.onDestroy.
        super.onDestroy();
        LoadingDialog2.dismiss();
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-empty stored name marks Facebook as bound: the name is shown and the button
        // locked. Otherwise the unbound label comes back and binding is enabled again.
        String fbName = AppPrefs.getInstance().getBindFacebookName();
        if (!TextUtils.isEmpty(fbName)) {
            facebookTextView.setText(fbName);
            facebookButton.setEnabled(false);
            facebookButton.setText(
                    ResourceHelper.getInstance().getString(R.string.already_binding));
        } else {
            facebookTextView.setText(
                    ResourceHelper.getInstance().getString(R.string.Facebook));
            facebookButton.setEnabled(true);
            facebookButton.setText(
                    ResourceHelper.getInstance().getString(R.string.bind));
        }

        String bindmobile = AppPrefs.getInstance().getBindMobile();
        if (!TextUtils.isEmpty(bindmobile)) {
            // A number with a dash shows what follows the first dash, so "62-812345" shows
            // "812345". A number without a dash goes through normalizePhone and then
            // showPhoneNumber.
            if (bindmobile.contains("-")) {
                String[] strings = bindmobile.split("-");
                mobileTextView.setText(strings[1]);
            } else {
                showPhoneNumber(normalizePhone(bindmobile));
            }
            mobileButton.setEnabled(false);
            mobileButton.setText(
                    ResourceHelper.getInstance().getString(R.string.already_binding));
        } else {
            mobileButton.setEnabled(true);
            mobileButton.setText(
                    ResourceHelper.getInstance().getString(R.string.bind));
        }
    }
}
