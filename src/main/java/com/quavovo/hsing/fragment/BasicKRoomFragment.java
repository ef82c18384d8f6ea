/*
 * Gives room screens a fragment base that implements RoomManager.RoomListener and
 * RoomEventListener2 with an empty body for every callback listed here. A subclass overrides only
 * the events it handles, and any other event is dropped without effect. No method here keeps state
 * or calls another, so call order and threading are whatever the dispatcher uses. Lazy visibility
 * handling comes from BasicLazyLoadFragment, and its abstract onVisibleChanged is still left for
 * concrete subclasses. Several groups of callbacks share one signature but remain separate
 * methods, so an override of one never catches the others.
 */
package com.quavovo.hsing.fragment;

import com.quavovo.hsing.event.RoomEventListener2;
import com.quavovo.hsing.model.GiftBean;
import com.quavovo.hsing.model.KMicItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.KRoomInfo;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.model.PKRoundInfo;
import com.quavovo.hsing.model.RoomRedEnvelope;
import com.quavovo.hsing.model.SeatInfo;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.room.kroom.bean.MeleeInfo;
import com.quavovo.hsing.utils.RoomManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Declared abstract and never instantiated itself; a concrete subclass must supply
 * onVisibleChanged and any interface method that has no body here.
 */
public abstract class BasicKRoomFragment extends BasicLazyLoadFragment implements RoomManager.RoomListener, RoomEventListener2 {
    /**
     * Like every body in this class it is empty, so an override may call super or leave it out
     * with the same result.
     */
    @Override
    public void onTreasureBoxResult(int res, int boxcnt, int type, int val, int boxCountdown, JSONObject propers) {

    }

    /**
     * onStringEvent, onTextEvent, onGiftNotice and onMessageEvent all take an int, a String and a
     * JSONObject; overriding one leaves the other three empty.
     */
    @Override
    public void onStringEvent(int code, String text, JSONObject json) {

    }

    /**
     * onLimitChecked, onCheckResult and onFreeBarrageChecked all take a boolean and then an int,
     * and each needs its own override.
     */
    @Override
    public void onLimitChecked(boolean success, int value) {

    }

    /**
     * onMeleeSeatsInit, onMeleeSeatsUpdate, onMeleeSeats and onMeleeRoundUpdate all take a
     * MeleeInfo, an ArrayList of SeatInfo and a JSONObject, yet they are four separate methods. A
     * seat display must override each one it should react to.
     */
    @Override
    public void onMeleeSeatsInit(MeleeInfo roomMelee, ArrayList<SeatInfo> array, JSONObject json) {

    }

    @Override
    public void onRoomPicUpdated(boolean success, int code, KRoom room) {

    }

    @Override
    public void onFreeBarrageChecked(boolean success, int code) {

    }

    /**
     * onTripleEvent and onCountdown both take three ints but are separate methods.
     */
    @Override
    public void onTripleEvent(int first, int second, int third) {

    }

    @Override
    public void onOpFailed(int id, String text) {

    }

    @Override
    public void onUserProps(KRoomUserInfo user, JSONObject json) {

    }

    /**
     * onUserExchange and onUserPairAction both take a user, another user, an int and a JSONObject.
     * onUserChallenge differs only in taking a String last, so it is a distinct method as well.
     */
    @Override
    public void onUserExchange(KRoomUserInfo user, KRoomUserInfo otherUser, int value, JSONObject json) {

    }

    /**
     * Single-int callbacks such as onStateChange, onModeChange, onPkModeChanged,
     * onRoomTypeChanged, onStatusUpdate, onTypeChange, onCodeEvent, onTick and onIdEvent(int) are
     * all distinct, and none forwards to another.
     */
    @Override
    public void onStateChange(int state) {

    }

    public void onIntStringPair(int value, String text, String otherText) {

    }

    @Override
    public void onTextEvent(int code, String text, JSONObject json) {

    }

    @Override
    public void onPropersUpdate(int value, JSONObject json) {

    }

    @Override
    public void onRoomProperties(int value, JSONObject json) {

    }

    @Override
    public void onRoomCreated(boolean success, String message, KRoom room) {

    }

    /**
     * Many callbacks take just two ints, such as onIntPair, onValueChange, onIndexChange,
     * onRangeUpdate, onPositionUpdate, onProgressUpdate and onSeatApplied. A handler written for one
     * does not receive the others.
     */
    @Override
    public void onTicketUpdate(int uid, int ticket) {

    }

    @Override
    public void onGiftMoneyList(Object data, JSONObject json) {

    }

    @Override
    public void onBgMusicLoaded(boolean issuccess, ArrayList<Song> songs, int first, int second) {

    }

    public void onUserChallenge(KRoomUserInfo user, KRoomUserInfo otherUser, int value, String text) {

    }

    /**
     * onClear, onRoomInfoChanged, onDisconnected, onFinish and onReset all take no arguments and are
     * dispatched independently. Each must be overridden by itself if needed.
     */
    @Override
    public void onClear() {

    }

