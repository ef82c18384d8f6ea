package com.quavovo.hsing.room.live.base;

import com.quavovo.hsing.event.DialogButtonListener;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.ArrayList;
import java.util.List;

import n.h0.d.l_2;

import org.json.JSONObject;

/**
 * Declares no methods of its own; all callbacks come from DialogButtonListener. DefaultImpls
 * supplies matching static bodies.
 */
public interface LiveRoomListener
        extends DialogButtonListener {

    /**
     * Static no-op bodies for the callbacks. Each takes the calling listener first, so an
     * implementation can forward to them; the listener argument is never read.
     */
    final class DefaultImpls {
        public static void onLiveIdEvent(LiveRoomListener listener, int code) {
        }

        /**
         * Six values arrive positionally with no grouping; keep the order totalCount, countSize,
         * currentSize, index, totalProgress, powerJSON when forwarding.
         */
        public static void onLiveRoundProgress(LiveRoomListener listener, int totalCount, int countSize, int currentSize, int index, int totalProgress, JSONObject powerJSON) {
        }

        public static void onLiveUserAction(LiveRoomListener listener, LRoomUserInfo user, JSONObject powerJSON) {
        }

        public static void onLiveMicSwap(LiveRoomListener listener, LRoomUserInfo user, LMicItem item1, LMicItem item2) {
        }

        public static void onLiveScore(LiveRoomListener listener, int index, LRoomUserInfo userInfo, int countSize, JSONObject powerJSON) {
        }

        public static void onLiveUserTriple(LiveRoomListener listener, LRoomUserInfo user1, int totalCount, LRoomUserInfo user2) {
        }

        public static void onLiveEnd(LiveRoomListener listener) {
        }

        /**
         * Wildcard list types let callers pass a list typed on any LRoomUserInfo subtype.
         */
        public static void onLiveGiftSent(LiveRoomListener listener, LGiftInfo gift, LRoomUserInfo giver, LRoomUserInfo receiver, int num,
                List<? extends LRoomUserInfo> participants, JSONObject extra) {
        }

        public static void onLiveReset(LiveRoomListener listener) {
        }

        public static void onLiveUserTrio(LiveRoomListener listener, int totalCount, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveChat(LiveRoomListener listener, int type, String content, JSONObject powerJSON) {
        }

        /**
         * Only the four single-packet red-packet callbacks pass their packet to l_2.e; every other
         * body here is empty.
         */
        public static void onLiveRedPacketCount(LiveRoomListener listener, LiveRoomRedPacket redPacket, int index, int totalCount) {
            l_2.e(redPacket, "redPacket");
        }

        /**
         * Red-packet lists are typed ArrayList, not List, and the element type is exact.
         */
        public static void onLiveRedPacketList(LiveRoomListener listener, ArrayList<LiveRoomRedPacket> liveRedPackets, JSONObject powerJSON) {
        }

        public static void onLiveRedPacketInfo(LiveRoomListener listener, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
            l_2.e(redPacket, "redPacket");
        }

        /**
         * onLiveRedPacketEvent and onLiveRedPacketResult also take a packet but make no call with
         * it, so null passes through both.
         */
        public static void onLiveRedPacketEvent(LiveRoomListener listener, int totalCount, String result, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
        }

        public static void onLiveMicListUpdate(LiveRoomListener listener, List<? extends LMicItem> items, int code, JSONObject powerJSON) {
        }

        public static void onLiveCode(LiveRoomListener listener, int code, String data) {
        }

        public static void onLiveMicAssign(LiveRoomListener listener, LRoomUserInfo user, int position, LMicItem item) {
        }

        public static void onLiveUserEvent(LiveRoomListener listener, LRoomUserInfo user, JSONObject powerJSON) {
        }

        public static void onLiveChallenge(LiveRoomListener listener, LRoomUserInfo challenger, LRoomUserInfo target, int result, String msg, JSONObject extra) {
        }

        public static void onLiveUserInfo(LiveRoomListener listener, LRoomUserInfo userInfo, JSONObject powerJSON) {
        }

        public static void onLiveNamedPair(LiveRoomListener listener, String result, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        /**
         * Same l_2.e call as onLiveRedPacketCount; argument order here is packet, totalCount,
         * index, unlike the count callback's index, totalCount.
         */
        public static void onLiveRedPacketOpen(LiveRoomListener listener, LiveRoomRedPacket redPacket, int totalCount, int index) {
            l_2.e(redPacket, "redPacket");
        }

        public static void onLiveRedPacketsUpdate(LiveRoomListener listener, ArrayList<LiveRoomRedPacket> liveRedPackets, JSONObject powerJSON) {
        }

        public static void onLiveRedPacket(LiveRoomListener listener, LiveRoomRedPacket redPacket, JSONObject powerJSON) {
            l_2.e(redPacket, "redPacket");
        }

        public static void onLiveRedPacketResult(LiveRoomListener listener, int totalCount, String currentSize, LiveRoomRedPacket liveRedPacket, JSONObject powerJSON) {
        }

        public static void onLiveMicUser(LiveRoomListener listener, LRoomUserInfo user, LMicItem item) {
        }

        public static void onLiveUserJoin(LiveRoomListener listener, LRoomUserInfo userInfo) {
        }

        public static void onLiveUserPair(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveUserProps(LiveRoomListener listener, LRoomUserInfo user, JSONObject powerJSON) {
        }

        public static void onLiveUserUpdate(LiveRoomListener listener, LRoomUserInfo userInfo, JSONObject powerJSON) {
        }

        public static void onLiveIdJson(LiveRoomListener listener, int code, JSONObject powerJSON) {
        }

        public static void onLiveUserPairUpdate(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        /**
         * onLiveUsers and onLiveUsersUpdate take exact List<LRoomUserInfo>, so a list typed on a
         * subclass is not accepted here.
         */
        public static void onLiveUsers(LiveRoomListener listener, List<LRoomUserInfo> infos, JSONObject powerJSON) {
        }

        public static void onLiveCountUsers(LiveRoomListener listener, int count, int remaining, List<? extends LRoomUserInfo> users) {
        }

        public static void onLiveNotice(LiveRoomListener listener, int totalCount, String title, String content) {
        }

        public static void onLiveQuadUsers(LiveRoomListener listener, int totalCount, int index, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveTextEvent(LiveRoomListener listener, int totalCount, String content, JSONObject current) {
        }

        public static void onLiveUserChanged(LiveRoomListener listener, LRoomUserInfo userInfo, JSONObject extra) {
        }

        public static void onLiveUsersUpdate(LiveRoomListener listener, List<LRoomUserInfo> infos, JSONObject powerJSON) {
        }

        public static void onLiveUserSwap(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveGiftList(LiveRoomListener listener, int currentIndex, int total, List<? extends LGiftInfo> gifts) {
        }

        public static void onLiveUserPairAlt(LiveRoomListener listener, LRoomUserInfo user1, LRoomUserInfo user2, JSONObject powerJSON) {
        }

        public static void onLiveJson(LiveRoomListener listener, JSONObject powerJSON) {
        }

        public static void onLiveTextUpdate(LiveRoomListener listener, int totalCount, int currentSize, String index) {
        }

        public static void onLiveListEvent(LiveRoomListener listener, int totalCount, JSONObject usersSet, List<? extends LRoomUserInfo> infos) {
        }

        public static void onLiveDetailed(LiveRoomListener listener, int totalCount, String data, JSONObject topUsers, JSONObject relations) {
        }

        public static void onLiveNamedEvent(LiveRoomListener listener, int totalCount, String usersSet) {
        }
    }
}
