/*
 * Carries small UI signals for the live room between callers and observers, and asks EmojiUtil for
 * the emoji bags when a room join is reported. Each signal has a setter that writes with setValue
 * and a getter that returns the same MutableLiveData. Both the setters and any direct writes
 * through the getters must therefore run on the main thread. The four LiveData objects share no
 * state, and no call order is needed among them. Nothing in this class resets a signal, so each
 * keeps its last value until the next write.
 */
package com.quavovo.hsing.room.live.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.utils.EmojiUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds four separate UI signals: confirmation, selected user, toast text and close. Of the
 * listener callbacks only onLiveRoomJoined has a body of its own; the rest forward to
 * LiveRoomListener.DefaultImpls with this as the receiver.
 */
public final class LiveRoomStateViewModel extends ViewModel implements LiveRoomListener {
    /**
     * Starts with no value, and confirm only ever writes TRUE. Observers therefore never see FALSE
     * from this class, and each confirm re-dispatches TRUE to active observers.
     */
    private final MutableLiveData<Boolean> confirmed = new MutableLiveData<>();
    /**
     * Holds whatever selectUser receives, null included. Because LiveData replays its current
     * value, an observer that attaches later gets the last selected user again.
     */
    private final MutableLiveData<LRoomUserInfo> selectedUser = new MutableLiveData<>();
    /**
     * Keeps the last toast text, so by the same replay a newly attached observer is handed the
     * previous message again.
     */
    private final MutableLiveData<String> toastMessage = new MutableLiveData<>();
    /**
     * Like confirmed, this starts with no value and is only ever set to TRUE, by close.
     */
    private final MutableLiveData<Boolean> closeFlag = new MutableLiveData<>();

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveSendGiftResult(int ms, String str, JSONObject json) {
        // Passes this as the receiver, as every forwarder here does. None of these forwarding
        // bodies writes to the four signals.
        LiveRoomListener.DefaultImpls.onLiveSendGiftResult(this, ms, str, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveSystemMsg(int code, String str) {
        LiveRoomListener.DefaultImpls.onLiveSystemMsg(this, code, str);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveLuckyBoxResult(int i, String str, JSONObject json, JSONObject extraJson) {
        LiveRoomListener.DefaultImpls.onLiveLuckyBoxResult(this, i, str, json, extraJson);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomInfoChanged() {
        LiveRoomListener.DefaultImpls.onLiveRoomInfoChanged(this);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveGiftList(int i, int i2, List<LGiftInfo> list) {
        LiveRoomListener.DefaultImpls.onLiveGiftList(this, i, i2, list);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveOpTimeout(int id) {
        // A timed-out operation sets no toastMessage from this class; showToast has to be called
        // for text to appear.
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
    public void onLiveRoomJoined(int i, JSONObject json, List<LRoomUserInfo> list) {
        // Runs on every joined event and reads none of i, json or list, so the request is made
        // whatever the value of i. A second joined event repeats the request. The boolean passed
        // is always false.
        EmojiUtil.requestEmojiBags(false);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveTurnMicQueueItem(LRoomUserInfo userInfo, int i, LMicItem micItem) {
        LiveRoomListener.DefaultImpls.onLiveTurnMicQueueItem(this, userInfo, i, micItem);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveMicListUpdate(List<LMicItem> list, int i, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveMicListUpdate(this, list, i, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLivePlayMicQueueItem(LRoomUserInfo userInfo, LMicItem micItem, LMicItem otherMicItem) {
        LiveRoomListener.DefaultImpls.onLivePlayMicQueueItem(this, userInfo, micItem, otherMicItem);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveAddMicQueueItem(LRoomUserInfo userInfo, LMicItem micItem) {
        LiveRoomListener.DefaultImpls.onLiveAddMicQueueItem(this, userInfo, micItem);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveOpFailed(int id, String name) {
        // The failure's id and name are not turned into a toast here.
        LiveRoomListener.DefaultImpls.onLiveOpFailed(this, id, name);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserText(String str, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserText(this, str, userInfo, otherUserInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveDynamicKey(int i, String str, String extra) {
        LiveRoomListener.DefaultImpls.onLiveDynamicKey(this, i, str, extra);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserKick(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, int i, String str, JSONObject json) {
        // A kick does not set closeFlag in this class; only close() does.
        LiveRoomListener.DefaultImpls.onLiveUserKick(this, userInfo, otherUserInfo, i, str, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveEmojiNotify(int i, int i2, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveEmojiNotify(this, i, i2, userInfo, otherUserInfo, json);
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
    public void onLiveSendAnchorGiftPacketResult(int i, String str, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendAnchorGiftPacketResult(this, i, str, redPacket, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketsUpdate(this, redPackets, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomError() {
        // Neither closeFlag nor toastMessage is written on a room error here.
        LiveRoomListener.DefaultImpls.onLiveRoomError(this);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveOpenBoxResult(int i, int i2, int i3, int i4, int i5, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveOpenBoxResult(this, i, i2, i3, i4, i5, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRemoveMicQueueItem(int i, LRoomUserInfo userInfo, int i2, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRemoveMicQueueItem(this, i, userInfo, i2, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveEmojiResult(int i, String str, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveEmojiResult(this, i, str, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveRoomJoinFailed(int i, int i2, String str) {
        // Only onLiveRoomJoined requests emoji bags, so a failed join makes no request from this
        // class.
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
        // The finish notice does not raise closeFlag here either.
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
     * Returns the mutable object itself, as the other three getters do, so observers could also
     * write to it. Writes from both sides land in the same LiveData.
     */
    public final MutableLiveData<Boolean> getConfirmed() {
        return this.confirmed;
    }

    public final MutableLiveData<LRoomUserInfo> getSelectedUser() {
        return this.selectedUser;
    }

    public final MutableLiveData<Boolean> getCloseFlag() {
        return this.closeFlag;
    }

    public final MutableLiveData<String> getToastMessage() {
        return this.toastMessage;
    }

    /**
     * Writing TRUE again still dispatches, because LiveData does not compare the new value with
     * the held one. Each confirm therefore reaches active observers.
     */
    public final void confirm() {
        this.confirmed.setValue(Boolean.TRUE);
    }

    /**
     * There is no check on uInfo: null is stored and delivered to observers like any user.
     */
    public final void selectUser(LRoomUserInfo uInfo) {
        this.selectedUser.setValue(uInfo);
    }

    /**
     * Same rule as confirm: every call re-dispatches TRUE.
     */
    public final void close() {
        this.closeFlag.setValue(Boolean.TRUE);
    }

    /**
     * The same text sent twice still dispatches twice. An empty or null message is passed through
     * unchanged.
     */
    public final void showToast(String message) {
        this.toastMessage.setValue(message);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveApplyCall(LRoomUserInfo userInfo) {
        LiveRoomListener.DefaultImpls.onLiveApplyCall(this, userInfo);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveUserLeave(LRoomUserInfo userInfo, JSONObject json) {
        // A user leaving does not clear selectedUser, even if it is that user.
        LiveRoomListener.DefaultImpls.onLiveUserLeave(this, userInfo, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveConfirmApplyCall(LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, JSONObject json) {
        // This callback does not call confirm(), so it leaves confirmed untouched.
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
        // A role change leaves selectedUser holding the user object as it was stored; nothing here
        // refreshes it.
        LiveRoomListener.DefaultImpls.onLiveRoleChanged(this, userInfo, i, otherUserInfo);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveGiftSent(LGiftInfo galaxyGiftInfo, LRoomUserInfo userInfo, LRoomUserInfo otherUserInfo, int i, List<LRoomUserInfo> list, JSONObject json) {
        // Gift events set no toastMessage here.
        LiveRoomListener.DefaultImpls.onLiveGiftSent(this, galaxyGiftInfo, userInfo, otherUserInfo, i, list, json);
    }

    @Override // com.quavovo.hsing.room.live.base.LiveRoomListener
    public void onLiveContribUsers(int code, int i, List<LRoomUserInfo> list) {
        // As with the other forwarders, the contributor list is not stored in any of the four
        // signals here.
        LiveRoomListener.DefaultImpls.onLiveContribUsers(this, code, i, list);
    }
}