    @Override
    public void onUserInteraction(int type, KRoomUserInfo user, KRoomUserInfo otherUser, JSONObject json) {

    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> users) {

    }

    @Override
    public void onMeleeUpdate(MeleeInfo meleeInfo, JSONObject json) {

    }

    @Override
    public void onRoomInfoChanged() {

    }

    @Override
    public void onRedEnvelope(RoomRedEnvelope envelope, JSONObject json) {

    }

    @Override
    public void onUserPage(int first, int second, List<KRoomUserInfo> users) {

    }

    @Override
    public void onGiftNotice(int code, String text, JSONObject json) {

    }

    @Override
    public void onCodeEvent(int code) {

    }

    @Override
    public void onSeatApplied(int uid, int totalReq) {

    }

    @Override
    public void onRedEnvelopeResult(int code, String message, RoomRedEnvelope envelope, JSONObject json) {

    }

    @Override
    public void onPKRoundsUpdate(int first, int second, int third, int fourth, int fifth, ArrayList<PKRoundInfo> rounds) {

    }

    /**
     * onUserListJson, onUsersJson, onUsersOrder and onUserListWithPropers each take a
     * KRoomUserInfo list and a JSONObject, while onUsersUpdate and onUserListUpdate take the list
     * alone.
     */
    public void onUserListJson(List<KRoomUserInfo> users, JSONObject json) {

    }

    @Override
    public void onFlagsChange(boolean first, boolean second) {

    }

    @Override
    public void onTick(int value) {

    }

    @Override
    public void onPkModeChanged(int mode) {

    }

    @Override
    public void onUsersJson(List<KRoomUserInfo> users, JSONObject json) {

    }

    @Override
    public void onChatMessage(int recCount, String msg, JSONObject json) {

    }

    @Override
    public void onRoomChatMessage(String message, KRoomUserInfo fromUser, KRoomUserInfo toUser, int timestamp, JSONObject propers) {

    }

    @Override
    public void onModeChange(int mode) {

    }

    @Override
    public void onNotice(String text) {

    }

    @Override
    public void onRoleChanged(KRoomUserInfo user, KRoomUserInfo otherUser) {

    }

    @Override
    public void onUserJoin(KRoomUserInfo user) {

    }

    /**
     * onRoomModeSwitched and onSeatModeChanged both take a uid, a mode and propers, and
     * onMeleeReadyChanged takes a boolean in the middle instead.
     */
    @Override
    public void onRoomModeSwitched(int uid, int mode, JSONObject propers) {

    }

    @Override
    public void onUserAccept(int value, boolean enabled) {

    }

    public void onUserIndexUpdate(int first, KRoomUserInfo user, int second, JSONObject json) {

    }

    @Override
    public void onIdEvent(int id) {

    }

    @Override
    public void onUserDetails(KRoomUserInfo user, String text, String text2, String text3, String text4, JSONObject json) {

    }

    @Override
    public void onRoomTypeChanged(int type) {

    }

    @Override
    public void onMicListUpdate(List<KMicItem> micItems, int value, JSONObject json) {

    }

    @Override
    public void onMeleeReadyChanged(int uid, boolean ready, JSONObject propers) {

    }

    @Override
    public void onMicItemMoved(KRoomUserInfo opUser, int itemId, int srcPos, int newPos) {

    }

    @Override
    public void onIntPair(int first, int second) {

    }

    @Override
    public void onItemUserEvent(int first, int second, KRoomUserInfo user, JSONObject json) {

    }

    /**
     * The four room lists arrive as separate parameters with one success flag. Nothing here
     * inspects them, so an override receives them exactly as the caller passes them.
     */
    @Override
    public void onRoomListsLoaded(boolean success, ArrayList<KRoom> firstRooms, ArrayList<KRoom> secondRooms, ArrayList<KRoom> thirdRooms,
            ArrayList<KRoom> fourthRooms) {

    }

    @Override
    public void onItemTime(int first, int second, JSONObject json) {

    }

    @Override
    public void onPairUsers(int type, KRoomUserInfo user, KRoomUserInfo otherUser) {

    }

    @Override
    public void onUserLeave(KRoomUserInfo user) {

    }

    @Override
    public void onUserPairAction(KRoomUserInfo user, KRoomUserInfo otherUser, int value, JSONObject json) {

    }

    public void onProgressUpdate(int first, int second) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDynamicKeyEvent(String first, String second, JSONObject json) {

    }

    /**
     * Red envelope events arrive through onRedEnvelope, onRedEnvelopeResult, onRedEnvelopeList and
     * this method. An envelope view has to override each of them that it needs.
     */
    @Override
    public void onRedEnvelopeOpen(RoomRedEnvelope envelope, int first, int second) {

    }

    public void onCountdown(int first, int second, int third) {

    }

    public void onWord(int value, String word) {

    }

    @Override
    public void onMeleeSeatsUpdate(MeleeInfo roomMelee, ArrayList<SeatInfo> array, JSONObject json) {

    }

