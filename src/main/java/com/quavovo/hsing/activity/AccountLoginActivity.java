/*
 * Runs a two-step phone login screen with extra third-party sign-in buttons. The first step sends
 * only the "+code-number" account to PhoneVerifyApi. Event 803 then either reveals the password
 * group or offers registration. The second step sends the account and a SHA-1 password hash
 * through SessionUtils.startSocialLogin. Results arrive in onLoginResult and are posted to
 * LoginHandler, which calls onLoginSuccess or handleLoginFailure. The text watchers, the
 * saved-account prefill and submitLogin share countryCode, phoneLength, passwordLength,
 * phoneStepOnly and inputChanged, which decide the button state and what is submitted.
 */
package com.quavovo.hsing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.facebook.FacebookSdk;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.CountryCodeAct;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.AccountDbHelper;
import com.quavovo.hsing.dialog.DialogButtonListener;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.LoginResultListener;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.FacebookLoginHelper;
import com.quavovo.hsing.utils.KeyboardUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.PhoneVerifyApi;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SmsLoginLauncher;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.login.GoogleLoginHolder;
import com.quavovo.hsing.utils.login.LineLoginHolder;
import com.quavovo.hsing.utils.login.ZaloLoginHolder;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LengthLimitWatcher;
import com.quavovo.hsing.views.PhoneRegisterDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Listens both for login results and for event-bus messages; it registers for event 803 in
 * onCreate and drops both registrations in onDestroy.
 */
public class AccountLoginActivity extends BasicUmengReportActivity implements LoginResultListener, EventBus.EventListener {

    @BindView(R.id.activity_account_login_tv_choose_country)
    HSingTextXView mCountryCodeTv;
    @BindView(R.id.activity_account_login_d_country_code)
    EditText mPhoneEt;
    @BindView(R.id.activity_account_login_et_password)
    EditText mPasswdEt;
    @BindView(R.id.activity_account_login_forget_password_tv)
    HSingTextXView mFindPasswordTv;
    @BindView(R.id.activity_account_login_btn_login)
    HSingTextXView mLoginBtn;
    @BindView(R.id.activity_account_login_cl_phone)
    ConstraintLayout mClPhone;
    @BindView(R.id.activity_account_login_cl_password)
    ConstraintLayout mClPassword;
    @BindView(R.id.activity_account_login_btn_delete_phone_number)
    Button mDeletePhoneBtn;
    @BindView(R.id.activity_account_login_btn_delete_password)
    Button mDeletePasswdBtn;
    @BindView(R.id.activity_account_login_gp_password)
    Group mGroupPassword;
    @BindView(R.id.login_by_other)
    ImageView mLoginByOther;

    /**
     * Dialing code of the chosen country; 0 means none chosen, which onLoginClicked rejects and
     * updateCountryCodeText shows as a red prompt to select one.
     */
    private int countryCode = 0;
    /**
     * Raw, untrimmed phone text: from the intent extra, from a parsed saved account, then from
     * every phone-field edit; used by the SMS flows and by onCreate to decide whether to start on
     * the password step.
     */
    private String phoneNumber;
    /**
     * Set to 1 before the register SMS flow and 2 before the forgot-password flow;
     * onActivityResult reads it to pick RegisterActivity2 or FindPasswordActivity, and any other
     * value drops the SMS result.
     */
    private int pendingAction;
    /**
     * Trimmed lengths cached by the watchers and the prefill so each watcher can judge both
     * fields; a phone made only of spaces counts as length 0.
     */
    private int phoneLength;
    private int passwordLength;
    /**
     * False only while the saved-account prefill is untouched; then submitLogin sends the stored
     * number and password hash instead of the field contents. Any edit in either field sets it
     * true.
     */
    private boolean inputChanged = false;

    /**
     * Mirror the fields' focus so the watchers show a clear button only for the field being
     * edited.
     */
    private boolean phoneFocused;
    private boolean passwordFocused;
    /**
     * True while only the phone field is shown and the button checks the number; false once the
     * password group is visible and the button logs in.
     */
    private boolean phoneStepOnly = true;

    /**
     * Latest account from AccountDbHelper, or null; submitLogin reads it only while inputChanged
     * is false.
     */
    private GTAccount savedAccount;
    private PhoneRegisterDialog registerDialog;
    private ConfirmDialog notRegisteredDialog;
    private FacebookLoginHelper facebookHelper;
    private LineLoginHolder lineHelper;
    private GoogleLoginHolder googleHelper;
    private ZaloLoginHolder zaloHelper;
    private LoginHandler loginHandler;
    private Unbinder unbinder;
    /**
     * Dialing code from the "phone_code" extra, 0 when absent; applied only when a phone number
     * also came with the intent.
     */
    private int intentPhoneCode;

    /**
     * Hands login results to the activity on the looper it was created on, the main thread in
     * onCreate. It holds the activity weakly, so a queued message neither keeps a destroyed
     * activity alive nor touches one that is finishing.
     */
    private static class LoginHandler extends Handler {

        WeakReference<AccountLoginActivity> activityRef;

