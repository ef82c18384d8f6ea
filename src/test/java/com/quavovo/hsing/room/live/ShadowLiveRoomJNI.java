package com.quavovo.hsing.room.live;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import JNI.pack.LiveRoomJNI;

/**
 * The live-room client's native bridge: it records each request the app hands it (one line: the
 * method and its arguments), answering nothing, like the skipped library; after a join that the test
 * puts, it also holds the room and member records (the JSON the client keeps for the joined room).
 */
@Implements(LiveRoomJNI.class)
public class ShadowLiveRoomJNI {
    public static final List<String> calls = new ArrayList<>();
    public static final Map<Integer, String> users = new HashMap<>();
    public static String room;
    public static int myUid;

    /** Forgets the room, its members and the recorded calls. */
    public static void reset() {
        calls.clear();
        users.clear();
        room = null;
        myUid = 0;
    }

    /** A member's record as the client keeps it: uid, nick, room role and the user's properties. */
    public static String member(int uid, String nick, int role) {
        return "{\"uid\":" + uid + ",\"nick\":\"" + nick + "\",\"role\":" + role + ",\"propers\":{\"nb_type\":\"0\",\"is_noble\":\"0\","
                + "\"richLv\":\"1\",\"singerLv\":\"1\",\"singerTitleLv\":\"1\",\"medal\":\"0\",\"isVip\":\"0\",\"vipLevel\":\"0\"}}";
    }

    /** Joins a room: its record and the records of the anchor and of the user. */
    public static void join(int anchorUid, String anchorNick, int uid, String nick) {
        room = "{\"roomId\":" + anchorUid + ",\"owner\":" + anchorUid + ",\"name\":\"" + anchorNick + "'s live\"}";
        myUid = uid;
        users.put(anchorUid, member(anchorUid, anchorNick, 500));
        if (uid != anchorUid) {
            users.put(uid, member(uid, nick, 10));
        }
    }

    /** The first recorded call that starts with the prefix, or null. */
    public static String find(String prefix) {
        for (String call : new ArrayList<>(calls)) {
            if (call.startsWith(prefix)) {
                return call;
            }
        }
        return null;
    }

    private static boolean record(String call) {
        calls.add(call);
        return false;
    }

    @Implementation
    protected static String getRoomInfo() {
        return room;
    }

    @Implementation
    protected static String getUserInfo(int uid) {
        return users.get(uid);
    }

    @Implementation
    protected static int getMyUid() {
        return myUid;
    }

    @Implementation
    protected static boolean JoinRoom(int roomId, int userId) {
        return record("JoinRoom " + roomId + " " + userId);
    }

    @Implementation
    protected static boolean getDynamicKey() {
        return record("getDynamicKey");
    }

    @Implementation
    protected static boolean createLive(int roomType, String location, float latitude, float longitude, int category) {
        return record("createLive " + roomType + " " + location + " " + category);
    }

    @Implementation
    protected static boolean finishLive() {
        return record("finishLive");
    }

    @Implementation
    protected static boolean LeaveRoom() {
        return record("LeaveRoom");
    }

    @Implementation
    protected static boolean sendGift(int userId, int giftId, String giftTag, String giftName, int giftType, int price,
                                      int number, String userExInfo, String showTimes, HashMap<String, String> replyExtends,
                                      HashMap<String, String> receiverMap) {
        return record("sendGift " + userId + " " + giftId + " " + number);
    }

    @Implementation
    protected static boolean sendText(int userId, String message) {
        return record("sendText " + userId + " " + message);
    }

    @Implementation
    protected static boolean applyCall() {
        return record("applyCall");
    }

    @Implementation
    protected static boolean cancelApplyCall() {
        return record("cancelApplyCall");
    }

    @Implementation
    protected static boolean confirmApplyCall(int userId) {
        return record("confirmApplyCall " + userId);
    }

    @Implementation
    protected static boolean openCallList() {
        return record("openCallList");
    }

    @Implementation
    protected static boolean getCallList() {
        return record("getCallList");
    }

    @Implementation
    protected static boolean hangup() {
        return record("hangup");
    }

    @Implementation
    protected static boolean setRole(int userId, int targetRole) {
        return record("setRole " + userId + " " + targetRole);
    }

    @Implementation
    protected static boolean kickUser(int roomId, int targetUserId, String replyData) {
        return record("kickUser " + roomId + " " + targetUserId);
    }

    @Implementation
    protected static boolean inviteJoin(int userId, String replyData) {
        return record("inviteJoin " + userId + " " + replyData);
    }

    @Implementation
    protected static boolean sendGiftPacket(int num, int type) {
        return record("sendGiftPacket " + num + " " + type);
    }

    @Implementation
    protected static boolean sendNotify(int protocol, int userId, HashMap<String, String> params) {
        return record("sendNotify " + protocol + " " + userId + " " + params);
    }
}