    public void onStatusUpdate(int status) {

    }

    @Override
    public void onScoreUpdate(int first, int second, int third, int fourth) {

    }

    public void onCheckResult(boolean success, int value) {

    }

    @Override
    public void onMeleeRoundUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> array, JSONObject json) {

    }

    @Override
    public void onGiftReceived(int recCount, String msg, GiftBean giftBean, JSONObject json) {

    }

    @Override
    public void onMicSwap(KRoomUserInfo user, KMicItem item, KMicItem otherItem) {

    }

    @Override
    public void onUserUpdate(KRoomUserInfo user) {

    }

    @Override
    public void onSeatsUpdate(List<SeatInfo> seats, int value, JSONObject json) {

    }

    @Override
    public void onMicTypeChanged(int micId, int opuid, int uid, int micType) {

    }

    @Override
    public void onGiftSent(GiftBean giftBean, KRoomUserInfo user, KRoomUserInfo otherUser, int value, long longValue, ArrayList<KRoomUserInfo> users,
            JSONObject json) {

    }

    @Override
    public void onRecomRoomsLoaded(boolean success, int value, ArrayList<KRoom> rooms) {

    }

    @Override
    public void onDetailedEvent(String text, String text2, String text3, String text4, KRoomUserInfo user, List<KRoomUserInfo> users,
            JSONObject json) {

    }

    @Override
    public void onRoomInfoUpdate(KRoomInfo info) {

    }

    @Override
    public void onNamedEvent(int value, String name) {

    }

    @Override
    public void onRoomStats(KRoomUserInfo user, int first, int second, int third, int fourth, JSONObject json) {

    }

    @Override
    public void onJsonEvent(JSONObject json) {

    }

    public void onPositionUpdate(int first, int second) {

    }

    @Override
    public void onEmoticonSent(int bid, int id, KRoomUserInfo fromUser, KRoomUserInfo toUser, JSONObject propers) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onRoomJoinError(int rid, int rescode, String reason) {

    }

    /**
     * Each gift broadcast arrives already split into fifteen parameters, with propers as the
     * JSONObject last.
     */
    @Override
    public void onGiftBroadcast(int rid, int fromUid, String fromNick, int toUid, String toNick, int gid, int giftNum, int charm, int ts,
            int duration, String giftName, String fromAvatar, String toAvatar, String giftUrl, JSONObject propers) {

    }

    public void onCombined(int first, int second, JSONObject json) {

    }

    @Override
    public void onRedEnvelopeList(ArrayList<RoomRedEnvelope> array, JSONObject json) {

    }

    @Override
    public void onSeatModeChanged(int uid, int mode, JSONObject propers) {

    }

    @Override
    public void onUserTotalReq(KRoomUserInfo user, int count, JSONObject json) {

    }

    @Override
    public void onPlayModeChanged(KRoomUserInfo user, int playMode) {

    }

    public void onMicListChanged(List<KMicItem> micItems, int value, JSONObject json) {

    }

    @Override
    public void onUserListUpdate(List<KRoomUserInfo> users) {

    }

    @Override
    public void onPkMatchResult(int oprid, int rescode, String reason) {

    }

    public void onMessageEvent(int code, String text, JSONObject json) {

    }

    public void onTypeChange(int type) {

    }

    @Override
    public void onMicItemPlay(KRoomUserInfo user, KMicItem item) {

    }

    public void onValueChange(int first, int second) {

    }

    public void onIndexChange(int first, int second) {

    }

    @Override
    public void onUsersOrder(List<KRoomUserInfo> users, JSONObject json) {

    }

    @Override
    public void onUserListWithPropers(List<KRoomUserInfo> users, JSONObject json) {

    }

    @Override
    public void onMeleeRound(int value, MeleeInfo roomMeleeRound, JSONObject json) {

    }

    @Override
    public void onMeleeSeats(MeleeInfo meleeInfo, ArrayList<SeatInfo> array, JSONObject json) {

    }

    @Override
    public void onPropers(JSONObject json) {

    }

    @Override
    public void onNoticeText(int value, String text) {

    }

    /**
     * onUserInfoUpdate, onUserStateUpdate and onUserProps all take a KRoomUserInfo and a
     * JSONObject, while onUserUpdate takes the user alone.
     */
    public void onUserInfoUpdate(KRoomUserInfo user, JSONObject json) {

    }

    public void onUserStateUpdate(KRoomUserInfo user, JSONObject json) {

    }

    /**
     * Overloads onIdEvent(int); Java picks between the two by argument list, so overriding one
     * leaves the other empty.
     */
    public void onIdEvent(int id, JSONObject json) {

    }

    public void onRangeUpdate(int first, int second) {

    }

    @Override
    public void onIntJsonEvent(int value, JSONObject json) {

    }

    /**
     * Like onDisconnected and onFinish it has no body, so nothing is cleared on reset unless a
     * subclass overrides it.
     */
    @Override
    public void onReset() {

    }
}
