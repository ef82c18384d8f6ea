/*
 * Declares room-event callbacks with empty bodies. Many share one parameter list under different
 * names: seven take (int, String, JSONObject), nine take a single int and six take none. The
 * compiler therefore cannot tell when an override lands on the wrong one, and an override that
 * misspells a name without @Override becomes a new method while the empty default still runs.
 * KMicEventDispatcher in this package queues RoomEventListener, a different type, so it reaches
 * these methods only through an object that implements both.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The room events that KRoomEventDispatcher delivers, one method per message "method" code (the
 * dispatcher's notifier named beside each call says which). Every method does nothing by default,
 * so an implementer overrides only the events it handles. Having more than one method, this cannot
 * be a lambda target.
 */
public interface RoomEventListener2 {
    /**
     * One of six no-argument callbacks, with onRoomInfoChanged, onClear, onReset, onDisconnected
     * and onClose.
     */
    default void onFinish() {
    }

    /**
     * itemId, srcPos and newPos are all int. Their order is the only contract, and swapping two
     * compiles silently.
     */
    default void onMicItemMoved(KRoomUserInfo opUser, int itemId, int srcPos, int newPos) {
    }

    /**
     * Three ints; the same shape as onTripleUpdate and onPkOperation.
     */
    default void onTripleEvent(int from, int to, int op) {
    }

    /**
     * Same parameter list as onIntJsonEvent.
     */
    default void onIntJson(int value, JSONObject propers) {
    }

    default void onRoomModeSwitched(int uid, int mode, JSONObject propers) {
    }

    default void onNoticeText(int rescode, String dKey) {
    }

    default void onGiftReceived(int code, String text, GiftBean gift, JSONObject propers) {
    }

    default void onPkMatchResult(int oprid, int rescode, String reason) {
    }

