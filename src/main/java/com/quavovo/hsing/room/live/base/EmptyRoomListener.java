/*
 * Abstract base for LiveRoomListener whose every overridden callback has an empty body, so a
 * subclass overrides only the events it handles, and calling super does nothing. It leaves
 * onLiveUserQuad, onLiveUserMessage, onLiveCodeJson and onLiveJoinSuccess as the interface
 * defaults. Those still forward into onLiveEmojiNotify, onLiveUserText, onLiveCommMsg and
 * onEnterRoom, so a subclass overriding one of those targets receives the event under both names.
 */
package com.quavovo.hsing.room.live.base;

import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class EmptyRoomListener
        implements LiveRoomListener {
    @Override
    public void onLiveUserChanged(LRoomUserInfo userInfo, JSONObject extra) {
    }

    @Override
    public void onLiveUserKick(LRoomUserInfo challenger, LRoomUserInfo target, int result, String msg, JSONObject extra) {
    }

    @Override
    public void onLiveSendGiftResult(int type, String content, JSONObject powerJSON) {
    }

    @Override
    public void onLiveSystemMsg(int code, String data) {
    }

    /**
     * onLiveContribUsers, onLiveGiftList, onLiveRoomJoined, onLiveMicListUpdate and onLiveGiftSent
     * take exact List types here, where LiveRoomListener.DefaultImpls uses wildcard lists.
     */
    @Override
    public void onLiveContribUsers(int count, int remaining, List<LRoomUserInfo> users) {
    }

    @Override
    public void onLiveLuckyBoxResult(int totalCount, String data, JSONObject topUsers, JSONObject relations) {
    }

    @Override
    public void onLiveRoomInfoChanged() {
    }

    @Override
    public void onLiveGiftList(int currentIndex, int total, List<LGiftInfo> gifts) {
    }

    @Override
    public void onLiveGiftSent(LGiftInfo gift, LRoomUserInfo giver, LRoomUserInfo receiver, int num, List<LRoomUserInfo> participants, JSONObject extra) {
    }

    @Override
    public void onLiveOpTimeout(int code) {
    }

    /**
     * Also reached through the interface's onLiveCodeJson, which passes its code and JSON through
     * unchanged.
     */
    @Override
    public void onLiveCommMsg(int code, JSONObject powerJSON) {
    }

    @Override
    public void onLiveInviteJoin(JSONObject powerJSON) {
    }

    /**
     * Join successes reported through onLiveJoinSuccess do not arrive here; they go to
     * onEnterRoom, which this class leaves to the interface.
     */
    @Override
    public void onLiveRoomJoined(int totalCount, JSONObject usersSet, List<LRoomUserInfo> infos) {
    }

    @Override
    public void onLiveTurnMicQueueItem(LRoomUserInfo user, int position, LMicItem item) {
    }

    @Override
    public void onLiveMicListUpdate(List<LMicItem> items, int code, JSONObject powerJSON) {
    }

    @Override
    public void onLivePlayMicQueueItem(LRoomUserInfo user, LMicItem item1, LMicItem item2) {
    }

    @Override
    public void onLiveAddMicQueueItem(LRoomUserInfo user, LMicItem item) {
    }

    @Override
    public void onLiveOpFailed(int totalCount, String usersSet) {
    }

    /**
     * Also reached through onLiveUserMessage, whose message arrives in result.
     */
    @Override
    public void onLiveUserText(String result, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveDynamicKey(int totalCount, String title, String content) {
    }

    /**
     * Also reached through onLiveUserQuad, whose first two ints arrive here as totalCount and
     * index, in that order.
     */
    @Override
    public void onLiveEmojiNotify(int totalCount, int index, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveRedPacket(LiveRoomRedPacket liveRedPacket, JSONObject powerJSON) {
    }

    /**
     * The ints match the interface only by position: what this override calls index and
     * totalCount, the interface calls amount and sender.
     */
    @Override
    public void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket redPacket, int index, int totalCount) {
    }

    @Override
    public void onLiveSendRedPacketResult(int totalCount, String result, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
    }

    @Override
    public void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket redPacket, JSONObject powerJSON) {
    }

    /**
     * Takes ArrayList rather than List, matching the interface, so a caller must pass an
     * ArrayList.
     */
    @Override
    public void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> liveRedPackets, JSONObject powerJSON) {
    }

    /**
     * Here totalCount comes before index, the reverse of onLiveAnchorGiftPacketFinish; the
     * interface calls these code and amount.
     */
    @Override
    public void onLiveRedPacketFinish(LiveRoomRedPacket liveRedPacket, int totalCount, int index) {
    }

    @Override
    public void onLiveSendAnchorGiftPacketResult(int totalCount, String currentSize, LiveRoomRedPacket liveRedPacket, JSONObject powerJSON) {
    }

    @Override
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> liveRedPackets, JSONObject powerJSON) {
    }

    @Override
    public void onLiveRoomError() {
    }

    @Override
    public void onLiveOpenBoxResult(int totalCount, int countSize, int currentSize, int index, int totalProgress, JSONObject powerJSON) {
    }

    @Override
    public void onLiveRemoveMicQueueItem(int index, LRoomUserInfo userInfo, int countSize, JSONObject powerJSON) {
    }

    @Override
    public void onLiveEmojiResult(int totalCount, String content, JSONObject current) {
    }

    /**
     * Separate from onLiveJoinFailed, which stays the interface default; the two never forward to
     * each other.
     */
    @Override
    public void onLiveRoomJoinFailed(int totalCount, int currentSize, String index) {
    }

    @Override
    public void onLiveUserAdd(LRoomUserInfo user, JSONObject powerJSON) {
    }

    /**
     * Overrides onLiveUserLeft only; onLiveUserLeave is a separate callback that keeps the
     * interface's empty default and never calls this one.
     */
    @Override
    public void onLiveUserLeft(LRoomUserInfo user, JSONObject powerJSON) {
    }

    @Override
    public void onLiveFinishNotify(LRoomUserInfo userInfo, JSONObject powerJSON) {
    }

    @Override
    public void onLiveApplyCall(LRoomUserInfo userInfo) {
    }

    @Override
    public void onLiveCurrentCallInfo(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveConfirmApplyCall(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveCancelApplyCall(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveClearCallList(LRoomUserInfo user, JSONObject powerJSON) {
    }

    @Override
    public void onLiveCloseCall(LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveRoleChanged(LRoomUserInfo user1, int totalCount, LRoomUserInfo user2) {
    }

    @Override
    public void onLiveRoomNotify(int totalCount, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
    }

    @Override
    public void onLiveCloseCallList(LRoomUserInfo userInfo, JSONObject powerJSON) {
    }

    @Override
    public void onLiveContribTop(List<LRoomUserInfo> infos, JSONObject powerJSON) {
    }

    @Override
    public void onLiveCallList(List<LRoomUserInfo> infos, JSONObject powerJSON) {
    }
}
