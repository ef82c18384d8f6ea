/*
 * Sign-in screen offering Facebook, Google, phone login, and a third provider picked by
 * UrlConfig.appName: Line for "hsing", Zalo for "singnow". onViewClicked starts the matching flow.
 * Results from provider screens return through onActivityResult, which passes each request code to
 * its helper. A provider success goes to SessionUtils.startSocialLogin with this activity as the
 * LoginResultListener. onLoginResult wraps the outcome in a message for GuideActivityHandler. The
 * handler, created on the main thread in onCreate, then opens MainActivity or shows the error. It
 * holds the activity only through a weak reference, which onDestroy clears.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.facebook.FacebookSdk;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.SignatureChecker;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.LoginResultListener;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.login.GoogleLoginHolder;
import com.quavovo.hsing.utils.login.LineLoginHolder;
import com.quavovo.hsing.utils.login.ZaloLoginHolder;
import com.quavovo.hsing.views.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册和登录页面
 *
 */
public class GuideActivity extends BasicUmengReportActivity implements LoginResultListener {
    /**
     * Tag for the login result log line in onLoginResult.
     */
    private static final String LOG_TAG = GuideActivity.class.getSimpleName();


    @BindView(R.id.fb_btn)
    TextView mFbText;
    @BindView(R.id.user_protocol_tv)
    TextView mUserProtocolTv;// 用户协议
    @BindView(R.id.login_by_other)
    ImageView mLoginOtherBtn;

    /**
     * Used by setupUserProtocolText: gray for the lead-in text, blue for the underlined part.
     */
    private ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(0xFF999999);
    private ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(0xFF587BC5);

    /**
     * Receives login results from onLoginResult. It is null before initHandler and after
     * onDestroy, which is why onLoginResult checks it.
     */
    private GuideActivityHandler handler5;
    /**
     * The provider helpers are created on the first click and kept, so onActivityResult can pass
     * results back to the same instance that started the flow.
     */
    private FacebookLoginHelper facebookLogin;
    private GoogleLoginHolder googleLogin;
    private LineLoginHolder lineLogin;
    private ZaloLoginHolder zaloLogin;

    private Unbinder unbinder;

