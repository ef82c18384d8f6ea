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
 * Every method is abstract, so an implementer must define all of them. Adding a method here breaks
 * every existing implementation until it does. Having more than one method, this cannot be a
 * lambda target.
 */
public interface RoomEventListener2 {
    void onFinish();

    /**
     * Parameters named first, second, third carry no meaning in their names. Their order is the
     * only contract, and swapping two ints compiles silently. The same holds for every
     * first/second/third/fourth method below.
     */
    void onUserScore(KRoomUserInfo user, int first, int second, int third);

    void onTripleEvent(int first, int second, int third);

    void onTripleUpdate(int first, int second, int third);

    void onIntJson(int value, JSONObject propers);

    void onNoticeText(int code, String text);

    void onGiftReceived(int code, String text, GiftBean gift, JSONObject propers);

    void onIntStringUpdate(int first, int second, String text);

    void onMeleeRoundUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers);

    void onCountChange(int first, int second);

    /**
     * fromUser and toUser share a type, as do the int count and other same-typed values. Only
     * position tells them apart, and toUsers sits apart from the single toUser.
     */
    void onGiftSent(GiftBean gift, KRoomUserInfo fromUser, KRoomUserInfo toUser, int count, long time, ArrayList<KRoomUserInfo> toUsers, JSONObject propers);

    void onUserInteraction(int code, KRoomUserInfo fromUser, KRoomUserInfo toUser, JSONObject propers);

    void onTextJson(int code, String text, JSONObject propers);

    void onRedEnvelopeResult(int code, String text, RoomRedEnvelope envelope, JSONObject propers);

    void onStatusUpdate(int first, int second);

    void onUserListUpdate(List<KRoomUserInfo> users);

    void onTickEvent(int value);

    void onJsonEvent(JSONObject propers);

    void onValuesUpdate(int first, int second);

    void onRedEnvelopeList(ArrayList<RoomRedEnvelope> envelopes, JSONObject propers);

    void onIdText(int id, String text);

    void onRoomInfoUpdate(KRoomInfo roomInfo);

    void onPropersUpdate(int value, JSONObject propers);

    void onNamedEvent(int code, String name);

    void onEnd();

    void onClose();

    void onMeleeSeatsInit(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers);

    void onIntUpdate(int first, int second);

    void onScoreUpdate(int first, int second, int third, int fourth);

    void onRedEnvelope(RoomRedEnvelope envelope, JSONObject propers);

    void onRedEnvelopeCount(RoomRedEnvelope envelope, int first, int second);

    void onIdPair(int first, int second);

    void onTextUpdate(int first, int second, String text);

    void onRoundSettle(int value, JSONObject propers);

    /**
     * Two booleans with nothing but position to tell them apart; a swapped call still compiles.
     */
    void onFlagsChange(boolean first, boolean second);

    void onMeleeSeatsUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers);

    void onTextReceived(int code, String text);

    void onClear();

    void onUserEvent(KRoomUserInfo user);

    void onUserPropers(KRoomUserInfo user, JSONObject propers);

    void onUserInfoJson(KRoomUserInfo user, JSONObject propers);

    void onCodeEvent(int code);

    void onPropers(JSONObject propers);

    void onIdEvent(int id);

    void onUserPairAction(KRoomUserInfo fromUser, KRoomUserInfo toUser, int value, JSONObject propers);

    void onUserPairResult(KRoomUserInfo fromUser, KRoomUserInfo toUser, int value, JSONObject propers);

    void onCodePair(int first, int second);

    void onIntPair(int first, int second);

    /**
     * Four Strings in a row, distinguished only by position.
     */
    void onDetailedEvent(String first, String second, String third, String fourth, KRoomUserInfo user, List<KRoomUserInfo> users, JSONObject propers);

    void onRoundProgress(int first, int second, int third, int fourth, int fifth, JSONObject propers);

    void onIntEvent(int value);

    void onPairUpdate(int first, int second);

    void onUsersPropers(List<KRoomUserInfo> users, JSONObject propers);

    void onCountUsers(int first, int second, List<KRoomUserInfo> users);

    void onUserStatus(KRoomUserInfo user, int first, int second, int third, int fourth, JSONObject propers);

    void onSeatEvent(int seat);

    void onCountEvent(int first, int second, JSONObject propers);

    void onPairJson(int first, int second, JSONObject propers);

    void onIntPairJson(int first, int second, JSONObject propers);

    void onMicListUpdate(List<KMicItem> micItems, int value, JSONObject propers);

    void onUserListWithPropers(List<KRoomUserInfo> users, JSONObject propers);

    void onMeleeUpdate(MeleeInfo meleeInfo, JSONObject propers);

    void onRoomLevelChange(int level);

    void onObjectEvent(Object data, JSONObject propers);

    void onStringPair(String first, String second, JSONObject propers);

    void onIntJsonEvent(int value, JSONObject propers);

    void onUserChallenge(KRoomUserInfo fromUser, KRoomUserInfo toUser, int value, String text);

    void onUsersOrder(List<KRoomUserInfo> users, JSONObject propers);

    /**
     * rounds is declared ArrayList, so callers must pass that class, not any List.
     */
    void onPKRoundsUpdate(int first, int second, int third, int fourth, int fifth, ArrayList<PKRoundInfo> rounds);

    void onUserCountJson(KRoomUserInfo user, int count, JSONObject propers);

    /**
     * Fifteen positional parameters, nine int and five String. An argument shifted by one slot of
     * the same type compiles silently, so call sites and implementations must match position by
     * position.
     */
    void onFullRoomUpdate(int code, int mode, String name, int level, String title, int count, int total, int status, int type, int flag, String cover, String notice, String text, String extra, JSONObject propers);

    void onStateChange(int state);

    void onUserDetails(KRoomUserInfo user, String first, String second, String third, String fourth, JSONObject propers);

    void onTextEvent(int code, String text, JSONObject propers);

    void onMessageEvent(int code, String text, JSONObject propers);

    void onMessageJson(int code, String text, JSONObject propers);

    void onModeChange(int mode);

    void onNamedUserEvent(String name, KRoomUserInfo fromUser, KRoomUserInfo toUser, int value, JSONObject propers);

    void onNotice(String notice);

    void onUserPair(KRoomUserInfo fromUser, KRoomUserInfo toUser);

    void onCombinedUpdate(int first, int second, JSONObject propers);

    void onStringEvent(int code, String text, JSONObject propers);

    void onPairUserUpdate(int first, int second, KRoomUserInfo fromUser, KRoomUserInfo toUser, JSONObject propers);

    void onUserCountEvent(int first, KRoomUserInfo user, int second, JSONObject propers);

    void onUserCount(KRoomUserInfo user, int count);

    void onPairUsers(int value, KRoomUserInfo fromUser, KRoomUserInfo toUser);

    void onToggle(int value, boolean enabled);

    void onToggleJson(int value, boolean enabled, JSONObject propers);

    void onMicItemsUpdate(List<KMicItem> micItems, int value, JSONObject propers);

    void onItemUserEvent(int first, int second, KRoomUserInfo user, JSONObject propers);

    /**
     * firstItem and secondItem share a type, so their order carries the meaning.
     */
    void onMicSwap(KRoomUserInfo user, KMicItem firstItem, KMicItem secondItem);

    void onRoomNotice(int code, String first, String second);

    void onMeleeSeats(MeleeInfo meleeInfo, ArrayList<SeatInfo> seats, JSONObject propers);

    void onQuadEvent(int first, int second, int third, int fourth);

    void onSeatsUpdate(List<SeatInfo> seats, int value, JSONObject propers);

    void onUserProps(KRoomUserInfo user, JSONObject propers);

    void onUserLeave(KRoomUserInfo user);

    void onUsersUpdate(List<KRoomUserInfo> users);

    void onUserJoin(KRoomUserInfo user);

    void onMeleeRound(int value, MeleeInfo meleeInfo, JSONObject propers);

    void onTick(int value);

    void onReset();

    void onUserMic(KRoomUserInfo user, KMicItem micItem);

    void onUserListChanged(List<KRoomUserInfo> users, JSONObject propers);
}