        LoginHandler(AccountLoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountLoginActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // onLoginResult only ever sends what == 1; any other value throws.
            if (msg.what != 1) {
                throw new RuntimeException("eeee");
            }
            // arg1 of 1 means success and 0 means failure, with arg2 as the error code; other arg1
            // values are ignored.
            int type = msg.arg1;
            if (type == 1) {
                activity.onLoginSuccess();
            } else if (type == 0) {
                activity.handleLoginFailure(msg.arg2);
            }
        }
    }

    /**
     * Runs before the text watchers are attached, so its setText calls neither mark the input
     * changed nor run the button logic. An intent-supplied number takes precedence over the saved
     * account, and its code is persisted as the new default.
     */
    private void restoreAccountState() {
        countryCode = SettingsStore.getInstance().getCountryCode();
        if (phoneNumber == null) {
            autoLoginFromSavedAccount();
        } else {
            countryCode = intentPhoneCode;
            SettingsStore.getInstance().setCountryCode(countryCode);
            // A number from the intent is new input, so submitLogin must build the account from
            // the fields rather than from savedAccount.
            inputChanged = true;
            mPhoneEt.setText(phoneNumber);
            phoneLength = mPhoneEt.length();
        }
    }

    /**
     * Reacts once to a "kicked" extra: removing the extra keeps later onResume calls from
     * repeating the toast and the 6602 event.
     */
    private void handleKickedOut() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("kicked", false)) {
            intent.removeExtra("kicked");
            CustomToast.showPlainText(AccountLoginActivity.this, ResourceHelper.getInstance().getString(R.string.forced_logout_prompt));
            LogUtil.logWarn("TEST", "EXIT_KROOM accountlogin");
            EventBus.EventMessage message = new EventBus.EventMessage(6602);
            message.data = Boolean.TRUE;
            EventBus.getInstance().post(message);
        }
    }

    /**
     * Turns a number that begins with the URL-encoded plus "%2b" into one with "+"; replace swaps
     * every occurrence, and other numbers pass through unchanged.
     */
    private String normalizePhoneNumber(String phone) {
        if (phone.startsWith("%2b")) {
            return phone.replace("%2b", "+");
        }
        return phone;
    }

    /**
     * Clearing the text runs the password watcher, which hides the clear button and disables
     * login; focus leaves the phone field first so the password field can take it.
     */
    private void clearPasswordAndFocus() {
        mPasswdEt.setText("");
        if (mPhoneEt.isFocused()) {
            mPhoneEt.clearFocus();
        }
        mPasswdEt.requestFocus();
    }

    /**
     * Clearing the phone runs its watcher: in the password step an empty phone drops back to the
     * phone step, which also empties the password.
     */
    private void clearPhoneAndFocus() {
        mPhoneEt.setText("");
        if (mPasswdEt.isFocused()) {
            mPasswdEt.clearFocus();
        }
        mPhoneEt.requestFocus();
    }

    /**
     * Built once and reused. The listeners read countryCode and phoneNumber when a button is
     * pressed, not when the dialog is made, so they always use the current values.
     */
    private ConfirmDialog getNotRegisteredDialog() {
        if (notRegisteredDialog == null) {
            notRegisteredDialog = new ConfirmDialog(this);
            notRegisteredDialog.setGravity(Gravity.CENTER);
            notRegisteredDialog.setMessage(ResourceHelper.getInstance().getString(R.string.phone_not_register));
            notRegisteredDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.forward_to_register), new DialogButtonListener() {
                @Override
                public void onButtonClick(DialogHandle dh, int action) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("click_content", "手机登入页-未注册弹窗点击注册");
                    ReportUtil.trackAppClick(hashMap);
                    dh.cancel();
                    // Recorded before launching so the SMS result in onActivityResult opens the
                    // register screen.
                    pendingAction = 1;
                    SmsLoginLauncher.startSmsLoginWithPhone(AccountLoginActivity.this, String.valueOf(countryCode), phoneNumber, 1);
                    ReportUtil.reportEventImmediately(100174);
                }
            });
            notRegisteredDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), (dialog, which) -> {
                // Emptying the number runs the phone watcher, which returns the screen to the
                // phone step and disables the button.
                dialog.cancel();
                mPhoneEt.setText("");
            });
        }
        return notRegisteredDialog;
    }

    /**
     * Chooses the extra provider button by UrlConfig.appName: "hsing" and "singnow" each get their
     * own icon, and every other name hides it. For "hsing" the button is also hidden below API 17
     * (JELLY_BEAN_MR1).
     */
    private void updateOtherLoginButton() {
        switch (UrlConfig.appName) {
            case "hsing":
                mLoginByOther.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.GONE : View.VISIBLE);
                mLoginByOther.setImageDrawable(getResources().getDrawable(R.drawable.icon_line));
                break;
            case "singnow":
                mLoginByOther.setVisibility(View.VISIBLE);
                mLoginByOther.setImageDrawable(getResources().getDrawable(R.drawable.icon_zalo));
                break;
            default:
                mLoginByOther.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the optional prefilled number and dialing code; it must run before
     * restoreAccountState, which branches on phoneNumber.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phone_num");
            intentPhoneCode = intent.getIntExtra("phone_code", 0);
        }
    }

    /**
     * Attached after the prefill in onCreate, so the placeholder password set there does not count
     * as an edit.
     */
    private void setupTextWatchers() {
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed length decides validity, while phoneNumber below keeps the untrimmed
                // text.
                phoneLength = s.toString().trim().length();
                boolean valid = isLoginInputValid(countryCode, phoneLength);
                // In the phone step a non-empty number enables Next. In the password step login
                // also needs a password, and an emptied number falls back to the phone step; for
                // example, clearing all digits hides and empties the password and turns the button
                // back to Next.
                if (valid) {
                    if (phoneStepOnly) {
                        setLoginButtonEnabled(true);
                    } else {
                        setLoginButtonEnabled(passwordLength > 0);
                    }
                } else if (phoneStepOnly) {
                    setLoginButtonEnabled(false);
                } else {
                    showPhoneStep();
                }

                // The clear button appears only while the field has focus; the focus listener
                // handles the other transitions.
                if (phoneLength > 0) {
                    if (mPhoneEt.isFocused()) {
                        mDeletePhoneBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDeletePhoneBtn.setVisibility(View.GONE);
                }
                phoneNumber = s.toString();
                inputChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputChanged = true;
            }
        });
        // Shows the clear button when the field gains focus with text in it, and hides it when
        // focus leaves.
        mPhoneEt.setOnFocusChangeListener((v, hasFocus) -> {
            phoneFocused = hasFocus;
            if (hasFocus && !(mPhoneEt.getText().toString().length() <= 0)) {
                mDeletePhoneBtn.setVisibility(View.VISIBLE);
            } else {
                mDeletePhoneBtn.setVisibility(View.GONE);
            }
        });
        mPasswdEt.addTextChangedListener(new LengthLimitWatcher(mPasswdEt, Integer.MAX_VALUE, true) {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordLength = s.toString().trim().length();
                // Login is enabled only when both the phone and the trimmed password are
                // non-empty; for example, a password of three spaces keeps it disabled.
                if (isLoginInputValid(countryCode, phoneLength) && passwordLength > 0) {
                    setLoginButtonEnabled(true);
                } else {
                    setLoginButtonEnabled(false);
                }
                if (passwordLength > 0) {
                    if (passwordFocused) {
                        mDeletePasswdBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDeletePasswdBtn.setVisibility(View.GONE);
                }
                inputChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the base watcher's own after-change handling before marking the input
                // changed.
                super.afterTextChanged(s);
                inputChanged = true;
            }
        });
        mPasswdEt.setOnFocusChangeListener((v, hasFocus) -> {
            passwordFocused = hasFocus;
            if (hasFocus && !(mPasswdEt.getText().toString().length() <= 0)) {
                mDeletePasswdBtn.setVisibility(View.VISIBLE);
            } else {
                mDeletePasswdBtn.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Prefills both fields from the most recent stored account. A number shaped "+code-number" is
     * split into country code and local number; for example, "+86-13800000000" gives firstPos 0,
     * secPos 3, code 86 and number "13800000000". It also sets phoneNumber, so onCreate opens the
     * password step. Other "+" numbers keep the stored country code and only fill the field, while
     * other numbers or no account leave the fields empty.
     */
    private void autoLoginFromSavedAccount() {
        savedAccount = AccountDbHelper.getInstance(
                getApplicationContext()).
                getLatestAccount();
        if (savedAccount != null) {
            LogUtil.logWarn("AccountLoginActivity", "try to login " + savedAccount.toString());
            String account = savedAccount.number;
            if (account != null && account.startsWith("+")) {
                if (savedAccount.number.contains("-")) {
                    int firstPos = account.indexOf("+");
                    int secPos = account.indexOf("-");
                    // parseInt throws NumberFormatException if the text between "+" and "-" is not
                    // an integer.
                    countryCode = Integer.parseInt(account.substring(
                            firstPos + 1, secPos));
                    showCountryCodeName(countryCode);
                    phoneNumber = account.substring(secPos + 1);
                    mPhoneEt.setText(phoneNumber);
                    mPhoneEt.setSelection(phoneNumber.length());
                } else {
                    fillPhoneWithoutCode(normalizePhoneNumber(savedAccount.number));
                }
                // An empty stored password leaves the field empty, and the checks below then
                // decide the button state.
                if (TextUtils.isEmpty(savedAccount.password)) {
                    mPasswdEt.setText("");
                } else {
                    // Placeholder text; the stored password hash is used for login while input is unchanged
                    mPasswdEt.setText("123456");
                    mPasswdEt.setSelection(6);
                    inputChanged = false;
                    setLoginButtonEnabled(true);
                }
                // Lengths are taken untrimmed here, unlike in the watchers, and feed the same
                // clear-button and button-state rules the watchers use.
                phoneLength = mPhoneEt.getText().toString().length();
                passwordLength = mPasswdEt.getText().toString().length();
                if (phoneLength > 0) {
                    if (phoneFocused) {
                        mDeletePhoneBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDeletePhoneBtn.setVisibility(View.GONE);
                }
                if (passwordLength > 0) {
                    if (passwordFocused) {
                        mDeletePasswdBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mDeletePasswdBtn.setVisibility(View.GONE);
                }
                if (isLoginInputValid(countryCode, phoneLength) && passwordLength > 0) {
                    setLoginButtonEnabled(true);
                } else {
                    setLoginButtonEnabled(false);
                }
                if (mPhoneEt.isFocused()) {
                    mPhoneEt.clearFocus();
                }
            } else {
                if (mPasswdEt.isFocused()) {
                    mPasswdEt.clearFocus();
                }
            }
        } else {
            if (mPasswdEt.isFocused()) {
                mPasswdEt.clearFocus();
            }
        }
    }

    /**
     * Sets static text, the country label and either the one-step or the two-step layout from
     * phoneStepOnly, so it must run after onCreate computes that flag. The final call overrides
     * the button states set during the prefill: the button is enabled only when the password field
     * already holds text, that is, after a saved-account prefill.
     */
    private void initViews() {
        ToolbarHelper.setBackTitleRes(getToolbar(), this,
                R.string.phone_login, clickListener);
        ToolbarHelper.setActionBarColor(this,
                HSingApplication.getAppColor(R.color.transparent));
        updateCountryCodeText(countryCode);
        mPhoneEt.setHint(ResourceHelper.getInstance().getString(R.string.please_input_number));
        mPasswdEt.setHint(ResourceHelper.getInstance().getString(R.string.please_input_pwd));
        // A password input type can switch a field to a monospace typeface; copying the phone
        // field's typeface keeps both inputs alike.
        mPasswdEt.setTypeface(mPhoneEt.getTypeface());
        mFindPasswordTv.setText(ResourceHelper.getInstance().getString(R.string.forget_pwd));
        TextView orTv = findViewById(R.id.or);
        orTv.setText(HSingApplication.getAppString(R.string.or_upper_case_word));
        updateOtherLoginButton();

        mGroupPassword.setVisibility(phoneStepOnly ? View.GONE : View.VISIBLE);
        mLoginBtn.setText(ResourceHelper.getInstance().getString(phoneStepOnly ? R.string.next_step1 : R.string.login));

        BackgroundBuilder.BuilderFactory builder = BackgroundBuilder.factory;
        builder.setView(mClPhone).setSolidColor(HSingApplication.getAppColor(R.color.color_0F777777), ScreenUtil.dpToPx(26.0F));
        builder.setView(mClPassword).setSolidColor(HSingApplication.getAppColor(R.color.color_0F777777), ScreenUtil.dpToPx(26.0F));

        boolean hasPassword = !TextUtils.isEmpty(mPasswdEt.getText().toString());
        setLoginButtonEnabled(hasPassword);
    }

    /**
     * Code 0 shows a red prompt to select a country. Otherwise the name comes from CountryManager,
     * with showCountryCodeName as the fallback for codes it has no name for; for example, code 84
     * with no manager entry would use the built-in VN label.
     */
    private void updateCountryCodeText(int code) {
        if (code == 0) {
            mCountryCodeTv.setText(HSingApplication.getAppString(R.string.please_select));
            mCountryCodeTv.setTextColor(HSingApplication.getAppColor(R.color.color_ff2f2f));
            return;
        }
        String countryName = CountryManager.getInstance().getCountryName(code);
        if (TextUtils.isEmpty(countryName)) {
            showCountryCodeName(code);
        } else {
            mCountryCodeTv.setText(String.format(Locale.US,
                    ResourceHelper.getInstance().getString(R.string.country_code_s), countryName, code));
            mCountryCodeTv.setTextColor(HSingApplication.getAppColor(R.color.color_111111));
        }
    }

    /**
     * The account text is "+code-number"; for example, code 886 and the field "912345678" give
     * "+886-912345678", the same shape autoLoginFromSavedAccount parses back. The typed password
     * is trimmed and hashed with SHA-1. Only while inputChanged is false are the stored number and
     * hash sent instead, which needs savedAccount to be loaded.
     */
    private void submitLogin() {
        String loginAccount;
        String loginPassword;
        if (inputChanged) {
            loginAccount = "+" + countryCode + "-" + mPhoneEt.getText().toString().trim();
            loginPassword = HashUtils.hash(mPasswdEt.getText().toString().trim(), "SHA-1");
        } else {
            loginAccount = savedAccount.number;
            loginPassword = savedAccount.password;
        }
        if (NetworkUtils.isNetworkConnected()) {
            // The phone step sends only the account, and onEvent receives the answer. The password
            // step logs in with type 1 and passes this activity as the result listener.
            if (phoneStepOnly) {
                loginWithPhoneNumber(loginAccount);
            } else {
                showWaitingDialog();
                SessionUtils.startSocialLogin(AccountLoginActivity.this, this, 1, loginAccount, loginPassword);
            }
        } else {
            // When offline nothing is sent and no waiting dialog is shown.
            CustomToast.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
        }
    }

    /**
     * The helper and its callback are created on first use and then reused, and onActivityResult
     * forwards Facebook results to it. A successful sign-in is exchanged for an app session with
     * type 3, unless the activity is already finishing.
     */
    private void loginWithFacebook() {
        if (facebookHelper == null) {
            facebookHelper = new FacebookLoginHelper();
            facebookHelper.setCallback(new FacebookLoginHelper.FacebookLoginCallback() {
                @Override
                public void onLoginStarted() {
                    showWaitingDialog();
                }

                @Override
                public void onLoginError() {
                    dismissLoadingDialog();
                    Toast.makeText(AccountLoginActivity.this,
                            ResourceHelper.getInstance().getString(R.string.login_failed_by_facebook),
                            Toast.LENGTH_SHORT).show();
                    ReportUtil.reportEvent(100238);
                }

                @Override
                public void onLoginSuccess(String snsId, String snsToken, String token) {
                    if (AccountLoginActivity.this.isFinishing()) {
                        return;
                    }
                    SessionUtils.startSocialLogin(AccountLoginActivity.this,
                            AccountLoginActivity.this, 3, snsId, token);
                    ReportUtil.reportEvent(100237);
                }
            });
        }
        facebookHelper.login(this);
        ReportUtil.reportConditional("register_fb_btn_click", "", true);
        ReportUtil.reportEvent(100211);
    }

    /**
     * A new callback is passed on every start. The waiting dialog is shown from onStart, and a
     * success logs in with type 5. onActivityResult forwards request code 101 to this helper.
     */
    private void loginWithGoogle() {
        if (googleHelper == null) {
            googleHelper = new GoogleLoginHolder(this);
        }
        googleHelper.start(new GoogleLoginHolder.Callback() {
            @Override
            public void onStart() {
                showWaitingDialog();
            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                Toast.makeText(AccountLoginActivity.this,
                        ResourceHelper.getInstance().getString(R.string.login_failed_by_google),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String snsId, String snsToken, String token) {
                if (isFinishing()) {
                    return;
                }
                SessionUtils.startSocialLogin(AccountLoginActivity.this,
                        AccountLoginActivity.this, 5, snsId, token);
            }
        });
        ReportUtil.reportEvent(100209);
    }

    /**
     * Unlike the Google flow, the waiting dialog appears only once the provider succeeds, just
     * before the session login with type 6. onActivityResult forwards request code 102 to this
     * helper.
     */
    private void loginWithLine() {
        if (lineHelper == null) {
            lineHelper = new LineLoginHolder(this);
        }
        lineHelper.start(new LineLoginHolder.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure() {
                dismissLoadingDialog();
                Toast.makeText(AccountLoginActivity.this,
                        ResourceHelper.getInstance().getString(R.string.login_failed_by_line),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String snsId, String snsToken, String token) {
                if (isFinishing()) {
                    return;
                }
                showWaitingDialog();
                SessionUtils.startSocialLogin(AccountLoginActivity.this,
                        AccountLoginActivity.this, 6, snsId, token);
            }
        });
        ReportUtil.reportEvent(100210);
    }

    /**
     * Dispatches the extra provider button by app name, matching the icon chosen in
     * updateOtherLoginButton; other names do nothing, and the button is hidden for them.
     */
    private void loginWithOther() {
        switch (UrlConfig.appName) {
            case "hsing":
                // line
                loginWithLine();
                Map<String, Object> lineParams = new HashMap<>();
                lineParams.put("button_type", "Line");
                lineParams.put("login_entrance", "手机登录");
                ReportUtil.trackSensors("registerButtonClick", lineParams);
                break;
            case "singnow":
                // zalo
                loginWithZalo();
                break;
            default:
                break;
        }
    }

    /**
     * Only onStart is handled here; onActivityResult forwards the provider result for request code
     * 64725 to this helper.
     */
    private void loginWithZalo() {
        if (zaloHelper == null) {
            zaloHelper = new ZaloLoginHolder(this);
        }
        zaloHelper.start(new ZaloLoginHolder.Callback() {
            @Override
            public void onStart() {
                showWaitingDialog();
            }
        });
    }

    /**
     * Every enable and disable goes through here, so the button's look always matches its state: a
     * left-to-right theme gradient when enabled and flat grey otherwise, both with 21dp corners.
     */
    private void setLoginButtonEnabled(boolean enabled) {
        mLoginBtn.setEnabled(enabled);
        if (enabled) {
            BackgroundBuilder.factory.setView(mLoginBtn)
                    .setBackground(new int[]{HSingApplication.getAppColor(R.color.zhuti_jianbian_start),
                            HSingApplication.getAppColor(R.color.zhuti_jianbian_end)}, GradientDrawable.Orientation.LEFT_RIGHT,
                            0, ScreenUtil.dpToPx(21.0F),
                            0, 0);
        } else {
            BackgroundBuilder.factory.setView(mLoginBtn)
                    .setSolidColor(HSingApplication.getAppColor(R.color.color_dedede), ScreenUtil.dpToPx(21.0F));
        }
    }

    /**
     * Runs on the main thread through LoginHandler. Code 401 shows a wrong-password toast, 404
     * opens the not-registered dialog, and any other code is passed to CustomToast.showTextById as
     * its lookup key. Only 401 and 404 are tracked with a login_ret value.
     */
    private void handleLoginFailure(int code) {
        ReportUtil.reportKeyValue("login_result", "login_failed",
                String.format(Locale.US, ResourceHelper.getInstance()
                        .getString(R.string.umeng_login_result_failed), code));
        dismissLoadingDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("click_content", "手机登入页-点击登入");
        if (code == 401) {
            map.put("login_ret", "1");
            ReportUtil.trackAppClick(map);
            CustomToast.showPlainText(getApplicationContext(),
                    HSingApplication.getAppString(R.string.password_error));
        } else if (code == 404) {
            map.put("login_ret", "2");
            ReportUtil.trackAppClick(map);
            showNotRegisteredPrompt();
        } else {
            CustomToast.showTextById(this, code);
        }
    }

    /**
     * Opens MainActivity with the ad flag and restores the HSingApplication.allowLogin value that
     * onLoginClicked cleared. It then finishes this screen, so back does not return to it.
     */
    private void onLoginSuccess() {
        HashMap<String, String> map = new HashMap<>();
        map.put("click_content", "手机登入页-点击登入");
        map.put("login_ret", "0");
        ReportUtil.trackAppClick(map);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extra_is_show_ad", true);
        ActivityLauncher.launch(this, intent);
        dismissLoadingDialog();
        HSingApplication.allowLogin = true;
        finish();
        ReportUtil.reportKeyValue("login_result", "login_success",
                ResourceHelper.getInstance().getString(R.string.umeng_login_result_success));
    }

    /**
     * Blocks submission until a country is picked, because the account string embeds countryCode.
     * allowLogin is cleared before submitting and set back only by onLoginSuccess.
     */
    private void onLoginClicked() {
        if (countryCode == 0) {
            CustomToast.showPlainText(HSingApplication.getInstance(),
                    ResourceHelper.getInstance().getString(R.string.please_select_country_zone));
            return;
        }
        HSingApplication.allowLogin = false;
        submitLogin();
        ReportUtil.reportEventImmediately(100011);
    }

    /**
     * A phone counts as valid when its length is positive; every watcher and the country-picker
     * result use this check.
     */
    private boolean isLoginInputValid(int countryCode, int phoneLength) {
        return phoneLength > 0;
    }

    /**
     * Built-in labels for eight dialing codes, used when no name is known elsewhere. For any other
     * code the text stays as it was, but the color is still set to the normal dark one.
     */
    private void showCountryCodeName(int code) {
        switch (code) {
            case 1:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.US), code));
                break;
            case 86:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.CN), code));
                break;
            case 886:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.TW), code));
                break;
            case 852:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.HK), code));
                break;
            case 853:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.MO), code));
                break;
            case 84:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.VN), code));
                break;
            case 60:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.MY), code));
                break;
            case 65:
                mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.country_code_s),
                        ResourceHelper.getInstance().getString(R.string.SG), code));
                break;
            default:
        }
        mCountryCodeTv.setTextColor(HSingApplication.getAppColor(R.color.color_111111));
    }

    /**
     * Shows the waiting dialog; onEvent dismisses it when event 803 arrives.
     */
    private void loginWithPhoneNumber(String phoneNumber) {
        showWaitingDialog();
        PhoneVerifyApi.getInstance().checkPhoneNumber(phoneNumber, false);
    }

    /**
     * Strips as many leading characters as "+" plus the current countryCode has; for example,
     * countryCode 65 and "+6591234567" give "91234567". The number must start with that code for
     * the result to be right. phoneNumber itself is not set, so the screen starts on the phone
     * step.
     */
    private void fillPhoneWithoutCode(String accountNumber) {
        if (TextUtils.isEmpty(accountNumber)) {
            return;
        }
        int len = ("+" + countryCode).length();
        String number = accountNumber.substring(len);
        mPhoneEt.setText(number);
    }

    /**
     * Request code 1 pairs with the branch in onActivityResult that expects result code 2 and a
     * "country" extra.
     */
    private void openCountryPicker() {
        Intent intent = new Intent(this, CountryCodeAct.class);
        intent.putExtra("extra_allow_privacy", false);
        startActivityForResult(intent, 1);
    }

    /**
     * Switches to the second step with the button disabled until the password watcher sees text.
     * The keyboard call is posted so it runs after this method returns, once the password group is
     * visible.
     */
    private void showPasswordStep() {
        phoneStepOnly = false;
        mGroupPassword.setVisibility(View.VISIBLE);
        mLoginBtn.setText(ResourceHelper.getInstance().getString(R.string.login));
        setLoginButtonEnabled(false);
        ThreadPoolManager.getInstance().getMainHandler().post(() -> KeyboardUtils.showKeyboard(mPasswdEt));
    }

    /**
     * Clearing the password also runs its watcher, so both paths leave the button disabled.
     */
    private void showPhoneStep() {
        phoneStepOnly = true;
        mGroupPassword.setVisibility(View.GONE);
        mPasswdEt.setText("");
        mLoginBtn.setText(ResourceHelper.getInstance().getString(R.string.next_step1));
        setLoginButtonEnabled(false);
    }

    /**
     * The dialog is created once, but its listener is replaced on every show. As with the other
     * dialog, pendingAction 1 makes the SMS result open the register screen.
     */
    private void showRegisterDialog() {
        if (registerDialog == null) {
            registerDialog = new PhoneRegisterDialog(this);
        }
        registerDialog.setRegisterListener(new PhoneRegisterDialog.RegisterListener() {
            @Override
            public void onRegister() {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("click_content", "手机登入页-未注册弹窗点击注册");
                ReportUtil.trackAppClick(hashMap);
                pendingAction = 1;
                SmsLoginLauncher.startSmsLoginWithPhone(AccountLoginActivity.this, String.valueOf(countryCode),
                        phoneNumber, 1);
                ReportUtil.reportConditional("register_btn_click", "", true);
                ReportUtil.reportEventImmediately(100013);
            }
        });
        registerDialog.show();
        ReportUtil.reportEvent(100217);
        HashMap<String, String> map = new HashMap<>();
        map.put("$screen_name", "手机登入页-触发未注册弹窗");
        ReportUtil.trackScreenView(map);
    }

    /**
     * Called from onDestroy so a showing dialog is not left attached to a finished activity.
     */
    public void dismissNotRegisteredDialog() {
        if (notRegisteredDialog != null && notRegisteredDialog.isShowing()) {
            notRegisteredDialog.cancel();
        }
    }

    /**
     * Handles only event 803. On success, a resCode of 200 moves to the password step and any
     * other resCode offers registration; an unsuccessful event only closes the waiting dialog.
     */
    @Override
    public void onEvent(EventBus.EventMessage msg) {
        if (msg.what == 803) {
            dismissLoadingDialog();
            if (msg.success) {
                if (msg.resCode == 200) {
                    showPasswordStep();
                } else {
                    showRegisterDialog();
                }
            }
        }
    }

    /**
     * Views are not touched here; the result is posted to LoginHandler, which runs it on the main
     * thread. The listener removes itself, so it hears one result per login. An earlier pending
     * result is removed so only the latest is handled, and once onDestroy nulls loginHandler the
     * result is dropped.
     */
    @Override
    public void onLoginResult(int type, int code) {
        HSingApplication.getInstance().lastLoginTime = System.currentTimeMillis();
        LogUtil.logWarn("AccountLoginActivity", "login res: sub_type=" + type + ",reason=" + code);
        LoginEventDispatcher.getInstance().removeListener(this);
        if (loginHandler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = type;
            msg.arg2 = code;
            loginHandler.removeMessages(1);
            loginHandler.sendMessage(msg);
        }
    }

    /**
     * Reuses the lazily built dialog and shows it only if it is not already showing, but the
     * report and screen-view tracking run on every call.
     */
    public void showNotRegisteredPrompt() {
        notRegisteredDialog = getNotRegisteredDialog();
        if (!notRegisteredDialog.isShowing()) {
            notRegisteredDialog.show();
        }
        ReportUtil.reportEventImmediately(100173);
        HashMap<String, String> map = new HashMap<>();
        map.put("$screen_name", "手机登入页-触发未注册弹窗");
        ReportUtil.trackScreenView(map);
    }

    @Override
    protected void onPageResumed() {
        ReportUtil.reportEventImmediately(100008);
    }

    @Override
    protected void onPagePaused() {
        ReportUtil.reportEventImmediately(100009);
    }

    /**
     * Request 99 carries the SMS verification result. With RESULT_OK, its token, mobile and zone
     * code are forwarded to the register or find-password screen chosen by pendingAction, and this
     * screen finishes. With no pending action, or any other result code, nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                String token = data.getStringExtra("result_sms_token");
                String mobile = data.getStringExtra("result_sms_mobile");
                String code = data.getStringExtra("result_sms_zone_code");
                Intent intent = new Intent();
                intent.putExtra("phone_num", mobile);
                intent.putExtra("token", token);
                intent.putExtra("code", code);
                if (pendingAction == 1) {
                    intent.setClass(this, RegisterActivity2.class);
                } else if (pendingAction == 2) {
                    intent.setClass(this, FindPasswordActivity.class);
                } else {
                    return;
                }
                startActivity(intent);
                finish();
                return;
            }
            return;
        }

        // Country picker result: a zero mobileCode keeps the old code, otherwise it becomes
        // current and is saved as the default. The button is then re-checked using the untrimmed
        // phoneNumber length.
        if (requestCode == 1 && resultCode == 2) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                if (country.mobileCode != 0) {
                    countryCode = country.mobileCode;
                    SettingsStore.getInstance().setCountryCode(country.mobileCode);
                    mCountryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance()
                            .getString(R.string.country_code_s), country.name, country.mobileCode));
                    mCountryCodeTv.setTextColor(HSingApplication.getAppColor(R.color.color_111111));
                }
                if (!TextUtils.isEmpty(phoneNumber)) {
                    setLoginButtonEnabled(isLoginInputValid(countryCode, phoneNumber.length()));
                }
            }
            return;
        }

        // Provider results: the fixed request codes are checked first and the Facebook SDK range
        // last, and each is forwarded only if a click has already created that helper.
        if (requestCode == 102) {
            if (lineHelper != null) {
                lineHelper.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }
        // zalo
        if (requestCode == 64725) {
            if (zaloHelper != null) {
                zaloHelper.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        if (requestCode == 101) {
            if (googleHelper != null) {
                googleHelper.onActivityResult(requestCode, resultCode, data);
            }
            return;
        }

        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (facebookHelper != null) {
                facebookHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Back always goes to GuideActivity and closes this screen, the same as the toolbar home item.
     */
    @Override
    public void onBackPressed() {
        ActivityLauncher.launch(this, new Intent(this, GuideActivity.class));
        finish();
    }

    /**
     * Order matters here. Extras are read before restoreAccountState branches on them, and
     * phoneStepOnly is derived after the prefill may have set phoneNumber. initViews needs
     * phoneStepOnly, and the watchers come last so the prefill does not count as user input. For
     * example, a saved "+86-138..." account starts on the password step, while a saved "+86138..."
     * one starts on the phone step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login2);
        unbinder = ButterKnife.bind(this);
        EventBus.getInstance().register(this, 803);
        loginHandler = new LoginHandler(this);
        readIntentExtras();
        restoreAccountState();
        phoneStepOnly = TextUtils.isEmpty(phoneNumber);
        initViews();
        setupTextWatchers();
        ReportUtil.reportConditional("register_and_login_into", "", true);
    }

    /**
     * Clearing the weak reference turns any queued message into a no-op, and nulling loginHandler
     * makes a late onLoginResult skip posting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        LoginEventDispatcher.getInstance().removeListener(this);
        if (loginHandler != null && loginHandler.activityRef != null) {
            loginHandler.activityRef.clear();
        }
        loginHandler = null;
        dismissNotRegisteredDialog();
        unbinder = null;
    }

    /**
     * Returns true for every item, so no menu item reaches the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ActivityLauncher.launch(this, new Intent(this, GuideActivity.class));
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleKickedOut();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the page timer that onStop ends, so each visible period is measured once.
        ReportUtil.trackTimerStart2("registerPages");
    }

    @Override
    protected void onStop() {
        super.onStop();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("login_entrance", "手机登录");
        ReportUtil.trackTimerEnd2("registerPages", properties);
    }

    /**
     * Touches that no child view consumes reach here and hide the soft keyboard of the focused
     * view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(this
                    .getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(ev);
    }

    /**
     * One handler serves all the buttons; the login, provider and forgot-password cases also
     * record analytics.
     */
    @OnClick({R.id.tv_choose_country_code, R.id.activity_account_login_btn_login, R.id.activity_account_login_forget_password_tv,
            R.id.activity_account_login_btn_delete_phone_number, R.id.activity_account_login_btn_delete_password,
            R.id.login_by_fb, R.id.login_by_google, R.id.login_by_other})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_choose_country_code:
                ReportUtil.setViewClickContent(view, "手机登入页-点击切换国家");
                openCountryPicker();
                ReportUtil.reportEventImmediately(100010);
                break;
            case R.id.activity_account_login_btn_login:
                onLoginClicked();
                Map<String, Object> params = new HashMap<>();
                params.put("button_type", "手机");
                params.put("login_entrance", "手机登录");
                ReportUtil.trackSensors("registerButtonClick", params);
                break;
            case R.id.activity_account_login_forget_password_tv:
                ReportUtil.setViewClickContent(view, "手机登入页-点击忘记密码");
                // pendingAction 2 makes the SMS result open FindPasswordActivity; phoneNumber may
                // be null when nothing was typed or prefilled.
                pendingAction = 2;
                SmsLoginLauncher.startSmsLoginWithPhone(AccountLoginActivity.this,
                        String.valueOf(countryCode), phoneNumber, 2);
                ReportUtil.reportEventImmediately(100014);
                break;
            case R.id.activity_account_login_btn_delete_phone_number:
                clearPhoneAndFocus();
                break;
            case R.id.activity_account_login_btn_delete_password:
                clearPasswordAndFocus();
                break;
            case R.id.login_by_fb:
                ReportUtil.setViewClickContent(view, "手机登入页-点击fb登入");
                loginWithFacebook();
                Map<String, Object> fbParams = new HashMap<>();
                fbParams.put("button_type", "FB");
                fbParams.put("login_entrance", "手机登录");
                ReportUtil.trackSensors("registerButtonClick", fbParams);
                break;
            case R.id.login_by_google:
                ReportUtil.setViewClickContent(view, "手机登入页-点击google登入");
                loginWithGoogle();
                Map<String, Object> googleParams = new HashMap<>();
                googleParams.put("button_type", "Google");
                googleParams.put("login_entrance", "手机登录");
                ReportUtil.trackSensors("registerButtonClick", googleParams);
                break;
            case R.id.login_by_other:
                ReportUtil.setViewClickContent(view, "手机登入页-点击line登入");
                loginWithOther();
                break;
            default:
        }
    }
}
