/*
 * Shows the about screen: the version name, a footer with the current year, and rows that open
 * legal pages in BaseWebViewActivity, the Facebook page or an email draft. onCreate builds the
 * views, registers for event 4001 and calls getPingHost. onEvent handles the update-check answer
 * that the update button requests through UpdateUtil, and onDestroy undoes the registration and
 * closes the dialog. The activity is also its own Runnable: each logo tap reposts it with a
 * 2-second delay and each run clears the tap count, so only quick successive taps open
 * PingTestActivity.
 */
package com.quavovo.hsing.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.AppInfoUtil;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BitmapUtil;
import com.quavovo.hsing.utils.PhoneVerifyApi;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UpdateUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

import java.util.Calendar;
import java.util.Random;

/**
 * 关于界面
 */

public class AboutEncoreActivity extends BasicActivity implements View.OnClickListener, EventBus.EventListener, Runnable {

    private TextView versionTextView;
    private Button updateButton;

    /**
     * Counts logo taps since the last 2-second pause; run sets it back to 0.
     */
    private int logoClickCount;
    private ImageView logoImageView;

    /**
     * Fills every label from string resources and sends the clickable views to onClick. It must
     * run after setContentView, because each findViewById reads the inflated layout. The update
     * button starts out invisible.
     */
    private void initViews() {
        versionTextView = (TextView) findViewById(R.id.activity_about_hsing_version_tv);
        updateButton = (Button) findViewById(R.id.activity_about_hsing_update_btn);
        updateButton.setText(ResourceHelper.getInstance().getString(R.string.check_new_version));
        updateButton.setOnClickListener(this);
        updateButton.setVisibility(View.INVISIBLE);

        logoImageView = findViewById(R.id.activity_about_hsing_logo_iv);
        logoImageView.setImageBitmap(BitmapUtil.decodeResource(getResources(), R.drawable.about_encore_logo, null));
        logoImageView.setOnClickListener(this);

        String version = AppInfoUtil.getVersionName(getApplicationContext());
        versionTextView.setText(version + "");

        ((TextView)findViewById(R.id.tvAboutProtocol)).setText(HSingApplication.getResString(R.string.about_protocol));
        ((TextView)findViewById(R.id.tvAboutPrivacy)).setText(HSingApplication.getResString(R.string.privacy_policy));
        ((TextView)findViewById(R.id.tvAboutAgreement)).setText(HSingApplication.getResString(R.string.about_agreement));
        ((TextView)findViewById(R.id.tvAboutLiveAgreement)).setText(HSingApplication.getResString(R.string.about_live_agreement));
        ((TextView)findViewById(R.id.tvAboutFacebook)).setText(HSingApplication.getResString(R.string.about_facebook));
        ((TextView)findViewById(R.id.tvAboutCustomerEmail)).setText(HSingApplication.getResString(R.string.about_customer_email));
        ((TextView)findViewById(R.id.tvFacebook)).setText(HSingApplication.getResString(io.agora.rtc.R.string.app_name));
        ((TextView)findViewById(R.id.tvCustomerEmail)).setText(HSingApplication.getResString(R.string.service_email_num));

        // The year is read once, when the screen is built, so the footer keeps that year while the
        // activity lives. format receives the year as a string, then the app name, in the order of
        // the placeholders in about_foot_info.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((TextView)findViewById(R.id.tvFoot)).setText(String.format(HSingApplication.getResString(R.string.about_foot_info), year +"", HSingApplication.getResString(io.agora.rtc.R.string.app_name)));

        findViewById(R.id.clAboutProtocol).setOnClickListener(this);
        findViewById(R.id.clAboutPrivacy).setOnClickListener(this);
        findViewById(R.id.clAboutAgreement).setOnClickListener(this);
        findViewById(R.id.clAboutLiveAgreement).setOnClickListener(this);
        findViewById(R.id.clAboutFacebook).setOnClickListener(this);
        findViewById(R.id.clAboutCustomerEmail).setOnClickListener(this);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        // Events can still arrive after finish() has been called, and returning here keeps the
        // handler off a closing screen.
        if (isFinishing()) {
            return;
        }
        switch (event.code) {
            // 4001 is the only code registered in onCreate. The loading dialog opened by the
            // update button is dismissed before the error check, so it also closes when the
            // request fails.
            case 4001:
                LoadingDialog2.dismiss();
                if (event.hasError()) {
                    // 接口错误
                    return;
                }

                // 已经是最新版本
                if (event.success && ((UpdateUtil.UpdateInfo) event.data).updateVersionCode <=
                        AppInfoUtil.getVersionCode(getApplicationContext())) {
                    updateButton.setEnabled(false);
                    updateButton.setText(
                            ResourceHelper.getInstance().getString(
                                    R.string.current_version_is_latest));
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(
                            R.string.current_version_is_latest));
                }


                break;
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_about_hsing_update_btn:
                // The dialog is shown before the check starts, so the 4001 answer always has a
                // dialog to dismiss. setAutoPopup(false) is applied right after the request is
                // made.
                LoadingDialog2.show(this, R.string.checking_version);
                UpdateUtil.getInstance().checkForUpdate(this, true);
                UpdateUtil.getInstance().setAutoPopup(false);
                break;
            case R.id.activity_about_hsing_logo_iv:
                // Removing and then reposting restarts the 2-second timer on every tap, so the
                // count reaches 5 only if no gap between taps exceeds 2 seconds. The count is not
                // reset when PingTestActivity opens, so further quick taps open it again.
                logoImageView.removeCallbacks(this);
                logoImageView.postDelayed(this, 2000);

                logoClickCount++;
                if (logoClickCount >= 5) {
                    Intent intent = new Intent(this, PingTestActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.clAboutProtocol: {
                Intent intent = new Intent(AboutEncoreActivity.this, BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.about_protocol));
                intent.putExtra("base_webview_url", UrlConfig.serviceUrl);
                ActivityLauncher.start(this, intent);
            } break;
            //隐私政策
            case R.id.clAboutPrivacy: {
                Intent intent = new Intent(AboutEncoreActivity.this, BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.privacy_policy));
                intent.putExtra("base_webview_url", UrlConfig.privacyUrl);
                ActivityLauncher.start(this, intent);
            } break;
            //用户协议
            case R.id.clAboutAgreement: {
                Intent intent = new Intent(AboutEncoreActivity.this, BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.about_agreement));
                // Each tap replaces #RAND# with a fresh random int, which may be negative, so the
                // URL differs on every visit.
                intent.putExtra("base_webview_url", UrlConfig.signingAgreementUrl.replace("#RAND#", new Random().nextInt()+""));
                ActivityLauncher.start(this, intent);
            } break;
            //直播协议
            case R.id.clAboutLiveAgreement: {
                Intent intent = new Intent(AboutEncoreActivity.this, BaseWebViewActivity.class);
                intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.about_live_agreement));
                // Uses the same #RAND# substitution as the agreement row.
                intent.putExtra("base_webview_url", UrlConfig.liveCertRandStandardUrl.replace("#RAND#", new Random().nextInt()+""));
                ActivityLauncher.start(this, intent);
            } break;
            //Facebook官方账号
            case R.id.clAboutFacebook: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/" + HSingApplication.getResString(R.string.app_facebook_account)));

                ComponentName componentName = intent.resolveActivity(getPackageManager());
                if (componentName != null) {
                    startActivity(intent);
                } else {
                    intent.setData(Uri.parse("https://www.facebook.com/" + HSingApplication.getResString(R.string.app_facebook_account)));
                    startActivity(intent);
                }
            } break;
            //客服邮箱
            case R.id.clAboutCustomerEmail: {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps and fills in the
                // address from service_email_num.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + HSingApplication.getResString(R.string.service_email_num)));
                startActivity(intent);
            } break;
        }
        // Reports every click to Sensors Data after its action runs, including ids that match no
        // case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_encore);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.about_hsing2, clickListener);
        initViews();

        // Registers only for code 4001, which matches the single case in onEvent; onDestroy undoes
        // it.
        EventBus.getInstance().register(this, 4001);
        PhoneVerifyApi.getInstance().getPingHost();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches the destroyed views. It also
        // turns off UpdateUtil's dialog and closes any loading dialog that is still open.
        EventBus.getInstance().unregister(this);
        UpdateUtil.getInstance().setDialogEnabled(false);
        LoadingDialog2.dismiss();
        super.onDestroy();
    }

    /**
     * Posted by a logo tap with a 2-second delay, it runs only if no further tap cancels it first.
     */
    @Override
    public void run() {
        // 点击超时，把计数清0
        logoClickCount = 0;
    }
}
