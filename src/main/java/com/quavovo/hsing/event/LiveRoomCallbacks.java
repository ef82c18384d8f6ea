/*
 * Turns JSON callbacks from the native live-room layer into typed calls on every registered
 * LiveRoomEventListener. dispatchJsonEvent reads the integer "method", matches it against
 * RoomCallbackType ordinals, reads that branch's fields with org.json and decodes nested user,
 * gift, mic-queue and red-packet texts with one shared Gson, then calls a single dispatch method.
 * Each dispatch method walks the shared listener queue in order and invokes the matching callback;
 * the red-packet and anchor-gift-packet dispatchers first attach sender profiles found through
 * LiveRoomJNI or UserInfoManager. The one instance is built lazily on the first getInstance()
 * call, and listeners can be added or removed while a dispatch loop is running.
 */
package com.quavovo.hsing.event;

import JNI.pack.LiveRoomJNI;
import JNI.pack.RoomCallbackType;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.utils.json.NumberTypeAdapter;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that parses live room callbacks coming from the native layer and
 * forwards them to all registered listeners.
 */
public final class LiveRoomCallbacks {

    /**
     * Holder for the one instance, filled by the static block at the end of the class with
     * LiveRoomCallbacksFactory; Kotlin's default lazy is synchronized, so the factory runs once
     * even when several threads ask at the same time.
     */
    private static final Lazy instance;

    /**
     * Shared decoder for every nested JSON text read in dispatchJsonEvent; built once in the
     * constructor and reused for all events.
     */
    private final Gson gson;

    /**
     * Kotlin-style entry point; companion.getInstance() is LiveRoomCallbacks.getInstance().
     */
    public static final LiveRoomCallbacksCompanion companion = new LiveRoomCallbacksCompanion(null);

    /**
     * Listeners in delivery order. The concurrent queue lets add and remove run during a dispatch
     * loop: its iterator is weakly consistent, so it never throws ConcurrentModificationException
     * and may or may not see a change made mid-loop.
     */
    private final ConcurrentLinkedQueue<LiveRoomEventListener> listeners = new ConcurrentLinkedQueue<LiveRoomEventListener>();

    private LiveRoomCallbacks() {
        GsonBuilder builder = new GsonBuilder();
        // Every primitive int field that Gson fills in the model classes goes through
        // NumberTypeAdapter instead of Gson's default int handling.
        builder.registerTypeAdapter(Integer.TYPE, new NumberTypeAdapter());
        Gson create = builder.create();
        Intrinsics.checkNotNullExpressionValue(create, "builder.create()");
        this.gson = create;
    }

