/*
 * Sends phone-binding and verification-code requests and reports each reply on the app EventBus
 * rather than through listeners. Each request method passes a numeric request code to
 * HttpUtils.request with this object as the callback. onResult maps codes 2 to 6 to event ids 803
 * to 807 and posts one EventMessage per reply. Code 1 is the ping-host lookup: it posts nothing
 * and only stores the returned hosts array in the shared static ReportUtil.reportArray.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.http.HttpUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneVerifyApi implements HttpUtils.ResultCallback {
    /**
     * Marked volatile, so the double-checked locking in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile PhoneVerifyApi instance;

    public static PhoneVerifyApi getInstance() {
        if (instance == null) {
            synchronized (PhoneVerifyApi.class) {
                if (instance == null) {
                    instance = new PhoneVerifyApi();
                }
            }
        }
        return instance;
    }

    public PhoneVerifyApi() {
        new Gson();
    }

    /**
     * Posts the number and verification code, sent as bind_mobile and bind_passwd, under request
     * code 3. The reply arrives as event 804.
     */
    public void bindPhone(String msisdn, String verifyCode) {
        Map<String, Object> params = new HashMap<>(5);
        params.put("action", "bind_phone");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("bind_mobile", msisdn);
        params.put("bind_passwd", verifyCode);
        HttpUtils.request(ApiConfig.bindMobileUrl, "bind_phone", HttpUtils.HttpMethod.POST, params, this, 3, null);
    }

    /**
     * Uses request code 5, whose reply is posted as event 806.
     */
    public void checkMsgCode(String msisdn, String verifyCode) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("action", "check_msg_code");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mobile", msisdn);
        params.put("code", verifyCode);
        HttpUtils.request(ApiConfig.checkMsgCodeUrl, "check_msg_code", HttpUtils.HttpMethod.GET, params, this, 5, null);
    }

    /**
     * Uses request code 4, whose reply is posted as event 805.
     */
    public void sendMsgCode(String msisdn) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("action", "send_msg_code");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mobile", msisdn);
        HttpUtils.request(ApiConfig.sendMsgCodeUrl, "send_msg_code", HttpUtils.HttpMethod.GET, params, this, 4, null);
    }

    @Override
    public void onResult(int httpStatus, String response, int reqcode, Object extra) {
        // msg is declared outside the try so the catch can still post it, marked finished, when
        // parsing fails after it was created.
        EventBus.EventMessage msg = null;
        try {
            switch (reqcode) {
                case 1:
                    // A non-200 reply, or one without hosts, leaves reportArray as it was. An
                    // exception here posts nothing, because msg is still null.
                    if (httpStatus == 200) {
                        JSONObject object = new JSONObject(response);
                        if (object.has("hosts")) {
                            ReportUtil.reportArray = object.getJSONArray("hosts");
                        }
                        break;
                    }
                    break;
                case 2:
                    msg = new EventBus.EventMessage(803);
                    // On HTTP 200 the message is set to success only when the reply contains
                    // rescode. A 200 reply without it is posted with the EventMessage defaults. A
                    // non-200 reply is posted with success false and finished true.
                    if (httpStatus == 200) {
                        JSONObject object = new JSONObject(response);
                        if (object.has("rescode")) {
                            msg.resCode = object.getInt("rescode");
                            // extra is whatever the request method attached, here the login flag
                            // from checkPhoneNumber, so subscribers of 803 get it back as a
                            // Boolean in data.
                            msg.data = extra;
                            msg.success = true;
                        }
                    } else {
                        msg.success = false;
                        msg.finished = true;
                    }
                    EventBus.getInstance().post(msg);
                    break;
                case 3:
                    msg = new EventBus.EventMessage(804);
                    if (httpStatus == 200) {
                        JSONObject object = new JSONObject(response);
                        if (object.has("rescode")) {
                            msg.resCode = object.getInt("rescode");
                            msg.data = extra;
                            msg.success = true;
                        }
                    } else {
                        msg.success = false;
                        msg.finished = true;
                    }
                    EventBus.getInstance().post(msg);
                    break;

                case 4:
                    msg = new EventBus.EventMessage(805);
                    if (httpStatus == 200) {
                        JSONObject object = new JSONObject(response);
                        if (object.has("rescode")) {
                            msg.resCode = object.getInt("rescode");
                            msg.data = extra;
                            msg.success = true;
                        }
                    } else {
                        msg.success = false;
                        msg.finished = true;
                    }
                    EventBus.getInstance().post(msg);
                    break;
                case 5:
                    msg = new EventBus.EventMessage(806);
                    if (httpStatus == 200) {
                        JSONObject object = new JSONObject(response);
                        if (object.has("rescode")) {
                            msg.resCode = object.getInt("rescode");
                            msg.data = extra;
                            msg.success = true;
                        }
                    } else {
                        msg.success = false;
                        msg.finished = true;
                    }
                    EventBus.getInstance().post(msg);
                    break;
                case 6:
                    msg = new EventBus.EventMessage(807);
                    if (httpStatus == 200) {
                        JSONObject object = new JSONObject(response);
                        if (object.has("rescode")) {
                            msg.resCode = object.getInt("rescode");
                            // Unlike cases 2 to 5, data is not filled here, because
                            // bindPhoneByAccountKit attaches no extra.
                            msg.success = true;
                        }
                    } else {
                        msg.success = false;
                        msg.finished = true;
                    }
                    EventBus.getInstance().post(msg);
                    break;
            }
        } catch (Exception e) {
            // A JSON error in cases 2 to 6 still posts the event, with finished set to true.
            // success is not changed here; it keeps whatever value it had when the error was
            // thrown.
            if (msg != null) {
                msg.finished = true;
                EventBus.getInstance().post(msg);
            }
        }
    }

    public void getPingHost() {
        // Sends no parameters and uses request code 1, so its reply only updates
        // ReportUtil.reportArray.
        HttpUtils.request(ApiConfig.pingHostsUrl, "get_ping_host", HttpUtils.HttpMethod.GET, null, this, 1, null);
    }

    public void checkPhoneNumber(String msisdn, boolean login) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("action", "check_phone_number");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("mobile", msisdn);
        // The login flag travels as the request's extra and comes back in the data of event 803.
        HttpUtils.request(ApiConfig.checkMobileUrl, "check_phone_number", HttpUtils.HttpMethod.POST, params, this, 2, login);
    }

    /**
     * 通过Account Kit绑定手机
     */
    public void bindPhoneByAccountKit(String mMsisdn, String mVip, String accessToken) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("action", "bind_phone_by_account_kit");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("bind_mobile", mMsisdn);
        params.put("bind_passwd", mVip);
        params.put("access token", accessToken);
        // Uses request code 6, whose reply is posted as event 807. mVip is sent as bind_passwd and
        // accessToken under the key "access token".
        HttpUtils.request(ApiConfig.bindMobileByAccountKitUrl, "bind_phone_by_account_kit", HttpUtils.HttpMethod.POST, params, this, 6, null);
    }
}
