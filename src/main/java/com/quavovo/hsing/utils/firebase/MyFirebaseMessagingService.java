/*
 * Handles Firebase Cloud Messaging data messages and token refreshes. onMessageReceived reads
 * title, body and a JSON data string, and restores the last logged-in user in the app and in
 * Sensors Analytics. When the data string is empty it asks the protocol layer to log in again. It
 * then either posts a 5004 event for an in-app dialog (button present, notify type 32 allowed, app
 * in the foreground) or shows a system notification, and both paths report the arrival. onNewToken
 * forwards a new device token only while logged in.
 */
package com.quavovo.hsing.utils.firebase;

import JNI.pack.LoginJNI;
import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.receiver.GeTuiPushReceiver;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.AppBootstrap;
import com.quavovo.hsing.utils.MsgNotifyManager;
import com.quavovo.hsing.utils.NotificationHelper;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.SettingsStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("TEST", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Log.i("TEST", "Message data payload: " + remoteMessage.getData());

            String title = data.get("title");
            String body = data.get("body");
            String msgData = data.get("data");
            String btn = null;
            String pushId = "";
            String android_msg;
            String pic;
            int type;
            String category;
            // Defaults keep the later calls working with empty strings and type 0 when the data
            // string is absent or not JSON.
            if (msgData != null) {
                android_msg = "";
                pic = "";
                try {
                    JSONObject dataObj = new JSONObject(msgData);
                    JSONObject android_obj = dataObj.optJSONObject("android");

                    if (android_obj != null) {
                        android_msg = android_obj.toString();
                    }

                    pushId = dataObj.optString("id");
                    pic = dataObj.optString("image");
                    // btn stays null when the key is missing, and that null rules out the dialog
                    // path below.
                    btn = dataObj.optString("btn", null);
                    // The opt calls do not throw, so only a malformed data string reaches the
                    // catch.
                    type = dataObj.optInt("push_type");
                    category = dataObj.optString("push_category");

                } catch (JSONException e) {
                    e.printStackTrace();
                    type = 0;
                    category = "";
                }

            } else {
                android_msg = "";
                pic = "";
                type = 0;
                category = "";
            }

            int userId = SettingsStore.getInstance().getInt2("latest_logined_uid", 0);

            if (userId != 0) {
                HSingApplication.getContext().setUid(userId);
                // The Sensors login id is switched to the restored uid only when it differs, so
                // the arrival reports below are attributed to that user.
                if (!String.valueOf(userId).equals(SensorsDataAPI.sharedInstance().getLoginId())) {
                    AppBootstrap.Companion.resetUser();
                    SensorsDataAPI.sharedInstance().login(String.valueOf(userId));
                }

                NotificationHelper.checkMusicControls(false);
            }
            // With no data string a relogin is attempted for a logged-in user, and the push still
            // falls through to reporting and the notification.
            boolean fcmValid = !TextUtils.isEmpty(msgData);

            // 重连服务器.
            if (!fcmValid) {
                // message payload invalid, do reconnect.
                if (HSingApplication.uid != 0) {
                    ProtoInterface.getInstance().tryRelogin();
                }

            } else if (btn != null && MsgNotifyManager.getInstance().isNotifyAllowed(32)) {
                // btn != null 为显示推送弹窗的标志
                if (canShowPushDialog()) { // 满足条件时显示推送弹窗
                    // 5004: show the push dialog
                    EventBus.EventMessage emsg = new EventBus.EventMessage(5004);
                    Bundle bd = new Bundle();
                    bd.putString("title", title);
                    bd.putString("body", body);
                    bd.putString("pic", pic);
                    bd.putString("data", android_msg);
                    bd.putInt("type", type);
                    emsg.extras = bd;
                    EventBus.getInstance().post(emsg);

                    reportPushArrival(pushId, userId, category, android_msg);
                    ReportUtil.reportPush(userId, pushId, 1, GeTuiPushReceiver.getPageName(android_msg), category);
                    // Returning here keeps the dialog and the system notification from both
                    // appearing for one push.
                    return;
                }
            }
            // PushArrival上报
            reportPushArrival(pushId, userId, category, android_msg);
            ReportUtil.reportPush(userId, pushId, 1, GeTuiPushReceiver.getPageName(android_msg), category);

            NotificationHelper.showPushNotification(pic, title, body, body, android_msg, userId, pushId, "", "",category);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.i("TEST", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Requires a non-zero uid, a non-zero activity count, and a top Activity that ActivityUtil
     * reports as in the foreground.
     */
    private boolean canShowPushDialog() {
        if (HSingApplication.uid == 0 || HSingApplication.activityCount == 0)
            return false;
        Activity act = ActivityUtil.getTopActivity();
        if (act == null) {
            return false;
        }
        if (ActivityUtil.isForeground(act)) {
            return true;
        }
        return false;
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Tokens that arrive while logged out are not reported here.
        if (ProtoInterface.getInstance().isLogined()) {
            LoginJNI.reportDeviceToken(s);
        }
    }

    private void reportPushArrival(String fcmPushId, int pushUserId, String category, String msgData) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("pushID", fcmPushId);
        properties.put("push_userid", pushUserId);
        properties.put("push_type", category);
        // page_redirect comes from the same android JSON string that is passed to the dialog or
        // the notification.
        properties.put("page_redirect", GeTuiPushReceiver.getPageName(msgData));
        ReportUtil.trackSensors("PushArrival", properties);
    }

}
