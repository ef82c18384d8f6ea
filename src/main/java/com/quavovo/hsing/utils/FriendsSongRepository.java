/*
 * Sends song comment, gift-rank and praise-rank requests through HttpUtils and turns each
 * asynchronous reply into an EventBus message. Each request method builds a parameter map with an
 * action name plus the current uid and token, then calls HttpUtils.request with this object as
 * callback and its own request code. onResult switches on that code to pick the parser and the
 * event id. A non-200 status marks the message failed. A 200 reply whose JSON status is not a
 * success carries the server's error text, and a parse exception carries the exception message.
 * Callers get their results only by listening on EventBus; no method returns data.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.BaseResponse;
import com.quavovo.hsing.model.FriendsSongCommentItem;
import com.quavovo.hsing.model.FriendsSongGiftItem;
import com.quavovo.hsing.model.FriendsSongGoodItem;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the HttpUtils callback for every request it sends, so request codes 0, 1, 2, 7 and 11
 * below must stay matched with the cases in onResult.
 */
public class FriendsSongRepository implements HttpUtils.ResultCallback {
    /**
     * Used only by request code 11, which maps the reply onto a typed BaseResponse; the other
     * codes read the JSON by hand.
     */
    private Gson gson = new Gson();

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile FriendsSongRepository instance;

