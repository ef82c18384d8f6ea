/*
 * Handles push broadcasts whose action is action_get_payload. It hands the payload to
 * ActivityUtil.handlePayload. When a report id is present, it also sends a click report and a
 * PushClick analytics event. getPageName turns the payload's controller field into the page label
 * for that event, so both steps read the same payload string from the broadcast extras.
 */
package com.quavovo.hsing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.KRoomActivity;
import com.quavovo.hsing.activity.SongActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.room.live.LiveRoomActivity;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ReportUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GeTuiPushReceiver extends BroadcastReceiver {

    private Context mContext;
    /**
     * Parses the payload as JSON and compares its controller value with the class names of known
     * screens. A null payload, a missing field or invalid JSON leaves the default label, because
     * parse errors are caught and printed.
     */
    public static String getPageName(String payload){
        String pageName = "其他";
        try {
            if (payload != null) {
                JSONObject object = new JSONObject(payload);
                String controller = object.optString("controller");
                if(FriendsSongActivity.class.getName().equals(controller)){
                    pageName = "作品页";
                }
                else if(KRoomActivity.class.getName().equals(controller)){
                    pageName = "K歌房";
                }
                else if(BaseWebViewActivity.class.getName().equals(controller)){
                    pageName = "活动页";
                }
                else if(UserSpaceActivity.class.getName().equals(controller)){
                    pageName = "用户页";
                }else if(SongActivity.class.getName().equals(controller)){
                    pageName = "伴奏页";
                }
                else if(LiveRoomActivity.class.getName().equalsIgnoreCase(controller)){
                    pageName = "直播页";
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return pageName;
    }

    private void reportPush(String payload,String pushId,int pushCategory) {
        if (payload != null) {
            ActivityUtil.handlePayload(payload,pushId,pushCategory);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        Bundle bundle = intent.getExtras();
        //透传消息处理逻辑
        String action = intent.getAction();
        if (bundle == null) {
            return;
        }
        // Any other action is ignored, as is a broadcast with no extras at all.
        if ("action_get_payload".equals(action)) {
            String payload = bundle.getString("extra_data");
            String pushId = bundle.getString("extra_report_id");
            // Bundle.getInt returns 0 when the key is absent, so reports without this extra carry
            // 0. The same value is later logged under push_userid.
            int pushCategory = bundle.getInt("extra_report_uid");
            if (payload != null) {
                reportPush(payload, pushId,pushCategory);
            }
                String msgID = bundle.getString("extra_message_id");
                String push_category = bundle.getString("push_category");
                String pushContent = bundle.getString("extra_push_content");
                String taskID = bundle.getString("extra_task_id");//任务ID

                if (!TextUtils.isEmpty(taskID) && !TextUtils.isEmpty(msgID)) {

                }

                // Reporting needs a non-empty report id; the payload handling above runs either
                // way. Every report from this receiver passes the same third argument, 2.
                if (!TextUtils.isEmpty(pushId)) {
                    ReportUtil.reportPush(pushCategory,pushId, 2, null, null);
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("pushID", pushId);
                    properties.put("push_userid", pushCategory);
                    properties.put("push_category", push_category);
                    // The label is derived again from the same payload, so a null payload is
                    // recorded with the default label.
                    properties.put("page_redirect",getPageName(payload));
                    ReportUtil.trackSensors("PushClick", properties);
                }
        }
    }
}
