/*
 * Turns room play push messages, JSON objects with msg_type and msg_body, into actions: toasts,
 * chat lines through the message module, vote and lottery module calls, and EventBus posts with
 * fixed codes. A msg_body may first be replaced by its text for the current language. It also
 * sends two POST requests when a room is refreshed. One asks AvatarFrameManager about the SVGA
 * path of each activity animation. The other fetches the room's activity list and hands each entry
 * to the vote or lottery module. The class keeps no fields, and each parse builds its own Gson.
 */
package com.quavovo.hsing.room.kroom.helper;

import JNI.pack.RoomRouter;

import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.ResourceLookup;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.model.TreasureResultBean;
import com.quavovo.hsing.room.kroom.bean.ActivityScore;
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;
import com.quavovo.hsing.utils.AvatarFrameManager;
import com.quavovo.hsing.utils.GiftAnimationPlayer;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.CustomToast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayMessageHandler {

    /**
     * Vote entries go to the activity module and lottery entries to the lottery module. An entry
     * flagged as both counts as a vote, and one flagged as neither is dropped. A null list does
     * nothing.
     */
    private void dispatchPlayInfos(List<KRoomPlayInfo> list) {
        if (list == null) return;

        for (KRoomPlayInfo info : list) {
            if (info.isVote()) {
                RoomModuleHub.getActivityModule().startPlayInfo(info);
            } else if (info.isLottery()) {
                RoomModuleHub.getLotteryModule().start(info);
            }
        }
    }

    public void handlePlayMessage(String jsonStr) {
        // A JSONException anywhere in the switch drops the whole message after printing the trace.
        // Nothing is retried.
        try {
            LogUtil.logWarn("KRoomPlayModule", "notifyPlayMsg -> " + jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            // optInt gives 0 when msg_type is missing, which falls to the default branch and does
            // nothing. optString gives an empty string for missing fields.
            int msg_type = json.optInt("msg_type");
            String msg_body = json.optString("msg_body");

            String msg_area = json.optString("msg_area");
            // A non-empty msg_area means msg_body is a JSON object keyed by language. Its value
            // for the current language replaces the body when present, and otherwise the body
            // stays as it was. The cases below parse the result, so for those types the localized
            // value must itself be JSON.
            if (!TextUtils.isEmpty(msg_area)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg_body);
                    String hans = jsonObject.optString(LocaleUtils.getCurrentLanguage());
                    if (!TextUtils.isEmpty(hans)) {
                        msg_body = hans;
                    }
                } catch (JSONException e) {
                }
            }
            com.google.gson.Gson gson = new com.google.gson.Gson();
            switch (msg_type) {
                case 1: {// 弹窗
                    JSONObject json2 = new JSONObject(msg_body);
                    String toast = json2.optString("toast");
                    // An empty or missing toast field shows nothing.
                    if (!TextUtils.isEmpty(toast)) {
                        CustomToast.showPlainText(HSingApplication.getInstance(), toast);
                    }
                }
                break;
                case 2: {// 投票
                    KRoomPlayInfo info = gson.fromJson(msg_body, KRoomPlayInfo.class);
                    // Forced to 1 so the activity module treats the entry as a vote, whatever the
                    // payload said.
                    info.activity_type = 1;

                    RoomModuleHub.getActivityModule().updatePlayInfo(info);
                }
                break;
                case 3: {// 抽奖
                    KRoomPlayInfo info = gson.fromJson(msg_body, KRoomPlayInfo.class);
                    // Forced to 2 so the entry is marked as a lottery before the lottery module
                    // starts it.
                    info.activity_type = 2;
                    RoomModuleHub.getLotteryModule().start(info);
                }
                break;
                case 4: {// 在房间内播放某个动画

                    ActivityScore item = gson.fromJson(msg_body, ActivityScore.class);
                    String m2 = item.resource_url;
                    // The animation plays only when the payload has a resource URL and
                    // AvatarFrameManager returns a local SVGA path for it. Otherwise the message
                    // is ignored. The event carries the sender's uid as payload and the task as
                    // extra.
                    if (!TextUtils.isEmpty(m2)) {
                        String path = AvatarFrameManager.getInstance().getSvgaPath(m2);
                        if (!TextUtils.isEmpty(path)) {
                            GiftAnimationPlayer.AnimationTask task = new GiftAnimationPlayer.AnimationTask();
                            task.cacheKey = item.id;
                            task.path = path;
                            task.type = "svga";
                            task.fromAssets = false;
                            EventBus.EventMessage msg = new EventBus.EventMessage(6150);
                            msg.payload = item.from_uid;
                            msg.extra = task;
                            EventBus.getInstance().post(msg);
                        }
                    }
                }
                break;
                case 5: {// 直接刷屏展示
                    JSONObject json2 = new JSONObject(msg_body);
                    String msg = json2.optString("msg");
                    // Shown in chat as item type 6 with no user attached.
                    MsgItem body = new MsgItem(null, null, msg, 6);
                    RoomModuleHub.getMessageModule().addMessage(body);

                }
                break;
                case 7:
                case 8:
                case 9:
                {
                    // Types 7, 8 and 9 share the same fields and MsgItem type 18 and differ only
                    // in delivery: 7 goes to chat, 8 is posted as event 6158 and 9 as event 6159.
                    // The sender's info is looked up by uid through RoomRouter.
                    JSONObject json1 = new JSONObject(msg_body);
                    int gift_id = json1.optInt("gift_id");
                    String gift_name = json1.optString("gift_name");
                    String gift_img = json1.optString("gift_img");
                    int gift_num = json1.optInt("gift_num");
                    int send_uid = json1.optInt("send_uid");
                    int reward_coins = json1.optInt("reward_coins");//中奖金额
                    KRoomUserInfo userInfo = RoomRouter.getUserInfo(send_uid);
                    MsgItem body = new MsgItem(userInfo, null, null, 18,
                            gift_name, gift_img, gift_num, reward_coins);
                    if (msg_type == 7) {
                        RoomModuleHub.getMessageModule().addMessage(body);
                    } else if (msg_type == 8) {
                        EventBus.EventMessage msg = new EventBus.EventMessage(6158);
                        msg.data = body;
                        EventBus.getInstance().post(msg);
                    } else if (msg_type == 9) {
                        EventBus.EventMessage msg = new EventBus.EventMessage(6159);
                        msg.data = body;
                        EventBus.getInstance().post(msg);

                    }

                }
                break;
                case 12: {
                    JSONObject json2 = new JSONObject(msg_body);
                    int uid = json2.optInt("uid");
                    String nick = json2.optString("nick");
                    int coins_won = json2.optInt("coins_won");
                    int lucky_card_id = json2.optInt("lucky_card_id");
                    // Unlike the gift cases, the user info is built from the payload's uid and
                    // nick instead of being looked up.
                    KRoomUserInfo info = new KRoomUserInfo();
                    info.setNick(nick);
                    info.setUid(uid);
                    // The icon resource is found by name, so lucky_card_id 3 looks up "tarot_3".
                    int icon = ResourceLookup.getIdByName("tarot_" + lucky_card_id);

                    MsgItem body = new MsgItem(info, 22, coins_won, icon);
                    EventBus.EventMessage msg = new EventBus.EventMessage(6160);
                    msg.data = body;
                    EventBus.getInstance().post(msg);


                }
                break;
                case 13:
                {
                    // Type 25 carries no user or text.
                    MsgItem body = new MsgItem(null, null, null, 25);
                    RoomModuleHub.getMessageModule().addMessage(body);
                }
                break;
                case 14: {
                    JSONObject json2 = new JSONObject(msg_body);
                    int uid = json2.optInt("uid");
                    String nick = json2.optString("nick");
                    String gift_name = json2.optString("gift_name");
                    // The looked-up user info goes into the item, and the payload's uid and nick
                    // are then set on the item itself.
                    KRoomUserInfo info = RoomRouter.getUserInfo(uid);
                    MsgItem item = new MsgItem(info, 24, gift_name);
                    item.setUid(uid);
                    item.setNick(nick);
                    RoomModuleHub.getMessageModule().addMessage(item);
                }
                break;
                case 15: {
                    JSONObject json2 = new JSONObject(msg_body);
                    int uid = json2.optInt("uid");
                    String nick = json2.optString("nick");
                    String gift_name = json2.optString("gift_name");
                    int gift_num = json2.optInt("gift_num");
                    String gift_img = json2.optString("gift_img");
                    int gift_value = json2.optInt("gift_value");

                    // Built like case 14 but with gift details, and posted as event 6163 instead
                    // of going to chat.
                    KRoomUserInfo info = RoomRouter.getUserInfo(uid);
                    MsgItem item = new MsgItem(info, 26, gift_name, gift_img, gift_num, gift_value);
                    item.setUid(uid);
                    item.setNick(nick);
                    EventBus.EventMessage msg = new EventBus.EventMessage(6163);
                    msg.data = item;
                    EventBus.getInstance().post(msg);
                }
                break;
                case 16: {
                    LogUtil.logDebug("treasure_ktv", "随机中奖:" + msg_body);
                    JSONObject json2 = new JSONObject(msg_body);
                    int award_type = json2.optInt("award_type");//奖励类型
                    int type = json2.optInt("type");//中奖类型 1：自己中奖 2：其他人中奖
                    int gift_id = json2.optInt("gift_id");//中奖礼物的id
                    int uid = json2.optInt("uid");//用户ID
                    int num = json2.optInt("num");//中奖数量
                    int count_award = json2.optInt("count_award");
                    KRoomUserInfo info = RoomRouter.getUserInfo(uid);
                    String gift_title = json2.optString("gift_title");
                    String user_name = json2.optString("user_name");
                    String text = json2.optString("text");
                    int chest_type = 28;

                    MsgItem item = new MsgItem(info, gift_title, text, uid, num, chest_type, award_type, gift_id);
                    // Event 6164 is posted only when type 1 comes with the app user's uid, or type
                    // 2 comes with another user's uid. Any other pairing, for example type 1 with
                    // someone else's uid, posts nothing.
                    if (type == 1 && uid == HSingApplication.getInstance().getUid()) {//自己中的奖
                        EventBus.EventMessage msg = new EventBus.EventMessage(6164);
                        msg.payload = item;
                        EventBus.getInstance().post(msg);
                    }
                    if (type == 2 && uid != HSingApplication.getInstance().getUid()) {//其他人中奖
                        EventBus.EventMessage msg = new EventBus.EventMessage(6164);
                        msg.payload = item;
                        EventBus.getInstance().post(msg);
                    }
                    break;
                }
                case 17: {//开奖准备
                    LogUtil.logDebug("treasure_ktv", "开奖准备:" + msg_body);
                    JSONObject json2 = new JSONObject(msg_body);
                    // optJSONArray gives null when gift_ids is missing, and that null is posted as
                    // the event data.
                    JSONArray gift_ids = json2.optJSONArray("gift_ids");//礼物ID集合
                    EventBus.EventMessage msg = new EventBus.EventMessage(6165);
                    msg.data = gift_ids;
                    EventBus.getInstance().post(msg);
                    break;
                }
                case 18: {//中奖结果展示
                    LogUtil.logDebug("treasure_ktv", "开奖结果:" + msg_body);
                    // The whole body is mapped onto TreasureResultBean by Gson, not read field by
                    // field.
                    TreasureResultBean resultBean = (new com.google.gson.Gson()).fromJson(msg_body, TreasureResultBean.class);
                    EventBus.EventMessage msg = new EventBus.EventMessage(6166);
                    msg.data = resultBean;
                    EventBus.getInstance().post(msg);
                }
                break;
                // Types 6, 10 and 11, and any other unlisted type, are ignored.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取活动动画列表并预加载资源
     */
    public void fetchActivityScores() {
        // Sent as POST form parameters with the user's uid and token. The second argument to
        // HttpUtils.request is the request tag.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "activityRoomAnimation.getList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(UrlConfig.webIndexUrl, "activityRoomAnimation.getList", HttpUtils.HttpMethod.POST, params, (errCode, response, tag, callbackData) -> {
            // Responses other than HTTP 200, and replies that ResponseParser does not report as
            // successful, are dropped silently.
            if (errCode == 200) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean success = ResponseParser.isSuccess(responseJSON);
                    if (success) {
                        JSONObject data = ResponseParser.getDataObject(responseJSON);
                        if (data != null) {
                            // getJSONArray throws when "list" is missing, and the catch below
                            // absorbs that.
                            JSONArray list = data.getJSONArray("list");
                            String json = list.toString();
                            List<ActivityScore> items = (new com.google.gson.Gson()).fromJson(json, (new ActivityScoreListToken(this)).getType());

                            if (items != null) {
                                for (ActivityScore item : items) {
                                    // The returned path is discarded. Each URL is put to the same
                                    // AvatarFrameManager lookup that case 4 of handlePlayMessage
                                    // uses.
                                    AvatarFrameManager.getInstance().getSvgaPath(item.resource_url);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, null);
    }

    /**
     * Fetches the activities of room rid and routes them through dispatchPlayInfos. A failed
     * request or a false success flag leaves the modules untouched.
     */
    public void fetchActivityList(int rid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "roomActivity.getActivityList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("rid", rid);
        HttpUtils.request(UrlConfig.webIndexUrl, "roomActivity.getActivityList", HttpUtils.HttpMethod.POST, params, (errCode, response, tag, callbackData) -> {
            if (errCode == 200) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean success = ResponseParser.isSuccess(responseJSON);
                    if (success) {
                        // Unlike fetchActivityScores, the data field here is read as an array, not
                        // as an object holding "list".
                        JSONArray data = ResponseParser.getDataArray(responseJSON);
                        if (data != null) {
                            String json = data.toString();
                            List<KRoomPlayInfo> items = (new com.google.gson.Gson()).fromJson(json, (new PlayInfoListToken(this)).getType());
                            dispatchPlayInfos(items);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, null);
    }
}
