/*
 * Callback contract for room events: room snapshots, seat and mic changes, users joining or
 * leaving mics, mic list resets, room settings, mic assignment, notices, private messages, arena
 * updates, scores, commands and raw payloads. Every method returns void, so an implementer cannot
 * answer or reject an event through this interface. Member ids and member info arrive as separate
 * lists, alongside an optional translation JSON object.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.ArenaRound;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 房间事件的监听器
 */

public interface RoomEventListener {

    void onRoomSnapshot(ArrayList<Integer> membersId, ArrayList<KRoomUserInfo> membersInfo,
                        ArrayList<ArenaRound> seesionsInfo, JSONObject translation);
    void onSeatChanged(int role);
    void onMicOccupied(int itemId);
    void onStateChanged(int newState, int newRoomId);
    void onKicked(int elapsedSeconds);
    void onMicLocked(int itemId);
    void onRoomClosed(int reason);

    void onRoomUsersUpdated(int type, int circuit, int micId, ArrayList<Integer> membersId, ArrayList<KRoomUserInfo> membersInfo, JSONObject translation);
    void onRoomInfoUpdated(JSONObject arg);

    void onUserJoinedMic(int type, int circuit,int micId, KRoomUserInfo micInfo);
    void onUserLeftMic(int type, int micId, KRoomUserInfo userInfo);

    void onMicItemChanged(KMicItem item, int reason);
    void onMicListUpdated(int type, ArrayList<KMicItem> items, ArrayList<KMicItem> changed);
    void onMicsReset(int type, ArrayList<KMicItem> items, ArrayList<KRoomUserInfo> singers, ArrayList<KRoomUserInfo> managers);

    void onRoomSettingsChanged(int type, int act, long tsid, int lockingState, List<KRoomUserInfo> micIds,JSONObject config);
    void onMicAssigned(int actType, String tsId, KRoomUserInfo operatorInfo, int micId, int force, KRoomUserInfo targetInfo, String source, long timestamp, int adminCount, int duration);

    void onNotice(int priority, String message);
    void onUserMessage(int from, int to, String message);
    void onArenaUpdate(long leftWinner, long rightWinner, int duration);
    void onArenaEnd();
    void onCommand(int type, JSONObject arg);

    void onScoreUpdated(int type, int circuit, int micId, int mode, long success, int duration);
    void onRawEvent(JSONObject payload);

    void onUsersListed(int circuit, ArrayList<KRoomUserInfo> byId);
}
