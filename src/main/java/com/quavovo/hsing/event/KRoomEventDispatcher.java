/*
 * Turns room messages, each a JSONObject keyed by an integer "method", into typed calls on every
 * registered RoomEventListener2. dispatchMessage reads the method code and pulls that message's
 * fields with org.json getters. It parses nested user, gift, seat, playlist and envelope data with
 * one shared Gson instance, then hands the values to a private forwarding method, which loops over
 * the listener queue and calls one listener callback, often under a different name. A few
 * forwarders change data on the way: a role is written into the user object, localized text is
 * picked for the current language, and red envelopes get a user object attached from the room or
 * from a user-info cache. The class is a lazily created process-wide singleton, and its listeners
 * sit in a concurrent queue so they can register and unregister while a dispatch is iterating.
 * Unknown method codes are ignored, and a message missing a field read with getInt or getString is
 * dropped before any listener sees it.
 */
package com.quavovo.hsing.event;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KGiftMoney;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.utils.LocaleUtils;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.json.NumberTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import JNI.pack.RoomRouter;

/**
 * Every listener callback runs synchronously on whatever thread calls dispatchMessage, one
 * listener after another in queue order. A slow listener therefore delays the ones behind it. An
 * unchecked exception thrown by a listener leaves both the loop and dispatchMessage, because only
 * JSONException is caught there.
 */
public class KRoomEventDispatcher {
    /**
     * Log tag for the LogUtil.logWarn calls in onOpFailed, onOpTimeout and onPkSwitch.
     */
    static String TAG = "KRoomEventDispatch";

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that reads a
     * non-null INSTANCE also sees the gson field fully built by the constructor, not a
     * half-initialised object.
     */
    static volatile KRoomEventDispatcher INSTANCE = null;
    /**
     * A non-blocking queue whose iterators are weakly consistent, so addListener or removeListener
     * may run during a dispatch loop (even from inside a callback) without a
     * ConcurrentModificationException. A listener added mid-loop may or may not receive the event
     * in progress. The queue rejects null elements, which is why addListener screens them out.
     */
    private ConcurrentLinkedQueue<RoomEventListener2> listeners = new ConcurrentLinkedQueue<RoomEventListener2>();

    /**
     * One Gson shared by every case in dispatchMessage; it is built once in the constructor and
     * not changed afterwards, and Gson instances can be used from several threads at once.
     */
    private com.google.gson.Gson gson;

    /**
     * Private so that getInstance is the only way to obtain a dispatcher. The NumberTypeAdapter
     * registration applies to model fields declared as primitive int in every Gson parse below;
     * fields typed Integer and values read directly with msg.getInt or optInt do not go through
     * it.
     */
    private KRoomEventDispatcher() {
        com.google.gson.GsonBuilder gson = new com.google.gson.GsonBuilder();
        gson.registerTypeAdapter(int.class, new NumberTypeAdapter());
        this.gson = gson.create();
    }

