package com.quavovo.hsing.event;

import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * All methods are abstract. Implementers must define every one, and a new method here breaks each
 * existing implementation.
 */
public interface LiveRoomEventListener {
    /**
     * from, to and recipients all hold LRoomUserInfo, so only position separates the single target
     * from the list.
     */
    void onLiveGiftSent(LGiftInfo giftInfo, LRoomUserInfo from, LRoomUserInfo to, int count, List<LRoomUserInfo> recipients, JSONObject propers);

    void onLiveContribUsers(int code, int count, List<LRoomUserInfo> users);

    void onLiveOpenBoxResult(int state, int round, int total, int round2, int time, JSONObject propers);

    void onLiveSendGiftResult(int uid, String message, JSONObject propers);

    void onLiveRedPacketFinish(LiveRoomRedPacket packet, int code, int amount);

    void onLiveRoomJoined(int code, JSONObject extra, List<LRoomUserInfo> users);

    void onLiveUserAdd(LRoomUserInfo target, JSONObject propers);

    void onLiveCancelApplyCall(LRoomUserInfo mic1, LRoomUserInfo mic2, JSONObject propers);

    void onLiveMicListUpdate(List<LMicItem> groups, int status, JSONObject propers);

    void onLiveGiftList(int code, int count, List<LGiftInfo> gifts);

    void onLiveConfirmApplyCall(LRoomUserInfo mic1, LRoomUserInfo mic2, JSONObject propers);

    void onLiveRedPacket(LiveRoomRedPacket packet, JSONObject propers);

    void onLivePlayMicQueueItem(LRoomUserInfo newUser, LMicItem group1, LMicItem group2);

    void onLiveUserLeave(LRoomUserInfo user, JSONObject propers);

    /** The host opened the call (mic request) list; operator is who opened it. */
    default void onLiveOpenCallList(LRoomUserInfo operator, JSONObject propers) {
    }

    void onLiveCloseCallList(LRoomUserInfo user, JSONObject propers);

    void onLiveUserEvent(LRoomUserInfo user, JSONObject propers);

    void onLiveCurrentCallInfo(LRoomUserInfo mic1, LRoomUserInfo mic2, JSONObject propers);

    void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket packet, int amount, int sender);

    void onLiveRoleChanged(LRoomUserInfo mic, int group, LRoomUserInfo user);

    /**
     * The two counts are both int, and user1 and user2 share a type; order is the contract.
     */
    void onLiveEmojiNotify(int totalCount, int index, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject propers);

    void onLiveEmojiResult(int code, String label, JSONObject propers);

    /**
     * propers and extra are both JSONObject, and passing them in the wrong order compiles.
     */
    void onLiveLuckyBoxResult(int code, String label, JSONObject propers, JSONObject extra);

    void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket packet, JSONObject propers);

    void onLiveUserText(String result, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject propers);

    void onLiveContribTop(List<LRoomUserInfo> users, JSONObject propers);

    /**
     * Declared as ArrayList rather than List, so callers must pass that class.
     */
    void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> packets, JSONObject propers);

    void onLiveCommMsg(int code, JSONObject propers);

    void onLiveUserChanged(LRoomUserInfo user, JSONObject extra);

    void onLiveJoinSuccess(int code, JSONObject propers, List<LRoomUserInfo> users);

    void onLiveJoinFailed(int code, int reason, String message);

    void onLiveSystemMsg(int code, String label);

    void onLiveRoomNotify(int errcode, LRoomUserInfo mic, LRoomUserInfo user, JSONObject propers);

    void onLiveRoomError();

    void onLiveDynamicKey(int code, String label, String id);

    void onLiveCloseCall(LRoomUserInfo from, LRoomUserInfo to, JSONObject propers);

    void onLiveOpTimeout(int id);

    void onLiveCallList(List<LRoomUserInfo> groups, JSONObject propers);

    void onLiveFinishNotify(LRoomUserInfo user, JSONObject propers);

    void onLiveUserKick(LRoomUserInfo mic1, LRoomUserInfo mic2, int result, String label, JSONObject propers);

    void onLiveRemoveMicQueueItem(int code, LRoomUserInfo user, int score, JSONObject propers);

    void onLiveRoomInfoChanged();

    void onLiveApplyCall(LRoomUserInfo user);

    void onLiveSendAnchorGiftPacketResult(int code, String label, LiveRoomRedPacket packet, JSONObject propers);

    void onLiveInviteJoin(JSONObject propers);

    void onLiveTurnMicQueueItem(LRoomUserInfo user, int position, LMicItem micItem);

    void onLiveRoomJoinFailed(int code, int count, String label);

    void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> packets, JSONObject propers);

    void onLiveClearCallList(LRoomUserInfo target, JSONObject propers);

    void onLiveAddMicQueueItem(LRoomUserInfo updated, LMicItem micItem);

    void onLiveSendRedPacketResult(int code, String label, LiveRoomRedPacket packet, JSONObject propers);

    void onLiveOpFailed(int code, String label);
}
