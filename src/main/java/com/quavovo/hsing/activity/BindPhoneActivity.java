/*
 * Runs the screen that binds a phone number to the account: the user picks a country code, types a
 * number and a password, and can ask for an SMS verification code. Every server step goes through
 * PhoneVerifyApi, and its result comes back later as an EventBus message (803 to 806) that onEvent
 * turns into the next step. A phone check either sends an SMS code and starts a countdown or
 * checks the entered code, and a verified code leads to the bind request. The fields
 * fullPhoneNumber and passwordHash are written by the click handlers and read by later steps, so
 * they must be filled before the matching event arrives.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.mvp.CountryCodeAct;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Country;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.CountryManager;
import com.quavovo.hsing.utils.PhoneVerifyApi;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.TipUtils;
import com.quavovo.hsing.views.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the focus listener for all three input fields and as the EventBus listener for the four
 * message types registered in onCreate.
 */
public class BindPhoneActivity extends BasicActivity implements View.OnFocusChangeListener,EventBus.EventListener{

    private RelativeLayout countryZoneLayout;   //国家区号布局
    private TextView countryCodeTv;
    private TextView countryNameTv;
    private TextView countryHintTv;
    private EditText phoneNumberEt;
    private EditText passwordEt;
    private EditText activationCodeEt;
    private TextView sendCodeBtn;
    private Button deleteNumberBtn;
    private Button deletePasswordBtn;
    private Button deleteCodeBtn;
    private Button bindBtn;
    private View anchorView;

    /**
     * Zero means no country has been chosen. It is loaded from SettingsStore in onCreate and
     * replaced when CountryCodeAct returns a country.
     */
    private int countryCode = 0;
    /**
     * Written only by the bind button: the SHA-1 of the URL-encoded password. requestBind sends
     * it.
     */
    private String passwordHash;  //密码HASH
    /**
     * Built as "+" + code + "-" + number, so code 44 and number "7700900123" give
     * "+44-7700900123". It is reused by every API call and stored as the bound mobile on success.
     */
    private String fullPhoneNumber;   //完整的电话号码

    /**
     * The starting 30 is never shown, because startCountdown sets 60 before each countdown begins.
     */
    private int countdownSeconds = 30;
    /**
     * One Timer serves the whole activity. After onDestroy cancels it, a java.util.Timer refuses
     * new tasks.
     */
    private Timer timer = new Timer();
    /**
     * Holds the most recently scheduled task, so the 805 failure branch and onDestroy can stop it.
     */
    private TimerTask countdownTask;

    /**
     * Set to true from the timer thread on each tick and back to false on the UI thread when the
     * countdown ends or the send fails. The phone watcher reads it to keep the send button
     * disabled mid-countdown.
     */
    private boolean isCountingDown = false;
    private boolean passwordVisible;    //密码是否可见
    /**
     * Mirrors focus so a text watcher shows a clear button only for the field being edited.
     */
    private boolean phoneFocused;
    private boolean passwordFocused;
    private boolean activationCodeFocused;

    /**
     * Trimmed lengths cached by the text watchers. Both the enabled state of the bind button and
     * the six-character checks read these instead of the fields.
     */
    private int phoneLength;
    private int passwordLength;
    private int codeLength;

    /**
     * Last step of the chain, reached only when the code check (806) returns 200. Its result
     * arrives as event 804.
     */
    private void requestBind(){
        LoadingDialog2.show(this, ResourceHelper.getInstance().getString(R.string.verifying_phone_number), true);
        PhoneVerifyApi.getInstance().bindPhone(fullPhoneNumber, passwordHash);
    }

    /**
     * Reached when the phone check (803) returns 401 with data false. It sends the trimmed code
     * typed by the user, and the answer comes back as event 806.
     */
    private void verifyActivationCode() {
        String activationCode = activationCodeEt.getText().toString().trim();
        LoadingDialog2.show(this, ResourceHelper.getInstance().getString(R.string.verifying), true);
        PhoneVerifyApi.getInstance().checkMsgCode(fullPhoneNumber, activationCode);
    }

    /**
     * The send button passes true and the bind button passes false. In both cases the reply is
     * event 803, whose boolean data chooses between sending an SMS and verifying the code.
     */
    private void sendVerifyCode(boolean isLogin){
        PhoneVerifyApi.getInstance().checkPhoneNumber(fullPhoneNumber, isLogin);
    }