    /**
     * onMeleeRoundUpdate, onMeleeSeatsInit, onMeleeSeatsUpdate and onMeleeSeats all take
     * (MeleeInfo, ArrayList<SeatInfo>, JSONObject).
     */
    default void onMeleeRoundUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers) {
    }

    default void onCountChange(int uid, int itemId) {
    }

    /**
     * toUser is the single target and toUsers a separate list. count is int while totalCharm is
     * long, the only long parameter here.
     */
    default void onGiftSent(GiftBean gift, KRoomUserInfo fromUser, KRoomUserInfo toUser, int count, long totalCharm, ArrayList<KRoomUserInfo> toUsers, JSONObject propers) {
    }

    default void onUserInteraction(int code, KRoomUserInfo fromUser, KRoomUserInfo toUser, JSONObject propers) {
    }

    /**
     * onTextJson, onTextEvent, onStringEvent, onChatMessage, onGiftNotice, onMessageEvent and
     * onMessageJson share (int, String, JSONObject).
     */
    default void onTextJson(int code, String text, JSONObject propers) {
    }

    default void onRedEnvelopeResult(int code, String text, RoomRedEnvelope envelope, JSONObject propers) {
    }

    /**
     * Same parameter list as onUsersUpdate.
     */
    default void onUserListUpdate(List<KRoomUserInfo> users) {
    }

    /**
     * One of nine single-int callbacks; the others include onCodeEvent, onIdEvent, onModeChange
     * and onTick.
     */
    default void onPkModeChanged(int mode) {
    }

    default void onJsonEvent(JSONObject propers) {
    }

    default void onRedEnvelopeList(ArrayList<RoomRedEnvelope> envelopes, JSONObject propers) {
    }

    default void onOpFailed(int opcode, String reason) {
    }

    default void onRoomInfoUpdate(KRoomInfo roomInfo) {
    }

    default void onPropersUpdate(int micId, JSONObject propers) {
    }

    default void onNamedEvent(int rescode, String reason) {
    }

    default void onRoomInfoChanged() {
    }

    default void onMeleeSeatsInit(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers) {
    }

    default void onSeatApplied(int uid, int totalReq) {
    }

    /**
     * Four ints in a fixed order: uid, op, timelong, score.
     */
    default void onScoreUpdate(int uid, int op, int timelong, int score) {
    }

    default void onRedEnvelope(RoomRedEnvelope envelope, JSONObject propers) {
    }

    default void onRoomJoinError(int rid, int rescode, String reason) {
    }

    default void onRoomProperties(int roomId, JSONObject propers) {
    }

    /**
     * Two booleans; switchOn precedes ret.
     */
    default void onFlagsChange(boolean switchOn, boolean ret) {
    }

    default void onMeleeSeatsUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers) {
    }

    default void onClear() {
    }

    /**
     * onUserUpdate, onUserLeave and onUserJoin all take one KRoomUserInfo.
     */
    default void onUserUpdate(KRoomUserInfo user) {
    }

    /**
     * onUserPropers, onUserProps, onLiveUserJoin and onUserInfoJson share (KRoomUserInfo,
     * JSONObject).
     */
    default void onUserPropers(KRoomUserInfo user, JSONObject propers) {
    }

    default void onCodeEvent(int code) {
    }

    default void onPropers(JSONObject propers) {
    }

    default void onIdEvent(int opcode) {
    }

    default void onUserPairAction(KRoomUserInfo fromUser, KRoomUserInfo toUser, int totalReq, JSONObject propers) {
    }

    default void onIntPair(int uid, int ret) {
    }

    /**
     * Four Strings lead in the order title, channelName, tagName, dKey. onUserDetails puts the
     * user first and orders its Strings differently.
     */
    default void onDetailedEvent(String title, String channelName, String tagName, String dKey, KRoomUserInfo user, List<KRoomUserInfo> users, JSONObject propers) {
    }

    /**
     * Five ints in a row; the same shape as LiveRoomEventListener.onLiveOpenBoxResult.
     */
    default void onTreasureBoxResult(int res, int boxcnt, int type, int val, int boxCountdown, JSONObject propers) {
    }

    default void onSingInvite(int op) {
    }

    default void onTicketUpdate(int uid, int ticket) {
    }

    /**
     * onUsersPropers, onUserListWithPropers, onUsersOrder, onUsersJson and onUserListChanged share
     * (List<KRoomUserInfo>, JSONObject).
     */
    default void onUsersPropers(List<KRoomUserInfo> users, JSONObject propers) {
    }

    default void onUserPage(int start, int num, List<KRoomUserInfo> users) {
    }

    /**
     * After opUser come four ints: charm, timelong, users, maxOnline.
     */
    default void onRoomStats(KRoomUserInfo opUser, int charm, int timelong, int users, int maxOnline, JSONObject propers) {
    }

    default void onSeatInvited(int fromUid) {
    }

    default void onItemTime(int itemId, int time, JSONObject propers) {
    }

    default void onMicListUpdate(List<KMicItem> micItems, int playMode, JSONObject propers) {
    }

    default void onUserListWithPropers(List<KRoomUserInfo> users, JSONObject propers) {
    }

    default void onMeleeUpdate(MeleeInfo meleeInfo, JSONObject propers) {
    }

    default void onRoomTypeChanged(int type) {
    }

    /**
     * data is Object, so any argument compiles; an implementation has to check its runtime type
     * before casting.
     */
    default void onGiftMoneyList(Object data, JSONObject propers) {
    }

    /**
     * dynamicKey comes before channel here, while onRoomNotice takes channelName before dKey.
     */
    default void onDynamicKeyEvent(String dynamicKey, String channel, JSONObject propers) {
    }

    default void onIntJsonEvent(int msgid, JSONObject propers) {
    }

    default void onUsersOrder(List<KRoomUserInfo> users, JSONObject propers) {
    }

    /**
     * Five ints precede the round list, with rid1 and rid2 last among them.
     */
    default void onPKRoundsUpdate(int round, int totalRound, int fin, int rid1, int rid2, ArrayList<PKRoundInfo> rounds) {
    }

    default void onUserTotalReq(KRoomUserInfo user, int totalReq, JSONObject propers) {
    }

    /**
     * Fifteen positional parameters, eight int and six String. An argument shifted by one slot of
     * the same type compiles silently, so call sites and implementations must match position by
     * position.
     */
    default void onGiftBroadcast(int rid, int fromUid, String fromNick, int toUid, String toNick, int gid, int giftNum, int charm, int ts, int duration, String giftName, String fromAvatar, String toAvatar, String giftUrl, JSONObject propers) {
    }

    default void onStateChange(int state) {
    }

    /**
     * Order here is dynamicKey, channelName, title, tagName, unlike onDetailedEvent.
     */
    default void onUserDetails(KRoomUserInfo user, String dynamicKey, String channelName, String title, String tagName, JSONObject propers) {
    }

    default void onTextEvent(int code, String text, JSONObject propers) {
    }

    default void onModeChange(int mode) {
    }

    default void onRoomChatMessage(String message, KRoomUserInfo fromUser, KRoomUserInfo toUser, int timestamp, JSONObject propers) {
    }

    /**
     * The two onNotice methods are overloads, so overriding one leaves the other as the empty
     * default.
     */
    default void onNotice(String gmid) {
    }

    default void onNotice(int code, String text) {
    }

    /**
     * fromUser precedes toUser, the reverse of LiveRoomEventListener.onLiveRoleChanged.
     */
    default void onRoleChanged(KRoomUserInfo fromUser, KRoomUserInfo toUser) {
    }

    default void onMeleeGesture(int uid, int gesture, JSONObject propers) {
    }

    default void onStringEvent(int code, String text, JSONObject propers) {
    }

    default void onEmoticonSent(int bid, int id, KRoomUserInfo fromUser, KRoomUserInfo toUser, JSONObject propers) {
    }

    default void onItemOp(int itemId, KRoomUserInfo opUser, int opcode, JSONObject propers) {
    }

    default void onPlayModeChanged(KRoomUserInfo opUser, int playMode) {
    }

    default void onPairUsers(int op, KRoomUserInfo opUser, KRoomUserInfo user) {
    }

    default void onUserAccept(int uid, boolean accept) {
    }

    /**
     * Same parameter list as onMicListUpdate.
     */
    default void onMicItemsUpdate(List<KMicItem> micItems, int playMode, JSONObject propers) {
    }

    default void onItemUserEvent(int op, int opuid, KRoomUserInfo user, JSONObject propers) {
    }

    default void onMicSwap(KRoomUserInfo user, KMicItem firstItem, KMicItem secondItem) {
    }

    default void onRoomNotice(int code, String channelName, String dKey) {
    }

    default void onMeleeSeats(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers) {
    }

    /**
     * Four ints: micId, opuid, uid, micType.
     */
    default void onMicTypeChanged(int micId, int opuid, int uid, int micType) {
    }

    default void onSeatsUpdate(List<SeatInfo> seats, int seatMode, JSONObject propers) {
    }

    default void onUserProps(KRoomUserInfo user, JSONObject propers) {
    }

    default void onUserLeave(KRoomUserInfo user) {
    }

    default void onUsersUpdate(List<KRoomUserInfo> users) {
    }

    default void onUserJoin(KRoomUserInfo user) {
    }

    default void onMeleeRound(int opUid, MeleeInfo meleeInfo, JSONObject propers) {
    }

    default void onTick(int uid) {
    }

    default void onReset() {
    }

    default void onMicItemPlay(KRoomUserInfo user, KMicItem micItem) {
    }

    default void onDisconnected() {
    }

    default void onChatMessage(int code, String message, JSONObject propers) {
    }

    default void onPkOperation(int rid, int uid, int op) {
    }

    /**
     * Same parameter list as onToggleJson.
     */
    default void onMeleeReadyChanged(int uid, boolean ready, JSONObject propers) {
    }

    default void onMeleeSeatLeft(int uid, JSONObject propers) {
    }

    default void onSeatModeChanged(int uid, int mode, JSONObject propers) {
    }

    default void onSeatApplyAnswered(int uid, int op) {
    }

    default void onSeatApplyRemoved(int uid, int totalReq) {
    }

    default void onSpeakPermissionChanged(int uid, int op) {
    }

    default void onPlaylistNext(int prevItemId, int nextItemId) {
    }

    /**
     * Same parameter list as onRedEnvelopeCount.
     */
    default void onRedEnvelopeOpen(RoomRedEnvelope envelope, int status, int timeCost) {
    }

    default void onUserRemoved(int uid, String reason) {
    }

    /**
     * The acting user precedes the kicked user, and time comes before reason.
     */
    default void onKickedOut(KRoomUserInfo fromUser, KRoomUserInfo kickedUser, int time, String reason) {
    }

    /**
     * onUserExchange, onUserPairAction and onUserPairResult share (KRoomUserInfo, KRoomUserInfo,
     * int, JSONObject).
     */
    default void onUserExchange(KRoomUserInfo fromUser, KRoomUserInfo toUser, int total, JSONObject propers) {
    }

    default void onLiveUserJoin(KRoomUserInfo user, JSONObject propers) {
    }

    default void onUsersJson(List<KRoomUserInfo> users, JSONObject propers) {
    }

    default void onGiftNotice(int code, String reason, JSONObject propers) {
    }

    // The first commit's members that no room message code reaches; kept for their implementers.

    default void onTripleUpdate(int first, int second, int third) {
    }

    /**
     * onStatusUpdate, onValuesUpdate and onCodePair take two ints, as do several earlier callbacks
     * such as onCountChange and onTicketUpdate.
     */
    default void onStatusUpdate(int first, int second) {
    }

    default void onValuesUpdate(int first, int second) {
    }

    default void onClose() {
    }

    default void onRedEnvelopeCount(RoomRedEnvelope envelope, int first, int second) {
    }

    default void onTextReceived(int code, String text) {
    }

    default void onUserInfoJson(KRoomUserInfo user, JSONObject propers) {
    }

    default void onUserPairResult(KRoomUserInfo fromUser, KRoomUserInfo toUser, int value, JSONObject propers) {
    }

    default void onCodePair(int first, int second) {
    }

    /**
     * Same parameter list as onIntPairJson, onRoomModeSwitched, onSeatModeChanged and
     * onMeleeGesture.
     */
    default void onPairJson(int first, int second, JSONObject propers) {
    }

    default void onIntPairJson(int first, int second, JSONObject propers) {
    }

    default void onUserChallenge(KRoomUserInfo fromUser, KRoomUserInfo toUser, int value, String text) {
    }

    default void onMessageEvent(int code, String text, JSONObject propers) {
    }

    default void onMessageJson(int code, String text, JSONObject propers) {
    }

    default void onToggleJson(int value, boolean enabled, JSONObject propers) {
    }

    default void onUserListChanged(List<KRoomUserInfo> users, JSONObject propers) {
    }
}