    /**
     * Creates the shared instance on first call, locking only while it is still null.
     */
    public static FriendsSongRepository getInstance() {
        if (instance == null) {
            synchronized (FriendsSongRepository.class) {
                if (instance == null) {
                    instance = new FriendsSongRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances next to the shared one; the class holds
     * no per-request state, so each instance behaves the same.
     */
    public FriendsSongRepository() {

    }

    @Override
    public void onResult(int resultCode, String resultData, int requestCode, Object extra) {
        // Request codes with no case here post no event at all.
        switch (requestCode) {
            case 0:
                // Declared outside the try so the outer catch can still post it if anything after
                // its creation throws.
                EventBus.EventMessage eventMessage = null;
                try {
                    eventMessage = new EventBus.EventMessage(10002);
                    // Any HTTP status other than 200 skips parsing and marks the message both
                    // unsuccessful and failed.
                    if(resultCode != 200){
                        eventMessage.success=false;
                        eventMessage.failed=true;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(resultData);

                            // A reply parsed from JSON whose status is not a success is reported
                            // with the server's error message, and failed is left unset.
                            if (JsonResponseUtil.isSuccess(jsonObject)) {
                                List<FriendsSongCommentItem> data = new ArrayList<>();
                                // Throws if "response_data" is missing or not an array, which the
                                // inner catch turns into an error message.
                                JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    // Keeps the server's order; an empty array still counts as a
                                    // success with an empty list.
                                    data.add(FriendsSongCommentItem.parseFriendsSongCommentItemFromJson(jsonArray.getJSONObject(i)));
                                }


                                eventMessage.success = true;
                                eventMessage.data = data;
                                // Carries the "lastCommentId:emojiId" string passed by getComment,
                                // for example "120:3", so the receiver can match the reply to its
                                // request.
                                eventMessage.extra = extra;
                            } else {
                                eventMessage.success = false;
                                eventMessage.errorMessage = JsonResponseUtil.getErrorMessage(jsonObject);
                            }

                        } catch (Exception e) {
                            eventMessage.success = false;
                            eventMessage.errorMessage = e.getMessage();
                        }
                    }
                    // Posted once on every normal path, whether it succeeded or not.
                    EventBus.getInstance().post(eventMessage);
                } catch (Exception e) {
                    // Reached if anything throws outside the inner try, including the post itself;
                    // the same message is then posted again with failed set.
                    if (eventMessage != null) {
                        eventMessage.failed = true;
                        EventBus.getInstance().post(eventMessage);
                    }
                }
                break;
            // Handles getGiftRankByCharm replies in the same way as the comment list, with gift
            // items and event id 10003.
            case 1: {
                EventBus.EventMessage eventMessage2 = null;
                try {
                    eventMessage2 = new EventBus.EventMessage(10003);
                    List<FriendsSongGiftItem> data2;
                    if(resultCode != 200){
                        eventMessage2.success=false;
                        eventMessage2.failed=true;
                    } else {
                        try {
                            data2 = new ArrayList<>();
                            JSONObject jsonObject2 = new JSONObject(resultData);
                            if (JsonResponseUtil.isSuccess(jsonObject2)) {
                                JSONArray jsonArray2 = jsonObject2.getJSONArray("response_data");
                                int count2 = jsonArray2.length();
                                for (int i = 0; i < count2; i++) {
                                    data2.add(FriendsSongGiftItem.parseFriendsSongGiftItemFromJson(jsonArray2.getJSONObject(i)));
                                }
                                eventMessage2.success = true;
                                eventMessage2.data = data2;
                            } else {
                                eventMessage2.success = false;
                                eventMessage2.errorMessage = JsonResponseUtil.getErrorMessage(jsonObject2);
                            }

                        } catch (Exception e2) {
                            eventMessage2.success = false;
                            eventMessage2.errorMessage = e2.getMessage();
                        }
                    }
                    EventBus.getInstance().post(eventMessage2);
                } catch (Exception e2) {
                    if (eventMessage2 != null) {
                        eventMessage2.failed = true;
                        EventBus.getInstance().post(eventMessage2);
                    }
                }
            }
            break;
            // Handles getPraiseRank replies, parsing praise items and posting event id 10004.
            case 2: {
                EventBus.EventMessage eventMessage3 = null;
                try {
                    eventMessage3 = new EventBus.EventMessage(10004);
                    List<FriendsSongGoodItem> data3;
                    if(resultCode != 200){
                        eventMessage3.success=false;
                        eventMessage3.failed=true;
                    } else {
                        try {
                            data3 = new ArrayList<>();
                            JSONObject jsonObject3 = new JSONObject(resultData);
                            if (JsonResponseUtil.isSuccess(jsonObject3)) {
                                JSONArray jsonArray3 = jsonObject3.getJSONArray("response_data");
                                int count3 = jsonArray3.length();
                                for (int i = 0; i < count3; i++) {
                                    data3.add(FriendsSongGoodItem.parseFriendsSongGoodItemFromJson(jsonArray3.getJSONObject(i)));
                                }
                                eventMessage3.success = true;
                                eventMessage3.data = data3;
                            } else {
                                eventMessage3.success = false;
                                eventMessage3.errorMessage = JsonResponseUtil.getErrorMessage(jsonObject3);
                            }

                        } catch (Exception e3) {
                            eventMessage3.success = false;
                            eventMessage3.errorMessage = e3.getMessage();
                        }
                    }
                    EventBus.getInstance().post(eventMessage3);
                } catch (Exception e3) {
                    if (eventMessage3 != null) {
                        eventMessage3.failed = true;
                        EventBus.getInstance().post(eventMessage3);
                    }
                }
            }
            break;
            // Handles postComment replies; the body's data is not parsed, only its success status.
            case 7:

                EventBus.EventMessage eventMessage7 = null;
                try {
                    eventMessage7 = new EventBus.EventMessage(10005);

                    if(resultCode != 200){
                        eventMessage7.success=false;
                        eventMessage7.failed=true;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(resultData);

                            if (JsonResponseUtil.isSuccess(jsonObject)) {
                                eventMessage7.success =true;
                                // On success the event's data is the Bundle passed to postComment,
                                // so the caller gets back its own context.
                                eventMessage7.data= extra;

                            } else {
                                eventMessage7.success = false;
                                eventMessage7.errorMessage = JsonResponseUtil.getErrorMessage(jsonObject);
                            }

                        } catch (Exception e) {
                            eventMessage7.success = false;
                            eventMessage7.errorMessage = e.getMessage();
                        }
                    }

                    EventBus.getInstance().post(eventMessage7);
                } catch (Exception e) {
                    if (eventMessage7 != null) {
                        eventMessage7.failed = true;
                        EventBus.getInstance().post(eventMessage7);
                    }
                }
                break;

            // Handles deleteComment replies, read through Gson instead of JSONObject.
            case 11:
                EventBus.EventMessage eventMessage11 = null;

                try{
                    eventMessage11 = new EventBus.EventMessage(10001);
                    if(resultCode != 200){
                        eventMessage11.success=false;
                        eventMessage11.failed=true;
                    } else {
                        // The anonymous TypeToken keeps the Boolean type argument so Gson can
                        // build a BaseResponse<Boolean>.
                        BaseResponse<Boolean> baseResponse = gson.fromJson(resultData, new TypeToken<BaseResponse<Boolean>>() {
                        }.getType());
                        // Gson can return null, for example for empty input; that is treated as a
                        // failure.
                        if (baseResponse == null) {
                            eventMessage11.success = false;
                            eventMessage11.failed=true;
                        } else {
                            // An empty error string means the call went through, and success then
                            // takes the boolean the server put in response_data.
                            if(TextUtils.isEmpty(baseResponse.getResponse_status().getError())){
                                eventMessage11.success = baseResponse.getResponse_data();

                            }else {
                                eventMessage11.success = false;
                                // On a server error the status code and text are both copied so
                                // the receiver can tell error kinds apart.
                                eventMessage11.code = baseResponse.getResponse_status().getCode();
                                eventMessage11.errorMessage = baseResponse.getResponse_status().getError();
                            }
                        }
                    }

                    EventBus.getInstance().post(eventMessage11);
                }catch (Exception e){
                    if (eventMessage11 != null) {
                        eventMessage11.failed = true;
                        EventBus.getInstance().post(eventMessage11);
                    }
                }

                break;
        }
    }

    /**
     * Replies come back under request code 7, and the bundle is handed back unchanged as the
     * event's data.
     */
    public void postComment(String comment, int friendUid, long replyID, String replyText, String replyNickName, int emojiId, SongFriendsCircleItem songFriendsCircleItem, Bundle bundle) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("action", "PostComment");
        hashMap.put("uid", HSingApplication.getInstance().getUid());
        hashMap.put("token", HSingApplication.getInstance().getToken());
        hashMap.put("songId", songFriendsCircleItem.mSong.getSongId());
        hashMap.put("comment", comment);
        hashMap.put("answer_id", replyID);
        hashMap.put("answer", replyText);
        hashMap.put("answer_nick", replyNickName);
        // Zero means no target user, and then the toUid key is left out of the request.
        if (friendUid != 0) {
            hashMap.put("toUid", friendUid);
        }
        hashMap.put("emojiId", emojiId);
        // Every request here goes as a GET to the same web index URL; only the action name and
        // parameters differ.
        HttpUtils.request(ApiConfig.webIndexUrl, "PostComment", HttpUtils.HttpMethod.GET, hashMap, this, 7, bundle);
    }

