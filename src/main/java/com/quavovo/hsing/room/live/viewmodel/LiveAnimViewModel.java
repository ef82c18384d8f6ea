/*
 * Turns live-room listener callbacks into LiveData streams that the UI observes to play
 * animations: gift effects, entrance cars at three levels, the entering-user banner, lucky-box
 * results and the local user's own lucky gift. Only onLiveUserAdd, onLiveGiftSent and
 * onLiveLuckyBoxResult build values; every other callback just forwards to
 * LiveRoomListener.DefaultImpls. luckyGiftId is state shared with callers. A caller sets it, and
 * onLiveGiftSent compares each gift against it to pick between giftData and myLuckyGift. Values
 * are posted with setValue, so the callbacks have to arrive on the main thread.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.utils.CarResourceManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.GiftAnimationPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveAnimViewModel extends ViewModel implements LiveRoomListener {

    /**
     * Bundle with keys "from", "to", "gift", "num" and, when the server sent it, "lucky_award". It
     * receives every gift except a matched lucky gift from the local user.
     */
    private MutableLiveData<Bundle> giftData = new MutableLiveData<>();

    /**
     * Receives the car resource, either a GiftResInfo or a GiftAnimationPlayer.AnimationTask, for
     * users whose car level is 1. carAnimLevel2 and carAnimLevel0 do the same for levels 2 and 0.
     */
    private MutableLiveData<Object> carAnimLevel1 = new MutableLiveData<>();

    private MutableLiveData<Object> carAnimLevel2 = new MutableLiveData<>();

    private MutableLiveData<Object> carAnimLevel0 = new MutableLiveData<>();

    private MutableLiveData<LRoomUserInfo> enterUser = new MutableLiveData<>();

    /**
     * Bundle with "rescode" and "reason", plus "id" and "gift" (the url) when the result carries a
     * JSON body.
     */
    private MutableLiveData<Bundle> luckyBoxResult = new MutableLiveData<>();

    private MutableLiveData<Bundle> myLuckyGift = new MutableLiveData<>();

    /**
     * Gift id a caller expects the local user to send. After one match, onLiveGiftSent sets it to
     * 0.
     */
    private MutableLiveData<Integer> luckyGiftId = new MutableLiveData<>();

    public final MutableLiveData<Bundle> getGiftData() {
        return giftData;
    }

    public final MutableLiveData<Object> getCarAnimLevel1() {
        return carAnimLevel1;
    }

    public final MutableLiveData<Object> getCarAnimLevel0() {
        return carAnimLevel0;
    }

    public final MutableLiveData<Object> getCarAnimLevel2() {
        return carAnimLevel2;
    }

    public final MutableLiveData<LRoomUserInfo> getEnterUser() {
        return enterUser;
    }

    public final MutableLiveData<Bundle> getLuckyBoxResult() {
        return luckyBoxResult;
    }

    public final MutableLiveData<Bundle> getMyLuckyGift() {
        return myLuckyGift;
    }

    public final MutableLiveData<Integer> getLuckyGiftId() {
        return luckyGiftId;
    }

    /**
     * Callbacks that only forward to LiveRoomListener.DefaultImpls keep that default behavior;
     * this class adds nothing to them.
     */
    @Override
    public void onLiveRoomError() {
        LiveRoomListener.DefaultImpls.onLiveRoomError(this);
    }

    /**
     * Fresh instances mean the next room does not replay the last gift or car to new observers.
     * Observers still attached to the old instances get nothing more, so the UI must fetch the
     * streams again through the getters. luckyGiftId is not replaced, so an armed id survives the
     * reset.
     */
    public final void resetLiveData() {
        giftData = new MutableLiveData<>();
        carAnimLevel1 = new MutableLiveData<>();
        carAnimLevel2 = new MutableLiveData<>();
        carAnimLevel0 = new MutableLiveData<>();
        enterUser = new MutableLiveData<>();
        luckyBoxResult = new MutableLiveData<>();
        myLuckyGift = new MutableLiveData<>();
    }

    @Override
    public void onLiveCurrentCallInfo(LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCurrentCallInfo(this, user, target, json);
    }

    @Override
    public void onLiveAddMicQueueItem(LRoomUserInfo user, LMicItem item) {
        LiveRoomListener.DefaultImpls.onLiveAddMicQueueItem(this, user, item);
    }

    @Override
    public void onLiveRoomNotify(int type, LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRoomNotify(this, type, user, target, json);
    }

    @Override
    public void onLivePlayMicQueueItem(LRoomUserInfo user, LMicItem item, LMicItem item1) {
        LiveRoomListener.DefaultImpls.onLivePlayMicQueueItem(this, user, item, item1);
    }

    @Override
    public void onLiveEmojiNotify(int type, int value, LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveEmojiNotify(this, type, value, user, target, json);
    }

    @Override
    public void onLiveUserAdd(LRoomUserInfo user, JSONObject json) {
        if (user != null) {
            boolean hasCarResource = false;
            // Owning a car (as CarResourceManager reports it), VIP status or nobility makes a user
            // privileged. Being a guard counts only toward the entrance banner.
            boolean privileged = CarResourceManager.getInstance().hasCar(user.getPropers().getCar_id()) || user.isVip() || user.getPropers().getIs_noble();
            LRoomUserInfo.KProperty propers = user.getPropers();
            boolean showEntrance = privileged || propers.getIs_Guard();
            LRoomUserInfo.KProperty propers2 = user.getPropers();
            // Only a cooldown of exactly 1 allows any entrance effect. Any other value suppresses
            // both the banner and the car animation.
            boolean cooldownReady = propers2.getCooldown() == 1;
            // The resource is looked up separately from hasCar, so a user can be privileged yet
            // have no playable car, or the reverse.
            Object findCarResource = CarResourceManager.getInstance().findCarResource(user.getPropers().getCar_id(), user.getMiddleHeadImg());
            // A GiftResInfo counts only when both its path and file name are non-empty, and an
            // AnimationTask only when its path is non-empty. Any other result, including null,
            // gives no car animation.
            if (findCarResource instanceof GiftResInfo) {
                if (!TextUtils.isEmpty(((GiftResInfo) findCarResource).getPath()) && !TextUtils.isEmpty(((GiftResInfo) findCarResource).getFileName())) {
                    hasCarResource = true;
                }
            } else if ((findCarResource instanceof GiftAnimationPlayer.AnimationTask) && !TextUtils.isEmpty(((GiftAnimationPlayer.AnimationTask) findCarResource).path)) {
                hasCarResource = true;
            }
            // Example: a guard with no car and cooldown 1 gets the banner but no car animation,
            // because hasCarResource stays false.
            if (showEntrance && cooldownReady) {
                this.enterUser.setValue(user);
            }
            // Example: car_level 2, a GiftResInfo with both path and file name set, and cooldown 1
            // post that GiftResInfo to carAnimLevel2. A car_level outside 0, 1 and 2 posts
            // nothing.
            if (hasCarResource && cooldownReady) {
                // the car level picks which animation stream plays the entrance
                int car_level = user.getPropers().getCar_level();
                if (car_level != 0) {
                    if (car_level == 1) {
                        this.carAnimLevel1.setValue(findCarResource);
                    } else if (car_level == 2) {
                        this.carAnimLevel2.setValue(findCarResource);
                    }
                } else {
                    this.carAnimLevel0.setValue(findCarResource);
                }
            }
        }
    }

    @Override
    public void onLiveUserLeft(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserLeft(this, user, json);
    }

    @Override
    public void onLiveGiftSent(LGiftInfo gift, LRoomUserInfo fromUser, LRoomUserInfo toUser, int num, List<LRoomUserInfo> users, JSONObject extra) {
        // Logged before routing, so every incoming gift appears in the verbose log, whichever
        // stream it goes to.
        LogUtil.logVerbose("LiveAnimViewModel", "onRoomGift " + gift + " " + fromUser + " " + toUser + " " + num + " " + users + " " + extra);
        Bundle bundle = new Bundle();
        bundle.putSerializable("from", fromUser);
        bundle.putSerializable("to", toUser);
        bundle.putSerializable("gift", gift);
        bundle.putInt("num", num);
        // The key is added only when present. optInt yields 0 if the value is not a number, so
        // observers must tell a missing key apart from an award of 0.
        if (extra != null && extra.has("lucky_award")) {
            bundle.putInt("lucky_award", extra.optInt("lucky_award"));
        }
        // A gift goes to myLuckyGift only when its id equals the armed luckyGiftId and the sender
        // is the local user. Anything else goes to giftData. Example: luckyGiftId 15, the local
        // user sends gift 15, so it goes to myLuckyGift and the id drops to 0. If the same user
        // sends gift 15 again, it goes to giftData. A null gift is compared as null, so it matches
        // only while luckyGiftId has never been set.
        if (!Objects.equals(this.luckyGiftId.getValue(), gift != null ? Integer.valueOf(gift.getId()) : null) || LiveRoomJNI.getMyUid() != fromUser.getUid()) {
            this.giftData.setValue(bundle);
            return;
        }
        // The id is cleared before myLuckyGift is posted, so luckyGiftId observers fire first and
        // any observer reading the id inside the myLuckyGift callback already sees 0.
        this.luckyGiftId.setValue(0);
        this.myLuckyGift.setValue(bundle);
    }

    @Override
    public void onLiveSendAnchorGiftPacketResult(int code, String reason, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendAnchorGiftPacketResult(this, code, reason, redPacket, json);
    }

    @Override
    public void onLiveUserLeave(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserLeave(this, user, json);
    }

    @Override
    public void onLiveCloseCallList(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCloseCallList(this, user, json);
    }

    @Override
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketsUpdate(this, redPackets, json);
    }

    @Override
    public void onLiveEmojiResult(int type, String text, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveEmojiResult(this, type, text, json);
    }

    @Override
    public void onLiveUserKick(LRoomUserInfo user, LRoomUserInfo target, int type, String text, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserKick(this, user, target, type, text, json);
    }

    @Override
    public void onLiveRemoveMicQueueItem(int type, LRoomUserInfo user, int score, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRemoveMicQueueItem(this, type, user, score, json);
    }

    @Override
    public void onLiveRoomJoinFailed(int type, int value, String text) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoinFailed(this, type, value, text);
    }

    @Override
    public void onLiveGiftList(int type, int count, List<LGiftInfo> gifts) {
        LiveRoomListener.DefaultImpls.onLiveGiftList(this, type, count, gifts);
    }

    @Override
    public void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> redPackets, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketList(this, redPackets, json);
    }

    @Override
    public void onLiveSendGiftResult(int type, String text, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendGiftResult(this, type, text, json);
    }

    @Override
    public void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketNotify(this, redPacket, json);
    }

    @Override
    public void onLiveOpTimeout(int type) {
        LiveRoomListener.DefaultImpls.onLiveOpTimeout(this, type);
    }

    @Override
    public void onLiveCallList(List<LRoomUserInfo> list, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCallList(this, list, json);
    }

    @Override
    public void onLiveSendRedPacketResult(int code, String reason, LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveSendRedPacketResult(this, code, reason, redPacket, json);
    }

    @Override
    public void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket redPacket, int value, int count) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketFinish(this, redPacket, value, count);
    }

    @Override
    public void onLiveCommMsg(int type, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCommMsg(this, type, json);
    }

    @Override
    public void onLiveCancelApplyCall(LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCancelApplyCall(this, user, target, json);
    }

    @Override
    public void onLiveRoomInfoChanged() {
        LiveRoomListener.DefaultImpls.onLiveRoomInfoChanged(this);
    }

    @Override
    public void onLiveConfirmApplyCall(LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveConfirmApplyCall(this, user, target, json);
    }

    @Override
    public void onLiveCloseCall(LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveCloseCall(this, user, target, json);
    }

    @Override
    public void onLiveFinishNotify(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveFinishNotify(this, user, json);
    }

    @Override
    public void onLiveSystemMsg(int code, String reason) {
        LiveRoomListener.DefaultImpls.onLiveSystemMsg(this, code, reason);
    }

    @Override
    public void onLiveClearCallList(LRoomUserInfo user, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveClearCallList(this, user, json);
    }

    @Override
    public void onLiveLuckyBoxResult(int code, String reason, JSONObject json, JSONObject extra) {
        try {
            // The default handler runs first, so any behavior it has is kept before this class
            // builds its own result.
            LiveRoomListener.DefaultImpls.onLiveLuckyBoxResult(this, code, reason, json, extra);
            LogUtil.logDebug("LiveAnimViewModel", "onLuckyBoxRsp " + code + " " + reason + " " + json + " " + extra);
            Bundle bundle = new Bundle();
            bundle.putInt("rescode", code);
            bundle.putString("reason", reason);
            // With a null body the bundle holds only "rescode" and "reason". A body without "id"
            // or "url" makes getInt or getString throw, and luckyBoxResult is not posted for that
            // result.
            if (json != null) {
                bundle.putInt("id", json.getInt("id"));
                bundle.putString("gift", json.getString("url"));
            }
            luckyBoxResult.setValue(bundle);
        } catch (JSONException e) {
            // the listener method declares no checked exceptions, so the parse error is rethrown unchecked
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onLiveTurnMicQueueItem(LRoomUserInfo user, int micCount, LMicItem item) {
        LiveRoomListener.DefaultImpls.onLiveTurnMicQueueItem(this, user, micCount, item);
    }

    @Override
    public void onLiveMicListUpdate(List<LMicItem> list, int value, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveMicListUpdate(this, list, value, json);
    }

    @Override
    public void onLiveInviteJoin(JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveInviteJoin(this, json);
    }

    @Override
    public void onLiveContribUsers(int type, int count, List<LRoomUserInfo> users) {
        LiveRoomListener.DefaultImpls.onLiveContribUsers(this, type, count, users);
    }

    @Override
    public void onLiveOpenBoxResult(int type, int round, int progress, int total, int status, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveOpenBoxResult(this, type, round, progress, total, status, json);
    }

    @Override
    public void onLiveRedPacket(LiveRoomRedPacket redPacket, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveRedPacket(this, redPacket, json);
    }

    @Override
    public void onLiveRedPacketFinish(LiveRoomRedPacket redPacket, int value, int count) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketFinish(this, redPacket, value, count);
    }

    @Override
    public void onLiveRoomJoined(int type, JSONObject json, List<LRoomUserInfo> users) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoined(this, type, json, users);
    }

    @Override
    public void onLiveApplyCall(LRoomUserInfo user) {
        LiveRoomListener.DefaultImpls.onLiveApplyCall(this, user);
    }

    @Override
    public void onLiveContribTop(List<LRoomUserInfo> users, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveContribTop(this, users, json);
    }

    @Override
    public void onLiveDynamicKey(int type, String title, String text) {
        LiveRoomListener.DefaultImpls.onLiveDynamicKey(this, type, title, text);
    }

    @Override
    public void onLiveUserText(String name, LRoomUserInfo user, LRoomUserInfo target, JSONObject json) {
        LiveRoomListener.DefaultImpls.onLiveUserText(this, name, user, target, json);
    }

    @Override
    public void onLiveOpFailed(int code, String name) {
        LiveRoomListener.DefaultImpls.onLiveOpFailed(this, code, name);
    }

    @Override
    public void onLiveRoleChanged(LRoomUserInfo user, int type, LRoomUserInfo target) {
        LiveRoomListener.DefaultImpls.onLiveRoleChanged(this, user, type, target);
    }

    /**
     * The cast to T is erased at runtime, so the original checked exception is thrown as-is,
     * without wrapping. The RuntimeException return type exists only so callers can write "throw
     * sneakyThrow(e)" and the compiler treats that path as ending there. The method never returns
     * normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
