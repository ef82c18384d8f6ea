/*
 * Starts the SMS login web screen for a result, optionally prefilled with a country and a phone
 * number, and tags the launch with the caller's from value.
 */
package com.quavovo.hsing.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.activity.SMSWebActivity;

public class SmsLoginLauncher {

    public static void startSmsLogin(Activity activity, int from) {
        // Passes a null country and phone, so neither extra is set.
        startSmsLoginWithPhone(activity, null, null, from);
    }

    public static void startSmsLoginWithPhone(Activity activity, String smsCountry, String phoneNumber, int from) {
        Intent intent = new Intent(activity, SMSWebActivity.class);
        // Null or empty values are left out rather than sent as empty extras.
        if (!TextUtils.isEmpty(smsCountry)) {
            intent.putExtra("param_sms_country", smsCountry);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            intent.putExtra("param_sms_phone", phoneNumber);
        }
        intent.putExtra("param_from", from);
        intent.putExtra("base_webview_url", ApiConfig.smsIndexUrl);
        intent.putExtra("extra_background_id", R.drawable.ic_bg_account_login);
        // The result comes back to the activity's onActivityResult with request code 99.
        activity.startActivityForResult(intent, 99);
    }
}
