/*
 * Shows the phone number verified in the previous step and sends the bind once the user enters a
 * password. onCreate reads the extras, builds fullPhoneNumber and registers for event 807. onClick
 * either toggles password visibility or checks the password and sends the request. onEvent handles
 * the reply and, on success, returns the parts of the number to the caller. fullPhoneNumber is
 * both the number sent to the server and the value saved after a successful bind.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.PhoneVerifyApi;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.LoadingDialog2;
import com.quavovo.hsing.views.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Second step of binding a phone, after the SMS kit verified the number: shows the number
 * (phone_num, with the zone "code" and the kit's "token") and asks for the login password to set.
 * The bind goes through PhoneVerifyApi.bindPhoneByAccountKit and answers with event 807. The
 * result carries phone_num, token, code, message and status (1 bound, 0 not).
 */
public class BindPhoneActivity2 extends BasicActivity implements View.OnClickListener, EventBus.EventListener {
    private String phone;
    private String token;
    private String zoneCode;
    private String fullPhoneNumber;
    private EditText passwordEdit;
    private boolean passwordVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone2);
        ToolbarHelper.setBackTitleRes(getToolbar(), this, R.string.bind_phone, clickListener);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone_num");
        token = intent.getStringExtra("token");
        zoneCode = intent.getStringExtra("code");
        // The zone code may arrive with or without a leading "+", so any "+" is stripped and
        // exactly one is added back. For example, code "+44" and phone "5551234" give
        // "+44-5551234", and code "44" gives the same. A missing code gives "+-5551234".
        String code = zoneCode == null ? "" : zoneCode.replace("+", "");
        fullPhoneNumber = "+" + code + "-" + phone;
        ((TextView) findViewById(R.id.activity_bind_phone2_number)).setText(fullPhoneNumber);
        passwordEdit = findViewById(R.id.activity_bind_phone2_password);
        passwordEdit.setHint(ResourceHelper.getInstance().getString(R.string.setting_password));
        findViewById(R.id.activity_bind_phone2_eye).setOnClickListener(this);
        TextView bind = findViewById(R.id.activity_bind_phone2_bind);
        bind.setText(ResourceHelper.getInstance().getString(R.string.bind));
        bind.setOnClickListener(this);
        // Registration happens before any click can send the bind, so the reply can reach onEvent;
        // onDestroy removes it again.
        EventBus.getInstance().register(this, 807);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The eye button only switches the password between hidden and shown, and marks itself
        // activated while the password is visible; it never sends anything.
        if (v.getId() == R.id.activity_bind_phone2_eye) {
            passwordVisible = !passwordVisible;
            v.setActivated(passwordVisible);
            passwordEdit.setInputType(passwordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // After the input type changes, this puts the cursor back after the last character so
            // typing continues at the end.
            passwordEdit.setSelection(passwordEdit.getText().length());
            return;
        }
        // The password is trimmed, so spaces at either end neither count toward the six characters
        // nor get sent.
        String password = passwordEdit.getText().toString().trim();
        if (password.length() < 6) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.password_at_least_6));
            return;
        }
        // The password is URL-encoded before hashing, so "ab c&1" is hashed as "ab+c%261". If
        // encoding throws, the raw trimmed password is hashed instead.
        String encoded = password;
        try {
            encoded = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog stays up until onEvent dismisses it when event 807 arrives.
        LoadingDialog2.show(this, ResourceHelper.getInstance().getString(R.string.verifying_phone_number), true);
        // Only the SHA-1 hash of the encoded password is sent, together with the "+code-phone"
        // number and the SMS kit's token.
        PhoneVerifyApi.getInstance().bindPhoneByAccountKit(fullPhoneNumber, HashUtils.hash(encoded, "SHA-1"), token);
    }

    @Override
    public void onEvent(EventBus.EventMessage msg) {
        // Replies that arrive after the screen started finishing, and events with any other id,
        // are ignored.
        if (isFinishing() || msg.id != 807) {
            return;
        }
        LoadingDialog2.dismiss();
        // When msg.success is false, the network tip is shown and the screen stays open so the
        // user can try again.
        if (!msg.success) {
            ToastUtil.showPlainText(this, ResourceHelper.getInstance().getString(R.string.net_is_invalid_tip));
            return;
        }
        int rescode = msg.resCode;
        // 200 means bound, 404 means the number is already bound to an account, and any other code
        // is a generic failure.
        int messageRes = rescode == 200 ? R.string.bind_success
                : rescode == 404 ? R.string.this_phone_had_binded : R.string.bind_fail;
        String message = ResourceHelper.getInstance().getString(messageRes);
        ToastUtil.showPlainText(this, message);
        // Only a 200 saves the number and closes the screen; every other code leaves the user here
        // to retry.
        if (rescode != 200) {
            return;
        }
        // The full "+code-phone" form is stored locally, while the result hands back the number,
        // token and zone code separately.
        AppPrefs.getInstance3().setBindMobile(fullPhoneNumber);
        Intent data = new Intent();
        data.putExtra("phone_num", phone);
        data.putExtra("token", token);
        data.putExtra("code", zoneCode);
        data.putExtra("message", message);
        data.putExtra("status", 1);
        setResult(RESULT_OK, data);
        finish();
    }
}
