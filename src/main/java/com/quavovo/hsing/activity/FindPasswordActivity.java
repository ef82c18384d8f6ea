/*
 * Lets a user set a new password for a phone number that was verified by SMS, then signs in with
 * it. The phone number, zone code and token come from the launching intent, or from
 * onActivityResult after the number is checked again. Submitting hashes the trimmed password with
 * SHA-1 and posts it to the reset endpoint. A rescode of 409 offers registration with the same
 * hash instead. When either request succeeds, step becomes 1 and notifyResult starts the login.
 * The login outcome comes back through onLoginResult, which posts to the weakly held handler; the
 * handler then either moves on to the next screen or shows the error string.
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
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.LoginEventDispatcher;
import com.quavovo.hsing.event.LoginResultListener;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.SessionUtils;
import com.quavovo.hsing.utils.SmsLoginLauncher;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BasicActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoginResultListener {
    private EditText passwordEdit;

    private ImageView clearButton;

    private CheckBox showPasswordBox;

    private Button submitButton;

    private TextView hintText;

    private TextView checkPhoneText;

    private TextView phoneText;

    /**
     * SHA-1 hash of the trimmed password. resetPassword or registerAccount sets it before sending,
     * and notifyResult sends it again as the login credential; it stays empty until the first
     * submit.
     */
    private String hashedPassword = "";

    /**
     * Joined with zoneCode as "+zone-number" for every request; for example, zone "86" and number
     * "5550100" give "+86-5550100".
     */
    private String phoneNumber;

    private String token;

    private String zoneCode;

    /**
     * 0 means the next submit calls resetPassword. 1 means the server already took the password,
     * by reset or registration, so a submit only retries the login.
     */
    private int step = 0;

    /**
     * Picks where goNextPage goes: true, set only by a 200 reset, leads to MainActivity; false,
     * the registration path, leads to SetBriefInfoActivity.
     */
    private boolean resetSucceeded = false;

    private ActivityHandler handler2;

    /**
     * Holds the activity only weakly, so a queued login result does not keep a closed screen
     * alive. It is built in onCreate and so handles messages on the main looper.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<FindPasswordActivity> activityRef;

        ActivityHandler(FindPasswordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FindPasswordActivity activity = activityRef.get();
            // Drops the result once the activity is gone or finishing, so no navigation or toast
            // starts from a dead screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // arg1 carries the login success flag: 1 navigates, and 0 shows the string
                    // resource whose id is in arg2. Any other arg1 value is ignored.
                    if (msg.arg1 == 1) {
                        activity.goNextPage();
                    } else if (msg.arg1 == 0) {
                        activity.showErrorTip(msg.arg2);
                    }
                    break;
                default:
                    throw new RuntimeException("eeee");
            }
        }
    }

    private ConfirmDialog giveUpDialog;
    private ConfirmDialog recheckDialog;
    private ConfirmDialog notRegisteredDialog;

    /**
     * Builds the confirm dialogs once, at the end of onCreate, so notRegisteredDialog exists
     * before any reset response can call show() on it.
     */
    private void buildDialogs() {
        giveUpDialog = new ConfirmDialog(this);
        giveUpDialog.setMessageGravity(Gravity.CENTER);
        giveUpDialog.setMessage(ResourceHelper.getInstance().getString(R.string.give_up_txt));
        giveUpDialog.setLeftButton(ResourceHelper.getInstance().getString(R.string.give_up), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int btnId) {
                // Giving up leaves the flow for GuideActivity, which is the same place back and
                // the toolbar home button lead.
                Intent gIntent = new Intent(FindPasswordActivity.this, GuideActivity.class);
                ActivityLauncher.launch(FindPasswordActivity.this, gIntent);
                FindPasswordActivity.this.finish();
            }
        });
        giveUpDialog.setRightButton(ResourceHelper.getInstance().getString(R.string.keep_on), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int btnId) {
                handle.cancel();
            }
        });

        recheckDialog = new ConfirmDialog(this);
        recheckDialog.setMessageGravity(Gravity.CENTER);
        recheckDialog.setMessage(ResourceHelper.getInstance().getString(R.string.recheck_txt));
        recheckDialog.setLeftButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int btnId) {
                handle.cancel();
            }
        });
        recheckDialog.setRightButton(ResourceHelper.getInstance().getString(R.string.recheck), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int btnId) {
                SmsLoginLauncher.startSmsLogin(FindPasswordActivity.this, 2);
            }
        });

        notRegisteredDialog = new ConfirmDialog(this);
        notRegisteredDialog.setMessageGravity(Gravity.CENTER);
        notRegisteredDialog.setMessage(ResourceHelper.getInstance().getString(R.string.your_phone_not_register));
        notRegisteredDialog.setLeftButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int btnId) {
                handle.cancel();
            }
        });
        notRegisteredDialog.setRightButton(ResourceHelper.getInstance().getString(R.string.go_register), new OnItemSelectListener() {
            @Override
            public void onItemSelect(DialogHandle handle, int btnId) {
                // The loading dialog stays up through registration and the login after it. On
                // failure the register callback dismisses it; on success goNextPage or
                // showErrorTip dismisses it.
                showLoadingDialog(ResourceHelper.getInstance().getString(R.string.in_register));
                registerAccount();
            }
        });
    }


    /**
     * Signs in with "+zone-number" and the stored hash. Callers reach this only after
     * resetPassword or registerAccount has set hashedPassword.
     */
    private void notifyResult() {
        SessionUtils.startSocialLogin(this, this, 1, "+" + zoneCode + "-" + phoneNumber, hashedPassword);
    }

    /**
     * arg2 is a string resource id taken from the login result.
     */
    private void showErrorTip(int arg2) {
        dismissLoadingDialog();
        CustomToast.showTextById(this, arg2);
    }

    /**
     * Finishes in both branches, so back does not return to the password form after a login.
     */
    private void goNextPage() {
        dismissLoadingDialog();
        if (resetSucceeded) {
            Intent finishIntent = new Intent(this, MainActivity.class);
            ActivityLauncher.launch(this, finishIntent);
        } else {
            startActivity(new Intent(FindPasswordActivity.this, SetBriefInfoActivity.class));
        }
        finish();
    }

    /**
     * Reads and hashes the edit text again when the dialog button is tapped, so text changed since
     * the reset attempt is what gets registered.
     */
    private void registerAccount() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", "+" + zoneCode + "-" + phoneNumber);
        hashedPassword = HashUtils.hash(passwordEdit.getText().toString().trim(), "SHA-1");
        params.put("passwd", hashedPassword);
        params.put("access_token", token);
        HttpUtils.request(UrlConfig.registerByAccountKitUrl, "register", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int httpresult, String result, int seqID, Object cookie) {
                // Ignores responses that arrive while the activity is closing, so no dialog or
                // toast touches a finishing screen.
                if (isFinishing()) {
                    return;
                }
                String reportString;
                if (httpresult == 200) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The default case comes first. Any rescode other than 401 to 404 takes
                        // the success path and returns before the failure report; for example, 200
                        // sets step to 1 and logs in.
                        switch (obj.getInt("rescode")) {
                            default:
                                step = 1;
                                HashMap<String, String> adjustParam = new HashMap<>();
                                // A missing uid throws into the catch below after step is already
                                // 1. The next submit then retries only the login, not the
                                // registration.
                                adjustParam.put("uid", obj.getString("uid"));
                                ReportUtil.trackAdjustEvent(HSingApplication.getResString(R.string.adjust_register_token), adjustParam);
                                //注册成功，则登陆
                                notifyResult();
                                return;
                            case 401:
                            case 402:
                            case 403:
                            case 404:
                                dismissLoadingDialog();
                                Toast.makeText(FindPasswordActivity.this, obj.getInt("rescode")+ ":" + obj.getString("message"), Toast.LENGTH_SHORT).show();
                                reportString = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpresult + ")(result:" + obj.getInt("rescode") + ")";
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissLoadingDialog();
                        reportString = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpresult + ")(result:jsonex:"+result+")";
                    }
                } else {
                    dismissLoadingDialog();
                    reportString = ResourceHelper.getInstance().getString(R.string.register_failed) + "(http:" + httpresult + ")(result:0)";
                }
                // Reached only from the 401 to 404 cases, a JSON parse error, or a non-200 HTTP
                // status; each of these sets reportString first.
                ReportUtil.reportType("register_fail", reportString);
                ReportUtil.logFacebookEvent(FindPasswordActivity.this.getApplicationContext(),
                        "register_fail");
            }
        }, 0, null);
    }

    private void resetPassword() {
        // get sha1 encoded password
        hashedPassword = HashUtils.hash(passwordEdit.getText().toString().trim(), "SHA-1");

        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", "+" + zoneCode + "-" + phoneNumber);
        params.put("passwd", hashedPassword);
        params.put("access_token", token);
        HttpUtils.request(UrlConfig.updatePasswordByAccountKitUrl, "reset_pwd", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int httpResult, String result, int arg1, Object arg2) {
                if (isFinishing()) {
                    return;
                }
                // Dismissed on every outcome; the success branch puts a waiting dialog up for the
                // login instead.
                dismissLoadingDialog();
                if (httpResult == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A 200 body with no rescode gives no feedback at all, and step stays 0.
                        if (jsonObject.has("rescode")) {
                            int resCode = jsonObject.getInt("rescode");
                            if (resCode == 200) {
                                resetSucceeded = true;
                                CustomToast.showPlainText(FindPasswordActivity.this, ResourceHelper.getInstance().getString(R.string.reset_password_success));

                                step = 1; // next step is to login using the new password
                                showWaitingDialog();
                                notifyResult();
                            } else if (resCode == 409) {// not registered
                                resetSucceeded = false;
                                notRegisteredDialog.show();
                            } else {
                                CustomToast.showPlainText(FindPasswordActivity.this, ResourceHelper.getInstance().getString(R.string.reset_password_fail));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.showPlainText(FindPasswordActivity.this, ResourceHelper.getInstance().getString(R.string.reset_password_fail));
                    }
                } else {
                    // A non-200 HTTP status leaves step at 0, so the next submit sends the reset
                    // again.
                    CustomToast.showPlainText(FindPasswordActivity.this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
                }
            }
        }, 0, null);

    }

    @Override
    public void onLoginResult(final int success, final int errorId) {
        HSingApplication.getInstance().lastActiveTime = System.currentTimeMillis();
        LoginEventDispatcher.getInstance().removeListener(this);

        if (handler2 != null) {
            Message msg2 = new Message();
            msg2.what = 1;
            msg2.arg1 = success;
            msg2.arg2 = errorId;
            // Drops a still-pending result, so only the latest login outcome is acted on.
            handler2.removeMessages(1);
            handler2.sendMessage(msg2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String token = data.getStringExtra("result_sms_token");
        String userId = data.getStringExtra("result_sms_mobile");
        String code = data.getStringExtra("result_sms_zone_code");

        phoneText.setText(userId);
        this.phoneNumber = userId;
        this.zoneCode = code;
        this.token = token;
    }

    /**
     * Back always leaves the flow for GuideActivity instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        Intent finishIntent = new Intent(this, GuideActivity.class);
        ActivityLauncher.launch(this, finishIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);
        ToolbarHelper.setBackTitle(getToolbar(), this, ResourceHelper.getInstance().getString(R.string.reset_pw), clickListener);
        // Created before any request can complete, because onLoginResult posts to it only when it
        // is non-null.
        handler2 = new ActivityHandler(this);
        this.phoneNumber = getIntent().getStringExtra("phone_num");
        this.token = getIntent().getStringExtra("token");
        this.zoneCode = getIntent().getStringExtra("code");

        phoneText = (TextView) findViewById(R.id.activity_register2_phonenum);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        clearButton = (ImageView) findViewById(R.id.activity_register2_edit_del);
        showPasswordBox = (CheckBox) findViewById(R.id.password_can_see);
        submitButton = (Button) findViewById(R.id.register);
        hintText = (TextView) findViewById(R.id.activity_register2_et_hint);
        checkPhoneText = (TextView) findViewById(R.id.tv_check_phone);
        phoneText.setText(phoneNumber);
        checkPhoneText.setText(ResourceHelper.getInstance().getString(R.string.check_phone));
        hintText.setText(ResourceHelper.getInstance().getString(R.string.set_password2));
        submitButton.setText(ResourceHelper.getInstance().getString(R.string.reset_pw));
        showPasswordBox.setOnCheckedChangeListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Stays disabled until the text watcher sees a non-empty password.
        submitButton.setEnabled(false);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips spaces and line breaks. s.replace fires this watcher again, but the
                // cleaned text has none left, so the branch is skipped on that pass.
                if (s.toString().contains(" ") || s.toString().contains("\n") || s.toString().contains("\r")) {
                    String tempString = s.toString();
                    String spac = " ";
                    tempString = tempString.replaceAll(spac, "");
                    tempString = tempString.replaceAll("[\\n\\r]", "");
                    s.replace(0, s.length(), tempString);
                }
                // 不能有中文和日文
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) < 32 || s.charAt(i) > 127) {
                        s.delete(i, i + 1);
                        i--;
                    }
                }
                // An empty field disables submit and shows the hint; any remaining character
                // enables it and hides the hint.
                if ("".equals(s.toString())) {
                    submitButton.setEnabled(false);
                    hintText.setVisibility(View.VISIBLE);

                } else {
                    //按钮设置为可点击
                    submitButton.setEnabled(true);
                    hintText.setVisibility(View.GONE);

                }
            }
        });
        buildDialogs();
    }

    @Override
    @SensorsDataInstrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changing the input type moves the cursor, so the selection end is saved here and
        // restored afterwards.
        int index = passwordEdit.getSelectionEnd();
        if (isChecked) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);//设置为可见

        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//设置为不可见
        }

        passwordEdit.setSelection(index);
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_register2_edit_del:
                passwordEdit.setText("");
                break;
            case R.id.register:
                // No network info, or a false flag, stops the submit with a toast before the
                // length check.
                if (NetworkUtils.detectNetwork() == null || !NetworkUtils.detectNetwork().flag) {
                    Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The trimmed password must measure at least 6 by TextUtil's byte length, or a
                // toast is shown and nothing is sent.
                if (TextUtil.getGbkByteLength(passwordEdit.getText().toString().trim()) < 6) {
                    Toast.makeText(this, ResourceHelper.getInstance().getString(R.string.pw_not_enough), Toast.LENGTH_SHORT).show();
                } else {
                    // On retry after a successful reset or registration, only the login is
                    // repeated, using the hash already stored.
                    if (step == 0) {
                        showLoadingDialog(ResourceHelper.getInstance().getString(R.string.in_set_pw));
                        resetPassword();
                    } else if (step == 1) {
                        /**Retry*/
                        showWaitingDialog();
                        notifyResult();
                    }
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button matches back and leads to GuideActivity.
            case android.R.id.home:
                Intent intent = new Intent(FindPasswordActivity.this, GuideActivity.class);
                ActivityLauncher.launch(this, intent);
                finish();
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            default:
                boolean onOptionsItemSelected = super.onOptionsItemSelected(item);
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return onOptionsItemSelected;
        }
    }
}