    /*私有方法***************************************************************************************/

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, BaseWebViewActivity.class);
        intent.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.privacy_title));
        // 隐私政策链接地址
        intent.putExtra("base_webview_url", UrlConfig.serviceUrl);
        // 直接显示第一页
        intent.putExtra("isJump2FirstPage", true);
        intent.putExtra("isNoShowBottomTool", true);
        // Adds FLAG_ACTIVITY_NEW_TASK to the web page launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 设置除手机号登录外的其他登录方式按钮
     */
    private void setupLoginOtherButton() {
        // The cases here must match loginWithOther, so the icon shown and the flow started refer
        // to the same provider.
        switch (UrlConfig.appName) {

            case "hsing":
                // On API levels below 17 (JELLY_BEAN_MR1) the Line button is hidden for "hsing".
                mLoginOtherBtn.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.GONE : View.VISIBLE);
                mLoginOtherBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_line));
                break;

            case "singnow":
                mLoginOtherBtn.setVisibility(View.VISIBLE);
                mLoginOtherBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_zalo));
                break;

            default:
                mLoginOtherBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置用户协议文案
     */
    private void setupUserProtocolText() {
        String prev = ResourceHelper.getInstance().getString(R.string.user_protocol_one);
        String next = ResourceHelper.getInstance().getString(R.string.user_protocol_two);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(prev);
        // flag marks where the two parts meet: gray covers [0, flag) and blue covers [flag, end).
        // If prev has 10 chars and next has 8, gray spans 0–10 and blue spans 10–18, because
        // Html.fromHtml turns the <u> tags into an underline span, not text.
        int flag = 0;
        flag = spannableStringBuilder.length();
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at the boundary from taking on the gray
        // span.
        spannableStringBuilder.setSpan(grayColorSpan, 0, flag, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(Html.fromHtml("<u>" + next + "</u>"));
        spannableStringBuilder.setSpan(blueColorSpan, flag, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mUserProtocolTv.setText(spannableStringBuilder);
    }

    private void initHandler() {
        handler5 = new GuideActivityHandler(this);
        // The signature check runs on a pool thread, off the main thread; no result is used here.
        ThreadPoolManager.getInstance().executeShort(new SignatureChecker());
        ReportUtil.reportConditional("register_welcome_info", "", true);
    }

    /**
     * 初始化设置
     */
    private void initViews() {
        setupLoginOtherButton();
        setupUserProtocolText();
        mFbText.setText(ResourceHelper.getInstance().getString(R.string.facebook_login));

        TextView tvOr = (TextView) findViewById(R.id.or);
        tvOr.setText(HSingApplication.getResString(R.string.or_upper_case_word));
    }

    //登录流程
    private void loginWithFacebook() {
        // The callback is attached only when the helper is first created, and later clicks reuse
        // it.
        if (facebookLogin == null) {
            facebookLogin = new FacebookLoginHelper();
            facebookLogin.setCallback(new FacebookLoginHelper.FacebookLoginCallback() {
                @Override
                public void onLoginStarted() {
                    showWaitingDialog();
                }

                @Override
                public void onLoginError() {
                    dismissLoadingDialog();
                    Toast.makeText(GuideActivity.this, ResourceHelper.getInstance().getString(R.string.login_failed_by_facebook), Toast.LENGTH_SHORT).show();
                    ReportUtil.reportEvent(100238);
                }

                @Override
                public void onLoginSuccess(String facebookId, String name, String token) {
                    // No session login is started for a screen that is already closing.
                    if (isFinishing()) {
                        return;
                    }
                    // The activity is both the context and the listener, so the session outcome
                    // arrives in onLoginResult.
                    SessionUtils.startSocialLogin(GuideActivity.this, GuideActivity.this, 3, facebookId, token);
                    ReportUtil.reportEvent(100237);
                }
            });
        }

        facebookLogin.login(this);
        ReportUtil.reportConditional("register_fb_btn_click", "", true);
        ReportUtil.reportEventImmediately(100006);
    }

    private void loginWithGoogle() {
        if (googleLogin == null) {
            googleLogin = new GoogleLoginHolder(this);
        }

        // Unlike the Facebook flow, each start passes a new callback.
        googleLogin.start(new GoogleLoginHolder.Callback() {
            @Override
            public void onStart() {
                showWaitingDialog();
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                Toast.makeText(GuideActivity.this, ResourceHelper.getInstance().getString(R.string.login_failed_by_google), Toast.LENGTH_SHORT).show();
                ReportUtil.reportEvent(100193);
            }

            @Override
            public void onSuccess(String accessId,String userid,String token) {
                if (isFinishing()) return;
                SessionUtils.startSocialLogin(GuideActivity.this, GuideActivity.this, 5, accessId, token);
            }
        });

        ReportUtil.reportEvent(100192);
    }

    private void loginWithLine() {
        if (lineLogin == null) {
            lineLogin = new LineLoginHolder(this);
        }

        lineLogin.start(new LineLoginHolder.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                Toast.makeText(GuideActivity.this, ResourceHelper.getInstance().getString(R.string.login_failed_by_line), Toast.LENGTH_SHORT).show();
                ReportUtil.reportEvent(100195);
            }

            @Override
            public void onSuccess(String lineMid,String userid,String token) {
                if (isFinishing()) return;
                showWaitingDialog();
                SessionUtils.startSocialLogin(GuideActivity.this, GuideActivity.this, 6, lineMid, token);
            }
        });

        ReportUtil.reportEvent(100194);
    }

    /**
     * There is no default case, so for other app names nothing happens; setupLoginOtherButton
     * hides the button for them.
     */
    private void loginWithOther() {
        switch (UrlConfig.appName) {
            case "hsing":
                loginWithLine();
                break;
            case "singnow":
                loginWithZalo();
                break;
        }
    }

    private void loginWithPhone() {
        ReportUtil.reportConditional("umeng_custom_event_login_click", "", true);
        ReportUtil.reportEventImmediately(100005);

        startActivity(new Intent(this, AccountLoginActivity.class));
        // finish() removes this screen, so going back from phone login does not return here.
        finish();
    }

    private void loginWithZalo() {
        if (zaloLogin == null) {
            zaloLogin = new ZaloLoginHolder(this);
        }

        zaloLogin.start(new ZaloLoginHolder.Callback() {
            @Override
            public void onStart() {
                showWaitingDialog();
            }
        });
    }
    //登录流程

    private void showLoginError(int reason) {
        dismissLoadingDialog();
        ToastUtil.showTextById(this, reason );
    }

    private void goToMain() {
        Intent apl = new Intent(this, MainActivity.class);
        apl.putExtra("extra_is_show_ad", true);
        ActivityUtil.launch(this, apl);
        dismissLoadingDialog();
        HSingApplication.allowLogin = true;
        finish();
    }

    /*公有方法***************************************************************************************/

    @Override
    public void onLoginResult(int subType, int reason) {
        // The time is recorded for every result, successful or not.
        HSingApplication.getInstance().lastLoginTime = System.currentTimeMillis();
        LogUtil.logWarn(LOG_TAG, "login res: sub_type=" + subType + ",reason=" + reason);

        // Unregisters on the first result it receives.
        LoginEventDispatcher.getInstance().removeListener(this);
        if (handler5 != null) {
            Message msg = new Message();
            msg.what = GuideActivityHandler.MSG_LOGIN_RESULT;
            msg.arg1 = subType;
            msg.arg2 = reason;
            // Any result still queued is dropped, so the handler acts only on the latest one.
            handler5.removeMessages(GuideActivityHandler.MSG_LOGIN_RESULT);
            handler5.sendMessage(msg);
        }
    }

    @Override
    protected void onPageResumed() {
        ReportUtil.reportEventImmediately(100003);
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.reportEventImmediately(100004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case forwards to the helper created by its click. The null checks cover a result
        // arriving before that helper was made.
        switch (requestCode) {
            case 101:
                if (googleLogin != null) {
                    googleLogin.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 102:
                if (lineLogin != null) {
                    lineLogin.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 64725:
                if (zaloLogin != null) {
                    zaloLogin.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                // Codes outside the cases above go to the Facebook helper only when the Facebook
                // SDK recognises them.
                if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                    if (facebookLogin != null) {
                        facebookLogin.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the session is force-exited.
        SessionUtils.forceExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        unbinder = ButterKnife.bind(this);

        initViews();
        // The handler has to exist before any login can report a result, and logins start only
        // from clicks after onCreate.
        initHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts the page timer; onStop ends it, so each visible period is timed once.
        ReportUtil.trackTimerStart2("registerPages");
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("login_entrance", "多账号登录");
        ReportUtil.trackTimerEnd2("registerPages", properties);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginEventDispatcher.getInstance().removeListener(this);
        if (handler5 != null) {
            // Clearing the weak reference makes any queued message find null and return without
            // touching the destroyed activity.
            handler5.activityRef.clear();
        }
        handler5 = null;

        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;
    }

    @OnClick({R.id.user_protocol_tv, R.id.login_by_fb, R.id.login_by_google, R.id.login_by_other, R.id.login_by_phone})
    public void onViewClicked(View view) {
        // Shared by the login branches, and each branch fills in its own button_type. The protocol
        // branch adds nothing and reports nothing.
        Map<String, Object> properties = new HashMap<>();

        switch (view.getId()) {
            case R.id.user_protocol_tv:
                openPrivacyPolicy();
                break;

            case R.id.login_by_fb:
                ReportUtil.setViewClickContent(view, "登录注册页-点击fb登入");
                loginWithFacebook();

                properties.put("button_type", "FB");
                properties.put("login_entrance", "多账号登录");
                ReportUtil.trackSensors("registerButtonClick", properties);
                break;

            case R.id.login_by_google:
                ReportUtil.setViewClickContent(view, "登录注册页-点击google登入");
                loginWithGoogle();

                properties.put("button_type", "Google");
                properties.put("login_entrance", "多账号登录");
                ReportUtil.trackSensors("registerButtonClick", properties);
                break;

            case R.id.login_by_other:
                ReportUtil.setViewClickContent(view, "登录注册页-点击line登入");
                loginWithOther();

                properties.put("button_type", "Line");
                properties.put("login_entrance", "多账号登录");
                ReportUtil.trackSensors("registerButtonClick", properties);
                break;

            case R.id.login_by_phone:
                ReportUtil.setViewClickContent(view, "登录注册页-点击手机登入");
                loginWithPhone();

                properties.put("button_type", "手机");
                properties.put("login_entrance", "多账号登录");
                ReportUtil.trackSensors("registerButtonClick", properties);
                break;
        }
    }

    /*内部类*****************************************************************************************/

    private static class GuideActivityHandler extends Handler {
        /**
         * The only message type the handler accepts.
         */
        static final int MSG_LOGIN_RESULT = 1;

        /**
         * A weak reference, so a queued message does not keep a destroyed activity in memory.
         */
        WeakReference<GuideActivity> activityRef;

        GuideActivityHandler(GuideActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GuideActivity activity = activityRef.get();

            // Results for an activity that is gone or closing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_LOGIN_RESULT:
                {
                    // arg1 carries subType: 1 opens the main screen, 0 shows the error using arg2
                    // as a string resource id, and any other value is ignored.
                    if (msg.arg1 == 1) {
                        activity.goToMain();
                    } else if (msg.arg1 == 0) {
                        activity.showLoginError(msg.arg2);
                    }
                    break;
                }
                default:
                    // Any message other than MSG_LOGIN_RESULT throws.
                    throw new RuntimeException("eeee");
            }
        }
    }
}
