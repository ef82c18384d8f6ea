/*
 * Declares the live-room callbacks on top of LiveRoomEventListener, each with a default that is
 * either empty or forwards to another default. Besides the three pairs the interface comment
 * names, onLiveJoinSuccess hands its arguments to onEnterRoom. A listener that overrides
 * onEnterRoom therefore sees join successes, while one that overrides a forwarding method itself
 * cuts its target out. Callbacks with similar names, such as onLiveUserLeave and onLiveUserLeft,
 * or onLiveJoinFailed and onLiveRoomJoinFailed, are independent and never call each other. No
 * default here calls into DefaultImpls.
 */
package com.quavovo.hsing.room.live.base;

import com.quavovo.hsing.event.LiveRoomEventListener;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * The live room callbacks of LiveRoomEventListener, each with an empty default body, so a listener
 * overrides only the events it handles. The callbacks that the room client reports under two names
 * lead to one: onLiveCodeJson to onLiveCommMsg, onLiveUserMessage to onLiveUserText and
 * onLiveUserQuad to onLiveEmojiNotify. DefaultImpls supplies matching static bodies.
 */
public interface LiveRoomListener
        extends LiveRoomEventListener {

    default void onLiveGiftSent(LGiftInfo giftInfo, LRoomUserInfo from, LRoomUserInfo to, int count, List<LRoomUserInfo> recipients, JSONObject propers) {}
    default void onLiveContribUsers(int code, int count, List<LRoomUserInfo> users) {}
    /**
     * Takes five ints before the JSON, and the names here differ from those in EmptyRoomListener
     * and DefaultImpls, so values must be matched by position.
     */
    default void onLiveOpenBoxResult(int state, int round, int total, int round2, int time, JSONObject propers) {}
    default void onLiveSendGiftResult(int uid, String message, JSONObject propers) {}
    /**
     * The two ints after the packet are called code and amount here, while EmptyRoomListener and
     * DefaultImpls call them totalCount and index; they match only by position.
     */
    default void onLiveRedPacketFinish(LiveRoomRedPacket packet, int code, int amount) {}
    /**
     * Gets no call from onLiveJoinSuccess even though both take an int, a JSON object and a user
     * list; those successes go to onEnterRoom.
     */
    default void onLiveRoomJoined(int code, JSONObject extra, List<LRoomUserInfo> users) {}
    default void onLiveUserAdd(LRoomUserInfo target, JSONObject propers) {}
    default void onLiveCancelApplyCall(LRoomUserInfo mic1, LRoomUserInfo mic2, JSONObject propers) {}
    /**
     * Takes an exact List<LMicItem>, while DefaultImpls.onLiveMicListUpdate accepts List<? extends
     * LMicItem>.
     */
    default void onLiveMicListUpdate(List<LMicItem> groups, int status, JSONObject propers) {}
    default void onLiveGiftList(int code, int count, List<LGiftInfo> gifts) {}
    default void onLiveConfirmApplyCall(LRoomUserInfo mic1, LRoomUserInfo mic2, JSONObject propers) {}
    default void onLiveRedPacket(LiveRoomRedPacket packet, JSONObject propers) {}
    default void onLivePlayMicQueueItem(LRoomUserInfo newUser, LMicItem group1, LMicItem group2) {}
    /**
     * onLiveUserLeave and onLiveUserLeft share one signature, but neither forwards to the other,
     * so a listener needing both events must override both.
     */
    default void onLiveUserLeave(LRoomUserInfo user, JSONObject propers) {}
    default void onLiveCloseCallList(LRoomUserInfo user, JSONObject propers) {}
    default void onLiveUserLeft(LRoomUserInfo user, JSONObject propers) {}
    default void onLiveCurrentCallInfo(LRoomUserInfo mic1, LRoomUserInfo mic2, JSONObject propers) {}
    /**
     * The ints here are called amount then sender, while EmptyRoomListener calls them index then
     * totalCount.
     */
    default void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket packet, int amount, int sender) {}
    default void onLiveRoleChanged(LRoomUserInfo mic, int group, LRoomUserInfo user) {}
    /**
     * Forwards by position: onLiveUserQuad(2, 5, a, b, p) becomes onLiveEmojiNotify(2, 5, a, b,
     * p), with usage landing in totalCount and total in index.
     */
    default void onLiveUserQuad(int usage, int total, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject propers) { onLiveEmojiNotify(usage, total, user1, user2, propers); }
    default void onLiveEmojiResult(int code, String label, JSONObject propers) {}
    default void onLiveLuckyBoxResult(int code, String label, JSONObject propers, JSONObject extra) {}
    default void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket packet, JSONObject propers) {}
    /**
     * Passes message on as the result argument of onLiveUserText, keeping both users and the JSON
     * in order; overriding this method stops that forwarding.
     */
    default void onLiveUserMessage(String message, LRoomUserInfo from, LRoomUserInfo to, JSONObject propers) { onLiveUserText(message, from, to, propers); }
    default void onLiveContribTop(List<LRoomUserInfo> users, JSONObject propers) {}
    default void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> packets, JSONObject propers) {}
    /**
     * Hands code and JSON unchanged to onLiveCommMsg, so a handler for this event needs to
     * override only onLiveCommMsg.
     */
    default void onLiveCodeJson(int code, JSONObject propers) { onLiveCommMsg(code, propers); }
    default void onLiveSystemMsg(int code, String label) {}
    default void onLiveRoomNotify(int errcode, LRoomUserInfo mic, LRoomUserInfo user, JSONObject propers) {}
    default void onLiveRoomError() {}
    default void onLiveDynamicKey(int code, String label, String id) {}
    default void onLiveCloseCall(LRoomUserInfo from, LRoomUserInfo to, JSONObject propers) {}
    default void onLiveOpTimeout(int id) {}
    default void onLiveCallList(List<LRoomUserInfo> groups, JSONObject propers) {}
    default void onLiveFinishNotify(LRoomUserInfo user, JSONObject propers) {}
    default void onLiveUserKick(LRoomUserInfo mic1, LRoomUserInfo mic2, int result, String label, JSONObject propers) {}
    default void onLiveRemoveMicQueueItem(int code, LRoomUserInfo user, int score, JSONObject propers) {}
    default void onLiveRoomInfoChanged() {}
    default void onLiveApplyCall(LRoomUserInfo user) {}
    default void onLiveSendAnchorGiftPacketResult(int code, String label, LiveRoomRedPacket packet, JSONObject propers) {}
    default void onLiveInviteJoin(JSONObject propers) {}
    default void onLiveTurnMicQueueItem(LRoomUserInfo user, int position, LMicItem micItem) {}
    default void onLiveRoomJoinFailed(int code, int count, String label) {}
    default void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> packets, JSONObject propers) {}
    default void onLiveClearCallList(LRoomUserInfo target, JSONObject propers) {}
    default void onLiveAddMicQueueItem(LRoomUserInfo updated, LMicItem micItem) {}
    default void onLiveSendRedPacketResult(int code, String label, LiveRoomRedPacket packet, JSONObject propers) {}
    default void onLiveOpFailed(int code, String label) {}
    /**
     * Receives calls both directly and through onLiveCodeJson, so an override here handles both
     * routes.
     */
    default void onLiveCommMsg(int code, JSONObject propers) {}
    default void onLiveUserText(String result, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject propers) {}
    default void onLiveEmojiNotify(int totalCount, int index, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject propers) {}
    default void onLiveUserChanged(LRoomUserInfo userInfo, JSONObject extra) {}
    /**
     * Forwards to onEnterRoom, where the int called code here arrives as the parameter called
     * roomId, matched by position only.
     */
    default void onLiveJoinSuccess(int code, JSONObject propers, List<LRoomUserInfo> users) { onEnterRoom(code, propers, users); }
    default void onEnterRoom(int roomId, JSONObject enterRes, List<LRoomUserInfo> users) {}
    /**
     * Independent of onLiveRoomJoinFailed despite the same int, int, String shape; neither calls
     * the other.
     */
    default void onLiveJoinFailed(int code, int reason, String message) {}


    /**
     * Static bodies that take the listener as their first argument, never use it, and then take
     * that callback's own arguments.
     */
    final class DefaultImpls {
        public static void onLiveOpTimeout(LiveRoomListener listener, int code) {
        }

        public static void onLiveUserLeave(LiveRoomListener listener, LRoomUserInfo user, JSONObject propers) {
        }

        /**
         * Its parameters mirror onLiveUserKick's (two users, an int result, a label and a JSON
         * object), and the body is empty.
         */
        public static void onLivePk(LiveRoomListener listener, LRoomUserInfo mic1, LRoomUserInfo mic2, int result, String label, JSONObject propers) {
        }

        /**
         * Takes a user and a JSON object, the same shape as onLiveUserLeft, and does nothing.
         */
        public static void onLiveAnchorOpenLink(LiveRoomListener listener, LRoomUserInfo user, JSONObject propers) {
        }

        /**
         * Takes an int and two strings, the same shape as onLiveDynamicKey, and does nothing.
         */
        public static void onLiveMessage(LiveRoomListener listener, int code, String label, String id) {
        }

        public static void onLiveOpenBoxResult(LiveRoomListener listener, int totalCount, int countSize, int currentSize, int index, int totalProgress, JSONObject powerJSON) {
        }

        public static void onLiveUserAdd(LiveRoomListener listener, LRoomUserInfo user, JSONObject powerJSON) {
        }

        public static void onLivePlayMicQueueItem(LiveRoomListener listener, LRoomUserInfo user, LMicItem item1, LMicItem item2) {
        }

        public static void onLiveRemoveMicQueueItem(LiveRoomListener listener, int index, LRoomUserInfo userInfo, int countSize, JSONObject powerJSON) {
        }

        public static void onLiveRoleChanged(LiveRoomListener listener, LRoomUserInfo user1, int totalCount, LRoomUserInfo user2) {
        }

        public static void onLiveRoomInfoChanged(LiveRoomListener listener) {
        }

        public static void onLiveGiftSent(LiveRoomListener listener, LGiftInfo gift, LRoomUserInfo giver, LRoomUserInfo receiver, int num,
                List<? extends LRoomUserInfo> participants, JSONObject extra) {
        }

        public static void onLiveRoomError(LiveRoomListener listener) {
        }

        public static void onLiveRoomNotify(LiveRoomListener listener, int totalCount, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveSendGiftResult(LiveRoomListener listener, int type, String content, JSONObject powerJSON) {
        }

        /**
         * Only the four single-packet red-packet callbacks pass their packet to Intrinsics.checkNotNullParameter; every other
         * body here is empty.
         */
        public static void onLiveAnchorGiftPacketFinish(LiveRoomListener listener, LiveRoomRedPacket redPacket, int index, int totalCount) {
            // Throws through Kotlin's Intrinsics, with redPacket named in the message, when the
            // packet is null; the two ints are never read.
            Intrinsics.checkNotNullParameter(redPacket, "redPacket");
        }

        public static void onLiveAnchorGiftPacketList(LiveRoomListener listener, ArrayList<LiveRoomRedPacket> liveRedPackets, JSONObject powerJSON) {
        }

        public static void onLiveAnchorGiftPacketNotify(LiveRoomListener listener, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
            // Same check; the JSON argument is not checked, so null passes.
            Intrinsics.checkNotNullParameter(redPacket, "redPacket");
        }

        /**
         * onLiveSendRedPacketResult and onLiveSendAnchorGiftPacketResult also take a packet but make no call with
         * it, so null passes through both.
         */
        public static void onLiveSendRedPacketResult(LiveRoomListener listener, int totalCount, String result, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
        }

        public static void onLiveMicListUpdate(LiveRoomListener listener, List<? extends LMicItem> items, int code, JSONObject powerJSON) {
        }

        public static void onLiveSystemMsg(LiveRoomListener listener, int code, String data) {
        }

        public static void onLiveTurnMicQueueItem(LiveRoomListener listener, LRoomUserInfo user, int position, LMicItem item) {
        }

        public static void onLiveUserLeft(LiveRoomListener listener, LRoomUserInfo user, JSONObject powerJSON) {
        }

        public static void onLiveUserKick(LiveRoomListener listener, LRoomUserInfo challenger, LRoomUserInfo target, int result, String msg, JSONObject extra) {
        }

        public static void onLiveFinishNotify(LiveRoomListener listener, LRoomUserInfo userInfo, JSONObject powerJSON) {
        }

        public static void onLiveUserText(LiveRoomListener listener, String result, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        /**
         * Same Intrinsics.checkNotNullParameter call as onLiveAnchorGiftPacketFinish; argument order here is packet, totalCount,
         * index, unlike onLiveAnchorGiftPacketFinish's index, totalCount.
         */
        public static void onLiveRedPacketFinish(LiveRoomListener listener, LiveRoomRedPacket redPacket, int totalCount, int index) {
            Intrinsics.checkNotNullParameter(redPacket, "redPacket");
        }

        /**
         * The list-taking red-packet helpers, this one and onLiveAnchorGiftPacketList, run no
         * check, so a null list is accepted.
         */
        public static void onLiveRedPacketsUpdate(LiveRoomListener listener, ArrayList<LiveRoomRedPacket> liveRedPackets, JSONObject powerJSON) {
        }

        public static void onLiveRedPacket(LiveRoomListener listener, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
            // Fails on a null packet, while a null JSON object is accepted.
            Intrinsics.checkNotNullParameter(redPacket, "redPacket");
        }

        public static void onLiveSendAnchorGiftPacketResult(LiveRoomListener listener, int totalCount, String currentSize, LiveRoomRedPacket liveRedPacket, JSONObject powerJSON) {
        }

        public static void onLiveAddMicQueueItem(LiveRoomListener listener, LRoomUserInfo user, LMicItem item) {
        }

        public static void onLiveApplyCall(LiveRoomListener listener, LRoomUserInfo userInfo) {
        }

        public static void onLiveCurrentCallInfo(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveClearCallList(LiveRoomListener listener, LRoomUserInfo user, JSONObject powerJSON) {
        }

        public static void onLiveCloseCallList(LiveRoomListener listener, LRoomUserInfo userInfo, JSONObject powerJSON) {
        }

        public static void onLiveCommMsg(LiveRoomListener listener, int code, JSONObject powerJSON) {
        }

        public static void onLiveCancelApplyCall(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        /**
         * onLiveContribTop and onLiveCallList take exact List<LRoomUserInfo>, so a list typed on a
         * subclass is not accepted here.
         */
        public static void onLiveContribTop(LiveRoomListener listener, List<LRoomUserInfo> infos, JSONObject powerJSON) {
        }

        /**
         * The wildcard list accepts a list typed on any LRoomUserInfo subtype, which the
         * interface's onLiveContribUsers, with its exact List, does not.
         */
        public static void onLiveContribUsers(LiveRoomListener listener, int count, int remaining, List<? extends LRoomUserInfo> users) {
        }

        public static void onLiveDynamicKey(LiveRoomListener listener, int totalCount, String title, String content) {
        }

        /**
         * Same parameters as the interface's onLiveEmojiNotify, which onLiveUserQuad forwards to;
         * this static body is not on that path.
         */
        public static void onLiveEmojiNotify(LiveRoomListener listener, int totalCount, int index, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveEmojiResult(LiveRoomListener listener, int totalCount, String content, JSONObject current) {
        }

        public static void onLiveUserChanged(LiveRoomListener listener, LRoomUserInfo userInfo, JSONObject extra) {
        }

        public static void onLiveCallList(LiveRoomListener listener, List<LRoomUserInfo> infos, JSONObject powerJSON) {
        }

        public static void onLiveCloseCall(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveGiftList(LiveRoomListener listener, int currentIndex, int total, List<? extends LGiftInfo> gifts) {
        }

        public static void onLiveConfirmApplyCall(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveInviteJoin(LiveRoomListener listener, JSONObject powerJSON) {
        }

        public static void onLiveRoomJoinFailed(LiveRoomListener listener, int totalCount, int currentSize, String index) {
        }

        public static void onLiveRoomJoined(LiveRoomListener listener, int totalCount, JSONObject usersSet, List<? extends LRoomUserInfo> infos) {
        }

        public static void onLiveLuckyBoxResult(LiveRoomListener listener, int totalCount, String data, JSONObject topUsers, JSONObject relations) {
        }

        public static void onLiveOpFailed(LiveRoomListener listener, int totalCount, String usersSet) {
        }
    }
}