    /**
     * Identifies the comment by its mId (scid) and the song by songId (sid); the reply arrives
     * under request code 11.
     */
    public void deleteComment(FriendsSongCommentItem friendsSongCommentItem, int songId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("action", "DeleteComment");
        hashMap.put("uid", HSingApplication.getInstance().getUid());
        hashMap.put("token", HSingApplication.getInstance().getToken());
        hashMap.put("scid", friendsSongCommentItem.mId);
        hashMap.put("sid", songId);
        HttpUtils.request(ApiConfig.webIndexUrl, "DeleteComment", HttpUtils.HttpMethod.GET, hashMap, this, 11, null);
    }

    /**
     * The extra is built as lastCommentId, a colon, then emojiId; for example 120 and 3 give
     * "120:3", which case 0 attaches to its event.
     */
    public void getComment(int songId, long lastCommentId, int emojiId) {
        HashMap hashMap = new HashMap();
        hashMap.put("action", "GetComment");
        hashMap.put("uid", HSingApplication.getInstance().getUid());
        hashMap.put("token", HSingApplication.getInstance().getToken());
        hashMap.put("songId", songId);
        hashMap.put("commentId", lastCommentId);
        hashMap.put("emojiId", 0);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetComment", HttpUtils.HttpMethod.GET, hashMap, this, 0, "" + lastCommentId + ":" + emojiId);

    }

    /**
     * Asks for rank entries from offset 0 with length 6, with the uid argument sent as sid; the
     * reply arrives under request code 1.
     */
    public void getGiftRankByCharm(int uid, int emojiId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("action", "GetGiftRankByCharm");
        hashMap.put("uid", HSingApplication.getInstance().getUid());
        hashMap.put("token", HSingApplication.getInstance().getToken());
        hashMap.put("from", 0);
        hashMap.put("len", 6);
        hashMap.put("sid", uid);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetGiftRankByCharm", HttpUtils.HttpMethod.GET, hashMap, this, 1, String.valueOf(emojiId));
    }

    /**
     * Sends the song id as sid; the reply arrives under request code 2, with emojiId passed along
     * as a string extra.
     */
    public void getPraiseRank(int songId, int emojiId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("action", "GetPraiseRank");
        hashMap.put("uid", HSingApplication.getInstance().getUid());
        hashMap.put("token", HSingApplication.getInstance().getToken());
        hashMap.put("sid", songId);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetPraiseRank", HttpUtils.HttpMethod.GET, hashMap, this, 2, String.valueOf(emojiId));
    }
}
