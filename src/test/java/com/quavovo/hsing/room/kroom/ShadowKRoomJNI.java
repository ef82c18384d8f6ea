package com.quavovo.hsing.room.kroom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import JNI.pack.KRoomJNI;

/**
 * The K-room client's native bridge for tests: it holds the joined room's state that the client
 * would hold (the room info JSON and the user's id) and records the requests that the app hands to
 * it (one line each: the method and its arguments). Like the skipped native library, each request
 * answers false: nothing is sent.
 */
@Implements(KRoomJNI.class)
public class ShadowKRoomJNI {
    public static final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<>());
    public static String roomInfo;
    public static int myUid;
    /** The room owner's user info JSON, as the client holds it. */
    public static String owner;
    /** The room's members' user info JSON by uid, as the client holds it. */
    public static final Map<Integer, String> users = new HashMap<>();
    /** The last gift's support details (its extra, index and from), then the time that its answer names it by. */
    public static List<String> lastGiftDetails;

    /** Enters a room: its info as the client holds it, and the user's id; forgets older calls. */
    public static void enter(String roomInfoJson, int uid) {
        roomInfo = roomInfoJson;
        myUid = uid;
        owner = null;
        users.clear();
        calls.clear();
    }

    private static boolean record(String call) {
        calls.add(call);
        return false;
    }

    @Implementation
    protected static boolean sendText(int uid, String text, String token) {
        return record("sendText " + uid + " " + text + " " + token);
    }

    @Implementation
    protected static String getRoomInfo() {
        return roomInfo;
    }

    @Implementation
    protected static int getMyUid() {
        return myUid;
    }

    @Implementation
    protected static String getOwner() {
        return owner;
    }

    @Implementation
    protected static String getUserInfo(int uid) {
        return users.get(uid);
    }

    @Implementation
    protected static boolean syncMicQueue() {
        return record("syncMicQueue");
    }

    @Implementation
    protected static boolean quitSeat() {
        return record("quitSeat");
    }

    @Implementation
    protected static boolean leaveRoom() {
        return record("leaveRoom");
    }

    /** Records the gift's id, its count and its receiver, in the places where RoomRouter hands them on. */
    @Implementation
    protected static boolean sendGift(int giftId, String sender_id, String sender_name, int sender_identity, String receiver_ids,
                                      String msg, int msg_type, int quantity, int scenario, String biz_seq, String receiver_snames, String gift_params, String coin_package,
                                      String redpaid_package, String bundle_package, String bar_package, String lucky_package, String extra, String scheme, String text_content,
                                      String country, String app, String extra_gifts, String price, String color_effect, String luckyValue, String inVideoBarrage,
                                      String reserve1, String reserve2) {
        lastGiftDetails = java.util.Arrays.asList(extra_gifts, price, color_effect, luckyValue);
        return record("sendGift " + giftId + " x" + msg_type + " to " + quantity);
    }

    @Implementation
    protected static boolean sendEmoji(int bid, int id, int uid) {
        return record("sendEmoji " + bid + " " + id + " " + uid);
    }

    @Implementation
    protected static boolean sendGiftPacket(int type, int count) {
        return record("sendGiftPacket " + type + " " + count);
    }

    @Implementation
    protected static boolean changeRoomType(int type, String password) {
        return record("changeRoomType " + type + " " + password);
    }

    @Implementation
    protected static boolean changeRoomCharmClean(String value) {
        return record("changeRoomCharmClean " + value);
    }

    @Implementation
    protected static boolean openBox() {
        return record("openBox");
    }

    @Implementation
    protected static boolean sendNotify(int type, int value) {
        return record("sendNotify " + type + " " + value);
    }

    /** Records the room and password that a join hands on (the join runs on a pool thread). */
    @Implementation
    protected static void joinRoom(String server, int port, int uid, String mac, String nick, String avatar, int rid, String password) {
        record("joinRoom " + rid + " " + password);
    }

    @Implementation
    protected static boolean setGiftChallenge(int open, int seconds, int score) {
        return record("setGiftChallenge " + open + " " + seconds + " " + score);
    }
}