    /**
     * Public so that LiveRoomCallbacksFactory, a separate class, can reach the private
     * constructor; the marker argument is ignored.
     */
    public LiveRoomCallbacks(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The one instance; the first call creates it through the Lazy.
     */
    public static final LiveRoomCallbacks getInstance() {
        return (LiveRoomCallbacks) instance.getValue();
    }

    /**
     * Removes one occurrence; since addListener keeps each listener at most once, this fully
     * unregisters it. A listener that is not registered leaves the queue unchanged.
     */
    public final void removeListener(LiveRoomEventListener liveRoomEventListener) {
        this.listeners.remove(liveRoomEventListener);
    }

    /**
     * Registers a listener at the tail of the delivery order. Removing before adding keeps each
     * listener in the queue at most once, so one added twice is still called once per event, and
     * re-adding an existing listener moves it to the end. Example: queue [A, B], addListener(A)
     * gives [B, A].
     */
    public final void addListener(LiveRoomEventListener liveRoomEventListener) {
        // ConcurrentLinkedQueue rejects null elements with a NullPointerException, so null is
        // ignored here instead.
        if (liveRoomEventListener == null) {
            return;
        }
        this.listeners.remove(liveRoomEventListener);
        this.listeners.add(liveRoomEventListener);
    }

    /**
     * Entry point for one native callback object. getInt, getString and getJSONObject throw
     * JSONException when a key is missing or has the wrong type; the catch at the end prints it
     * and the event is dropped with no listener called. optString yields "" and optJSONObject
     * yields null for missing keys. Gson parse errors, Kotlin null-check failures and exceptions
     * thrown by listeners are not JSONException and leave this method uncaught.
     */
    public final void dispatchJsonEvent(JSONObject jsonObj) {
        // Throws before anything is logged if jsonObj is null.
        Intrinsics.checkNotNullParameter(jsonObj, "jsonObj");
        // The dynamic key is a credential, keep it out of the log
        LogUtil.logDebug("LiveCallback", jsonObj.has("dKey") ? "method=" + jsonObj.optInt("method") : jsonObj.toString());
        try {
            // The value is compared against RoomCallbackType ordinals, so the enum's constant
            // order must match what the native side sends; inserting or reordering constants would
            // route events to the wrong branch. A missing method key drops the event.
            int method = jsonObj.getInt("method");
            if (method == RoomCallbackType.OnJoinSuccess.ordinal()) {
                String string = jsonObj.getString("contriUInfos");
                // Gson builds List types as ArrayList; for contriUInfos "[]" listeners get an
                // empty list.
                List<LRoomUserInfo> list = string != null ? (List<LRoomUserInfo>) this.gson.fromJson(string, new ContributorListToken().getType()) : null;
                dispatchJoinSuccess(jsonObj.getInt("roomId"), jsonObj.optJSONObject("propers"), list);
                return;
            }
            if (method == RoomCallbackType.OnJoinFailed.ordinal()) {
                // Example: {"method": OnJoinFailed ordinal, "roomId": 7, "rescode": 3} calls
                // dispatchJoinFailed(7, 3, "") because the absent reason becomes the empty string.
                dispatchJoinFailed(jsonObj.getInt("roomId"), jsonObj.getInt("rescode"), jsonObj.optString("reason"));
                return;
            }
            if (method == RoomCallbackType.OnUserAdd.ordinal()) {
                // Each user is its own JSON text decoded separately; Gson returns null for the
                // text null and nothing here checks it before dispatch.
                LRoomUserInfo lRoomUserInfo = this.gson.fromJson(jsonObj.getString("uinfo"), LRoomUserInfo.class);
                dispatchUserAdd(lRoomUserInfo, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnUserLeave.ordinal()) {
                LRoomUserInfo lRoomUserInfo2 = this.gson.fromJson(jsonObj.getString("uinfo"), LRoomUserInfo.class);
                dispatchUserLeave(lRoomUserInfo2, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnUserText.ordinal()) {
                String optString = jsonObj.optString("msg");
                // from and to are both required; msg is optional and becomes "" when absent.
                LRoomUserInfo lRoomUserInfo3 = this.gson.fromJson(jsonObj.getString("from"), LRoomUserInfo.class);
                LRoomUserInfo lRoomUserInfo4 = this.gson.fromJson(jsonObj.getString("to"), LRoomUserInfo.class);
                JSONObject optJSONObject = jsonObj.optJSONObject("propers");
                dispatchUserText(optString, lRoomUserInfo3, lRoomUserInfo4, optJSONObject);
                return;
            }
            if (method == RoomCallbackType.OnUserKick.ordinal()) {
                LRoomUserInfo lRoomUserInfo5 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                LRoomUserInfo lRoomUserInfo6 = this.gson.fromJson(jsonObj.getString("uInfo"), LRoomUserInfo.class);
                // time is required, so a kick without it is dropped; reason defaults to "".
                int time = jsonObj.getInt("time");
                String optString2 = jsonObj.optString("reason");
                JSONObject optJSONObject2 = jsonObj.optJSONObject("propers");
                dispatchUserKick(lRoomUserInfo5, lRoomUserInfo6, time, optString2, optJSONObject2);
                return;
            }
            if (method == RoomCallbackType.OnRoomError.ordinal()) {
                // Nothing beyond method is read for this event.
                dispatchRoomError();
                return;
            }
            if (method == RoomCallbackType.OnOpFailed.ordinal()) {
                // opcode is required; reason defaults to "".
                dispatchOpFailed(jsonObj.getInt("opcode"), jsonObj.optString("reason"));
                return;
            }
            if (method == RoomCallbackType.OnSystemMsg.ordinal()) {
                // op is required; msg defaults to "" and is localized inside dispatchSystemMsg.
                dispatchSystemMsg(jsonObj.getInt("op"), jsonObj.optString("msg"));
                return;
            }
            if (method == RoomCallbackType.OnOpTimeout.ordinal()) {
                dispatchOpTimeout(jsonObj.getInt("opcode"));
                return;
            }
            if (method == RoomCallbackType.OnRoomNotify.ordinal()) {
                // fromUinfo and toUinfo are both required; propers may be null.
                dispatchRoomNotify(jsonObj.getInt("opcode"), this.gson.fromJson(jsonObj.getString("fromUinfo"), LRoomUserInfo.class), this.gson.fromJson(jsonObj.getString("toUinfo"), LRoomUserInfo.class), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnRoomGift.ordinal()) {
                Object fromJson = this.gson.fromJson(jsonObj.getString("contriUInfo"), new GiftContributorListToken().getType());
                // Throws outside the JSONException catch when Gson yields null, as it does for the
                // JSON text null, so no listener is called for that gift.
                Intrinsics.checkNotNullExpressionValue(fromJson, "mGson.fromJson<List<LRoo\u2026omUserInfo?>?>() {}.type)");
                List<LRoomUserInfo> list2 = (List) fromJson;
                LGiftInfo lGiftInfo = this.gson.fromJson(jsonObj.getString("gift"), LGiftInfo.class);
                LRoomUserInfo lRoomUserInfo7 = this.gson.fromJson(jsonObj.getString("from"), LRoomUserInfo.class);
                LRoomUserInfo lRoomUserInfo8 = this.gson.fromJson(jsonObj.getString("to"), LRoomUserInfo.class);
                // num is required; the gift, both users and the contributor list must all be
                // present too.
                int num = jsonObj.getInt("num");
                JSONObject optJSONObject3 = jsonObj.optJSONObject("propers");
                dispatchRoomGift(lGiftInfo, lRoomUserInfo7, lRoomUserInfo8, num, list2, optJSONObject3);
                return;
            }
            if (method == RoomCallbackType.OnSendGiftResult.ordinal()) {
                // errmsg defaults to "" when absent; only rescode is required.
                dispatchSendGiftResult(jsonObj.getInt("rescode"), jsonObj.optString("errmsg"), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnFinishLiveNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo9 = this.gson.fromJson(jsonObj.getString("opinfo"), LRoomUserInfo.class);
                // opinfo is required; propers may be null.
                dispatchFinishLive(lRoomUserInfo9, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnRoomInfoChanged.ordinal()) {
                // Nothing beyond method is read for this event.
                dispatchRoomInfoChanged();
                return;
            }
            if (method == RoomCallbackType.OnRoleChanged.ordinal()) {
                // Argument order differs from the key order: the to user comes first, then role,
                // then the from user.
                dispatchRoleChanged(this.gson.fromJson(jsonObj.getString("to"), LRoomUserInfo.class), jsonObj.getInt("role"), this.gson.fromJson(jsonObj.getString("from"), LRoomUserInfo.class));
                return;
            }
            if (method == RoomCallbackType.OnGiftRecords.ordinal()) {
                // start and num, read next, are required alongside the gifts list.
                Object fromJson2 = this.gson.fromJson(jsonObj.getString("gifts"), new GiftRecordListToken().getType());
                Intrinsics.checkNotNullExpressionValue(fromJson2, "mGson.fromJson<List<LGif\u2026<LGiftInfo?>?>() {}.type)");
                dispatchGiftRecords(jsonObj.getInt("start"), jsonObj.getInt("num"), (List) fromJson2);
                return;
            }
            if (method == RoomCallbackType.OnContribUInfo.ordinal()) {
                // Key here is contriUInfos, the same spelling as the join branch.
                Object fromJson3 = this.gson.fromJson(jsonObj.getString("contriUInfos"), new ContribUserListToken().getType());
                Intrinsics.checkNotNullExpressionValue(fromJson3, "mGson.fromJson<List<LRoo\u2026omUserInfo?>?>() {}.type)");
                dispatchContribUsers(jsonObj.getInt("start"), jsonObj.getInt("num"), (List) fromJson3);
                return;
            }
            if (method == RoomCallbackType.OnInviteJoin.ordinal()) {
                // Only propers is read, and it is null when absent.
                dispatchInviteJoin(jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnAddMicQueueItemNotify.ordinal()) {
                // Neither key is optional; no propers are passed for this event.
                dispatchAddMicQueueItem(this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class), this.gson.fromJson(jsonObj.getString("item"), LMicItem.class));
                return;
            }
            if (method == RoomCallbackType.OnRemoveMicQueueItemNotify.ordinal()) {
                // itemId and opcode are required alongside opUInfo.
                dispatchRemoveMicQueueItem(jsonObj.getInt("itemId"), this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class), jsonObj.getInt("opcode"), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnPlayMicQueueItemNotify.ordinal()) {
                // Both stoppedItem and startItem must be present, so an event missing either is
                // dropped.
                dispatchPlayMicQueueItem(this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class), this.gson.fromJson(jsonObj.getString("stoppedItem"), LMicItem.class), this.gson.fromJson(jsonObj.getString("startItem"), LMicItem.class));
                return;
            }
            if (method == RoomCallbackType.OnTurnMicQueueItemNotify.ordinal()) {
                // opcode is required between the operator and the item.
                dispatchTurnMicQueueItem(this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class), jsonObj.getInt("opcode"), this.gson.fromJson(jsonObj.getString("item"), LMicItem.class));
                return;
            }
            if (method == RoomCallbackType.OnSyncMicQueueInfo.ordinal()) {
                Object fromJson4 = this.gson.fromJson(jsonObj.getString("items"), new MicItemListToken().getType());
                Intrinsics.checkNotNullExpressionValue(fromJson4, "mGson.fromJson<List<LMic\u2026t<LMicItem?>?>() {}.type)");
                // playMode is required; a missing value drops the whole sync.
                dispatchSyncMicQueue((List) fromJson4, jsonObj.getInt("playMode"), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnDynamicKeyRsp.ordinal()) {
                // channelName and dKey default to "" when absent; only rescode is required.
                dispatchDynamicKey(jsonObj.getInt("rescode"), jsonObj.optString("channelName"), jsonObj.optString("dKey"));
                return;
            }
            if (method == RoomCallbackType.OnOpenBoxRsp.ordinal()) {
                // All five integer fields are required; a missing box_countdown, for example,
                // drops the whole event.
                dispatchOpenBoxResult(jsonObj.getInt("res"), jsonObj.getInt("boxcnt"), jsonObj.getInt("type"), jsonObj.getInt("val"), jsonObj.getInt("box_countdown"), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnContribTopNotify.ordinal()) {
                // Key here is contribUInfos, spelled differently from the contriUInfos key in the
                // join and contributor branches; each branch reads only its own spelling.
                Object fromJson5 = this.gson.fromJson(jsonObj.getString("contribUInfos"), new ContribTopListToken().getType());
                Intrinsics.checkNotNullExpressionValue(fromJson5, "mGson.fromJson<List<LRoo\u2026omUserInfo?>?>() {}.type)");
                dispatchContribTop((List) fromJson5, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnEmojiResult.ordinal()) {
                // msg defaults to "" when absent.
                dispatchEmojiResult(jsonObj.getInt("rescode"), jsonObj.optString("msg"), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnEmojiNotify.ordinal()) {
                // bid and id are required integers; both users must be present.
                dispatchEmojiNotify(jsonObj.getInt("bid"), jsonObj.getInt("id"), this.gson.fromJson(jsonObj.getString("from"), LRoomUserInfo.class), this.gson.fromJson(jsonObj.getString("to"), LRoomUserInfo.class), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnCommMsg.ordinal()) {
                // msgid is required; the rest of the payload travels in propers.
                dispatchCommMsg(jsonObj.getInt("msgid"), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnLuckyBoxRsp.ordinal()) {
                // reason and gift are required here, unlike most branches; the has check gives
                // null for a missing propers, the same result optJSONObject would give.
                dispatchLuckyBoxResult(jsonObj.getInt("rescode"), jsonObj.getString("reason"), jsonObj.getJSONObject("gift"), jsonObj.has("propers") ? jsonObj.optJSONObject("propers") : null);
                return;
            }
            if (method == RoomCallbackType.OnGetCurrentCallInfoRsp.ordinal()) {
                LRoomUserInfo lRoomUserInfo10 = this.gson.fromJson(jsonObj.getString("anchorUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo10, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                LRoomUserInfo lRoomUserInfo12 = this.gson.fromJson(jsonObj.getString("watchUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo12, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                // Unlike the other branches, propers is read with getJSONObject, so a current call
                // info event without it is dropped.
                dispatchCurrentCallInfo(lRoomUserInfo10, lRoomUserInfo12, jsonObj.getJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnGetCallListRsp.ordinal()) {
                // The decoded list is not null-checked, so the JSON text null reaches listeners as
                // a null list.
                dispatchCallList((List) this.gson.fromJson(jsonObj.getString("list"), new CallUserListToken().getType()), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnOpenCallListNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo13 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo13, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                // Both the Kotlin check above and the one in dispatchOpenCallList reject a null
                // operator.
                dispatchOpenCallList(lRoomUserInfo13, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnCloseCallListNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo14 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo14, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                dispatchCloseCallList(lRoomUserInfo14, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnClearCallListNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo15 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo15, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                dispatchClearCallList(lRoomUserInfo15, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnConfirmApplyCallNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo16 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo16, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                LRoomUserInfo lRoomUserInfo18 = this.gson.fromJson(jsonObj.getString("uInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo18, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                // Operator and caller must both decode to non-null; propers may be null.
                dispatchConfirmApplyCall(lRoomUserInfo16, lRoomUserInfo18, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnCancelApplyCallNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo19 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo19, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                LRoomUserInfo lRoomUserInfo21 = this.gson.fromJson(jsonObj.getString("uInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo21, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                // Same requirements as the confirm branch: both users non-null, propers optional.
                dispatchCancelApplyCall(lRoomUserInfo19, lRoomUserInfo21, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnApplyCallNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo22 = this.gson.fromJson(jsonObj.getString("uInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo22, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                // Only the applicant is read; no propers are passed for this event.
                dispatchApplyCall(lRoomUserInfo22);
                return;
            }
            if (method == RoomCallbackType.OnCloseCallNotify.ordinal()) {
                LRoomUserInfo lRoomUserInfo23 = this.gson.fromJson(jsonObj.getString("opUInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo23, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                LRoomUserInfo lRoomUserInfo25 = this.gson.fromJson(jsonObj.getString("uInfo"), LRoomUserInfo.class);
                Intrinsics.checkNotNullExpressionValue(lRoomUserInfo25, "mGson.fromJson<LRoomUser\u2026RoomUserInfo::class.java)");
                // Operator and target user must both decode to non-null; propers may be null.
                dispatchCloseCall(lRoomUserInfo23, lRoomUserInfo25, jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnSendRedPacketResult.ordinal()) {
                // optInt gives 0 when rescode is absent, so this result is still delivered without
                // it.
                int optInt = jsonObj.optInt("rescode");
                String optString3 = jsonObj.optString("reason");
                Intrinsics.checkNotNullExpressionValue(optString3, "jsonObj.optString(\"reason\")");
                dispatchSendRedPacketResult(optInt, optString3, this.gson.fromJson(jsonObj.getString("red_packet"), LiveRoomRedPacket.class), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnRedPacketNotify.ordinal()) {
                // The packet may be null if red_packet is the JSON text null;
                // dispatchRedPacketNotify handles that case.
                dispatchRedPacketNotify(this.gson.fromJson(jsonObj.getString("red_packet"), LiveRoomRedPacket.class), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnRedPacketList.ordinal()) {
                // The cast relies on Gson building List types as ArrayList; the list dispatchers
                // take ArrayList.
                ArrayList arrayList = (ArrayList) this.gson.fromJson(jsonObj.getString("red_packets"), new RedPacketListToken().getType());
                JSONObject optJSONObject4 = jsonObj.optJSONObject("propers");
                dispatchRedPacketList(arrayList, optJSONObject4);
                return;
            }
            if (method == RoomCallbackType.OnRedPacketFinish.ordinal()) {
                // status and timecost default to 0 when absent; only red_packet is required.
                dispatchRedPacketFinish(this.gson.fromJson(jsonObj.getString("red_packet"), LiveRoomRedPacket.class), jsonObj.optInt("status"), jsonObj.optInt("timecost"));
                return;
            }
            if (method == RoomCallbackType.OnSendAnchorGiftPacketResult.ordinal()) {
                int optInt2 = jsonObj.optInt("rescode");
                String optString4 = jsonObj.optString("reason");
                Intrinsics.checkNotNullExpressionValue(optString4, "jsonObj.optString(\"reason\")");
                // Same field rules as the red packet send result: rescode defaults to 0 and reason
                // to "".
                dispatchSendAnchorGiftPacketResult(optInt2, optString4, this.gson.fromJson(jsonObj.getString("red_packet"), LiveRoomRedPacket.class), jsonObj.optJSONObject("propers"));
                return;
            }
            if (method == RoomCallbackType.OnAnchorGiftPacketNotify.ordinal()) {
                // The last three branches form an else-if chain and need no return; a method value
                // matching no branch leaves without dispatching.
                dispatchAnchorGiftPacketNotify(this.gson.fromJson(jsonObj.getString("red_packet"), LiveRoomRedPacket.class), jsonObj.optJSONObject("propers"));
            } else if (method == RoomCallbackType.OnAnchorGiftPacketList.ordinal()) {
                // Same ArrayList cast as the red packet list branch.
                ArrayList arrayList2 = (ArrayList) this.gson.fromJson(jsonObj.getString("red_packets"), new AnchorGiftPacketListToken().getType());
                JSONObject optJSONObject5 = jsonObj.optJSONObject("propers");
                dispatchAnchorGiftPacketList(arrayList2, optJSONObject5);
            } else if (method == RoomCallbackType.OnAnchorGiftPacketFinish.ordinal()) {
                // status and timecost default to 0 when absent.
                dispatchAnchorGiftPacketFinish(this.gson.fromJson(jsonObj.getString("red_packet"), LiveRoomRedPacket.class), jsonObj.optInt("status"), jsonObj.optInt("timecost"));
            }
        } catch (JSONException e) {
            // Only org.json errors land here: the stack trace is printed and the event is dropped
            // without notifying any listener.
            e.printStackTrace();
        }
    }

    /**
     * This and the other plain dispatch methods call each listener in queue order on the calling
     * thread with the arguments unchanged; an exception from one listener ends the loop, so later
     * listeners miss the event.
     */
    public final void dispatchJoinSuccess(int roomId, JSONObject jSONObject, List<? extends LRoomUserInfo> list) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveJoinSuccess(roomId, jSONObject, (List) list);
            }
        }
    }

    public final void dispatchJoinFailed(int roomId, int rescode, String reason) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveJoinFailed(roomId, rescode, reason);
            }
        }
    }

    public final void dispatchUserAdd(LRoomUserInfo lRoomUserInfo, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveUserAdd(lRoomUserInfo, jSONObject);
            }
        }
    }

    public final void dispatchUserLeave(LRoomUserInfo lRoomUserInfo, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveUserLeft(lRoomUserInfo, jSONObject);
            }
        }
    }

    public final void dispatchUserText(String msg, LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveUserText(msg, lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    public final void dispatchUserKick(LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, int time, String reason, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveUserKick(lRoomUserInfo, lRoomUserInfo2, time, reason, jSONObject);
            }
        }
    }

    public final void dispatchRoomError() {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRoomError();
            }
        }
    }

    public final void dispatchOpFailed(int opcode, String reason) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveOpFailed(opcode, reason);
            }
        }
    }

    /**
     * If msg is not a JSON object, the JSONException is printed and listeners get msg unchanged;
     * if the current language entry is missing or empty they also get the raw text. Example: msg
     * {"msg_area":"1","L":"Hi"} with current language L sends "Hi"; with any other language the
     * whole JSON text is sent.
     */
    public final void dispatchSystemMsg(int op, String msg) {
        String text = msg;
        // Messages carrying "msg_area" are localized; use the entry for the current language
        try {
            // An absent or empty msg_area leaves text as msg.
            if (!TextUtils.isEmpty(new JSONObject(text).optString("msg_area"))) {
                String optString = new JSONObject(msg).optString(LocaleUtils.getCurrentLanguage());
                if (!TextUtils.isEmpty(optString)) {
                    text = optString;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveSystemMsg(op, text);
            }
        }
    }

    public final void dispatchOpTimeout(int opcode) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveOpTimeout(opcode);
            }
        }
    }

    public final void dispatchRoomNotify(int opcode, LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRoomNotify(opcode, lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    public final void dispatchRoomGift(LGiftInfo lGiftInfo, LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, int num, List<? extends LRoomUserInfo> list, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveGiftSent(lGiftInfo, lRoomUserInfo, lRoomUserInfo2, num, (List) list, jSONObject);
            }
        }
    }

    public final void dispatchSendGiftResult(int rescode, String errmsg, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveSendGiftResult(rescode, errmsg, jSONObject);
            }
        }
    }

    public final void dispatchFinishLive(LRoomUserInfo lRoomUserInfo, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveFinishNotify(lRoomUserInfo, jSONObject);
            }
        }
    }

    public final void dispatchRoomInfoChanged() {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRoomInfoChanged();
            }
        }
    }

    public final void dispatchRoleChanged(LRoomUserInfo lRoomUserInfo, int role, LRoomUserInfo lRoomUserInfo2) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRoleChanged(lRoomUserInfo, role, lRoomUserInfo2);
            }
        }
    }

    public final void dispatchGiftRecords(int start, int num, List<? extends LGiftInfo> list) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveGiftList(start, num, (List) list);
            }
        }
    }

    public final void dispatchContribUsers(int start, int num, List<? extends LRoomUserInfo> list) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveContribUsers(start, num, (List) list);
            }
        }
    }

    public final void dispatchInviteJoin(JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveInviteJoin(jSONObject);
            }
        }
    }

    public final void dispatchAddMicQueueItem(LRoomUserInfo lRoomUserInfo, LMicItem lMicItem) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveAddMicQueueItem(lRoomUserInfo, lMicItem);
            }
        }
    }

    public final void dispatchRemoveMicQueueItem(int itemId, LRoomUserInfo lRoomUserInfo, int opcode, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRemoveMicQueueItem(itemId, lRoomUserInfo, opcode, jSONObject);
            }
        }
    }

    public final void dispatchPlayMicQueueItem(LRoomUserInfo lRoomUserInfo, LMicItem lMicItem, LMicItem lMicItem2) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLivePlayMicQueueItem(lRoomUserInfo, lMicItem, lMicItem2);
            }
        }
    }

    public final void dispatchTurnMicQueueItem(LRoomUserInfo lRoomUserInfo, int opcode, LMicItem lMicItem) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveTurnMicQueueItem(lRoomUserInfo, opcode, lMicItem);
            }
        }
    }

    public final void dispatchSyncMicQueue(List<? extends LMicItem> list, int playMode, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveMicListUpdate((List) list, playMode, jSONObject);
            }
        }
    }

    public final void dispatchDynamicKey(int rescode, String channelName, String dKey) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveDynamicKey(rescode, channelName, dKey);
            }
        }
    }

    public final void dispatchOpenBoxResult(int res, int boxCount, int type, int val, int boxCountdown, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveOpenBoxResult(res, boxCount, type, val, boxCountdown, jSONObject);
            }
        }
    }

    public final void dispatchContribTop(List<? extends LRoomUserInfo> list, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveContribTop((List) list, jSONObject);
            }
        }
    }

    public final void dispatchEmojiResult(int rescode, String msg, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveEmojiResult(rescode, msg, jSONObject);
            }
        }
    }

    public final void dispatchEmojiNotify(int bid, int id, LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveEmojiNotify(bid, id, lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    public final void dispatchCommMsg(int msgid, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveCommMsg(msgid, jSONObject);
            }
        }
    }

    /**
     * jSONObject is the gift object and jSONObject2 the propers, which is null when the payload
     * had none.
     */
    public final void dispatchLuckyBoxResult(int rescode, String reason, JSONObject jSONObject, JSONObject jSONObject2) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveLuckyBoxResult(rescode, reason, jSONObject, jSONObject2);
            }
        }
    }

    /**
     * The Kotlin parameter checks here and in the call dispatchers below throw on a null user
     * before any listener is called.
     */
    public final void dispatchOpenCallList(LRoomUserInfo lRoomUserInfo, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveOpenCallList(lRoomUserInfo, jSONObject);
            }
        }
    }

    public final void dispatchCloseCallList(LRoomUserInfo lRoomUserInfo, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveCloseCallList(lRoomUserInfo, jSONObject);
            }
        }
    }

    public final void dispatchClearCallList(LRoomUserInfo lRoomUserInfo, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveClearCallList(lRoomUserInfo, jSONObject);
            }
        }
    }

    public final void dispatchConfirmApplyCall(LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        Intrinsics.checkNotNullParameter(lRoomUserInfo2, "caller");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveConfirmApplyCall(lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    public final void dispatchCancelApplyCall(LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        Intrinsics.checkNotNullParameter(lRoomUserInfo2, "caller");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveCancelApplyCall(lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    public final void dispatchApplyCall(LRoomUserInfo lRoomUserInfo) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "applicant");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveApplyCall(lRoomUserInfo);
            }
        }
    }

    public final void dispatchCloseCall(LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        Intrinsics.checkNotNullParameter(lRoomUserInfo2, "to");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveCloseCall(lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    /**
     * list may be null when the payload's list was the JSON text null.
     */
    public final void dispatchCallList(List<? extends LRoomUserInfo> list, JSONObject jSONObject) {
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveCallList((List) list, jSONObject);
            }
        }
    }

    public final void dispatchCurrentCallInfo(LRoomUserInfo lRoomUserInfo, LRoomUserInfo lRoomUserInfo2, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(lRoomUserInfo, "operator");
        Intrinsics.checkNotNullParameter(lRoomUserInfo2, "caller");
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveCurrentCallInfo(lRoomUserInfo, lRoomUserInfo2, jSONObject);
            }
        }
    }

    /**
     * The sender is set to the room user entry for the local uid from LiveRoomJNI.getMyUid();
     * setUserInfo receives whatever that lookup returns, null included. A null packet goes to
     * listeners as is.
     */
    private final void dispatchSendRedPacketResult(int rescode, String reason, LiveRoomRedPacket liveRoomRedPacket, JSONObject jSONObject) {
        if (liveRoomRedPacket != null) {
            liveRoomRedPacket.setUserInfo(LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid()));
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveSendRedPacketResult(rescode, reason, liveRoomRedPacket, jSONObject);
            }
        }
    }

    /**
     * Attaches the sender before dispatch. Lookup order: the room's entry for the packet uid, then
     * UserInfoManager for that single uid. If the manager returns a non-empty array, the uid's
     * entry is converted to LRoomUserInfo, or a new UserInfo carrying only the uid is converted
     * when the entry is missing; a null or empty result leaves the packet's user info as it was.
     * Listeners get the packet in every case, null included.
     */
    private final void dispatchRedPacketNotify(LiveRoomRedPacket liveRoomRedPacket, JSONObject jSONObject) {
        UserInfo userInfo;
        if (liveRoomRedPacket != null) {
            int uid = liveRoomRedPacket.getUid();
            LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(uid);
            if (roomUserInfo != null) {
                liveRoomRedPacket.setUserInfo(roomUserInfo);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(uid));
                SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(arrayList);
                // Example: uid 9 not in the room; manager returns {9: info} and info is converted;
                // returns {4: other}, non-empty but without 9, so a UserInfo holding only uid 9 is
                // converted.
                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo userInfo2 = userInfos.get(uid);
                    if (userInfo2 == null) {
                        userInfo = new UserInfo();
                        userInfo.uid = uid;
                    } else {
                        userInfo = userInfo2;
                    }
                    LRoomUserInfo lRoomUserInfo = new LRoomUserInfo();
                    LRoomUserInfo.convertUserInfo(lRoomUserInfo, userInfo);
                    liveRoomRedPacket.setUserInfo(lRoomUserInfo);
                }
            }
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRedPacket(liveRoomRedPacket, jSONObject);
            }
        }
    }

    /**
     * Two passes: the first fills packets whose uid is in the room and collects the other uids in
     * arrayList2; the second, run only when UserInfoManager returns a non-empty array, fills each
     * collected packet from its entry or from a UserInfo holding only the uid. Example: uids [5,
     * 9] with 5 in the room gives arrayList2 [9]; manager {9: info} fills packet 9, while a null
     * or empty result leaves it unset. Listeners get the same list, changed in place, or null.
     */
    private final void dispatchRedPacketList(ArrayList<LiveRoomRedPacket> arrayList, JSONObject jSONObject) {
        ArrayList arrayList2 = new ArrayList();
        if (arrayList != null) {
            for (LiveRoomRedPacket liveRoomRedPacket : arrayList) {
                LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(liveRoomRedPacket.getUid());
                if (roomUserInfo != null) {
                    liveRoomRedPacket.setUserInfo(roomUserInfo);
                } else {
                    arrayList2.add(Integer.valueOf(liveRoomRedPacket.getUid()));
                }
            }
            // Called even when every uid was found in the room and arrayList2 is empty.
            SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(arrayList2);
            if (userInfos != null && userInfos.size() > 0) {
                for (LiveRoomRedPacket liveRoomRedPacket2 : arrayList) {
                    // Skips packets already filled from the room; a packet whose uid appears more
                    // than once is still handled on its own.
                    if (!arrayList2.contains(Integer.valueOf(liveRoomRedPacket2.getUid()))) {
                        continue;
                    }
                    UserInfo userInfo = userInfos.get(liveRoomRedPacket2.getUid());
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                        userInfo.uid = liveRoomRedPacket2.getUid();
                    }
                    LRoomUserInfo lRoomUserInfo = new LRoomUserInfo();
                    LRoomUserInfo.convertUserInfo(lRoomUserInfo, userInfo);
                    liveRoomRedPacket2.setUserInfo(lRoomUserInfo);
                }
            }
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRedPacketsUpdate(arrayList, jSONObject);
            }
        }
    }

    /**
     * Same sender lookup as dispatchRedPacketNotify, then status and timecost pass through
     * unchanged.
     */
    private final void dispatchRedPacketFinish(LiveRoomRedPacket liveRoomRedPacket, int status, int timecost) {
        UserInfo userInfo;
        if (liveRoomRedPacket != null) {
            int uid = liveRoomRedPacket.getUid();
            LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(uid);
            if (roomUserInfo != null) {
                liveRoomRedPacket.setUserInfo(roomUserInfo);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(uid));
                SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(arrayList);
                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo userInfo2 = userInfos.get(uid);
                    if (userInfo2 == null) {
                        userInfo = new UserInfo();
                        userInfo.uid = uid;
                    } else {
                        userInfo = userInfo2;
                    }
                    LRoomUserInfo lRoomUserInfo = new LRoomUserInfo();
                    LRoomUserInfo.convertUserInfo(lRoomUserInfo, userInfo);
                    liveRoomRedPacket.setUserInfo(lRoomUserInfo);
                }
            }
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveRedPacketFinish(liveRoomRedPacket, status, timecost);
            }
        }
    }

    /**
     * Same as dispatchSendRedPacketResult: the sender is the room entry for the local uid, and
     * listeners get the anchor gift packet callback.
     */
    private final void dispatchSendAnchorGiftPacketResult(int rescode, String reason, LiveRoomRedPacket liveRoomRedPacket, JSONObject jSONObject) {
        if (liveRoomRedPacket != null) {
            liveRoomRedPacket.setUserInfo(LiveRoomJNI.getRoomUserInfo(LiveRoomJNI.getMyUid()));
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveSendAnchorGiftPacketResult(rescode, reason, liveRoomRedPacket, jSONObject);
            }
        }
    }

    /**
     * Same sender lookup as dispatchRedPacketNotify, delivered through the anchor gift packet
     * notify callback.
     */
    private final void dispatchAnchorGiftPacketNotify(LiveRoomRedPacket liveRoomRedPacket, JSONObject jSONObject) {
        UserInfo userInfo;
        if (liveRoomRedPacket != null) {
            int uid = liveRoomRedPacket.getUid();
            LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(uid);
            if (roomUserInfo != null) {
                liveRoomRedPacket.setUserInfo(roomUserInfo);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(uid));
                SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(arrayList);
                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo userInfo2 = userInfos.get(uid);
                    if (userInfo2 == null) {
                        userInfo = new UserInfo();
                        userInfo.uid = uid;
                    } else {
                        userInfo = userInfo2;
                    }
                    LRoomUserInfo lRoomUserInfo = new LRoomUserInfo();
                    LRoomUserInfo.convertUserInfo(lRoomUserInfo, userInfo);
                    liveRoomRedPacket.setUserInfo(lRoomUserInfo);
                }
            }
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveAnchorGiftPacketNotify(liveRoomRedPacket, jSONObject);
            }
        }
    }

    /**
     * Same two-pass sender fill as dispatchRedPacketList, delivered through the anchor gift packet
     * list callback.
     */
    private final void dispatchAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> arrayList, JSONObject jSONObject) {
        ArrayList arrayList2 = new ArrayList();
        if (arrayList != null) {
            for (LiveRoomRedPacket liveRoomRedPacket : arrayList) {
                LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(liveRoomRedPacket.getUid());
                if (roomUserInfo != null) {
                    liveRoomRedPacket.setUserInfo(roomUserInfo);
                } else {
                    arrayList2.add(Integer.valueOf(liveRoomRedPacket.getUid()));
                }
            }
            SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(arrayList2);
            if (userInfos != null && userInfos.size() > 0) {
                for (LiveRoomRedPacket liveRoomRedPacket2 : arrayList) {
                    if (!arrayList2.contains(Integer.valueOf(liveRoomRedPacket2.getUid()))) {
                        continue;
                    }
                    UserInfo userInfo = userInfos.get(liveRoomRedPacket2.getUid());
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                        userInfo.uid = liveRoomRedPacket2.getUid();
                    }
                    LRoomUserInfo lRoomUserInfo = new LRoomUserInfo();
                    LRoomUserInfo.convertUserInfo(lRoomUserInfo, userInfo);
                    liveRoomRedPacket2.setUserInfo(lRoomUserInfo);
                }
            }
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveAnchorGiftPacketList(arrayList, jSONObject);
            }
        }
    }

    /**
     * Same sender lookup as dispatchRedPacketFinish; status and timecost pass through unchanged.
     */
    private final void dispatchAnchorGiftPacketFinish(LiveRoomRedPacket liveRoomRedPacket, int status, int timecost) {
        UserInfo userInfo;
        if (liveRoomRedPacket != null) {
            int uid = liveRoomRedPacket.getUid();
            LRoomUserInfo roomUserInfo = LiveRoomJNI.getRoomUserInfo(uid);
            if (roomUserInfo != null) {
                liveRoomRedPacket.setUserInfo(roomUserInfo);
            } else {
                ArrayList arrayList = new ArrayList();
                arrayList.add(Integer.valueOf(uid));
                SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(arrayList);
                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo userInfo2 = userInfos.get(uid);
                    if (userInfo2 == null) {
                        userInfo = new UserInfo();
                        userInfo.uid = uid;
                    } else {
                        userInfo = userInfo2;
                    }
                    LRoomUserInfo lRoomUserInfo = new LRoomUserInfo();
                    LRoomUserInfo.convertUserInfo(lRoomUserInfo, userInfo);
                    liveRoomRedPacket.setUserInfo(lRoomUserInfo);
                }
            }
        }
        for (LiveRoomEventListener liveRoomEventListener : this.listeners) {
            if (liveRoomEventListener != null) {
                liveRoomEventListener.onLiveAnchorGiftPacketFinish(liveRoomRedPacket, status, timecost);
            }
        }
    }

    static {
        // LiveRoomCallbacksFactory runs on the first getValue(); until then no instance or Gson
        // exists.
        instance = LazyKt.lazy(LiveRoomCallbacksFactory.INSTANCE);
    }

    public static final class LiveRoomCallbacksCompanion {
        private LiveRoomCallbacksCompanion() {
        }

        public LiveRoomCallbacksCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Delegates so both access styles return the same Lazy-held instance.
         */
        public final LiveRoomCallbacks getInstance() {
            return LiveRoomCallbacks.getInstance();
        }
    }
}
