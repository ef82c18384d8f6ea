/*
 * Gives room screens every room callback with an empty body, by implementing
 * RoomManager.RoomListener and RoomEventListener2, so a subclass overrides only the events it
 * needs and all others are dropped. It subscribes itself to the KRoomEventDispatcher singleton in
 * onCreate, after BasicActivity setup and the first onPageResumed have run, and unsubscribes in
 * onDestroy. It also fills the two page-report hooks of BasicUmengReportActivity with no-ops.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import com.quavovo.hsing.event.KRoomEventDispatcher;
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

public class BasicKRoomActivity extends BasicUmengReportActivity implements RoomManager.RoomListener, RoomEventListener2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added after super.onCreate, which returns normally even on BasicActivity's restart path,
        // so the listener is registered then too and depends on onDestroy to remove it.
        KRoomEventDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal mirrors the add in onCreate, so the dispatcher stops delivering events to this
        // activity once it is destroyed.
        KRoomEventDispatcher.getInstance().removeListener(this);
    }


    /**
     * Nothing in this class moves callbacks onto the UI thread, so an override that touches views
     * should not assume it is already there.
     */
    @Override
    public void onRoomCreated(boolean success, String roomId, KRoom room) {

    }

    @Override
    public void onRoomInfoChanged() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStateChange(int state) {

    }

    @Override
    public void onModeChange(int mode) {

    }

    @Override
    public void onFlagsChange(boolean b, boolean b1) {

    }


    @Override
    public void onUserAccept(int i, boolean b) {

    }

    @Override
    public void onIntPair(int i, int i1) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onItemOp(int i, KRoomUserInfo kRoomUserInfo, int i1, JSONObject jsonObject) {

    }

    /**
     * The parameter named KRoomUserInfo obscures the type of the same name inside the body, so in
     * an override a qualified name such as KRoomUserInfo.x resolves to the parameter; rename it or
     * use the full type name when the type is needed.
     */
    @Override
    public void onPlayModeChanged(KRoomUserInfo KRoomUserInfo, int i) {

    }

    @Override
    public void onUserUpdate(KRoomUserInfo kRoomUserInfo) {

    }

    @Override
    public void onIntJsonEvent(int i, JSONObject jsonObject) {

    }

    @Override
    public void onTextEvent(int i, String s, JSONObject jsonObject) {

    }

    @Override
    public void onItemTime(int i, int i1, JSONObject jsonObject) {

    }

    @Override
    public void onUsersJson(List<KRoomUserInfo> uinfos, JSONObject jsonObject) {

    }

    @Override
    public void onUserJoin(KRoomUserInfo kRoomUserInfo) {

    }

    @Override
    public void onUserLeave(KRoomUserInfo kRoomUserInfo) {

    }

    @Override
    public void onRoomChatMessage(String message, KRoomUserInfo fromUser, KRoomUserInfo toUser, int timestamp, JSONObject propers) {

    }

    @Override
    public void onUserExchange(KRoomUserInfo kRoomUserInfo, KRoomUserInfo kRoomUserInfo1, int i, JSONObject jsonObject) {

    }

    @Override
    public void onTextJson(int i, String s, JSONObject jsonObject) {

    }

    @Override
    public void onSeatModeChanged(int uid, int mode, JSONObject propers) {

    }

    public void onIntPairJson(int i, int i1, JSONObject jsonObject) {

    }

    @Override
    public void onUserTotalReq(KRoomUserInfo KRoomUserInfo, int i, JSONObject jsonObject) {

    }

    @Override
    public void onStringEvent(int i, String s, JSONObject jsonObject) {
    }

    @Override
    public void onSingInvite(int op) {

    }

    @Override
    public void onJsonEvent(JSONObject obj) {

    }

    @Override
    public void onUserPairAction(KRoomUserInfo a, KRoomUserInfo b, int action, JSONObject obj) {

    }

    public void onUserPairUpdate(int i, KRoomUserInfo a, KRoomUserInfo b, JSONObject obj) {

    }

    @Override
    public void onPairUsers(int i, KRoomUserInfo userA, KRoomUserInfo userB) {

    }

    @Override
    public void onUserDetails(KRoomUserInfo KRoomUserInfo, String s, String s1, String s2, String s3, JSONObject jsonObject) {

    }

    @Override
    public void onUserPropers(KRoomUserInfo KRoomUserInfo, JSONObject jsonObject) {

    }

    /**
     * Several parameters share a type (rid, fromUid, toUid, gid and others are ints; nicknames,
     * avatars and URLs are Strings), so an override that swaps positions still compiles but reads
     * the wrong values; keep this exact order.
     */
    @Override
    public void onGiftBroadcast(int rid, int fromUid, String fromNick, int toUid, String toNick, int gid, int giftNum, int charm, int ts, int duration, String giftName, String fromAvatar, String toAvatar, String giftUrl, JSONObject propers) {

    }

    @Override
    public void onOpFailed(int i, String s) {

    }

    @Override
    public void onSeatApplyAnswered(int uid, int op) {

    }

    @Override
    public void onRoomTypeChanged(int i) {

    }

    @Override
    public void onDetailedEvent(String s, String s1, String s2, String s3, KRoomUserInfo KRoomUserInfo, List<KRoomUserInfo> list, JSONObject jsonObject) {

    }

    @Override
    public void onUserProps(KRoomUserInfo KRoomUserInfo, JSONObject jsonObject) {

    }

    @Override
    public void onItemUserEvent(int i, int i1, KRoomUserInfo KRoomUserInfo, JSONObject jsonObject) {

    }

    @Override
    public void onRoomNotice(int i, String s, String s1) {

    }

    @Override
    public void onTicketUpdate(int uid, int ticket) {

    }

    @Override
    public void onRoleChanged(KRoomUserInfo KRoomUserInfo, KRoomUserInfo KRoomUserInfo1) {

    }

    @Override
    public void onRoomStats(KRoomUserInfo KRoomUserInfo, int i, int i1, int i2, int i3, JSONObject jsonObject) {

    }

    @Override
    public void onRoomJoinError(int rid, int rescode, String reason) {

    }

    public void onTextChange(int i, int i1, String s) {

    }

    @Override
    public void onGiftReceived(int i, String s, GiftBean giftBean, JSONObject jsonObject) {

    }

    public void onIntPairC(int i, int i1) {

    }

    @Override
    public void onRedEnvelopeList(ArrayList<RoomRedEnvelope> arrayList, JSONObject jsonObject) {

    }

    @Override
    public void onRedEnvelope(RoomRedEnvelope redEnvelope, JSONObject jsonObject) {

    }

    @Override
    public void onRedEnvelopeOpen(RoomRedEnvelope redEnvelope, int i, int i1) {

    }

    @Override
    public void onRedEnvelopeResult(int i, String s, RoomRedEnvelope redEnvelope, JSONObject jsonObject) {

    }

    @Override
    public void onMicTypeChanged(int micId, int opuid, int uid, int micType) {

    }

    @Override
    public void onSeatApplied(int uid, int totalReq) {

    }

    @Override
    public void onEmoticonSent(int bid, int id, KRoomUserInfo fromUser, KRoomUserInfo toUser, JSONObject propers) {

    }

    @Override
    public void onIdEvent(int i) {

    }

    @Override
    public void onSeatApplyRemoved(int uid, int totalReq) {

    }

    @Override
    public void onTripleEvent(int i, int i1, int i2) {

    }

    @Override
    public void onMeleeGesture(int uid, int gesture, JSONObject propers) {

    }

    @Override
    public void onScoreUpdate(int i, int i1, int i2, int i3) {

    }

    @Override
    public void onRoomInfoUpdate(KRoomInfo kRoomInfo) {

    }

    public void onMeleeInfo(MeleeInfo meleeInfo, JSONObject jsonObject) {

    }

    @Override
    public void onMeleeSeats(MeleeInfo info,
                             ArrayList<SeatInfo> seats, JSONObject propers) {

    }

    @Override
    public void onBgMusicLoaded(boolean success, ArrayList<Song> songs, int page, int total) {

    }

    @Override
    public void onFreeBarrageChecked(boolean success, int freeRemaining) {

    }

    public void onCheckResult(boolean success, int i) {

    }

    /**
     * The four lists share one type and arrive in the order hot, latest, quality, recommended;
     * swapping them in an override compiles without warning.
     */
    @Override
    public void onRoomListsLoaded(boolean success, ArrayList<KRoom> hot, ArrayList<KRoom> latest, ArrayList<KRoom> quality, ArrayList<KRoom> recommended) {

    }

    @Override
    public void onLimitChecked(boolean success, int limitStatus) {

    }

    /**
     * count is an int but balance is a long, and targets is a separate list from the single to
     * user.
     */
    @Override
    public void onGiftSent(GiftBean giftBean, KRoomUserInfo from, KRoomUserInfo to, int count, long balance, ArrayList<KRoomUserInfo> targets, JSONObject propers) {

    }

    @Override
    public void onRecomRoomsLoaded(boolean success, int moreType, ArrayList<KRoom> rooms) {

    }

    @Override
    public void onRoomPicUpdated(boolean b, int i, KRoom kRoom) {

    }

    @Override
    public void onUsersUpdate(List<KRoomUserInfo> uinfos) {

    }

    @Override
    public void onUserListUpdate(List<KRoomUserInfo> users) {

    }

    public void onUsersLoaded(int i, int i1, List<KRoomUserInfo> users) {

    }

    @Override
    public void onMicItemMoved(KRoomUserInfo opUser, int itemId, int srcPos, int newPos) {

    }

    public void onSpeakPermissionChanged(int uid, int op) {

    }

    @Override
    public void onPkModeChanged(int mode) {

    }

    @Override
    public void onDynamicKeyEvent(String s, String s1, JSONObject jsonObject) {

    }

    /**
     * Five unnamed ints come before the round list; an override has to keep their position, since
     * the names give no hint.
     */
    @Override
    public void onPKRoundsUpdate(int i, int i1, int i2, int i3, int i4, ArrayList<PKRoundInfo> arrayList) {

    }

    @Override
    public void onSeatsUpdate(List<SeatInfo> seats, int i, JSONObject propers) {

    }

    @Override
    public void onPkOperation(int rid, int uid, int op) {

    }

    @Override
    public void onCodeEvent(int i) {

    }

    @Override
    public void onNamedEvent(int i, String s) {

    }

    @Override
    public void onGiftMoneyList(Object o, JSONObject jsonObject) {

    }

    @Override
    public void onChatMessage(int i, String s, JSONObject jsonObject) {

    }

    @Override
    public void onMicSwap(KRoomUserInfo KRoomUserInfo, KMicItem fromItem, KMicItem toItem) {

    }

    @Override
    public void onTick(int i) {

    }

    @Override
    public void onIntJson(int i, JSONObject jsonObject) {

    }

    public void onUserChallenge(KRoomUserInfo KRoomUserInfo, KRoomUserInfo KRoomUserInfo1, int i, String s) {

    }

    @Override
    public void onGiftNotice(int i, String s, JSONObject jsonObject) {

    }

    @Override
    public void onNoticeText(int i, String s) {

    }

    @Override
    public void onPropersUpdate(int i, JSONObject jsonObject) {

    }

    @Override
    public void onNotice(String s) {

    }

    @Override
    public void onPropers(JSONObject jsonObject) {

    }

    @Override
    public void onMicItemPlay(KRoomUserInfo KRoomUserInfo, KMicItem kMicItem) {

    }

    @Override
    public void onUsersPropers(List<KRoomUserInfo> list, JSONObject jsonObject) {

    }

    /**
     * Six positional values (res, boxcnt, type, val, boxCountdown, propers); the five ints are
     * easy to misorder in an override.
     */
    @Override
    public void onTreasureBoxResult(int res, int boxcnt, int type, int val, int boxCountdown, JSONObject propers) {

    }

    @Override
    public void onRoomProperties(int i, JSONObject jsonObject) {

    }

    @Override
    public void onPlaylistNext(int prevItemId, int nextItemId) {

    }

    @Override
    public void onLiveUserJoin(KRoomUserInfo user, JSONObject propers) {

    }

    @Override
    public void onMeleeRound(int i, MeleeInfo meleeInfo, JSONObject jsonObject) {

    }

    @Override
    public void onUserListWithPropers(List<KRoomUserInfo> list, JSONObject jsonObject) {

    }

    @Override
    public void onUsersOrder(List<KRoomUserInfo> list, JSONObject jsonObject) {

    }

    @Override
    public void onSeatInvited(int fromUid) {

    }

    @Override
    public void onMicListUpdate(List<KMicItem> micItems, int i, JSONObject jsonObject) {

    }

    @Override
    public void onMicItemsUpdate(List<KMicItem> micItems, int i, JSONObject jsonObject) {

    }

    @Override
    public void onMeleeReadyChanged(int uid, boolean ready, JSONObject propers) {

    }

    @Override
    public void onMeleeSeatsInit(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList, JSONObject jsonObject) {

    }

    @Override
    public void onMeleeSeatsUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList, JSONObject jsonObject) {

    }

    @Override
    public void onMeleeRoundUpdate(MeleeInfo meleeInfo, ArrayList<SeatInfo> arrayList, JSONObject jsonObject) {

    }

    @Override
    public void onUserRemoved(int uid, String reason) {

    }

    /**
     * Called from BasicUmengReportActivity's onCreate and onRestart; empty here, so room screens
     * report nothing unless a subclass overrides it.
     */
    @Override
    protected void onPageResumed() {

    }

    /**
     * Called from onStop only when the app says it is not in the foreground.
     */
    @Override
    protected void onPagePaused() {

    }
}