    private void initViews(){
        ((TextView) findViewById(R.id.tv_country_and_zone)).
                setText(ResourceHelper.getInstance().getString(R.string.country_and_zone));
        countryZoneLayout = (RelativeLayout) findViewById(R.id.country_and_zone_rlayout);
        countryCodeTv = (TextView) findViewById(R.id.country_code_tv);
        countryNameTv = (TextView) findViewById(R.id.country_name_tv);
        countryHintTv = (TextView) findViewById(R.id.country_hint_tv);
        countryHintTv.setText(ResourceHelper.getInstance().getString(R.string.please_select_country_zone));

        phoneNumberEt = (EditText) findViewById(R.id.activity_bind_phone_phone_number);
        phoneNumberEt.setHint(ResourceHelper.getInstance().getString(R.string.please_input_number));
        passwordEt = (EditText) findViewById(R.id.activity_bind_phone_password);
        passwordEt.setHint(ResourceHelper.getInstance().getString(R.string.setting_password));
        activationCodeEt = (EditText) findViewById(R.id.activity_bind_phone_activation_code_et);
        activationCodeEt.setHint(ResourceHelper.getInstance().getString(R.string.please_input_verify_code));
        deleteNumberBtn = (Button) findViewById(R.id.activity_bind_phone_btn_delete_number);
        deletePasswordBtn = (Button) findViewById(R.id.activity_bind_phone_btn_delete_password);
        deleteCodeBtn = (Button) findViewById(R.id.activity_bind_phone_btn_delete_activation_code);
        sendCodeBtn = (TextView) findViewById(R.id.activity_bind_phone_send_atcode_btn);
        sendCodeBtn.setText(ResourceHelper.getInstance().getString(R.string.send_verify_code));
        bindBtn = (Button) findViewById(R.id.activity_bind_phone_btn_login);
        bindBtn.setText(R.string.bind);
        anchorView = findViewById(R.id.activity_bind_phone_anchor_view);

        // A country saved earlier replaces the "please select" hint with the formatted code and,
        // if one is known, the country name.
        if (countryCode != 0) {
            countryHintTv.setVisibility(View.GONE);
            countryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance()
                            .getString(R.string.country_code_s),
                    countryCode));
            String name = CountryManager.getInstance().getCountryName(countryCode);
            if (!TextUtils.isEmpty(name)) {
                countryNameTv.setText(name);
            }
        } else {
            countryHintTv.setVisibility(View.VISIBLE);
        }

        setInputField(phoneNumberEt);
    }

    /**
     * Uses setClickable rather than setEnabled, so it works apart from the enabled state that the
     * phone watcher sets.
     */
    private void disableSendButton(){
        sendCodeBtn.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.gray));
        sendCodeBtn.setTextSize(14.67f);
        sendCodeBtn.setClickable(false);
    }

    private void enableSendButton(){
        sendCodeBtn.setTextColor(HSingApplication.getInstance().getResources().getColor(R.color.orange));
        sendCodeBtn.setTextSize(15.33f);
        sendCodeBtn.setClickable(true);
    }

    /**
     * Runs when the phone check says an SMS should be sent. It shows a loading dialog, asks the
     * server to send the code (reply as event 805) and starts a countdown that blocks resending.
     */
    private void startCountdown(){
        LoadingDialog2.show(this,
                ResourceHelper.getInstance().getString(R.string.send_verify_code), true);
        String phoneNumber = phoneNumberEt.getText().toString().trim();
        // Rebuilt from the current text so that the SMS goes to the number as it is now.
        fullPhoneNumber = "+" + countryCode + "-" + phoneNumber;
        PhoneVerifyApi.getInstance().sendMsgCode(fullPhoneNumber);
        disableSendButton();

        // With 60 and post-decrement, the ticks show 59 down to 0, and the 61st tick (about 60 s
        // later, since the first runs at once) re-enables the button.
        countdownSeconds = 60;
        countdownTask = new CountdownTask();
        long delay = 0;
        long period = 1000;

        timer.schedule(countdownTask, delay, period);

    }

    /**
     * Runs on the Timer's thread, so every view update is posted to the UI thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            isCountingDown = true;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Post-decrement: the comparison uses the old value and the text shows the new
                    // one, so a value of 1 passes and shows 0.
                    if(countdownSeconds-- > 0){
                        sendCodeBtn.setText(String.format(Locale.US,
                                ResourceHelper.getInstance().getString(R.string.resend_verify_code_d),
                                countdownSeconds));
                        disableSendButton();
                    } else {
                        // Stops only this task. The shared timer stays usable, so startCountdown
                        // can schedule a fresh task.
                        countdownTask.cancel();
                        isCountingDown = false;
                        sendCodeBtn.setText(ResourceHelper.getInstance().getString(R.string.send_verify_code));
                        enableSendButton();
                    }
                }
            });
        }
    }

    /**
     * Wires the country picker, the bind and send buttons, the three clear or toggle buttons, and
     * the text and focus handling of the three fields.
     */
    private void setListeners() {

        countryZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(BindPhoneActivity.this, CountryCodeAct.class);
                // Request code 2 must match the check in onActivityResult.
                startActivityForResult(intent, 2);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Checks the code label's text rather than countryCode; the label is filled only
                // once a country is known.
                if (TextUtils.isEmpty(countryCodeTv.getText().toString().trim())) {
                    ToastUtil.showPlainText(HSingApplication.getInstance(),
                            ResourceHelper.getInstance().getString(R.string.please_select_country_zone));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Reads the cached trimmed length, so six spaces do not count.
                if(phoneLength < 6){
                    ToastUtil.showPlainText(BindPhoneActivity.this,
                            ResourceHelper.getInstance().getString(R.string.phone_number_format_wrong));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if(passwordLength < 6){
                    ToastUtil.showPlainText(BindPhoneActivity.this,
                            ResourceHelper.getInstance().getString(R.string.password_at_least_6));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String phoneNumber = phoneNumberEt.getText().toString().trim();
                String passwd = passwordEt.getText().toString().trim();
                fullPhoneNumber = "+" + countryCode + "-" + phoneNumber;
                // Stays empty only if encoding fails. Java always supports UTF-8, so the catch is
                // not reached in practice.
                String passwordEncode = "";
                try {
                    passwordEncode = URLEncoder.encode(passwd, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                passwordHash = HashUtils.hash(passwordEncode, "SHA-1");

                // The bind flow begins with a phone check with false. What follows depends on
                // event 803.
                sendVerifyCode(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        phoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so whitespace alone counts as empty for both buttons.
                phoneLength = s.toString().trim().length();
                // All three watchers use this same test: the bind button is enabled only when
                // phone, password and code are all non-empty.
                if(phoneLength > 0 && passwordLength > 0 && codeLength > 0){
                    bindBtn.setEnabled(true);
                } else {
                    bindBtn.setEnabled(false);
                }

                if(phoneLength > 0){
                    if(phoneFocused){
                        deleteNumberBtn.setVisibility(View.VISIBLE);
                    }
                    // Remains disabled while a countdown runs, even after the number is edited.
                    sendCodeBtn.setEnabled(isCountingDown ? false : true);
                } else {
                    deleteNumberBtn.setVisibility(View.GONE);
                    sendCodeBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The activity handles focus changes for all three fields in onFocusChange.
        phoneNumberEt.setOnFocusChangeListener(this);

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordLength = s.toString().trim().length();
                if(phoneLength > 0 && passwordLength > 0 && codeLength > 0){
                    bindBtn.setEnabled(true);
                } else {
                    bindBtn.setEnabled(false);
                }

                if(passwordLength > 0){
                    if(passwordFocused){
                        deletePasswordBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    deletePasswordBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        passwordEt.setOnFocusChangeListener(this);

        activationCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeLength = s.toString().trim().length();
                if(phoneLength > 0 && passwordLength > 0 && codeLength > 0){
                    bindBtn.setEnabled(true);
                } else {
                    bindBtn.setEnabled(false);
                }

                if(codeLength > 0){
                    if(activationCodeFocused){
                        deleteCodeBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    deleteCodeBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        activationCodeEt.setOnFocusChangeListener(this);

        deleteNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                phoneNumberEt.setText("");

                if(passwordEt.isFocused()){
                    passwordEt.clearFocus();
                }
                if (activationCodeEt.isFocused()) {
                    activationCodeEt.clearFocus();
                }

                phoneNumberEt.requestFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        deletePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // This button toggles password visibility rather than deleting text. Its activated
                // state mirrors passwordVisible for the drawable.
                if(passwordVisible){
                    deletePasswordBtn.setActivated(false);
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisible = false;
                } else {
                    deletePasswordBtn.setActivated(true);
                    passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisible = true;
                }

                if(phoneNumberEt.isFocused()){
                    phoneNumberEt.clearFocus();
                }

                if (activationCodeEt.isFocused()) {
                    activationCodeEt.clearFocus();
                }

                // Focuses the password field and moves the cursor to the end of the text after the
                // input type switch.
                passwordEt.requestFocus();
                int pos = passwordEt.getText().toString().length();
                passwordEt.setSelection(pos);//设置光标在文本末尾
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        deleteCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                activationCodeEt.setText("");

                if(phoneNumberEt.isFocused()){
                    phoneNumberEt.clearFocus();
                }

                if (passwordEt.isFocused()) {
                    passwordEt.clearFocus();
                }

                activationCodeEt.requestFocus();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Checks length before country, the reverse of the bind button's order, so a short
                // number is reported first here.
                if(phoneLength < 6){
                    ToastUtil.showPlainText(BindPhoneActivity.this,
                            ResourceHelper.getInstance().getString(R.string.phone_number_format_wrong));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (TextUtils.isEmpty(countryCodeTv.getText().toString().trim())) {
                    ToastUtil.showPlainText(HSingApplication.getInstance(),
                            ResourceHelper.getInstance().getString(R.string.please_select_country_zone));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String phoneNumber = phoneNumberEt.getText().toString().trim();
                fullPhoneNumber = "+" + countryCode + "-" + phoneNumber;

                // Without a connection, no request is sent and no dialog is shown.
                if(NetworkUtils.isNetworkConnected()){
                    LoadingDialog2.show(BindPhoneActivity.this,
                            ResourceHelper.getInstance().getString(R.string.check_phone_number), true);
                    sendVerifyCode(true);
                } else {
                    ToastUtil.showPlainText(HSingApplication.getInstance(),
                            ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
    });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 2. Any other result, such as the user
        // backing out, changes nothing.
        if (requestCode == 2 && resultCode == 2) {
            Country country = (Country) data.getSerializableExtra("country");
            if (country != null) {
                // A mobileCode of 0 is ignored, keeping the previous code while the name may still
                // change.
                if (country.mobileCode != 0) {
                    countryHintTv.setVisibility(View.GONE);
                    countryCode = country.mobileCode;
                    // Persisted so that the next time onCreate runs it shows this country.
                    SettingsStore.getInstance().setCountryCode(country.mobileCode);
                    countryCodeTv.setText(String.format(Locale.US, ResourceHelper.getInstance()
                                    .getString(R.string.country_code_s),
                            country.mobileCode));
                }
                if (!TextUtils.isEmpty(country.name)) {
                    countryNameTv.setText(country.name);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Registers for types 803 to 806. onDestroy removes the listener so no event reaches a
        // destroyed activity.
        EventBus.getInstance().addListener(this, 803, 806, 805, 804);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.bind_phone, clickListener);
        // Must come before initViews, which uses countryCode to fill the country labels.
        countryCode = SettingsStore.getInstance().getCountryCode();
        initViews();
        setListeners();
    }

    @Override
    public void onEvent(EventBus.EventMessage response) {
        int res;
        // Each case first dismisses the loading dialog opened by the request that produced this
        // message. response.success false is reported as a network problem.
        switch (response.type) {
            // bind phone
            case 804:
                LoadingDialog2.dismiss();
                if (response.success) {
                    int state = response.resCode;
                    switch (state) {
                        case 200:
                            // The bound number is saved only on 200. The screen then returns
                            // RESULT_OK to its caller and closes.
                            AppPrefs.getInstance3().setBindMobile(fullPhoneNumber);
                            res = R.string.bind_success;

                            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(res));
                            setResult(RESULT_OK);
                            finish();
                            break;
                        // 404 here means the number is already bound.
                        case 404:
                            res = R.string.this_phone_had_binded;
                            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(res));
                            break;
                        default:
                            res = R.string.error;
                            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(res));
                            break;
                    }

                } else {
                    ToastUtil.showPlainText(this,
                            ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;

            // send activation code
            case 805:
                LoadingDialog2.dismiss();
                if (response.success) {
                    int state = response.resCode;
                    switch (state) {
                        case 200:
                            ToastUtil.showPlainText(this,
                                    ResourceHelper.getInstance().getString(R.string.send_success));
                            break;
                        default:
                            ToastUtil.showPlainText(this,
                                    ResourceHelper.getInstance().getString(R.string.send_fail_please_resend));
                            // A failed send undoes the countdown in the same way as its natural
                            // end, so the user can resend at once.
                            countdownTask.cancel();
                            isCountingDown = false;
                            sendCodeBtn.setText(ResourceHelper.getInstance().getString(R.string.send_verify_code));
                            enableSendButton();
                            break;
                    }
                } else {
                    ToastUtil.showPlainText(this,
                            ResourceHelper.getInstance().getString(R.string.send_fail_please_resend));
                    countdownTask.cancel();
                    isCountingDown = false;
                    sendCodeBtn.setText(ResourceHelper.getInstance().getString(R.string.send_verify_code));
                    enableSendButton();
                }
                break;

            // check phone number
            case 803:
                LoadingDialog2.dismiss();
                if(response.success) {
                    int state = response.resCode;
                    switch (state) {
                        // 200 on the phone check means the number is already registered. A tip is
                        // anchored to anchorView and the flow stops.
                        case 200:
                            res = R.string.this_phone_had_registered;
                            TipUtils.show(this, anchorView, ResourceHelper.getInstance().getString(res));
                            break;
                        case 401:
                            // For 401 the event data is a boolean: true sends an SMS and starts
                            // the countdown, false goes straight to checking the typed code.
                            boolean isSendMessage = (boolean) response.data;
                            if(isSendMessage){
                                startCountdown();
                            } else {
                                verifyActivationCode();
                            }

                            break;
                        // Other result codes end the flow silently, with only the dialog
                        // dismissed.
                        default:
                            break;
                    }
                } else {
                    ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;

            // check activation code
            case 806:
                LoadingDialog2.dismiss();
                if(response.success) {
                    int state = response.resCode;
                    switch (state) {
                        case 200:
                            requestBind();
                            break;
                        default:
                            // Any code other than 200 is treated as a wrong verification code, and
                            // the bind is not attempted.
                            res = R.string.verify_code_error;
                            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(res));
                            break;
                    }
                } else {
                    ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown task and the timer thread before the listener is removed, so no tick
        // touches views after destruction.
        if(countdownTask != null){
            countdownTask.cancel();
        }

        if(timer != null){
            timer.cancel();
        }

        EventBus.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Records focus for the field and shows its clear button only while that field is both
        // focused and non-empty.
        switch (v.getId()){
                case R.id.activity_bind_phone_phone_number:
                    phoneFocused = hasFocus;
                    // Uses the untrimmed length, unlike the watchers, so a field holding only
                    // spaces shows the button on focus.
                    if(hasFocus && phoneNumberEt.getText().toString().length() > 0){
                        deleteNumberBtn.setVisibility(View.VISIBLE);
                    } else {
                        deleteNumberBtn.setVisibility(View.GONE);
                    }
                    break;
                case R.id.activity_bind_phone_password:
                    passwordFocused = hasFocus;
                    if(hasFocus && passwordEt.getText().toString().length() > 0){
                        deletePasswordBtn.setVisibility(View.VISIBLE);
                    } else {
                        deletePasswordBtn.setVisibility(View.GONE);
                    }
                    break;
                case R.id.activity_bind_phone_activation_code_et:
                    activationCodeFocused = hasFocus;
                    if(hasFocus && activationCodeEt.getText().toString().length() > 0){
                        deleteCodeBtn.setVisibility(View.VISIBLE);
                    } else {
                        deleteCodeBtn.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
    }

    /**
     * Adds nothing beyond the superclass. The countdown keeps running while the activity is
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Touches that no child view consumes reach here, and they hide the soft keyboard of whichever
     * view has focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
            localInputMethodManager.hideSoftInputFromWindow(currentFocus
                    .getApplicationWindowToken(), 2);
        }
        return super.onTouchEvent(event);
    }
}
