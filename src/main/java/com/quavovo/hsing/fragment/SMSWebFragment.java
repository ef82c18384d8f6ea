/*
 * A web page for SMS verification. Before the page is used, onWebReady appends the app package,
 * country code, phone number and caller id from the arguments to its URL. The page's script
 * reports back through SmsTokenBridge, which hands the token, mobile number and zone code to the
 * host activity as an OK result and closes it. getTrackProperties reports the caller id for
 * analytics.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.views.HSingWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSWebFragment extends WebFragment {
    private static final String TAG = SMSWebFragment.class.getName();

    private String phone;
    private String country;
    /**
     * Caller id from "param_from", or -1 when there are no arguments; getTrackProperties reads and
     * may change it.
     */
    private int from;

    /**
     * A URL without '?' gets "?bundleId=<package>", otherwise "&bundleId=…". Because bundleId
     * always comes first, country, mobile and from can always use '&'. The country gets a literal
     * '+' in front, an empty country or phone is left out, and from is always appended.
     */
    @Override
    protected void onWebReady() {
        super.onWebReady();
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString("param_sms_phone");
            country = bundle.getString("param_sms_country");
        }
        String bundleId = HSingApplication.getContext().getPackageName();
        String url = webView.getUrl();
        if (url.contains("?")) {
            url += "&bundleId=" + bundleId;
        } else {
            url += "?bundleId=" + bundleId;
        }
        if (!TextUtils.isEmpty(country)) {
            url += "&country=+" + country;
        }
        if (!TextUtils.isEmpty(phone)) {
            url += "&mobile=" + phone;
        }
        // The bundle may be null here, so the guard falls back to -1.
        from = bundle != null ? bundle.getInt("param_from", -1) : -1;
        url += "&from=" + from;
        webView.setUrl(url);
    }

    @Override
    public HSingWebView.JsBridge createWebClient(HSingWebView webView) {
        return new SmsTokenBridge(webView);
    }

    /**
     * A from value of 0 sends an empty object. A value of 2 is reported as 0 and also overwrites
     * the field, so any later call returns an empty object. Other values, including -1, are sent
     * as they are.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject object = new JSONObject();
        if (from != 0) {
            if (from == 2) {
                from = 0;
            }
            object.put("login_verifycode_src", from);
        }
        return object;
    }

    /**
     * JsBridge is an inner class of HSingWebView, so this constructor needs the qualified
     * webView.super() to supply its enclosing instance.
     */
    public class SmsTokenBridge extends HSingWebView.JsBridge {
        public SmsTokenBridge(HSingWebView webView) {
            webView.super();
        }

        /**
         * Called from the page's script on the WebView's bridge thread, not the main thread. It
         * strips one leading and one trailing '+' from area, so "+44+" becomes "44". The result is
         * delivered only while the host activity is neither finishing nor destroyed.
         */
        @JavascriptInterface
        public void onGetTokenResult(String token, String mobile, String area) {
            LogUtil.logWarn(TAG, "onGetTokenResult, mobile=" + mobile + " zoneCode=" + area);
            if (area.startsWith("+")){
                area = area.substring(1);
            }
            if (area.endsWith("+")){
                area = area.substring(0, area.length() - 1);
            }
            if (getActivity() != null &&  !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                Intent intent = new Intent();
                intent.putExtra("result_sms_token", token);
                intent.putExtra("result_sms_mobile", mobile);
                intent.putExtra("result_sms_zone_code", area);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }
}
