/*
 * Final password step of phone sign-up. The user types a password, and the activity posts the
 * phone number, the SHA-1 hash of the password and an SMS token to the register URL; on success it
 * logs in through SessionUtils.startSocialLogin. Phone number, country code and token arrive as
 * intent extras, or are replaced when an SMS re-check returns through onActivityResult. Login
 * outcomes reach onLoginResult, which posts them to the weakly held ActivityHandler, so they are
 * acted on in the main looper and only while the activity is alive. Back and home open an abort
 * dialog that also offers third-party logins; these clear isRegisterFlow, so a successful login
 * then goes to the main screen instead of the profile step.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.facebook.FacebookSdk;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.LoginResultListener;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SmsLoginLauncher;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.login.GoogleLoginHolder;
import com.quavovo.hsing.utils.login.LineLoginHolder;
import com.quavovo.hsing.utils.login.ZaloLoginHolder;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoginConfirmDialog;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BasicUmengReportActivity implements LoginResultListener {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.password_edit)
    EditText mPasswordEdit;
    @BindView(R.id.password_can_see)
    CheckBox mPasswordCanSee;
    @BindView(R.id.register)
    TextView mRegister;
    /**
     * Created in onCreate and nulled in onDestroy; onLoginResult checks for null, so results
     * arriving after destroy are dropped.
     */
    private ActivityHandler handler;
    /**
     * Hash of the trimmed password, set by registerAccount and reused by requestPhoneRegister; it
     * stays empty until the first register attempt, which is always before registerStep can become
     * 1.
     */
    private String encryptedPassword = "";

    /**
     * These three come from the intent extras and are overwritten when SMS verification returns
     * under request code 99.
     */
    private String phoneNum;
    private String accessToken;
    private String countryCode;

    // 0: account not yet registered, 1: account registered, log in with it
    private int registerStep = 0;
    /**
     * Mirrors the checkbox; togglePasswordVisibility flips it and then sets the checkbox to match.
     */
    private boolean passwordVisible;
    /**
     * Set true by the register button and false by any login chosen from the abort dialog;
     * goToNextPage uses it to choose between the profile page and the main page.
     */
    private boolean isRegisterFlow;

    /**
     * Shown when the register response has rescode 403; its positive button starts SMS login
     * again.
     */
    private ConfirmDialog recheckDialog;//二次手机验证

    /**
     * Shown on rescode 401; its positive button opens account login prefilled with the phone
     * number and country code, then finishes this screen.
     */
    private ConfirmDialog loginHintDialog;
    /**
     * Opened by both back and toolbar home; it is built in initDialogs, so both paths depend on
     * onCreate having run.
     */
    private LoginConfirmDialog confirmAbortDialog;
    /**
     * The login helpers are created lazily and kept in fields so onActivityResult can forward
     * results to the one that started the flow.
     */
    private FacebookLoginHelper facebookLogin;
    private GoogleLoginHolder googleLogin;
    private LineLoginHolder lineLogin;

    private ZaloLoginHolder singNowLogin;
    private Unbinder unbinder;


    /**
     * Logs in with channel 1, using the number formatted as "+code-number" and the stored hash.
     * For example, countryCode "886" and phoneNum "912345678" give "+886-912345678". The result
     * arrives in onLoginResult.
     */
    private void requestPhoneRegister() {
        SessionUtils.startSocialLogin(this, this, 1, "+" + countryCode + "-" + phoneNum, encryptedPassword);
    }

    /**
     * Reuses one holder across attempts. On failure it clears the loading dialog and shows a
     * toast; on success it shows the waiting dialog and logs in with channel 6 and the returned
     * uid and token.
     */
    private void startLineLogin() {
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
                Toast.makeText(RegisterActivity2.this, ResourceHelper.getInstance().getString(R.string.login_failed_by_line), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String uid, String nickname, String accessToken) {
                // The callback can fire after the user has left, so the login is skipped then.
                if (RegisterActivity2.this.isFinishing()) {
                    return;
                }

                showWaitingDialog();
                SessionUtils.startSocialLogin(RegisterActivity2.this, RegisterActivity2.this, 6, uid, accessToken);
            }
        });

        ReportUtil.reportEvent(100214);
    }

    /**
     * Chooses the extra login by UrlConfig.appName; any other name does nothing, so the abort
     * dialog simply closes.
     */
    private void loginBySelectedChannel() {
        switch (UrlConfig.appName) {
            case "hsing":
                startLineLogin();
                break;
            case "singnow":
                startSingNowLogin();
                break;
        }
    }

    /**
     * Only onStart is handled in this callback, and it shows the waiting dialog; results for this
     * holder are forwarded from onActivityResult.
     */
    private void startSingNowLogin() {
        if (singNowLogin == null) {
            singNowLogin = new ZaloLoginHolder(this);
        }
        singNowLogin.start(new ZaloLoginHolder.Callback() {
            @Override
            public void onStart() {
                showWaitingDialog();
            }
        });
    }

    /**
     * Hides the loading dialog, then passes the error code from onLoginResult straight to
     * CustomToast.showTextById.
     */
    private void showLoginError(int errCode) {
        dismissLoadingDialog();
        CustomToast.showTextById(this, errCode);
    }

    /**
     * On the login path goToNextPage already finishes; on the register path it only starts the
     * next page, so this finish is what closes the screen.
     */
    private void finishToMain() {
        goToNextPage();
        dismissLoadingDialog();
        finish();
    }

    /**
     * Records the login time and removes this activity from LoginEventDispatcher so one attempt is
     * answered once. It then relays result and error code as message 1; removeMessages drops any
     * earlier result still queued, so only the latest is handled.
     */
    @Override
    public void onLoginResult(int result, int errCode) {
        HSingApplication.getInstance().loginTime = System.currentTimeMillis();
        LoginEventDispatcher.getInstance().removeListener(this);

        if (handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = result;
            msg.arg2 = errCode;
            handler.removeMessages(1);
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onPageResumed() {
        ReportUtil.reportEventImmediately(100015);
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.reportEventImmediately(100016);
    }

    /**
     * Routes by request code. Code 99 stores the SMS verification data, and the user must tap
     * register again to use it, since registerStep is not changed. Codes 64725, 102 and 101 go to
     * the matching login holder when one exists. Any other code is checked against the Facebook
     * SDK's request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 99: {//验证码
                // A cancelled verification leaves the previous number and token in place.
                if (resultCode != RESULT_OK) {
                    return;
                }
                String result = data.getStringExtra("result_sms_token");
                String mobile = data.getStringExtra("result_sms_mobile");
                String zoneCode = data.getStringExtra("result_sms_zone_code");

                phoneNum = mobile;
                countryCode = zoneCode;
                accessToken = result;
                break;
            }
            case 64725: {
                if (singNowLogin != null) {
                    singNowLogin.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case 102: {
                if (lineLogin != null) {
                    lineLogin.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case 101: {
                if (googleLogin != null) {
                    googleLogin.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default: {
                if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                    facebookLogin.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * super is not called, so back never closes the screen directly; leaving goes through the
     * abort dialog's confirm.
     */
    @Override
    public void onBackPressed() {
        confirmAbortDialog.show();
        ReportUtil.reportEvent(100202);
    }

    /**
     * ButterKnife.bind must run before initViews, which uses the bound views, and the handler is
     * created before any login can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        unbinder = ButterKnife.bind(this);
        readIntentExtras();
        handler = new ActivityHandler(this);
        initViews();
        initDialogs();
        ReportUtil.reportConditional("register_setpass_into", "", true);
    }

    /**
     * With the queue cleared and the handler nulled, a late onLoginResult does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unbinder = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {//返回
            confirmAbortDialog.show();
            ReportUtil.reportEvent(100202);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Touches that no child view consumes hide the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @OnClick({R.id.password_can_see, R.id.register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.password_can_see:
                togglePasswordVisibility();
                break;
            case R.id.register:
                // Marks the register path so a later successful login opens the profile page.
                isRegisterFlow = true;
                onRegisterClicked();
                break;
        }
    }

    /**
     * Needs a network and at least 6 by StringFormatter.getGbkByteLength of the trimmed password;
     * for example, "abc12" gives 5, a toast and a report with register_done_ret 1. Step 0 creates
     * the account. Step 1 means the account was created on an earlier tap, so only the login is
     * retried.
     */
    private void onRegisterClicked() {
        // A null network result and a false flag both count as offline.
        if (NetworkUtils.detectNetwork() == null || !NetworkUtils.detectNetwork().flag) {
            Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String pw = mPasswordEdit.getText().toString().trim();
        if (StringFormatter.getGbkByteLength(pw) < 6) {
            Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.pw_not_enough), Toast.LENGTH_SHORT).show();
            HashMap<String, String> m = new HashMap<>();
            m.put("click_content", "填写密码页-点击完成注册");
            m.put("register_done_ret", "1");
            ReportUtil.trackAppClick(m);
            return;
        }
        switch (registerStep) {
            case 0:
                registerAccount();
                ReportUtil.reportConditional("register_finish_click", "", true);
                ReportUtil.reportEventImmediately(100017);
                break;
            case 1:
                showWaitingDialog();
                requestPhoneRegister();
                break;
            default:
                break;
        }
    }

    //第一步注册帐号
    private void registerAccount() {
        // Posts mobile, hash, SMS token and app_source, and ignores the response if the activity
        // is finishing. Rescode 200 moves to step 1 and logs in, returning before failure
        // reporting; every other outcome hides the loading dialog and reports register_fail with
        // the HTTP code and the result.
        showWaitingDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "+" + countryCode + "-" + phoneNum);
        // Kept in the field so the login and any step-1 retry send the same hash the server
        // registered.
        encryptedPassword = HashUtils.hash(mPasswordEdit.getText().toString().trim(), "SHA-1");
        params.put("passwd", encryptedPassword);
        params.put("access_token", accessToken);
        params.put("app_source", "google");
        HttpUtils.request(UrlConfig.registerByAccountKitUrl, "register_account_kit", HttpUtils.HttpMethod.POST, params, (httpCode, response, uid, sid) -> {
            if (isFinishing()) {
                return;
            }
            String strLogError;
            // A non-200 HTTP status is logged with result 0 because no body was parsed.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                dismissLoadingDialog();
                Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                strLogError = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpCode + ")(result:" + 0 + ")";
            } else {
                try {
                    JSONObject data = new JSONObject(response);
                    int result = data.getInt("rescode");
                    if (result == 200) {
                        HashMap<String, String> m = new HashMap<>();
                        m.put("click_content", "填写密码页-点击完成注册");
                        m.put("register_done_ret", "0");
                        ReportUtil.trackAppClick(m);
                        // Set before the login request, so if the login fails the next tap skips
                        // registering again. If uid is missing after this point, the JSON branch
                        // runs with the step already at 1.
                        registerStep = 1;
                        m = new HashMap<>();
                        m.put("uid", data.getString("uid"));
                        ReportUtil.trackAdjustEvent(HSingApplication.getResString(R.string.adjust_register_token), m);
                        requestPhoneRegister();
                        return;
                    } else if (result == 403) {
                        dismissLoadingDialog();
                        recheckDialog.show();
                        strLogError = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpCode + ")(result:" + result + ")";
                    } else if (result == 401) {
                        dismissLoadingDialog();
                        loginHintDialog.show();
                        strLogError = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpCode + ")(result:" + result + ")";
                    } else if (result == 402 || result == 404) {
                        dismissLoadingDialog();
                        Toast.makeText(this, result + ":" + data.getString("message"), Toast.LENGTH_SHORT).show();
                        strLogError = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpCode + ")(result:" + result + ")";
                    } else {
                        dismissLoadingDialog();
                        Toast.makeText(this, result + ":" + data.getString("message"), Toast.LENGTH_SHORT).show();
                        strLogError = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpCode + ")(result:" + result + ")";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.register_failed), Toast.LENGTH_SHORT).show();
                    strLogError = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpCode + ")(result:jsonex:" + response + ")";
                }
            }
            // Reached by every failure branch, but not by the 200 branch, which returns early.
            ReportUtil.reportType("register_fail", strLogError);
            ReportUtil.logFacebookEvent(this.getApplicationContext(), "register_fail");
        }, 0, null);
    }

    /**
     * The register path opens SetBriefInfoActivity and leaves finishing to the caller. The login
     * path opens MainActivity with extra_is_show_ad, sets HSingApplication.allowLogin and
     * finishes.
     */
    private void goToNextPage() {
        Intent intent = new Intent();
        if (isRegisterFlow) {
            intent.setClass(RegisterActivity2.this, SetBriefInfoActivity.class);
            startActivity(intent);
        } else {
            intent.setClass(RegisterActivity2.this, MainActivity.class);
            intent.putExtra("extra_is_show_ad", true);
            ActivityLauncher.start(RegisterActivity2.this, intent);
            HSingApplication.allowLogin = true;
            finish();
        }
    }

    //显示或隐藏密码
    private void togglePasswordVisibility() {
        // The cursor end is saved before the input type changes and restored afterwards, so the
        // caret stays where it was.
        passwordVisible = !passwordVisible;
        mPasswordCanSee.setChecked(passwordVisible);
        int index = mPasswordEdit.getSelectionEnd();
        if (passwordVisible) {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mPasswordEdit.setSelection(index);
    }

    /**
     * Builds all three dialogs once; every login option in the abort dialog first sets
     * isRegisterFlow to false.
     */
    private void initDialogs() {
        confirmAbortDialog = new LoginConfirmDialog(this);
        confirmAbortDialog.setTitleText(ResourceHelper.getInstance().getString(R.string.confirm_abort_login));
        confirmAbortDialog.setCancelText(ResourceHelper.getInstance().getString(R.string.i_think));
        confirmAbortDialog.setConfirmText(ResourceHelper.getInstance().getString(R.string.confirm2));
        confirmAbortDialog.setListener(new LoginConfirmDialog.LoginOptionListener() {
            @Override
            public void onConfirm() {
                // Confirming the abort returns to GuideActivity and closes this screen.
                Intent intent = new Intent(RegisterActivity2.this, GuideActivity.class);
                ActivityLauncher.start(RegisterActivity2.this, intent);
                RegisterActivity2.this.finish();
                ReportUtil.reportEventImmediately(100018);
                ReportUtil.reportEvent(100203);
            }

            @Override
            public void onCancel() {
                confirmAbortDialog.cancel();
                ReportUtil.reportEvent(100204);
            }

            @Override
            public void onLoginFacebook() {
                // The helper and its callback are created on the first tap only; later taps reuse
                // them and just call login again.
                isRegisterFlow = false;
                confirmAbortDialog.dismiss();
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
                            Toast.makeText(RegisterActivity2.this, ResourceHelper.getInstance().getString(R.string.login_failed_by_facebook), Toast.LENGTH_SHORT).show();
                            ReportUtil.reportEvent(100238);
                        }

                        @Override
                        public void onLoginSuccess(String uid, String nickname, String accessToken) {
                            if (RegisterActivity2.this.isFinishing()) {
                                return;
                            }
                            // Facebook results log in with channel 3; Google results below use
                            // channel 5.
                            SessionUtils.startSocialLogin(RegisterActivity2.this, RegisterActivity2.this, 3, uid, accessToken);
                            ReportUtil.reportEvent(100237);
                        }
                    });
                }
                facebookLogin.login(RegisterActivity2.this);
                ReportUtil.reportConditional("register_fb_btn_click", "", true);
                ReportUtil.reportEvent(100215);
            }

            @Override
            public void onLoginGoogle() {
                isRegisterFlow = false;
                confirmAbortDialog.dismiss();
                if (googleLogin == null) {
                    googleLogin = new GoogleLoginHolder(RegisterActivity2.this);
                }
                googleLogin.start(new GoogleLoginHolder.Callback() {
                    @Override
                    public void onStart() {
                        showWaitingDialog();
                    }

                    @Override
                    public void onFailure() {
                        dismissLoadingDialog();
                        Toast.makeText(RegisterActivity2.this, ResourceHelper.getInstance().getString(R.string.login_failed_by_google), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String uid, String nickname, String accessToken) {
                        if (RegisterActivity2.this.isFinishing()) {
                            return;
                        }
                        SessionUtils.startSocialLogin(RegisterActivity2.this, RegisterActivity2.this, 5, uid, accessToken);
                    }
                });
                ReportUtil.reportEvent(100213);
            }

            @Override
            public void onLoginOther() {
                isRegisterFlow = false;
                confirmAbortDialog.dismiss();
                loginBySelectedChannel();
            }
        });

        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setContentGravity(Gravity.CENTER);
        recheckDialog.setMessage(ResourceHelper.getInstance().getString(R.string.recheck_txt));
        recheckDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        recheckDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.recheck), (dialog, which) -> {
            SmsLoginLauncher.startSmsLogin(this, 1);
        });

        loginHintDialog = new ConfirmDialog(this);
        loginHintDialog.setContentGravity(Gravity.CENTER);
        loginHintDialog.setMessage(ResourceHelper.getInstance().getString(R.string.login2_txt));
        loginHintDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        loginHintDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.login), (dialog, which) -> {
            Intent intent = new Intent(this, AccountLoginActivity.class);
            intent.putExtra("phone_num", phoneNum);
            // The country code travels as an int extra, parsed from the stored string.
            intent.putExtra("phone_code", Integer.parseInt(countryCode));
            ActivityLauncher.start(this, intent);
            finish();
        });
    }

    /**
     * Reads phone_num, token and code; with no intent, all three stay null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNum = intent.getStringExtra("phone_num");
            accessToken = intent.getStringExtra("token");
            countryCode = intent.getStringExtra("code");
        }
    }

    /**
     * The register button starts disabled and is enabled only while the filtered text is
     * non-empty.
     */
    private void initViews() {
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.register2), clickListener);
        ToolbarHelper.setActionBarColor(this, HSingApplication.getResColor(R.color.transparent));
        mTitle.setText(ResourceHelper.getInstance().getString(R.string.set_pw));
        mPasswordEdit.setHint(ResourceHelper.getInstance().getString(R.string.set_password));
        mRegister.setText(ResourceHelper.getInstance().getString(R.string.finish_register));
        mRegister.setEnabled(false);

        mPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {//处理输入信息并检查
                // Spaces and line breaks are removed in a single replace. Editing the Editable
                // here triggers afterTextChanged again, and that second pass finds nothing left to
                // remove.
                if (s.toString().contains(" ") || s.toString().contains("\n") || s.toString().contains("\r")) {
                    s.replace(0, s.length(), s.toString().replaceAll(" ", "").replaceAll("[\\n\\r]", ""));
                }

                // Deletes any character below space or above '\177', so only codes 32 to 127
                // remain; i-- rechecks the character that shifted into slot i. For example, "ab中c"
                // becomes "abc".
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) < ' ' || s.charAt(i) > '\177') {
                        s.delete(i, i + 1);
                        i--;
                    }
                }

                if ("".equals(s.toString())) {
                    mRegister.setEnabled(false);
                } else {
                    mRegister.setEnabled(true);
                }
            }
        });
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed screen alive; a message
     * is dropped if the activity is gone or finishing.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<RegisterActivity2> activityRef;

        ActivityHandler(RegisterActivity2 activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RegisterActivity2 activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    // Result 1 moves on and result 0 shows error arg2; other result values are
                    // ignored.
                    if (msg.arg1 == 1) {
                        activity.finishToMain();
                    } else if (msg.arg1 == 0) {
                        activity.showLoginError(msg.arg2);
                    }
                }
                break;
                default:
                    throw new RuntimeException("eeee");
            }
        }
    }
}
