/*
 * Declares the callbacks a live room delivers to its observer. Only onLiveOpenCallList has a
 * default body, so an implementer must write every other method, even as empty bodies, and the
 * interface cannot be a lambda target. Many parameters repeat the same type side by side, so
 * argument order is the whole contract.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface LiveRoomEventListener {
    void onLiveGiftSent(LGiftInfo giftInfo, LRoomUserInfo from, LRoomUserInfo to, int count, List<LRoomUserInfo> recipients, JSONObject propers);

    void onLiveContribUsers(int start, int num, List<LRoomUserInfo> users);

    /**
     * Five ints in a row; the same shape as RoomEventListener2.onTreasureBoxResult.
     */
    void onLiveOpenBoxResult(int res, int boxCount, int type, int val, int boxCountdown, JSONObject propers);

    void onLiveSendGiftResult(int rescode, String errmsg, JSONObject propers);

    /**
     * Same signature as onLiveAnchorGiftPacketFinish; status comes before timecost, and both are
     * int.
     */
    void onLiveRedPacketFinish(LiveRoomRedPacket packet, int status, int timecost);

    /**
     * onLiveRoomJoined and onLiveJoinSuccess share one parameter list, so an implementer handling
     * both must override both.
     */
    void onLiveRoomJoined(int roomId, JSONObject propers, List<LRoomUserInfo> users);

    void onLiveUserAdd(LRoomUserInfo user, JSONObject propers);

    /**
     * operator comes first and caller second; both are LRoomUserInfo, so a swap compiles.
     */
    void onLiveCancelApplyCall(LRoomUserInfo operator, LRoomUserInfo caller, JSONObject propers);

    void onLiveMicListUpdate(List<LMicItem> items, int playMode, JSONObject propers);

    void onLiveGiftList(int start, int num, List<LGiftInfo> gifts);

    void onLiveConfirmApplyCall(LRoomUserInfo operator, LRoomUserInfo caller, JSONObject propers);

    void onLiveRedPacket(LiveRoomRedPacket packet, JSONObject propers);

    /**
     * stoppedItem precedes startItem, both LMicItem.
     */
    void onLivePlayMicQueueItem(LRoomUserInfo operator, LMicItem stoppedItem, LMicItem startItem);

    /**
     * Same signature as onLiveUserLeft; each must be overridden separately.
     */
    void onLiveUserLeave(LRoomUserInfo user, JSONObject propers);

    /** The host opened the call (mic request) list; operator is who opened it. */
    default void onLiveOpenCallList(LRoomUserInfo operator, JSONObject propers) {
    }

    void onLiveCloseCallList(LRoomUserInfo operator, JSONObject propers);

    void onLiveUserLeft(LRoomUserInfo user, JSONObject propers);

    void onLiveCurrentCallInfo(LRoomUserInfo anchor, LRoomUserInfo watcher, JSONObject propers);

    void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket packet, int status, int timecost);

    /**
     * Here to comes first and from last, the reverse of onLiveUserText and onLiveRoomNotify, where
     * from precedes to.
     */
    void onLiveRoleChanged(LRoomUserInfo to, int role, LRoomUserInfo from);

    /**
     * bid and id are both int, and from and to share a type; order is the contract.
     */
    void onLiveEmojiNotify(int bid, int id, LRoomUserInfo from, LRoomUserInfo to, JSONObject propers);

    void onLiveEmojiResult(int rescode, String msg, JSONObject propers);

    /**
     * gift and propers are both JSONObject, and passing them in the wrong order compiles.
     */
    void onLiveLuckyBoxResult(int rescode, String reason, JSONObject gift, JSONObject propers);

    void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket packet, JSONObject propers);

    void onLiveUserText(String msg, LRoomUserInfo from, LRoomUserInfo to, JSONObject propers);

    void onLiveContribTop(List<LRoomUserInfo> users, JSONObject propers);

    /**
     * Takes ArrayList rather than List, as does onLiveAnchorGiftPacketList, so callers must pass
     * an ArrayList.
     */
    void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> packets, JSONObject propers);

    void onLiveCommMsg(int msgid, JSONObject propers);

    void onLiveUserChanged(LRoomUserInfo user, JSONObject extra);

    void onLiveJoinSuccess(int roomId, JSONObject propers, List<LRoomUserInfo> users);

    /**
     * Same signature as onLiveRoomJoinFailed.
     */
    void onLiveJoinFailed(int roomId, int rescode, String reason);

    void onLiveSystemMsg(int op, String msg);

    void onLiveRoomNotify(int opcode, LRoomUserInfo from, LRoomUserInfo to, JSONObject propers);

    void onLiveRoomError();

    /**
     * channelName comes before dKey, the same order as RoomEventListener2.onRoomNotice.
     */
    void onLiveDynamicKey(int rescode, String channelName, String dKey);

    void onLiveCloseCall(LRoomUserInfo operator, LRoomUserInfo to, JSONObject propers);

    void onLiveOpTimeout(int opcode);

    void onLiveCallList(List<LRoomUserInfo> users, JSONObject propers);

    void onLiveFinishNotify(LRoomUserInfo operator, JSONObject propers);

    /**
     * The operator comes before the affected user, and the int time comes before the reason.
     */
    void onLiveUserKick(LRoomUserInfo operator, LRoomUserInfo user, int time, String reason, JSONObject propers);

    void onLiveRemoveMicQueueItem(int itemId, LRoomUserInfo operator, int opcode, JSONObject propers);

    void onLiveRoomInfoChanged();

    void onLiveApplyCall(LRoomUserInfo applicant);

    /**
     * Same signature as onLiveSendRedPacketResult.
     */
    void onLiveSendAnchorGiftPacketResult(int rescode, String reason, LiveRoomRedPacket packet, JSONObject propers);

    void onLiveInviteJoin(JSONObject propers);

    /**
     * Unlike onLiveAddMicQueueItem, this carries an opcode between operator and item.
     */
    void onLiveTurnMicQueueItem(LRoomUserInfo operator, int opcode, LMicItem item);

    void onLiveRoomJoinFailed(int roomId, int rescode, String reason);

    void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> packets, JSONObject propers);

    void onLiveClearCallList(LRoomUserInfo operator, JSONObject propers);

    void onLiveAddMicQueueItem(LRoomUserInfo operator, LMicItem item);

    void onLiveSendRedPacketResult(int rescode, String reason, LiveRoomRedPacket packet, JSONObject propers);

    void onLiveOpFailed(int opcode, String reason);
}
