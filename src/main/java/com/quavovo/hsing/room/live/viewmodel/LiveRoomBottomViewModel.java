/*
 * Picks the live room's bottom-bar state when a room join is reported and hands it to the view
 * through a LiveData. When onLiveRoomJoined runs, it reads the current room user from LiveRoomJNI,
 * compares that user's uid with the application's uid, and calls postResult with either the show
 * state code or the hide state code. postResult wraps the code and any extra arguments into a Pair
 * and sets it on resultLiveData. That LiveData is the only state in the class and keeps only the
 * latest result. Because setValue is used, postResult, and so this callback, must run on the main
 * thread.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.room.live.views.LiveBottomView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.json.JSONObject;

/**
 * Only onLiveRoomJoined has a body of its own; every other listener callback forwards to the
 * default body in LiveRoomListener.DefaultImpls with this as the receiver. Replacing a forwarder
 * changes this view model alone. Results reach the view as a pair of an int code and an argument
 * list.
 */
public final class LiveRoomBottomViewModel extends ViewModel implements LiveRoomListener {
    /**
     * Holds only the latest (code, arguments) pair, and each postResult replaces the one before
     * it. It is created with no value, so an observer gets nothing until the first join is
     * handled. Under LiveData's rules, an observer that attaches later receives the last pair
     * again.
     */
    private final MutableLiveData<Pair<Integer, List<Object>>> resultLiveData = new MutableLiveData<>();

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveSendGiftResult(int ms, String str, JSONObject json) {
        // Like every forwarder below, this passes this as the receiver so the default body acts
        // for this view model. None of these forwarding bodies touches resultLiveData itself, so
        // only a join changes the bar state.
        LiveRoomListener.DefaultImpls.onLiveSendGiftResult(this, ms, str, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveSystemMsg(int code, String str) {
        LiveRoomListener.DefaultImpls.onLiveSystemMsg(this, code, str);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveLuckyBoxResult(int code, String str, JSONObject json, JSONObject extraJson) {
        LiveRoomListener.DefaultImpls.onLiveLuckyBoxResult(this, code, str, json, extraJson);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomInfoChanged() {
        // A change to the room info does not re-run the uid check. The show-or-hide choice is made
        // only in onLiveRoomJoined, so the bar keeps its last state.
        LiveRoomListener.DefaultImpls.onLiveRoomInfoChanged(this);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveGiftList(int i, int i2, List<LGiftInfo> list) {
        LiveRoomListener.DefaultImpls.onLiveGiftList(this, i, i2, list);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveOpTimeout(int id) {
        LiveRoomListener.DefaultImpls.onLiveOpTimeout(this, id);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveCommMsg(int i, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCommMsg(this, i, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveInviteJoin(JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveInviteJoin(this, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomJoined(int code, JSONObject data, List<LRoomUserInfo> list) {
        // The choice rests only on the room state held by LiveRoomJNI; the event's code, data and
        // list are never read. A null current room user falls through to the audience (hide) state.
        LRoomUserInfo currentRoomUserInfo = LiveRoomJNI.getCurrentRoomUserInfo();
        if (currentRoomUserInfo != null) {
            HSingApplication context = HSingApplication.getContext();
            // The owner's full bar (show state) is chosen only when the current room user's uid
            // equals the application's uid.
            if (currentRoomUserInfo.uid == context.getUid()) {
                // No arguments follow the state code, so the posted pair is (show state code,
                // empty list).
                postResult(LiveBottomView.Companion.getShowState());
                // Without this return the hide state would be set straight after and stay as the
                // held value in place of the owner's.
                return;
            }
        }
        // Reached both when there is no current room user and when the uids differ. For example, a
        // room user uid of 7 against an application uid of 9 posts (hide state code, empty list).
        postResult(LiveBottomView.Companion.getHideState());
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveTurnMicQueueItem(LRoomUserInfo uInfo, int micId, LMicItem mItem) {
        // Mic queue changes, here and in the other mic callbacks, do not affect the bar state
        // posted by this class.
        LiveRoomListener.DefaultImpls.onLiveTurnMicQueueItem(this, uInfo, micId, mItem);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveMicListUpdate(List<LMicItem> list, int i, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveMicListUpdate(this, list, i, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLivePlayMicQueueItem(LRoomUserInfo uSrcInfo, LMicItem mSrcItem, LMicItem mDstItem) {
        LiveRoomListener.DefaultImpls.onLivePlayMicQueueItem(this, uSrcInfo, mSrcItem, mDstItem);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveAddMicQueueItem(LRoomUserInfo uInfo, LMicItem mItem) {
        LiveRoomListener.DefaultImpls.onLiveAddMicQueueItem(this, uInfo, mItem);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveOpFailed(int id, String name) {
        // A failed operation posts nothing from this class, so the bar state from the last join
        // stays in resultLiveData.
        LiveRoomListener.DefaultImpls.onLiveOpFailed(this, id, name);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserText(String str, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserText(this, str, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveDynamicKey(int ms, String str, String nickname) {
        LiveRoomListener.DefaultImpls.onLiveDynamicKey(this, ms, str, nickname);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserKick(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, int i, String str, JSONObject json) {
        // A kick notice posts no hide state from this class.
        LiveRoomListener.DefaultImpls.onLiveUserKick(this, userInfo, otherUserInfo, i, str, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveEmojiNotify(int code, int i, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveEmojiNotify(this, code, i, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRedPacket(LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacket(this, redPacket, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket redPacket, int code, int i) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketFinish(this, redPacket, code, i);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveSendRedPacketResult(int i, String str, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendRedPacketResult(this, i, str, redPacket, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketNotify(this, redPacket, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketList(this, redPackets, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRedPacketFinish(LiveRoomRedPacket redPacket, int code, int i) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketFinish(this, redPacket, code, i);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveSendAnchorGiftPacketResult(int code, String str, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendAnchorGiftPacketResult(this, code, str, redPacket, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketsUpdate(this, redPackets, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomError() {
        // A room error posts no new state from this class, so resultLiveData still holds the last
        // join result.
        LiveRoomListener.DefaultImpls.onLiveRoomError(this);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveOpenBoxResult(int i, int i2, int i3, int i4, int i5, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveOpenBoxResult(this, i, i2, i3, i4, i5, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRemoveMicQueueItem(int code, LRoomUserInfo userInfo, int i, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRemoveMicQueueItem(this, code, userInfo, i, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveEmojiResult(int i, String str, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveEmojiResult(this, i, str, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomJoinFailed(int i, int i2, String str) {
        // A failed join posts no hide state here. If no join has succeeded yet, resultLiveData
        // still has no value; after an earlier success, it keeps that older result.
        LiveRoomListener.DefaultImpls.onLiveRoomJoinFailed(this, i, i2, str);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserAdd(LRoomUserInfo userInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserAdd(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserLeft(LRoomUserInfo userInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserLeft(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveFinishNotify(LRoomUserInfo userInfo, JSONObject json) {
        // The finish notice likewise leaves resultLiveData unchanged in this class.
        LiveRoomListener.DefaultImpls.onLiveFinishNotify(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveCurrentCallInfo(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCurrentCallInfo(this, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveClearCallList(LRoomUserInfo userInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveClearCallList(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveContribTop(List<LRoomUserInfo> list, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveContribTop(this, list, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveCallList(List<LRoomUserInfo> list, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCallList(this, list, json);
    }

    /**
     * Hands out the mutable instance itself, so a caller can set values too. Those writes
     * interleave with postResult's, and whichever write comes last wins.
     */
    public final MutableLiveData<Pair<Integer, List<Object>>> getResultLiveData() {
        return this.resultLiveData;
    }

    /**
     * Collects the arguments into a fresh list in call order, so postResult(3, "a", 5) yields the
     * pair (3, ["a", 5]). A null element is stored as it is. Passing a null array in place of the
     * arguments throws a NullPointerException in the loop.
     */
    public final void postResult(int code, Object... params) {
        List<Object> list = new ArrayList<>();
        for (Object obj : params) {
            list.add(obj);
        }
        // setValue dispatches at once to active observers and must run on the main thread, or
        // LiveData throws IllegalStateException. Unlike LiveRoomResultViewModel.postResult, there
        // is no thread check here that switches to postValue.
        this.resultLiveData.setValue(TuplesKt.to(Integer.valueOf(code), list));
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveApplyCall(LRoomUserInfo userInfo) {
        LiveRoomListener.DefaultImpls.onLiveApplyCall(this, userInfo);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserLeave(LRoomUserInfo userInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserLeave(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveConfirmApplyCall(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveConfirmApplyCall(this, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveCancelApplyCall(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCancelApplyCall(this, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveCloseCall(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCloseCall(this, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomNotify(int i, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRoomNotify(this, i, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveCloseCallList(LRoomUserInfo userInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCloseCallList(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoleChanged(LRoomUserInfo userInfo, int i, LRoomUserInfo otherUserInfo) {
        // A role change does not re-run the uid comparison, so the bar keeps the state chosen at
        // the last join.
        LiveRoomListener.DefaultImpls.onLiveRoleChanged(this, userInfo, i, otherUserInfo);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveGiftSent(LGiftInfo galaxyGiftInfo, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, int i, List<LRoomUserInfo> list, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveGiftSent(this, galaxyGiftInfo, userInfo, otherUserInfo, i, list, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveContribUsers(int code, int i, List<LRoomUserInfo> list) {
        // The contributor list arrives with code and i, but as with every forwarder here, none of
        // it reaches resultLiveData through this class.
        LiveRoomListener.DefaultImpls.onLiveContribUsers(this, code, i, list);
    }
}
