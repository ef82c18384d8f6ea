/*
 * Keeps the call-queue state of a live room for observers, fed by LiveRoomListener callbacks from
 * the native room layer. Call-related callbacks update LiveData fields (whether the call list is
 * open, the waiting users, the speaker uid, a one-shot mic-state event) and reset lastCallTime,
 * while the remaining callbacks forward to the interface's default bodies. Host checks come from a
 * LiveViewModel resolved lazily from shared store and factory providers, and uid checks in the
 * callbacks use LiveRoomJNI.getMyUid(). When the host sees an apply, a cancel or a closed call, it
 * asks LiveRoomJNI for the call list, and the reply lands in onLiveCallList.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;

import com.quavovo.hsing.agora.bigo.VideoImpl;
import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import org.json.JSONObject;

public final class LiveRoomViewModel extends ViewModel implements LiveRoomListener {
    /**
     * Whether the room's call list is open: set from room properties on join, true by
     * onLiveOpenCallList, false by onLiveCloseCallList.
     */
    private MutableLiveData<Boolean> turnCallList = new MutableLiveData<>();
    /**
     * Users in the call list as last delivered by onLiveCallList; set to null when the list is
     * cleared or closed or one failure code arrives, so observers must handle null as well as an
     * empty list.
     */
    private MutableLiveData<List<LRoomUserInfo>> userList = new MutableLiveData<>();
    /**
     * Uid of the user on the call, where 0 means none; in this class it is only reset to 0, in
     * onLiveCloseCall, and the speaker helpers at the end read it.
     */
    private MutableLiveData<Integer> speakerUid = new MutableLiveData<>();
    /**
     * One-shot mic state: 1 when this user's call is confirmed, 0 when a call closes, the list is
     * cleared or one failure code arrives.
     */
    private SingleLiveEvent<Integer> micStateEvent = new SingleLiveEvent<>();
    /**
     * Exposed through getCallingState; no method here writes it.
     */
    private MutableLiveData<Boolean> hasPendingCall = new MutableLiveData<>();
    /**
     * Millisecond stamp written through setLastCallTime; reset to 0 when a call ends, the list is
     * cleared or closed, or this user's call is confirmed.
     */
    private long lastCallTime;

    public final MutableLiveData<List<LRoomUserInfo>> getUserList() {
        return userList;
    }

    public final long getLastCallTime() {
        // Stamps older than ten minutes (10 * 60000 = 600000 ms) read as 0. Example: a stamp set
        // 11 minutes ago gives diff 660000 > 600000, so 0 is returned; one set 9 minutes ago is
        // returned unchanged.
        long time = System.currentTimeMillis();
        long diff = time - lastCallTime;
        if (diff > (10 * 60000)) {
            return 0;
        }
        return lastCallTime;
    }

    public final MutableLiveData<Boolean> getCallingState() {
        return hasPendingCall;
    }

    public final MutableLiveData<Boolean> getTurnCallList() {
        return turnCallList;
    }

    public final SingleLiveEvent<Integer> getMicStateEvent() {
        return micStateEvent;
    }

    public final void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public final MutableLiveData<Integer> getSpeakerUid() {
        return speakerUid;
    }


    /**
     * Every host check below goes through this shared instance.
     */
    private LiveViewModel getLiveRoomModel() {
        return roomModel.getValue();
    }

    /**
     * ViewModelLazy looks LiveViewModel up in the store from ViewModelStoreProvider.instance on
     * first getValue, creating it with ViewModelFactoryProvider's factory if absent, so it shares
     * that instance with other holders of the same store.
     */
    private final Lazy<LiveViewModel> roomModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(LiveViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);

    @Override
    public void onLiveSendGiftResult(int sn, String chat, JSONObject now) {
        // Overrides that only call DefaultImpls keep the interface's default Kotlin body; only the
        // call-related callbacks change state here.
        LiveRoomListener.DefaultImpls.onLiveSendGiftResult(this, sn, chat, now);
    }

    @Override
    public void onLiveContribTop(List<LRoomUserInfo> users, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveContribTop(this, users, now);
    }

    @Override
    public void onLiveCurrentCallInfo(LRoomUserInfo user, LRoomUserInfo relation, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveCurrentCallInfo(this, user, relation, now);
    }

    @Override
    public void onLiveCloseCall(LRoomUserInfo user, LRoomUserInfo relation, JSONObject now) {
        speakerUid.setValue(0);
        // Only a non-host whose own call was closed falls back to video mode 0 and drops its
        // stamp; a null relation skips this.
        if (relation != null && relation.uid == LiveRoomJNI.getMyUid() && !getLiveRoomModel().isHost()){
            lastCallTime = 0;
            VideoImpl.getInstance().setMode(0);
        }
        // The host re-requests the list so onLiveCallList delivers the updated queue; mic state 0
        // is then emitted to everyone.
        if (getLiveRoomModel().isHost()) {
            LiveRoomJNI.getCallList();
        }
        micStateEvent.setValue(0);
    }

    @Override
    public void onLiveClearCallList(LRoomUserInfo user, JSONObject json) {
        // Clearing drops the stamp and the list and emits mic state 0 even when no call was
        // active.
        lastCallTime = 0;
        userList.setValue(null);
        micStateEvent.setValue(0);
    }

    @Override
    public void onLiveContribUsers(int audience, int player, List<LRoomUserInfo> users) {
        LiveRoomListener.DefaultImpls.onLiveContribUsers(this, audience, player, users);
    }

    @Override
    public void onLiveFinishNotify(LRoomUserInfo user, JSONObject decor) {
        LiveRoomListener.DefaultImpls.onLiveFinishNotify(this, user, decor);
    }

    @Override
    public void onLiveCloseCallList(LRoomUserInfo user, JSONObject now) {
        // Unlike clearing, closing also sets turnCallList false and emits no mic event.
        lastCallTime = 0;
        turnCallList.setValue(false);
        userList.setValue(null);
    }

    @Override
    public void onLiveDynamicKey(int sn, String note, String explain) {
        LiveRoomListener.DefaultImpls.onLiveDynamicKey(this, sn, note, explain);
    }

    @Override
    public void onLiveInviteJoin(JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveInviteJoin(this, now);
    }

    @Override
    public void onLiveRoleChanged(LRoomUserInfo user, int sn, LRoomUserInfo relation) {
        LiveRoomListener.DefaultImpls.onLiveRoleChanged(this, user, sn, relation);
    }

    @Override
    public void onLiveGiftSent(LGiftInfo gift, LRoomUserInfo user, LRoomUserInfo relation, int count, List<LRoomUserInfo> users, JSONObject extra) {
        LiveRoomListener.DefaultImpls.onLiveGiftSent(this, gift, user, relation, count, users, extra);
    }

    @Override
    public void onLiveCancelApplyCall(LRoomUserInfo user, LRoomUserInfo relation, JSONObject now) {
        // Only the host refreshes the list; other users ignore cancellations.
        if (getLiveRoomModel().isHost()) {
            LiveRoomJNI.getCallList();
        }
    }

    @Override
    public void onLiveCommMsg(int sn, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveCommMsg(this, sn, now);
    }

    @Override
    public void onLiveCallList(List<LRoomUserInfo> users, JSONObject now) {
        // Stores the list as given, null or empty included; like every setValue here, this must
        // run on the main thread.
        userList.setValue(users);
    }

    @Override
    public void onLiveRoomJoined(int sn, JSONObject detail, List<LRoomUserInfo> users) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoined(this, sn, detail, users);
        // Runs after the default join handling: turnCallList becomes true only when the room info
        // and its properties exist and turn_call_list equals 1, so a value of 0 or null properties
        // gives false.
        LRoomInfo info = LiveRoomJNI.getCurrentRoomInfo();
        boolean callList = info != null
                && (info.getPropers() != null && info.getPropers().getTurn_call_list() == 1);
        turnCallList.setValue(callList);
    }

    @Override
    public void onLiveUserKick(LRoomUserInfo user, LRoomUserInfo relation, int sn, String challenge, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveUserKick(this, user, relation, sn, challenge, now);
    }

    @Override
    public void onLiveApplyCall(LRoomUserInfo info) {
        // Same rule as cancellation: a new applicant triggers a list fetch only on the host.
        if (getLiveRoomModel().isHost()) {
            LiveRoomJNI.getCallList();
        }
    }

    @Override
    public void onLiveOpenBoxResult(int sn, int max, int min, int multi, int times, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveOpenBoxResult(this, sn, max, min, multi, times, now);
    }

    @Override
    public void onLiveUserAdd(LRoomUserInfo user, JSONObject details) {
        LiveRoomListener.DefaultImpls.onLiveUserAdd(this, user, details);
    }

    @Override
    public void onLiveEmojiResult(int sn, String text, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveEmojiResult(this, sn, text, now);
    }

    @Override
    public void onLiveRoomNotify(int sn, LRoomUserInfo firstUser, LRoomUserInfo secondUser, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRoomNotify(this, sn, firstUser, secondUser, json);
    }

    @Override
    public void onLiveOpTimeout(int sn) {
        LiveRoomListener.DefaultImpls.onLiveOpTimeout(this, sn);
    }

    @Override
    public void onLiveAddMicQueueItem(LRoomUserInfo user, LMicItem item) {
        LiveRoomListener.DefaultImpls.onLiveAddMicQueueItem(this, user, item);
    }

    @Override
    public void onLiveSendAnchorGiftPacketResult(int sn, String text, LiveRoomRedPacket redpack, JSONObject extra) {
        LiveRoomListener.DefaultImpls.onLiveSendAnchorGiftPacketResult(this, sn, text, redpack, extra);
    }

    @Override
    public void onLiveRemoveMicQueueItem(int sn, LRoomUserInfo user, int score, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRemoveMicQueueItem(this, sn, user, score, json);
    }

    @Override
    public void onLiveSystemMsg(int sn, String note) {
        LiveRoomListener.DefaultImpls.onLiveSystemMsg(this, sn, note);
    }

    @Override
    public void onLiveEmojiNotify(int sn, int val, LRoomUserInfo firstUser, LRoomUserInfo secondUser, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveEmojiNotify(this, sn, val, firstUser, secondUser, now);
    }

    @Override
    public void onLiveLuckyBoxResult(int sn, String note, JSONObject details, JSONObject stats) {
        LiveRoomListener.DefaultImpls.onLiveLuckyBoxResult(this, sn, note, details, stats);
    }

    @Override
    public void onLiveGiftList(int start, int max, List<LGiftInfo> gifts) {
        LiveRoomListener.DefaultImpls.onLiveGiftList(this, start, max, gifts);
    }

    @Override
    public void onLiveMicListUpdate(List<LMicItem> mics, int sn, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveMicListUpdate(this, mics, sn, now);
    }

    @Override
    public void onLiveRoomError() {
        LiveRoomListener.DefaultImpls.onLiveRoomError(this);
    }

    @Override
    public void onLiveSendRedPacketResult(int sn, String event, LiveRoomRedPacket redpack, JSONObject extra) {
        LiveRoomListener.DefaultImpls.onLiveSendRedPacketResult(this, sn, event, redpack, extra);
    }

    @Override
    public void onLiveRoomInfoChanged() {
        LiveRoomListener.DefaultImpls.onLiveRoomInfoChanged(this);
    }

    @Override
    public void onLiveUserLeft(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserLeft(this, user, json);
    }

    @Override
    public void onLiveConfirmApplyCall(LRoomUserInfo firstUser, LRoomUserInfo secondUser, JSONObject json) {
        // When secondUser is this user, video switches to mode 1, the stamp is cleared and mic
        // state 1 is emitted; otherwise a non-host switches to mode 0 and the host keeps its mode.
        if (secondUser != null && secondUser.uid == LiveRoomJNI.getMyUid()) {
            lastCallTime = 0;
            VideoImpl.getInstance().setMode(1);
            micStateEvent.setValue(1);
        } else if (!getLiveRoomModel().isHost()) {
            VideoImpl.getInstance().setMode(0);
        }
    }

    @Override
    public void onLiveUserText(String name, LRoomUserInfo firstUser, LRoomUserInfo secondUser, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveUserText(this, name, firstUser, secondUser, now);
    }

    @Override
    public void onLiveOpenCallList(LRoomUserInfo info, JSONObject extra) {
        turnCallList.setValue(true);
    }

    @Override
    public void onLivePlayMicQueueItem(LRoomUserInfo user, LMicItem firstMicItem, LMicItem secondMicItem) {
        LiveRoomListener.DefaultImpls.onLivePlayMicQueueItem(this, user, firstMicItem, secondMicItem);
    }

    @Override
    public void onLiveOpFailed(int sn, String event) {
        // Only two operation codes are acted on and every other code is ignored: the first drops
        // the stamp and emits mic state 0, the second clears the user list.
        switch (sn) {
            case 7209125:
                lastCallTime = 0;
                micStateEvent.setValue(0);
                break;
            case 7209119:
                userList.setValue(null);
                break;
        }
    }

    @Override
    public void onLiveTurnMicQueueItem(LRoomUserInfo user, int uid, LMicItem micItem) {
        LiveRoomListener.DefaultImpls.onLiveTurnMicQueueItem(this, user, uid, micItem);
    }

    @Override
    public void onLiveRoomJoinFailed(int sn, int val, String text) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoinFailed(this, sn, val, text);
    }

    @Override
    public void onLiveRedPacket(LiveRoomRedPacket redPacket, JSONObject extra) {
        LiveRoomListener.DefaultImpls.onLiveRedPacket(this, redPacket, extra);
    }

    @Override
    public void onLiveRedPacketFinish(LiveRoomRedPacket redPacket, int val, int val2) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketFinish(this, redPacket, val, val2);
    }

    @Override
    public void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> redpacks, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketList(this, redpacks, now);
    }

    @Override
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> redpacks, JSONObject now) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketsUpdate(this, redpacks, now);
    }

    @Override
    public void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket redPacket, JSONObject extra) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketNotify(this, redPacket, extra);
    }

    @Override
    public void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket redPacket, int count, int limit) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketFinish(this, redPacket, count, limit);
    }

    public final boolean hasSpeaker() {
        // Any non-zero uid and also a null value count as a speaker; only 0 means nobody.
        Integer speak = CommonExtKt.getValueOrDefault(speakerUid, 0);
        return speak == null || speak != 0;
    }

    public final boolean isSelfOnMic() {
        // Compares against LiveViewModel's uid rather than LiveRoomJNI.getMyUid() used by the
        // callbacks; a null value gives false.
        Integer speakId = CommonExtKt.getValueOrDefault(speakerUid, 0);
        int myUid = getLiveRoomModel().getMyUid();
        return speakId != null && speakId == myUid;
    }

    public final LRoomUserInfo getSpeakerInfo() {
        Integer uid = CommonExtKt.getValueOrDefault(speakerUid, 0);
        LRoomUserInfo speaker = null;
        // For uid 0 no lookup is made and null is returned; otherwise the result is whatever
        // LiveRoomJNI.getRoomUserInfo returns for that uid.
        if (uid == null || uid != 0) {
            speaker = LiveRoomJNI.getRoomUserInfo(uid);
        }
        return speaker;
    }
}