    /**
     * Lazily creates the single dispatcher on first use and returns the same object on every later
     * call, from any thread.
     */
    public static KRoomEventDispatcher getInstance() {
        // Fast path: once the instance exists, callers return without taking the lock.
        if (INSTANCE == null) {
            synchronized (KRoomEventDispatcher.class) {
                // Second check inside the lock: two threads that both saw null above are
                // serialised here, and only the first creates the instance, so listeners are never
                // split across two dispatchers.
                if (INSTANCE == null) {
                    INSTANCE = new KRoomEventDispatcher();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Registers a listener for every later event. Repeated registration keeps the listener at most
     * once, and the call order of listeners is the order of their latest registration.
     */
    public void addListener(RoomEventListener2 listener) {
        // Null is ignored rather than passed on, because ConcurrentLinkedQueue.add throws
        // NullPointerException for null elements.
        if (listener == null) {
            return;
        }

        // Removing before adding keeps each listener (by equals) in the queue only once and moves
        // a re-registered one to the tail. For example, with queue [A, B], addListener(A) gives
        // [B, A], so A is now notified after B.
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * Unregisters a listener. Because addListener keeps at most one copy, one call is enough. A
     * listener not in the queue, or null, leaves the queue unchanged. If this runs while a
     * dispatch is in progress, the listener may still receive that current event.
     */
    public void removeListener(RoomEventListener2 listener) {
        listeners.remove(listener);
    }

    /**
     * Entry point for one raw room message. Every required field is read and parsed before its
     * forwarder is called, so a failure part-way through notifies no listener. getInt and
     * getString throw JSONException for a missing key, which is caught at the end. The optInt,
     * optBoolean, optString and optJSONObject reads substitute 0, false, an empty string or null
     * instead.
     */
    public void dispatchMessage(JSONObject msg) {
        try {
            // A missing or non-numeric "method" throws here, so the message is dropped in the
            // outer catch. Android's getInt also accepts a numeric string, so "602" as text is
            // read the same as the number 602.
            int method = msg.getInt("method");

            // Each case reads only the keys its event needs and calls exactly one forwarder. The
            // method code alone selects the branch; no other field is consulted.
            switch (method) {
                case 602: {
                    // getString on a nested JSON object returns its JSON text, which Gson then
                    // maps onto KRoomUserInfo. Malformed nested JSON makes Gson throw its
                    // unchecked JsonSyntaxException, which the JSONException catch below does not
                    // handle, so it propagates to the caller.
                    KRoomUserInfo user = gson.fromJson(msg.getString("user"), KRoomUserInfo.class);
                    onUserJoin(user);
                    break;
                }
                case 603: {
                    KRoomUserInfo user = gson.fromJson(msg.getString("user"), KRoomUserInfo.class);
                    onUserLeave(user);
                    break;
                }
                case 604: {
                    KRoomUserInfo user = gson.fromJson(msg.getString("user"), KRoomUserInfo.class);
                    onUserUpdate(user);
                    break;
                }
                case 605: {
                    String message = msg.getString("msg");
                    KRoomUserInfo fromUser = gson.fromJson(msg.getString("from"), KRoomUserInfo.class);
                    KRoomUserInfo toUser = gson.fromJson(msg.getString("to"), KRoomUserInfo.class);
                    int timestamp = msg.getInt("timestamp");
                    // optJSONObject returns null when "propers" is absent or is not an object. In
                    // every case that passes props on, listeners must therefore accept a null
                    // props argument.
                    JSONObject props = msg.optJSONObject("propers");
                    onChatMessage(message, fromUser, toUser, timestamp, props);
                    break;
                }
                case 624: {
                    // "op" becomes the first argument and "user" the second, so onKickedOut
                    // receives the acting user before the target user.
                    KRoomUserInfo from = gson.fromJson(msg.getString("op"), KRoomUserInfo.class);
                    KRoomUserInfo to = gson.fromJson(msg.getString("user"), KRoomUserInfo.class);
                    int time = msg.getInt("time");
                    String reason = msg.getString("reason");
                    onUserKick(from, to, time, reason);
                    break;
                }
                case 615: {
                    KRoomUserInfo user = gson.fromJson(msg.getString("user"), KRoomUserInfo.class);
                    KRoomUserInfo from = gson.fromJson(msg.getString("admin"), KRoomUserInfo.class);
                    // optInt gives 0 when "role" is absent, and onRoleChanged writes that value
                    // into the parsed user object before notifying anyone.
                    int role = msg.optInt("role");
                    onRoleChanged(user, role, from);
                    break;
                }
                case 625: {
                    // Carries no payload; listeners only learn that something changed and must
                    // fetch any details themselves.
                    onRoomInfoChanged();
                    break;
                }
                case 621: {
                    onDisconnect();
                    break;
                }
                case 601: {
                    // All three fields are required; the event reaches listeners as
                    // onRoomJoinError.
                    int rid = msg.getInt("roomId");
                    int rescode = msg.getInt("rescode");
                    String reason = msg.getString("reason");
                    onRoomError(rid, rescode, reason);
                    break;
                }
                case 600: {
                    JSONObject prop = msg.optJSONObject("propers");
                    int rid = msg.getInt("roomId");
                    onRoomProperties(rid, prop);
                    break;
                }
                case 606: {
                    // a broken message of this kind is dropped without logging
                    try {
                        // The anonymous TypeToken subclass keeps the generic element type at
                        // runtime, which Gson needs in order to build KRoomUserInfo objects
                        // instead of untyped maps. Gson materialises a List target as an
                        // ArrayList.
                        List<KRoomUserInfo> users = gson.fromJson(msg.getString("users"), new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                        }.getType());
                        onUsersUpdate(users, msg.optJSONObject("propers"));
                    } catch (JSONException ignored) {
                    }
                    break;
                }
                case 608: {
                    // a broken message of this kind is dropped without logging
                    try {
                        // Assigning straight to ArrayList compiles because fromJson(String, Type)
                        // is generic in its return type. At runtime it relies on Gson's default of
                        // building an ArrayList for a List target.
                        ArrayList<KRoomUserInfo> users608 = gson.fromJson(msg.getString("users"), new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                        }.getType());
                        // start and num default to 0 when absent, so listeners cannot tell a
                        // missing value from a real zero.
                        onUserPage(msg.optInt("start"), msg.optInt("num"), users608);
                    } catch (JSONException ignored) {
                    }
                    break;
                }
                case 627:
                    // Both flags come from optBoolean, so an absent flag is read as false.
                    onSwitchChanged(msg.optBoolean("switchOn"), msg.optBoolean("ret"));
                    break;
                case 630: {
                    JSONObject props630 = msg.optJSONObject("propers");
                    // "op" is required but "msg" is optional. onMessage may swap the text for a
                    // localized string taken from inside it.
                    onMessage(msg.getInt("op"), msg.optString("msg"), props630);
                    break;
                }
                case 629:
                    onOpFailed(msg.getInt("opcode"), msg.optString("reason"));
                    break;
                case 631:
                    // This case and the other cases without braces declare their variables in the
                    // switch block's own scope, visible from here to the end of the switch. A
                    // later case with braces therefore cannot reuse a name such as tag or title,
                    // which is why the numbered suffixes are used.
                    KRoomUserInfo chanAainfo = gson.fromJson(msg.getString("ainfo"), KRoomUserInfo.class);
                    String dKey = msg.getString("dynamicKey");
                    String tag = msg.getString("tagName");
                    String channelName = msg.getString("channel");
                    String title = msg.getString("title");
                    JSONObject props631 = msg.optJSONObject("propers");
                    // Arguments are passed in onChannelInfo's parameter order (channelName before
                    // title and tag), not in the order the fields were read above.
                    onChannelInfo(chanAainfo, dKey, channelName, title, tag, props631);
                    break;
                case 632: {
                    KRoomUserInfo op = gson.fromJson(msg.getString("opinfo"), KRoomUserInfo.class);
                    int charm = msg.getInt("charm");
                    int timelong = msg.getInt("timelong");
                    int users = msg.getInt("users");
                    int maxOnline = msg.getInt("maxonline");
                    JSONObject props632 = msg.optJSONObject("propers");
                    // Every stat except propers is read with getInt, so any one missing value
                    // drops the whole event.
                    onRoomStats(op, charm, timelong, users, maxOnline, props632);
                    break;
                }
                case 628: {
                    JSONObject props628 = msg.optJSONObject("propers");
                    // The recipient list, gift, sender and receiver are all required. num and
                    // total_charm are optional and default to 0; total_charm is the only value in
                    // this switch read as a long.
                    ArrayList<KRoomUserInfo> array = gson.fromJson(msg.getString("users"), new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                    }.getType());
                    GiftBean giftInfo = gson.fromJson(msg.getString("gift"), GiftBean.class);
                    KRoomUserInfo fromInfo = gson.fromJson(msg.getString("from"), KRoomUserInfo.class);
                    KRoomUserInfo toInfo = gson.fromJson(msg.getString("to"), KRoomUserInfo.class);
                    int num = msg.optInt("num");
                    long totalCharm = msg.optLong("total_charm");
                    onGiftSent(giftInfo, fromInfo, toInfo, num, totalCharm, array, props628);
                    break;
                }
                case 633:
                    JSONObject props633 = msg.optJSONObject("propers");
                    KRoomUserInfo info633 = gson.fromJson(msg.getString("uinfo"), KRoomUserInfo.class);
                    onUserInfo(info633, props633);
                    break;
                case 634:
                    JSONObject props634 = msg.optJSONObject("propers");
                    int rescode634 = msg.getInt("rescode");
                    String reason = msg.getString("reason");
                    // Forwarded through onRescodeReason, which calls the listener's onGiftNotice.
                    onRescodeReason(rescode634, reason, props634);
                    break;
                case 635:
                    JSONObject props635 = msg.optJSONObject("propers");
                    KRoomUserInfo info635 = gson.fromJson(msg.getString("uinfo"), KRoomUserInfo.class);
                    onUserInfoUpdate(info635, props635);
                    break;
                case 636:
                    JSONObject props636 = msg.optJSONObject("propers");
                    // Unlike the 606 and 608 cases, "users" here is read with optString, so an
                    // absent key does not throw at this step.
                    String users636 = msg.optString("users");
                    ArrayList<KRoomUserInfo> userList03 = gson.fromJson(users636, new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                    }.getType());
                    onUserListUpdate(userList03, props636);
                    break;
                case 637:
                    KRoomUserInfo uinfoFrom637 = gson.fromJson(msg.getString("fromUinfo"), KRoomUserInfo.class);
                    KRoomUserInfo toFrom637 = gson.fromJson(msg.getString("toUinfo"), KRoomUserInfo.class);
                    // total_req is required; the event reaches listeners as onUserPairAction.
                    int total637 = msg.getInt("total_req");
                    JSONObject props637 = msg.optJSONObject("propers");
                    onUserRequest(uinfoFrom637, toFrom637, total637, props637);
                    break;
                case 638:
                    int op638 = msg.getInt("op");
                    KRoomUserInfo opUinfo638 = gson.fromJson(msg.getString("opuinfo"), KRoomUserInfo.class);
                    KRoomUserInfo ainfo638 = gson.fromJson(msg.getString("ainfo"), KRoomUserInfo.class);
                    // op is the first argument, followed by the acting user and then the "ainfo"
                    // user.
                    onOpUserChanged(op638, opUinfo638, ainfo638);
                    break;
                case 639:
                    onOpTimeout(msg.getInt("opcode"));
                    break;
                case 640:
                    // The member list comes from the "mlist" key, read with optString, and reaches
                    // listeners as onUsersUpdate through onUserListSync.
                    ArrayList<KRoomUserInfo> users640 = gson.fromJson(msg.optString("mlist"), new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                    }.getType());
                    onUserListSync(users640);
                    break;
                case 641:
                    String dynamicKey = msg.getString("dynamicKey");
                    String channel = msg.getString("channel");
                    JSONObject props641 = msg.optJSONObject("propers");
                    // Both the dynamic key and the channel name are required here, read from
                    // "dynamicKey" and "channel".
                    onDynamicKeyEvent(dynamicKey, channel, props641);
                    break;
                case 642:
                    onResultMessage(msg.getInt("rescode"), msg.getString("reason"));
                    break;
                case 643:
                    // The two user objects are parsed inline as arguments and evaluated left to
                    // right; a missing key throws before onOpFromTo is entered.
                    onOpFromTo(msg.getInt("opcode"), gson.fromJson(msg.getString("fromUinfo"), KRoomUserInfo.class),
                            gson.fromJson(msg.getString("toUinfo"), KRoomUserInfo.class),
                            msg.optJSONObject("propers"));
                    break;
                case 644: {
                    // a broken message of this kind is dropped without logging
                    try {
                        ArrayList<KRoomUserInfo> mlist644 = gson.fromJson(msg.optString("mlist"), new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                        }.getType());
                        // This case reads the key from "dKey" and the channel from "channelName",
                        // unlike the 631 case which uses "dynamicKey" and "channel". The "ainfo"
                        // user is parsed inline while the argument list is built.
                        onRoomChannel(msg.getString("title"), msg.getString("channelName"), msg.getString("tagName"),
                                msg.getString("dKey"), gson.fromJson(msg.getString("ainfo"), KRoomUserInfo.class), mlist644,
                                msg.optJSONObject("propers"));
                    } catch (JSONException ignored) {
                    }
                    break;
                }
                case 645:
                    int rescode645 = msg.getInt("rescode");
                    String dKey645 = msg.getString("dKey");
                    onDKeyResult(rescode645, dKey645);
                    break;
                case 646:
                    // micId is required, and props may be null; the pair reaches listeners as
                    // onPropersUpdate(micId, props).
                    onMicPropers(msg.getInt("micId"), msg.optJSONObject("propers"));
                    break;
                case 647:
                    int micId = msg.getInt("micId");
                    int opuid = msg.getInt("opuid");
                    int uid = msg.getInt("uid");
                    int micType = msg.getInt("micType");
                    // All four ids are required; the listener callback is onMicTypeChanged.
                    onMicChanged(micId, opuid, uid, micType);
                    break;
                case 648: {
                    int rescode = msg.getInt("rescode");
                    onResCode(rescode);
                    break;
                }
                case 649: {
                    int op = msg.getInt("op");
                    // Reaches listeners as onSingInvite through onRoleOp.
                    onRoleOp(op);
                    break;
                }
                case 650: {
                    KRoomUserInfo user = gson.fromJson(msg.getString("uinfo"), KRoomUserInfo.class);
                    int total = msg.getInt("total_req");
                    JSONObject props650 = msg.optJSONObject("propers");
                    // Same shape as the 637 case but with a single user, and it reaches listeners
                    // as onUserTotalReq.
                    onUserTotalReq(user, total, props650);
                    break;
                }
                case 651: {
                    int rescode651 = msg.getInt("rescode");
                    String reason651 = msg.getString("reason");
                    JSONObject props651 = msg.optJSONObject("propers");
                    onRescodeResult(rescode651, reason651, props651);
                    break;
                }
                case 652: {
                    KRoomUserInfo uinfo = gson.fromJson(msg.getString("uinfo"), KRoomUserInfo.class);
                    JSONObject props652 = msg.optJSONObject("propers");
                    // Reaches listeners as onUserProps through onUserEnter.
                    onUserEnter(uinfo, props652);
                    break;
                }
                case 653: {
                    JSONObject props653 = msg.optJSONObject("propers");
                    String usersStr653 = msg.optString("users");
                    List<KRoomUserInfo> users653 = gson.fromJson(usersStr653,
                            new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                            }.getType());
                    onUsersAccepted(users653, props653);
                    break;
                }
                case 654:
                    // Same fields as the 637 case but routed to a different callback,
                    // onUserExchange, so the two codes stay distinguishable to listeners.
                    onPairRequest(gson.fromJson(msg.getString("fromUinfo"), KRoomUserInfo.class),
                            gson.fromJson(msg.getString("toUinfo"), KRoomUserInfo.class),
                            msg.getInt("total_req"),
                            msg.optJSONObject("propers"));
                    break;
                case 655: {
                    int uid655 = msg.getInt("uid");
                    int op655 = msg.getInt("op");
                    onSpeakPermissionChanged(uid655, op655);
                    break;
                }
                case 656:
                    int mode656 = msg.getInt("mode");
                    // Only the mode is forwarded; the listener callback is onModeChange.
                    onModeChanged(mode656);
                    break;
                case 657:
                    // Every field except propers is read with getInt or getString, so one missing
                    // key drops the whole broadcast and no listener hears of it.
                    int rid657 = msg.getInt("rid");
                    int from657 = msg.getInt("from");
                    String fromNick657 = msg.getString("fromNick");
                    int to657 = msg.getInt("to");
                    String toNick657 = msg.getString("toNick");
                    int gid657 = msg.getInt("gid");
                    int gnum657 = msg.getInt("gnum");
                    int charm657 = msg.getInt("charm");
                    int ts657 = msg.getInt("ts");
                    int dura657 = msg.getInt("duration");
                    String name657 = msg.getString("gname");
                    String fromAvatar657 = msg.getString("fromAvatar");
                    String toAvatar657 = msg.getString("toAvatar");
                    String gurl657 = msg.getString("gurl");
                    onGiftBroadcast(rid657, from657, fromNick657, to657,
                            toNick657, gid657, gnum657, charm657, ts657,
                            dura657, name657, fromAvatar657, toAvatar657,
                            gurl657, msg.optJSONObject("propers"));
                    break;
                case 658: {
                    int op658 = msg.getInt("op");
                    onPkSwitch(op658);
                    break;
                }
                case 659: {
                    JSONObject props659 = msg.optJSONObject("propers");
                    String gmlist = msg.optString("gmlist");
                    // Parsed as a list of KGiftMoney. onGiftMoneyList takes Object, so listeners
                    // receive the list typed as Object and must cast it back.
                    List<KGiftMoney> gmList = gson.fromJson(gmlist, new com.google.gson.reflect.TypeToken<List<KGiftMoney>>() {
                    }.getType());
                    onGiftMoneyList(gmList, props659);
                    break;
                }
                case 660: {
                    JSONObject props = msg.optJSONObject("propers");
                    onPropersUpdate(props);
                    break;
                }
                case 661: {
                    String gmid = msg.optString("gmid");
                    onGiftMoneyId(gmid);
                    break;
                }
                case 662: {
                    // All five numbers use optInt and default to 0, so a message with only
                    // "propers" still reaches listeners, with zeros.
                    int res = msg.optInt("res");
                    int boxcnt = msg.optInt("boxcnt");
                    int type = msg.optInt("type");
                    int val = msg.optInt("val");
                    int box_countdown = msg.optInt("box_countdown");
                    JSONObject props662 = msg.optJSONObject("propers");
                    onBoxUpdate(res, boxcnt, type, val, box_countdown, props662);
                    break;
                }
                case 663: {
                    int op663 = msg.getInt("op");
                    onOpCode(op663);
                    break;
                }
                case 664: {
                    // Two payload-free resets follow: 664 reaches listeners as onClear and 665 as
                    // onReset.
                    onStateReset();
                    break;
                }
                case 665: {
                    onRoomReset();
                    break;
                }
                case 666: {
                    int uid666 = msg.optInt("uid");
                    int itemId666 = msg.optInt("itemId");
                    // Reaches listeners as onCountChange through onItemUsed.
                    onItemUsed(uid666, itemId666);
                    break;
                }
                case 667: {
                    int rid667 = msg.optInt("rid");
                    int uid667 = msg.optInt("uid");
                    int op667 = msg.optInt("op");
                    onPkOperation(rid667, uid667, op667);
                    break;
                }
                case 668: {
                    // The whole room description comes from the nested "rinfo" object, which is
                    // required.
                    KRoomInfo info = gson.fromJson(msg.getString("rinfo"), KRoomInfo.class);
                    onRoomInfo(info);
                    break;
                }
                case 669: {
                    int round669 = msg.optInt("round");
                    int totalRound669 = msg.optInt("total_round");
                    int fin669 = msg.optInt("fin");
                    int rid1_669 = msg.optInt("rid1");
                    int rid2_669 = msg.optInt("rid2");
                    // Only "rounds" is required. The round counters and both room ids default to 0
                    // when absent.
                    String rounds669 = msg.getString("rounds");
                    // Each element is parsed into a PKRoundInfo, and the list object is handed to
                    // listeners without further change.
                    ArrayList<PKRoundInfo> rounds = gson.fromJson(rounds669, new com.google.gson.reflect.TypeToken<List<PKRoundInfo>>() {
                    }.getType());
                    onPkRounds(round669, totalRound669, fin669, rid1_669, rid2_669, rounds);
                    break;
                }
                case 670: {
                    int type670 = msg.optInt("type");
                    onRoomTypeChanged(type670);
                    break;
                }
                case 671: {
                    int oprid671 = msg.optInt("oprid");
                    int rescode671 = msg.optInt("rescode");
                    String reason671 = msg.optString("reason");
                    onPkMatchResult(oprid671, rescode671, reason671);
                    break;
                }
                case 672: {
                    String uinfos672 = msg.optString("uinfos");
                    // Reaches listeners through onUserInfos, which passes null in place of props.
                    List<KRoomUserInfo> users672 = gson.fromJson(uinfos672, new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                    }.getType());
                    onUserInfos(users672);
                    break;
                }
                case 673: {
                    int op673 = msg.optInt("op");
                    int opuid673 = msg.optInt("opuid");
                    // op and opuid are optional, but the "uinfo" user is required.
                    KRoomUserInfo uinfo673 = gson.fromJson(msg.getString("uinfo"), KRoomUserInfo.class);
                    JSONObject props673 = msg.optJSONObject("propers");
                    onUserOp(op673, opuid673, uinfo673, props673);
                    break;
                }
                case 674: {
                    int uid674 = msg.optInt("uid");
                    onSeatInvited(uid674);
                    break;
                }
                case 675: {
                    int uid675 = msg.optInt("uid");
                    boolean accept675 = msg.optBoolean("accept");
                    onUserAccept(uid675, accept675);
                    break;
                }
                case 676: {
                    int uid676 = msg.optInt("uid");
                    int ticket676 = msg.optInt("ticket");
                    onTicketUpdate(uid676, ticket676);
                    break;
                }
                case 677: {
                    // Reaches listeners as onFinish through onClearAll.
                    onClearAll();
                    break;
                }
                case 678: {
                    // "jval" holds the JSON object as text. A missing value or text that is not a
                    // JSON object makes the JSONObject constructor throw, and the outer catch
                    // drops the message.
                    String jval678 = msg.optString("jval");
                    JSONObject jsonval = new JSONObject(jval678);
                    onJsonValue(jsonval);
                    break;
                }
                case 679: {
                    int rescode679 = msg.optInt("rescode");
                    String errmsg679 = msg.optString("errmsg");
                    JSONObject props679 = msg.optJSONObject("propers");
                    // Reaches listeners as onChatMessage(rescode, msg, props), a different
                    // callback from the onRoomChatMessage used for the 605 case.
                    onErrorMessage(rescode679, errmsg679, props679);
                    break;
                }
                case 680: {
                    int from = msg.optInt("from");
                    int to = msg.optInt("to");
                    int op = msg.optInt("op");
                    // All three numbers default to 0 and reach listeners as onTripleEvent.
                    onUserFromTo(from, to, op);
                    break;
                }
                case 681: {
                    int uid681 = msg.optInt("uid");
                    int mode681 = msg.optInt("mode");
                    JSONObject props681 = msg.optJSONObject("propers");
                    onUserModeChanged(uid681, mode681, props681);
                    break;
                }
                case 682: {
                    int uid682 = msg.optInt("uid");
                    int mode682 = msg.optInt("mode");
                    JSONObject props682 = msg.optJSONObject("propers");
                    onSeatModeChanged(uid682, mode682, props682);
                    break;
                }
                case 683: {
                    int uid683 = msg.optInt("uid");
                    int totalReq683 = msg.optInt("total_req");
                    onSeatApplied(uid683, totalReq683);
                    break;
                }
                case 684: {
                    int uid684 = msg.optInt("uid");
                    int totalReq684 = msg.optInt("total_req");
                    onSeatApplyRemoved(uid684, totalReq684);
                    break;
                }
                case 685: {
                    int uid685 = msg.optInt("uid");
                    int op685 = msg.optInt("op");
                    onSeatApplyAnswered(uid685, op685);
                    break;
                }
                case 686: {
                    String infos686 = msg.optString("infos");
                    // SeatInfo list parsed from "infos", forwarded together with the seat mode.
                    List<SeatInfo> infos = gson.fromJson(infos686, new com.google.gson.reflect.TypeToken<List<SeatInfo>>() {
                    }.getType());
                    int seatMode686 = msg.optInt("seatMode");
                    JSONObject props686 = msg.optJSONObject("propers");
                    onSeatsUpdate(infos, seatMode686, props686);
                    break;
                }
                case 687:
                    // Reaches listeners as onTick through onUserLeft.
                    onUserLeft(msg.optInt("uid"));
                    break;
                case 688: {
                    int uid688 = msg.optInt("uid");
                    int ret688 = msg.optInt("ret");
                    onUserResult(uid688, ret688);
                    break;
                }
                case 689: {
                    int uid689 = msg.optInt("uid");
                    String reason689 = msg.optString("reason");
                    onUserRemoved(uid689, reason689);
                    break;
                }
                case 690: {
                    String usersinfo690 = msg.optString("users");
                    List<KRoomUserInfo> users690 = gson.fromJson(usersinfo690, new com.google.gson.reflect.TypeToken<List<KRoomUserInfo>>() {
                    }.getType());
                    JSONObject props690 = msg.optJSONObject("propers");
                    // Reaches listeners as onUsersOrder through onUsersBatch.
                    onUsersBatch(users690, props690);
                    break;
                }
                case 691: {
                    int rescode691 = msg.optInt("rescode");
                    String channelName691 = msg.optString("channelName");
                    String dKey691 = msg.optString("dKey");
                    // Reaches listeners as onRoomNotice with the channel name and dKey strings.
                    onChannelResult(rescode691, channelName691, dKey691);
                    break;
                }
                case 692: {
                    int uid692 = msg.optInt("uid");
                    int op692 = msg.optInt("op");
                    int timelong692 = msg.optInt("timelong");
                    int score692 = msg.optInt("score");
                    onScoreUpdate(uid692, op692, timelong692, score692);
                    break;
                }
                case 693: {
                    int rescode693 = msg.optInt("rescode");
                    // The text is read from "msg" but passed on as the reason-style second
                    // argument of onTextJson.
                    String reason693 = msg.optString("msg");
                    JSONObject props693 = msg.optJSONObject("propers");
                    onMessageResult(rescode693, reason693, props693);
                    break;
                }
                case 694: {
                    int bid694 = msg.optInt("bid");
                    int id694 = msg.optInt("id");
                    KRoomUserInfo from694 = gson.fromJson(msg.getString("from"), KRoomUserInfo.class);
                    KRoomUserInfo to694 = gson.fromJson(msg.getString("to"), KRoomUserInfo.class);
                    JSONObject props694 = msg.optJSONObject("propers");
                    // bid and id are optional, while both users are required; listeners receive
                    // them as onEmoticonSent.
                    onBonusSent(bid694, id694, from694, to694, props694);
                    break;
                }
                case 695:
                    int rescode695 = msg.optInt("rescode");
                    String reason695 = msg.optString("reason");
                    // Only "gift" is required here. The result code and reason default to 0 and an
                    // empty string.
                    GiftBean gift695 = gson.fromJson(msg.getString("gift"), GiftBean.class);
                    JSONObject props695 = msg.optJSONObject("propers");
                    onGiftResult(rescode695, reason695, gift695, props695);
                    break;
                case 696: {
                    int msgid = msg.optInt("msgid");
                    JSONObject props696 = msg.optJSONObject("propers");
                    onMsgRead(msgid, props696);
                    break;
                }
                case 739:
                    JSONObject info739 = msg.optJSONObject("info");
                    String seats739 = msg.optString("seats");
                    // MeleeInfo parses its own nested object. info739 is null when "info" is
                    // absent or not an object, and parseFromJson receives it as is.
                    MeleeInfo meleeInfo739 = MeleeInfo.parseFromJson(info739);
                    List<SeatInfo> seats739List = gson.fromJson(seats739, new com.google.gson.reflect.TypeToken<List<SeatInfo>>() {
                    }.getType());
                    JSONObject props739 = msg.optJSONObject("propers");
                    // The explicit cast to ArrayList holds because Gson builds an ArrayList for a
                    // List target.
                    onMeleeSeatsInit(meleeInfo739, (ArrayList<SeatInfo>) seats739List, props739);
                    break;
                case 740:
                    JSONObject info740 = msg.optJSONObject("info");
                    String seats740 = msg.optString("seats");
                    MeleeInfo meleeInfo740 = MeleeInfo.parseFromJson(info740);
                    List<SeatInfo> seats740List = gson.fromJson(seats740, new com.google.gson.reflect.TypeToken<List<SeatInfo>>() {
                    }.getType());
                    JSONObject props740 = msg.optJSONObject("propers");
                    // Routed to onMeleeResult, which calls the listener's onMeleeRoundUpdate.
                    onMeleeResult(meleeInfo740, (ArrayList<SeatInfo>) seats740List, props740);
                    break;
                case 741:
                    JSONObject info741 = msg.optJSONObject("info");
                    String seats741 = msg.optString("seats");
                    MeleeInfo meleeInfo741 = MeleeInfo.parseFromJson(info741);
                    List<SeatInfo> seats741List = gson.fromJson(seats741, new com.google.gson.reflect.TypeToken<List<SeatInfo>>() {
                    }.getType());
                    JSONObject props741 = msg.optJSONObject("propers");
                    // Routed to onMeleeStart, which calls the listener's onMeleeSeatsUpdate.
                    onMeleeStart(meleeInfo741, (ArrayList<SeatInfo>) seats741List, props741);
                    break;
                case 742:
                    JSONObject info742 = msg.optJSONObject("info");
                    MeleeInfo meleeInfo742 = MeleeInfo.parseFromJson(info742);
                    JSONObject props742 = msg.optJSONObject("propers");
                    onMeleeUpdate(meleeInfo742, props742);
                    break;
                case 743: {
                    int opUid743 = msg.optInt("opUid");
                    JSONObject info743 = msg.optJSONObject("info");
                    MeleeInfo meleeInfo743 = MeleeInfo.parseFromJson(info743);
                    JSONObject props743 = msg.optJSONObject("propers");
                    // opUid is optional; the melee state and props are forwarded as onMeleeRound.
                    onMeleeOp(opUid743, meleeInfo743, props743);
                    break;
                }
                case 744: {
                    int uid744 = msg.optInt("uid");
                    boolean ready744 = msg.optBoolean("ready");
                    JSONObject props744 = msg.optJSONObject("propers");
                    onMeleeReadyChanged(uid744, ready744, props744);
                    break;
                }
                case 745: {
                    int uid745 = msg.optInt("uid");
                    JSONObject props745 = msg.optJSONObject("propers");
                    onMeleeSeatLeft(uid745, props745);
                    break;
                }
                case 746: {
                    int uid746 = msg.optInt("uid");
                    int gesture746 = msg.optInt("gesture");
                    JSONObject props746 = msg.optJSONObject("propers");
                    // uid and gesture default to 0 when absent.
                    onMeleeGesture(uid746, gesture746, props746);
                    break;
                }
                case 747: {
                    JSONObject info747 = msg.optJSONObject("info");
                    String seats747 = msg.optString("seats");
                    MeleeInfo meleeInfo747 = MeleeInfo.parseFromJson(info747);
                    List<SeatInfo> seats747List = gson.fromJson(seats747, new com.google.gson.reflect.TypeToken<List<SeatInfo>>() {
                    }.getType());
                    JSONObject props747 = msg.optJSONObject("propers");
                    onMeleeSeats(meleeInfo747, (ArrayList<SeatInfo>) seats747List, props747);
                    break;
                }
                case 900: {
                    int rescode900 = msg.optInt("rescode");
                    String reason900 = msg.optString("reason");
                    RoomRedEnvelope red_packet900 = gson.fromJson(msg.getString("red_packet"), RoomRedEnvelope.class);
                    JSONObject props900 = msg.optJSONObject("propers");
                    // onRedEnvelopeResult attaches the local user's room info to the envelope
                    // before listeners see it.
                    onRedEnvelopeResult(rescode900, reason900, red_packet900, props900);
                    break;
                }
                case 901: {
                    RoomRedEnvelope red_packet901 = gson.fromJson(msg.getString("red_packet"), RoomRedEnvelope.class);
                    JSONObject props901 = msg.optJSONObject("propers");
                    // onRedEnvelope fills in the envelope's user from its uid before forwarding.
                    onRedEnvelope(red_packet901, props901);
                    break;
                }
                case 902: {
                    String red_packets902 = msg.getString("red_packets");
                    // The whole envelope list is required. onRedEnvelopes resolves all envelope
                    // uids with one bulk cache lookup.
                    ArrayList<RoomRedEnvelope> red_packetList902 = gson.fromJson(red_packets902, new com.google.gson.reflect.TypeToken<List<RoomRedEnvelope>>() {
                    }.getType());
                    JSONObject props902 = msg.optJSONObject("propers");
                    onRedEnvelopes(red_packetList902, props902);
                    break;
                }
                case 903: {
                    RoomRedEnvelope red_packet903 = gson.fromJson(msg.getString("red_packet"), RoomRedEnvelope.class);
                    int status903 = msg.optInt("status");
                    int timecost903 = msg.optInt("timecost");
                    // status and timecost default to 0, and the envelope's user is filled in the
                    // same way as in the 901 case.
                    onRedEnvelopeStatus(red_packet903, status903, timecost903);
                    break;
                }
                case 1000: {
                    String items1000 = msg.optString("items");
                    List<KMicItem> itemList1000 = gson.fromJson(items1000, new com.google.gson.reflect.TypeToken<List<KMicItem>>() {
                    }.getType());
                    int playMode1000 = msg.optInt("playMode");
                    JSONObject props1000 = msg.optJSONObject("propers");
                    // Same shape as the 1007 case but a different callback: this one reaches
                    // listeners as onMicItemsUpdate.
                    onPlaylistSet(itemList1000, playMode1000, props1000);
                    break;
                }
                case 1001: {
                    int prevItemId1001 = msg.optInt("prevItemId");
                    int nextItemId1001 = msg.optInt("nextItemId");
                    // Both item ids default to 0 and reach listeners as onPlaylistNext.
                    onPlaylistMove(prevItemId1001, nextItemId1001);
                    break;
                }
                case 1002: {
                    KRoomUserInfo uinfo1002 = gson.fromJson(msg.getString("opUInfo"), KRoomUserInfo.class);
                    int playMode1002 = msg.optInt("playMode");
                    // The acting user in "opUInfo" is required, while playMode defaults to 0.
                    onPlayModeChanged(uinfo1002, playMode1002);
                    break;
                }
                case 1003: {
                    KRoomUserInfo opUInfo1003 = gson.fromJson(msg.getString("opUInfo"), KRoomUserInfo.class);
                    KMicItem item1003 = gson.fromJson(msg.getString("item"), KMicItem.class);
                    // Both the acting user and the item are required.
                    onMicItemPlay(opUInfo1003, item1003);
                    break;
                }
                case 1004: {
                    int opcode1004 = msg.optInt("opcode");
                    KRoomUserInfo opUInfo1004 = gson.fromJson(msg.getString("opUInfo"), KRoomUserInfo.class);
                    int itemId1004 = msg.optInt("itemId");
                    JSONObject props1004 = msg.optJSONObject("propers");
                    // Arguments are reordered: the listener gets itemId first, then the acting
                    // user, then the opcode.
                    onItemOp(itemId1004, opUInfo1004, opcode1004, props1004);
                    break;
                }
                case 1005:
                    KRoomUserInfo uinfo1005 = gson.fromJson(msg.getString("opUInfo"), KRoomUserInfo.class);
                    int itemId1005 = msg.optInt("itemId");
                    int srcPos1005 = msg.optInt("srcPos");
                    int newPos1005 = msg.optInt("newPos");
                    // Both positions default to 0. A missing "opUInfo" still drops the event,
                    // because it is read with getString.
                    onItemMove(uinfo1005, itemId1005, srcPos1005, newPos1005);
                    break;
                case 1006: {
                    KRoomUserInfo uinfo1006 = gson.fromJson(msg.getString("opUInfo"), KRoomUserInfo.class);
                    KMicItem stoppedItem1006 = gson.fromJson(msg.getString("stoppedItem"), KMicItem.class);
                    KMicItem startItem1006 = gson.fromJson(msg.getString("startItem"), KMicItem.class);
                    // Both the stopped and the started item are required, so a message missing
                    // either one is dropped.
                    onMicItemSwap(uinfo1006, stoppedItem1006, startItem1006);
                    break;
                }
                case 1007: {
                    String items1007 = msg.optString("items");
                    List<KMicItem> itemList1007 = gson.fromJson(items1007, new com.google.gson.reflect.TypeToken<List<KMicItem>>() {
                    }.getType());
                    int playMode1007 = msg.optInt("playMode");
                    JSONObject props1007 = msg.optJSONObject("propers");
                    // Reaches listeners as onMicListUpdate, unlike the 1000 case with the same
                    // fields.
                    onMicPlaylist(itemList1007, playMode1007, props1007);
                    break;
                }
                case 1008: {
                    int itemId1008 = msg.optInt("itemId");
                    int time1008 = msg.optInt("time");
                    JSONObject props1008 = msg.optJSONObject("propers");
                    // itemId and time default to 0 when absent.
                    onItemTime(itemId1008, time1008, props1008);
                    break;
                }
                // Unknown method codes fall through silently. A new event needs both a case here
                // and a forwarder below.
                default: {
                    break;
                }
            }
        } catch (JSONException e) {
            // Only the stack trace is printed. The message is lost, and no listener is told that
            // parsing failed.
            e.printStackTrace();
        }
    }

    /**
     * Package-private, like the other forwarders up to onUsersUpdate, so classes in this package
     * can raise the event directly without building a JSON message.
     */
    void onUserUpdate(KRoomUserInfo user) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onUserUpdate(user);
            }
        }
    }

    void onUserJoin(KRoomUserInfo user) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onUserJoin(user);
            }
        }
    }

    void onUserLeave(KRoomUserInfo user) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onUserLeave(user);
            }
        }
    }

    /**
     * Calls the listener's onRoomChatMessage. The similarly named listener onChatMessage is used
     * by onErrorMessage for a different event.
     */
    void onChatMessage(String msg, KRoomUserInfo from, KRoomUserInfo to, int timestamp, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onRoomChatMessage(msg, from, to, timestamp, props);
            }
        }
    }

    /**
     * Reaches listeners as onKickedOut. from is the acting user, to is the target, and time and
     * reason are passed unchanged.
     */
    void onUserKick(KRoomUserInfo from, KRoomUserInfo to, int time, String reason) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onKickedOut(from, to, time, reason);
            }
        }
    }

    /**
     * Writes role into the shared user object before the loop, so every listener sees the same
     * instance with the new role. For example, a parsed user carrying role 1 with a top-level
     * "role" of 3 reaches listeners with role 3. If "role" is missing, optInt gives 0, so the
     * user's role becomes 0.
     */
    void onRoleChanged(KRoomUserInfo user, int role, KRoomUserInfo from) {
        user.setRole(role);
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onRoleChanged(user, from);
            }
        }
    }

    /**
     * Carries no data; listeners must fetch the room state themselves.
     */
    void onRoomInfoChanged() {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onRoomInfoChanged();
            }
        }
    }

    /**
     * Reaches listeners as onRoomJoinError with room id, result code and reason.
     */
    void onRoomError(int rid, int rescode, String reason) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onRoomJoinError(rid, rescode, reason);
            }
        }
    }

    void onRoomProperties(int rid, JSONObject object) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onRoomProperties(rid, object);
            }
        }
    }

    /**
     * Reaches listeners as onDisconnected.
     */
    void onDisconnect() {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * Passes the recipient list and the long total charm on unchanged, so listeners can refresh
     * several users from one gift event.
     */
    private void onGiftSent(GiftBean giftInfo, KRoomUserInfo fromInfo, KRoomUserInfo toInfo, int num, long totalCharm, ArrayList<KRoomUserInfo> array, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onGiftSent(giftInfo, fromInfo, toInfo, num, totalCharm, array, props);
            }
        }
    }

    /**
     * Calls the listener's onUsersJson. The listener's onUsersUpdate is reached instead through
     * onUserListSync, from a different message.
     */
    void onUsersUpdate(List<KRoomUserInfo> users, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onUsersJson(users, props);
            }
        }
    }

    private void onMessage(int op, String msg, JSONObject props) {
        // a localized message carries its text under the current language key
        try {
            // Plain text that is not JSON makes this constructor throw. The catch below prints the
            // trace and leaves msg unchanged, so plain messages still reach listeners as sent.
            JSONObject jsonMsg = new JSONObject(msg);
            String msg_area = jsonMsg.optString("msg_area");
            if (!TextUtils.isEmpty(msg_area)) {
                // For example, with msg {"msg_area":"x","en":"Hi"} and getCurrentLanguage()
                // returning "en", listeners receive Hi. If that language key is missing or empty,
                // they receive the original JSON text.
                String msg_s = jsonMsg.optString(LocaleUtils.getCurrentLanguage());

                if (!TextUtils.isEmpty(msg_s))
                    msg = msg_s;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loop sits after the try, so listeners are notified whether or not the text could be
        // localized.
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onTextEvent(op, msg, props);
        }
    }

    /**
     * Logs a warning with opcode and reason before notifying listeners, so failures are recorded
     * even when nobody is registered.
     */
    private void onOpFailed(int opcode, String reason) {
        LogUtil.logWarn(TAG, "onOpFailed -> opcode : " + opcode + " , reason : " + reason);
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onOpFailed(opcode, reason);
        }
    }

    /**
     * Reaches listeners as onUserDetails, with the parameter order dynamicKey, channelName, title,
     * tagName.
     */
    private void onChannelInfo(KRoomUserInfo ainfo, String dynamicKey, String channelName, String title, String tagName, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserDetails(ainfo, dynamicKey, channelName, title, tagName, props);
        }
    }

    /**
     * Reaches listeners as onDetailedEvent, with the member list placed after the "ainfo" user.
     */
    private void onRoomChannel(String title, String channelName, String tagName, String dKey, KRoomUserInfo ainfo, List<KRoomUserInfo> mlist, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onDetailedEvent(title, channelName, tagName, dKey, ainfo, mlist, props);
        }
    }

    /**
     * Forwards the operator and the counters unchanged under the same callback name.
     */
    private void onRoomStats(KRoomUserInfo op, int charm, int timelong, int users, int maxOnline, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRoomStats(op, charm, timelong, users, maxOnline, props);
        }
    }

    /**
     * Reaches listeners as onUserPropers.
     */
    private void onUserInfo(KRoomUserInfo info, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserPropers(info, props);
        }
    }

    /**
     * Reaches listeners as onGiftNotice, with the result code and reason.
     */
    private void onRescodeReason(int rescode, String reason, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onGiftNotice(rescode, reason, props);
        }
    }

    /**
     * Reaches listeners as onLiveUserJoin.
     */
    private void onUserInfoUpdate(KRoomUserInfo info, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onLiveUserJoin(info, props);
        }
    }

    /**
     * props is received but not passed on; listeners get only the list.
     */
    private void onUserListUpdate(List<KRoomUserInfo> list, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserListUpdate(list);
        }
    }

    /**
     * Reaches listeners as onUserPairAction with the total request count.
     */
    private void onUserRequest(KRoomUserInfo fromUinfo, KRoomUserInfo toUinfo, int total, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserPairAction(fromUinfo, toUinfo, total, props);
        }
    }

    /**
     * Reaches listeners as onPairUsers.
     */
    private void onOpUserChanged(int op, KRoomUserInfo opUinfo, KRoomUserInfo ainfo) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPairUsers(op, opUinfo, ainfo);
        }
    }

    /**
     * Logs a warning with the opcode, then reaches listeners as onIdEvent.
     */
    private void onOpTimeout(int opcode) {
        LogUtil.logWarn(TAG, "onOpTimeout -> opcode : " + opcode);
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onIdEvent(opcode);
        }
    }

    /**
     * Calls the listener's onUsersUpdate, which is distinct from the dispatcher's own
     * onUsersUpdate, which calls onUsersJson.
     */
    private void onUserListSync(List<KRoomUserInfo> mlist) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUsersUpdate(mlist);
        }
    }

    /**
     * Forwards the key, channel and props unchanged under the same callback name.
     */
    private void onDynamicKeyEvent(String dynamicKey, String channel, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onDynamicKeyEvent(dynamicKey, channel, props);
        }
    }

    /**
     * Reaches listeners as onClear, with no arguments.
     */
    private void onStateReset() {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onClear();
        }
    }

    /**
     * Reaches listeners as onReset, with no arguments.
     */
    private void onRoomReset() {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onReset();
        }
    }

    /**
     * Reaches listeners as onNoticeText, with the dKey string as the second argument.
     */
    private void onDKeyResult(int rescode, String dKey) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onNoticeText(rescode, dKey);
        }
    }

    /**
     * Calls the listener's onPropersUpdate(micId, props). The dispatcher method named
     * onPropersUpdate calls the listener's onPropers instead.
     */
    private void onMicPropers(int micId, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPropersUpdate(micId, props);
        }
    }

    /**
     * Reaches listeners as onMicTypeChanged, with micId, opuid, uid and micType in the order they
     * were read.
     */
    private void onMicChanged(int micId, int opuid, int uid, int micType) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMicTypeChanged(micId, opuid, uid, micType);
        }
    }

    /**
     * Reaches listeners as onCodeEvent.
     */
    private void onResCode(int rescode) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onCodeEvent(rescode);
        }
    }

    /**
     * Reaches listeners as onSingInvite.
     */
    private void onRoleOp(int op) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSingInvite(op);
        }
    }

    /**
     * Forwards the user, total and props unchanged.
     */
    private void onUserTotalReq(KRoomUserInfo uinfo, int total, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserTotalReq(uinfo, total, props);
        }
    }

    /**
     * Reaches listeners as onStringEvent.
     */
    private void onRescodeResult(int rescode, String reason, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onStringEvent(rescode, reason, props);
        }
    }

    /**
     * Reaches listeners as onUserProps.
     */
    private void onUserEnter(KRoomUserInfo uinfo, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserProps(uinfo, props);
        }
    }

    /**
     * Reaches listeners as onUsersPropers.
     */
    private void onUsersAccepted(List<KRoomUserInfo> users, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUsersPropers(users, props);
        }
    }

    /**
     * Reaches listeners as onUserExchange, the same argument shape as onUserRequest but a separate
     * callback.
     */
    private void onPairRequest(KRoomUserInfo fromUinfo, KRoomUserInfo toUinfo, int total, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserExchange(fromUinfo, toUinfo, total, props);
        }
    }

    /**
     * Forwards uid and op unchanged under the same callback name.
     */
    private void onSpeakPermissionChanged(int uid, int op) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSpeakPermissionChanged(uid, op);
        }
    }

    /**
     * Reaches listeners as onModeChange.
     */
    private void onModeChanged(int mode) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onModeChange(mode);
        }
    }

    /**
     * Reaches listeners as onFinish.
     */
    private void onClearAll() {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onFinish();
        }
    }

    /**
     * Reaches listeners as onIntPair.
     */
    private void onUserResult(int uid, int ret) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onIntPair(uid, ret);
        }
    }

    /**
     * Forwards uid, ready flag and props unchanged.
     */
    private void onMeleeReadyChanged(int uid, boolean ready, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeReadyChanged(uid, ready, props);
        }
    }

    /**
     * Reaches listeners as onUserInteraction.
     */
    private void onOpFromTo(int opcode, KRoomUserInfo fromUinfo, KRoomUserInfo toUinfo, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserInteraction(opcode, fromUinfo, toUinfo, props);
        }
    }

    /**
     * Reaches listeners as onEmoticonSent, with bid, id and both users.
     */
    private void onBonusSent(int bid, int id, KRoomUserInfo from, KRoomUserInfo to, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onEmoticonSent(bid, id, from, to, props);
        }
    }

    /**
     * Forwards the JSONObject built from "jval" as onJsonEvent.
     */
    private void onJsonValue(JSONObject object) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onJsonEvent(object);
        }
    }

    /**
     * Calls the listener's onChatMessage with a result code first; this is a different callback
     * from onRoomChatMessage.
     */
    private void onErrorMessage(int rescode, String msg, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onChatMessage(rescode, msg, props);
        }
    }

    /**
     * The warning text names the mode op before the listeners' onPkModeChanged runs.
     */
    private void onPkSwitch(int op) {
        LogUtil.logWarn(TAG, "onSwitchPKNotify -> mode : " + op);
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPkModeChanged(op);
        }
    }

    /**
     * Public, unlike most forwarders, so code outside the package can push a gift broadcast to
     * listeners without a JSON message.
     */
    public void onGiftBroadcast(int rid, int from, String fromNick, int to, String toNick, int gid, int gnum, int charm, int ts, int duration, String gname, String fromAVatar, String toAvatar, String gurl, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onGiftBroadcast(rid, from, fromNick, to, toNick, gid, gnum, charm, ts, duration, gname, fromAVatar, toAvatar, gurl, props);
        }
    }

    /**
     * Reaches listeners as onNamedEvent.
     */
    private void onResultMessage(int rescode, String reason) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onNamedEvent(rescode, reason);
        }
    }

    /**
     * Reaches listeners as onTripleEvent, with from, to and op in that order.
     */
    private void onUserFromTo(int from, int to, int op) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onTripleEvent(from, to, op);
        }
    }

    /**
     * Reaches listeners as onRoomModeSwitched.
     */
    private void onUserModeChanged(int uid, int mode, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRoomModeSwitched(uid, mode, props);
        }
    }

    /**
     * Forwards uid, mode and props unchanged.
     */
    private void onSeatModeChanged(int uid, int mode, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSeatModeChanged(uid, mode, props);
        }
    }

    /**
     * Forwards the applicant uid and the current total unchanged.
     */
    private void onSeatApplied(int uid, int total) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSeatApplied(uid, total);
        }
    }

    /**
     * Forwards uid and the remaining total unchanged.
     */
    private void onSeatApplyRemoved(int uid, int total) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSeatApplyRemoved(uid, total);
        }
    }

    /**
     * Forwards uid and the answer op unchanged.
     */
    private void onSeatApplyAnswered(int uid, int op) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSeatApplyAnswered(uid, op);
        }
    }

    /**
     * Forwards the seat list, seat mode and props unchanged.
     */
    private void onSeatsUpdate(List<SeatInfo> seats, int seatMode, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSeatsUpdate(seats, seatMode, props);
        }
    }

    /**
     * Reaches listeners as onTick with only the uid.
     */
    private void onUserLeft(int uid) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onTick(uid);
        }
    }

    /**
     * Forwards uid and reason text unchanged.
     */
    private void onUserRemoved(int uid, String msg) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserRemoved(uid, msg);
        }
    }

    /**
     * Reaches listeners as onUsersOrder.
     */
    private void onUsersBatch(List<KRoomUserInfo> list, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUsersOrder(list, props);
        }
    }

    /**
     * Reaches listeners as onRoomNotice.
     */
    private void onChannelResult(int rescode, String channelName, String dKey) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRoomNotice(rescode, channelName, dKey);
        }
    }

    /**
     * Forwards uid, op, timelong and score unchanged.
     */
    private void onScoreUpdate(int uid, int op, int timelong, int score) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onScoreUpdate(uid, op, timelong, score);
        }
    }

    /**
     * Reaches listeners as onTextJson.
     */
    private void onMessageResult(int rescode, String msg, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onTextJson(rescode, msg, props);
        }
    }

    /**
     * Forwards the page start, count and users unchanged.
     */
    private void onUserPage(int start, int num, List<KRoomUserInfo> users) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserPage(start, num, users);
        }
    }

    /**
     * Reaches listeners as onIntJsonEvent with the message id.
     */
    private void onMsgRead(int msgid,JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onIntJsonEvent(msgid, props);
        }
    }

    /**
     * Reaches listeners as onGiftReceived.
     */
    private void onGiftResult(int rescode, String reason, GiftBean gift, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onGiftReceived(rescode, reason, gift, props);
        }
    }

    /**
     * Takes Object so the same path can carry the parsed KGiftMoney list without a typed
     * parameter.
     */
    private void onGiftMoneyList(Object object, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onGiftMoneyList(object, props);
        }
    }

    /**
     * Reaches listeners as onNotice with the gmid string only.
     */
    private void onGiftMoneyId(String gmid) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onNotice(gmid);
        }
    }

    /**
     * Calls the listener's onPropers, not its onPropersUpdate, which onMicPropers uses.
     */
    private void onPropersUpdate(JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPropers(props);
        }
    }

    /**
     * Reaches listeners as onTreasureBoxResult, with all five counters in the order they were
     * read.
     */
    private void onBoxUpdate(int res, int boxcnt, int type, int val, int box_countdown, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onTreasureBoxResult(res, boxcnt, type, val, box_countdown, props);
        }
    }


    /**
     * Reaches listeners as onStateChange.
     */
    private void onOpCode(int op) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onStateChange(op);
        }
    }


    /**
     * Reaches listeners as onPKRoundsUpdate.
     */
    private void onPkRounds(int round, int totalRound, int fin, int rid1, int rid2, ArrayList<PKRoundInfo> rounds) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPKRoundsUpdate(round, totalRound, fin, rid1, rid2, rounds);
        }
    }

    /**
     * Forwards melee state, seats and props unchanged.
     */
    private void onMeleeSeatsInit(MeleeInfo melee, ArrayList<SeatInfo> seats, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeSeatsInit(melee, seats, props);
        }
    }

    /**
     * Reaches listeners as onMeleeRoundUpdate.
     */
    private void onMeleeResult(MeleeInfo melee, ArrayList<SeatInfo> seats, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeRoundUpdate(melee, seats, props);
        }
    }

    /**
     * Reaches listeners as onMeleeSeatsUpdate.
     */
    private void onMeleeStart(MeleeInfo melee, ArrayList<SeatInfo> seats, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeSeatsUpdate(melee, seats, props);
        }
    }

    /**
     * Forwards melee state and props unchanged.
     */
    private void onMeleeUpdate(MeleeInfo melee, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeUpdate(melee, props);
        }
    }

    /**
     * Reaches listeners as onMeleeRound.
     */
    private void onMeleeOp(int opUid, MeleeInfo melee, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeRound(opUid, melee, props);
        }
    }

    /**
     * Forwards uid and props unchanged.
     */
    private void onMeleeSeatLeft(int uid, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeSeatLeft(uid, props);
        }
    }

    /**
     * Forwards uid, gesture and props unchanged.
     */
    private void onMeleeGesture(int uid, int gesture, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeGesture(uid, gesture, props);
        }
    }

    /**
     * Forwards melee state, seats and props under the same callback name.
     */
    private void onMeleeSeats(MeleeInfo melee, ArrayList<SeatInfo> seats, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMeleeSeats(melee, seats, props);
        }
    }

    /**
     * Reaches listeners as onCountChange, with uid and itemId.
     */
    private void onItemUsed(int uid, int itemId) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onCountChange(uid, itemId);
        }
    }

    /**
     * Forwards rid, uid and op unchanged.
     */
    private void onPkOperation(int rid, int uid, int op) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPkOperation(rid, uid, op);
        }
    }

    /**
     * Reaches listeners as onRoomInfoUpdate.
     */
    private void onRoomInfo(KRoomInfo info) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRoomInfoUpdate(info);
        }
    }

    /**
     * Forwards the type unchanged.
     */
    private void onRoomTypeChanged(int type) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRoomTypeChanged(type);
        }
    }

    /**
     * Forwards the opposing room id, code and reason unchanged.
     */
    private void onPkMatchResult(int oprid, int rescode, String reason) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPkMatchResult(oprid, rescode, reason);
        }
    }

    /**
     * Reaches listeners as onUserListWithPropers with props always null.
     */
    private void onUserInfos(List<KRoomUserInfo> infos) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserListWithPropers(infos, null);
        }
    }

    /**
     * Reaches listeners as onItemUserEvent.
     */
    private void onUserOp(int op, int opuid, KRoomUserInfo uinfo, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onItemUserEvent(op, opuid, uinfo, props);
        }
    }

    /**
     * Forwards the uid unchanged.
     */
    private void onSeatInvited(int uid) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onSeatInvited(uid);
        }
    }

    /**
     * Forwards uid and accept flag unchanged.
     */
    private void onUserAccept(int uid, boolean accept) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onUserAccept(uid, accept);
        }
    }

    /**
     * The "ticket" value arrives here as total and is forwarded unchanged.
     */
    private void onTicketUpdate(int uid, int total) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onTicketUpdate(uid, total);
        }
    }

    /**
     * Reaches listeners as onFlagsChange.
     */
    private void onSwitchChanged(boolean switchOn, boolean ret) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onFlagsChange(switchOn, ret);
            }
        }
    }

    /**
     * Reaches listeners as onMicItemsUpdate.
     */
    private void onPlaylistSet(List<KMicItem> items, int playMode, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMicItemsUpdate(items, playMode, props);
        }
    }

    /**
     * Reaches listeners as onPlaylistNext.
     */
    private void onPlaylistMove(int prevItemId, int nextItemId) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPlaylistNext(prevItemId, nextItemId);
        }
    }

    /**
     * Forwards the acting user and play mode unchanged.
     */
    private void onPlayModeChanged(KRoomUserInfo opUInfo, int playMode) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onPlayModeChanged(opUInfo, playMode);
        }
    }

    /**
     * Forwards the acting user and item unchanged.
     */
    private void onMicItemPlay(KRoomUserInfo opUInfo, KMicItem item) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMicItemPlay(opUInfo, item);
        }
    }

    /**
     * Forwards the arguments unchanged, in the itemId-first order set in the 1004 case.
     */
    private void onItemOp(int itemId, KRoomUserInfo opUInfo, int opcode, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onItemOp(itemId, opUInfo, opcode, props);
        }
    }

    /**
     * Reaches listeners as onMicItemMoved.
     */
    private void onItemMove(KRoomUserInfo opUInfo, int itemId, int srcPos, int newPos) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMicItemMoved(opUInfo, itemId, srcPos, newPos);
        }
    }

    /**
     * Reaches listeners as onMicSwap.
     */
    private void onMicItemSwap(KRoomUserInfo opUInfo, KMicItem stoppedItem, KMicItem startItem) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMicSwap(opUInfo, stoppedItem, startItem);
        }
    }

    /**
     * Reaches listeners as onMicListUpdate.
     */
    private void onMicPlaylist(List<KMicItem> items, int playMode, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onMicListUpdate(items, playMode, props);
        }
    }

    /**
     * Forwards itemId, time and props unchanged.
     */
    private void onItemTime(int itemId, int time, JSONObject props) {
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onItemTime(itemId, time, props);
        }
    }


    /**
     * Attaches the local user's room entry, looked up with RoomRouter.getMyUid(), whatever uid the
     * envelope itself carries. A null envelope skips this step but is still forwarded.
     */
    private void onRedEnvelopeResult(int rescode, String reason, RoomRedEnvelope red_packet, JSONObject props) {
        if (red_packet != null) {
            red_packet.setUserInfo(RoomRouter.getUserInfo(RoomRouter.getMyUid()));
        }
        for (RoomEventListener2 listener : listeners) {
            if (listener != null) {
                listener.onRedEnvelopeResult(rescode, reason, red_packet, props);
            }

        }
    }

    private void onRedEnvelope(RoomRedEnvelope red_packet, JSONObject props) {
        // fills in the sender from the room first, then from the user info cache
        if (red_packet != null) {
            // The room's own user list is tried first, so users present in the room are resolved
            // without touching UserInfoManager.
            KRoomUserInfo userInfo = RoomRouter.getUserInfo(red_packet.getUid());
            if (userInfo != null) {
                red_packet.setUserInfo(userInfo);
            } else {
                ArrayList<Integer> uids = new ArrayList<>();
                uids.add(red_packet.getUid());
                // Falls back to UserInfoManager with a one-element uid list.
                SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(uids);
                // When the cache lookup returns null or an empty array, nothing is attached, and
                // listeners get the envelope as Gson parsed it.
                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo info = userInfos.get(red_packet.getUid());
                    // A non-empty result that lacks this uid still yields a user: a fresh UserInfo
                    // carrying only the uid is converted and attached.
                    if (info == null) {
                        info = new UserInfo();
                        info.uid = red_packet.getUid();
                    }
                    KRoomUserInfo temp = new KRoomUserInfo();
                    // KRoomUserInfo.convertKroomFromUserInfo fills the new temp object from info;
                    // temp is then attached to the envelope.
                    KRoomUserInfo.convertKroomFromUserInfo(temp, info);
                    red_packet.setUserInfo(temp);
                }
            }
        }
        // Listeners are called even when the envelope is null.
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRedEnvelope(red_packet, props);
        }
    }

    /**
     * Resolves users for a whole list in two passes with one bulk cache lookup instead of one per
     * envelope.
     */
    private void onRedEnvelopes(ArrayList<RoomRedEnvelope> red_packets, JSONObject props) {
        // Collects only the uids the room could not resolve. A uid that appears on several
        // envelopes is added once per envelope.
        ArrayList<Integer> uids = new ArrayList<>();
        if (red_packets != null) {
            for (RoomRedEnvelope red_packet : red_packets) {
                KRoomUserInfo userInfo = RoomRouter.getUserInfo(red_packet.getUid());
                if (userInfo != null) {
                    red_packet.setUserInfo(userInfo);
                } else {
                    uids.add(red_packet.getUid());
                }
            }
            // One batched lookup, made even when uids is empty because every sender was found in
            // the room.
            SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(uids);
            if (userInfos != null && userInfos.size() > 0) {
                for (RoomRedEnvelope red_packet : red_packets) {
                    // Skips envelopes already resolved in the first pass. For example, with
                    // envelopes from uid 5 (in the room) and uid 9 (not), uids is [9], so only the
                    // uid 9 envelope is filled here. contains works on boxed Integer values
                    // compared with equals.
                    if (!uids.contains(red_packet.getUid())) {
                        continue;
                    }
                    UserInfo info = userInfos.get(red_packet.getUid());
                    if (info == null) {
                        info = new UserInfo();
                        info.uid = red_packet.getUid();
                    }
                    KRoomUserInfo temp = new KRoomUserInfo();
                    KRoomUserInfo.convertKroomFromUserInfo(temp, info);
                    red_packet.setUserInfo(temp);
                }
            }
        }
        // A null list skips all enrichment and is still forwarded, so listeners must accept null.
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRedEnvelopeList(red_packets, props);
        }
    }

    /**
     * Uses the same room-then-cache lookup as onRedEnvelope, then forwards status and timeCost
     * unchanged as onRedEnvelopeOpen.
     */
    private void onRedEnvelopeStatus(RoomRedEnvelope red_packet, int status, int timeCost) {
        if (red_packet != null) {
            KRoomUserInfo userInfo = RoomRouter.getUserInfo(red_packet.getUid());
            if (userInfo != null) {
                red_packet.setUserInfo(userInfo);
            } else {
                ArrayList<Integer> uids = new ArrayList<>();
                uids.add(red_packet.getUid());
                // Same rule as in onRedEnvelope: a null or empty cache result leaves the envelope
                // without an attached user.
                SparseArray<UserInfo> userInfos = UserInfoManager.getInstance().getUserInfos(uids);
                if (userInfos != null && userInfos.size() > 0) {
                    UserInfo info = userInfos.get(red_packet.getUid());
                    // A uid absent from a non-empty result gets a placeholder UserInfo that
                    // carries only the uid.
                    if (info == null) {
                        info = new UserInfo();
                        info.uid = red_packet.getUid();
                    }
                    KRoomUserInfo temp = new KRoomUserInfo();
                    KRoomUserInfo.convertKroomFromUserInfo(temp, info);
                    red_packet.setUserInfo(temp);
                }
            }
        }

        // Listeners are notified even when the envelope is null or no user info could be attached.
        for (RoomEventListener2 listener : listeners) {
            if (listener != null)
                listener.onRedEnvelopeOpen(red_packet, status, timeCost);
        }
    }
}
