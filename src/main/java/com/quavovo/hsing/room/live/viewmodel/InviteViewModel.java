/*
 * Tracks how many live-room invites the current user has left and how long until the next one is
 * allowed, and turns that state into dialog and toast requests posted to a
 * LiveRoomResultViewModel. The state is seeded in onLiveRoomJoined from the user's room properties
 * and refreshed in onLiveInviteJoin when an invite reply arrives. Both hand the cooldown seconds
 * to startCountdown, whose Rx interval rewrites countdown once per second. showInviteDialog,
 * showInviteMessage and tryInviteJoin read inviteCount and countdown as gates before anything is
 * shown or sent, and every other listener callback forwards to LiveRoomListener's default
 * implementations.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LGiftInfo;
import com.quavovo.hsing.model.LMicItem;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.base.SchedulerTransformers;
import com.quavovo.hsing.room.live.bean.LiveRoomRedPacket;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class InviteViewModel extends ViewModel implements LiveRoomListener {
    /**
     * Looked up through the view model owner exposed by LiveRoomService rather than through an
     * owner of this class, so ViewModelProvider returns the LiveRoomResultViewModel held by that
     * owner; every toast and dialog request in this class goes through it.
     */
    private final LiveRoomResultViewModel viewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner()).get(LiveRoomResultViewModel.class);
    /**
     * The running countdown subscription; replaced by startCountdown and disposed in onCleared, so
     * at most one stream writes countdown at a time.
     */
    private io.reactivex.rxjava3.disposables.Disposable disposable;
    /**
     * Only read when building the limit toast text; it never gates anything itself.
     */
    private int inviteTotal;
    /**
     * Invites still available; zero or less blocks both canInvite and tryInviteJoin.
     */
    private int inviteCount;
    // Remaining cooldown in seconds before the next invite is allowed
    private long countdown;

    /**
     * The viewModel field is resolved during construction, so LiveRoomService's owner must be
     * reachable whenever this view model is created.
     */
    public InviteViewModel() {
    }

    @Override
    protected void onCleared() {
        // Disposing stops further ticks, so no callback writes countdown after the view model is
        // cleared.
        io.reactivex.rxjava3.disposables.Disposable current = this.disposable;
        if (current != null) {
            if (!current.isDisposed()) {
                io.reactivex.rxjava3.disposables.Disposable running = this.disposable;
                if (running != null) {
                    running.dispose();
                }
            }
        }

    }

    /**
     * A false result means canInvite has already posted the limit or cooldown toast; on true only
     * the invite dialog type is posted, with no payload.
     */
    public final boolean showInviteDialog() {
        if (!this.canInvite()) {
            return false;
        } else {
            this.viewModel.postResult(LiveDialogHelper.Companion.getInviteDialogType());
            return true;
        }
    }

    /**
     * Same gate as showInviteDialog, but posts the text type with the given content and reports
     * nothing back to the caller.
     */
    public final void showInviteMessage(String content) {
        if (!this.canInvite()) {
            return;
        }

        this.viewModel.postResult(LiveDialogHelper.Companion.getTextType(), content);
    }

    /**
     * Applies the same two conditions as canInvite but silently, posting no toast when it refuses.
     * For a positive countdown the two agree, because any countdown of one second or more rounds
     * up to at least one minute in canInvite. The native call's result is returned as is, with the
     * first argument fixed at 0.
     */
    public final boolean tryInviteJoin(String msg) {
        if (this.inviteCount <= 0) {
            return false;
        } else if (this.countdown > 0L) {
            return false;
        } else {
            return LiveRoomJNI.inviteJoin(0, msg);
        }
    }

    @Override
    public void onLiveInviteJoin(JSONObject msg) {
        // A null message is ignored. optInt and optLong yield 0 for absent keys, so a reply
        // without "code" takes the success branch, and one without "invite_countdown" clears the
        // cooldown.
        if (msg != null) {
            int code = msg.optInt("code");
            int total = msg.optInt("invite_total");
            int count = msg.optInt("invite_cnt");
            long timestamp = msg.optLong("invite_countdown");
            switch (code) {
                case 0:
                    // Only a success reply updates the stored counts and restarts the countdown;
                    // codes 1 and 2 just report the state already held.
                    this.inviteTotal = total;
                    this.inviteCount = count;
                    this.startCountdown(timestamp);
                    this.viewModel.postResult(LiveDialogHelper.Companion.getToastType(), HSingApplication.getResString(R.string.invite_success));
                    break;
                case 1:
                    // Formats with the stored inviteTotal, not the total parsed from this reply,
                    // which this branch leaves unused.
                    this.viewModel.postResult(LiveDialogHelper.Companion.getToastType(), TextUtil.format2(HSingApplication.getResString(R.string.live_invite_limit_tip), this.inviteTotal));
                    break;
                case 2:
                    // Rounds the locally held seconds up to whole minutes: 61 seconds gives
                    // ceil(1.017) = 2, 60 gives 1, and 0 gives 0.
                    double seconds = (double) this.countdown;
                    int minutes = (int) Math.ceil(seconds / 60.0);
                    this.viewModel.postResult(LiveDialogHelper.Companion.getToastType(), TextUtil.format2(HSingApplication.getResString(R.string.live_invite_next_timestamp_tip), minutes));
                    break;
                default:
                    break;
            }

            // Logs every non-null message, including codes that match no case.
            LogUtil.logVerbose("LiveInviteViewModel", "onInviteJoin " + code + " -> " + total + " " + count + " " + timestamp);
        }
    }

    private final void startCountdown(long timestamp) {
        // Cancels the previous tick stream before anything else, so a new cooldown replaces the
        // old one instead of both writing countdown.
        io.reactivex.rxjava3.disposables.Disposable current = this.disposable;
        if (current != null) {
            if (!current.isDisposed()) {
                io.reactivex.rxjava3.disposables.Disposable running = this.disposable;
                if (running != null) {
                    running.dispose();
                }
            }
        }

        // intervalRange(1, timestamp, 0, 1 s) emits 1 to timestamp, the first at once and then one
        // per second, and CountdownMapper turns each value n into timestamp − n. For timestamp = 3
        // the values 1, 2, 3 arrive at 0 s, 1 s and 2 s, and countdown becomes 2, 1, 0, so the
        // gate opens after timestamp − 1 seconds and the stream completes. Until the first value
        // is delivered, countdown keeps its previous value.
        if (timestamp > 0L) {
            // Ticks once per second and stores the seconds still left
            this.disposable = io.reactivex.rxjava3.core.Observable.intervalRange(1L, timestamp, 0L, 1L, TimeUnit.SECONDS).compose(SchedulerTransformers.INSTANCE.<Long>ioToMainTransformer()).map(new CountdownMapper<>(timestamp)).subscribe(new io.reactivex.rxjava3.functions.Consumer<Long>() {
                @Override
                public final void accept(Long it) {
                    InviteViewModel target = InviteViewModel.this;
                    // The anonymous consumer writes the outer field through the static accessor.
                    InviteViewModel.setRemainingSeconds$p(target, it);
                }
            });
        } else {
            // A zero or negative cooldown clears any leftover value at once, because no stream
            // will run to reset it.
            this.countdown = 0L;
        }
    }

    /**
     * Checks the remaining count before the cooldown, so with no invites left the limit toast wins
     * even during a cooldown. The cooldown is judged in whole minutes rounded up, so any positive
     * countdown blocks, and each refusal posts exactly one toast.
     */
    private final boolean canInvite() {
        String message;
        if (this.inviteCount <= 0) {
            message = TextUtil.format2(HSingApplication.getResString(R.string.live_invite_limit_tip), this.inviteTotal);
            this.viewModel.postResult(LiveDialogHelper.Companion.getToastType(), message);
            return false;
        } else {
            double seconds = (double) this.countdown;
            int minutes = (int) Math.ceil(seconds / 60.0);
            if (minutes > 0) {
                message = TextUtil.format2(HSingApplication.getResString(R.string.live_invite_next_timestamp_tip), minutes);
                this.viewModel.postResult(LiveDialogHelper.Companion.getToastType(), message);
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onLiveRoomJoined(int type, JSONObject msg, List<LRoomUserInfo> content) {
        HSingApplication application = HSingApplication.getContext();
        LRoomUserInfo userInfo = LiveRoomJNI.getRoomUserInfo(application.getRoomId());
        if (userInfo != null) {
            String value = userInfo.propers.invite_total;
            int total;
            if (value != null) {
                total = Integer.parseInt(value);
            } else {
                total = 0;
            }
            value = userInfo.propers.invite_cnt;
            int count = 0;
            if (value != null) {
                count = Integer.parseInt(value);
            }
            value = userInfo.propers.invite_countdown;
            long timestamp;
            if (value != null) {
                timestamp = Long.parseLong(value);
            } else {
                timestamp = 0L;
            }
            this.inviteTotal = total;
            this.inviteCount = count;
            this.startCountdown(timestamp);
            LogUtil.logVerbose("LiveInviteViewModel", "onJoinSuccess " + total + " " + count + " " + timestamp);
        }
    }

    /**
     * Static accessor used by the tick consumer; it performs no check, so any value, including 0,
     * is stored as given.
     */
    public static final void setRemainingSeconds$p(InviteViewModel $this, long seconds) {
        $this.countdown = seconds;
    }

    /**
     * This and each override below have no logic of their own: each forwards its arguments, with
     * this as receiver, to the matching LiveRoomListener.DefaultImpls method.
     */
    @Override
    public void onLiveOpenBoxResult(int i, int i1, int i2, int i3, int i4, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveOpenBoxResult(this, i, i1, i2, i3, i4, object);
    }

    @Override
    public void onLiveSendGiftResult(int i, String s, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveSendGiftResult(this, i, s, object);
    }

    @Override
    public void onLiveContribTop(List<LRoomUserInfo> list, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveContribTop(this, list, object);
    }

    @Override
    public void onLiveCurrentCallInfo(LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveCurrentCallInfo(this, info, info1, object);
    }

    @Override
    public void onLiveCloseCall(LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveCloseCall(this, info, info1, object);
    }

    @Override
    public void onLiveClearCallList(LRoomUserInfo info, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveClearCallList(this, info, object);
    }

    @Override
    public void onLiveContribUsers(int i, int i1, List<LRoomUserInfo> list) {
        LiveRoomListener.DefaultImpls.onLiveContribUsers(this, i, i1, list);
    }

    @Override
    public void onLiveFinishNotify(LRoomUserInfo info, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveFinishNotify(this, info, object);
    }

    @Override
    public void onLiveRedPacket(LiveRoomRedPacket redPacket, JSONObject jsonObject) {
        LiveRoomListener.DefaultImpls.onLiveRedPacket(this, redPacket, jsonObject);
    }

    @Override
    public void onLiveSendAnchorGiftPacketResult(int i, String s, LiveRoomRedPacket packet, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveSendAnchorGiftPacketResult(this, i, s, packet, object);
    }

    @Override
    public void onLiveUserAdd(LRoomUserInfo info, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveUserAdd(this, info, object);
    }

    @Override
    public void onLiveAddMicQueueItem(LRoomUserInfo info, LMicItem item) {
        LiveRoomListener.DefaultImpls.onLiveAddMicQueueItem(this, info, item);
    }

    @Override
    public void onLiveUserLeft(LRoomUserInfo info, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveUserLeft(this, info, object);
    }

    @Override
    public void onLiveGiftSent(LGiftInfo info, LRoomUserInfo info1, LRoomUserInfo info2, int i, List<LRoomUserInfo> list, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveGiftSent(this, info, info1, info2, i, list, object);
    }

    @Override
    public void onLiveUserLeave(LRoomUserInfo info, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveUserLeave(this, info, object);
    }

    @Override
    public void onLiveCloseCallList(LRoomUserInfo info, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveCloseCallList(this, info, object);
    }

    @Override
    public void onLiveDynamicKey(int i, String s, String s1) {
        LiveRoomListener.DefaultImpls.onLiveDynamicKey(this, i, s, s1);
    }

    @Override
    public void onLiveCancelApplyCall(LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveCancelApplyCall(this, info, info1, object);
    }

    @Override
    public void onLiveConfirmApplyCall(LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveConfirmApplyCall(this, info, info1, object);
    }

    @Override
    public void onLiveSystemMsg(int i, String s) {
        LiveRoomListener.DefaultImpls.onLiveSystemMsg(this, i, s);
    }

    @Override
    public void onLiveRoomNotify(int i, LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveRoomNotify(this, i, info, info1, object);
    }

    @Override
    public void onLiveUserKick(LRoomUserInfo info, LRoomUserInfo info1, int i, String s, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveUserKick(this, info, info1, i, s, object);
    }

    @Override
    public void onLiveGiftList(int i, int i1, List<LGiftInfo> list) {
        LiveRoomListener.DefaultImpls.onLiveGiftList(this, i, i1, list);
    }

    @Override
    public void onLiveSendRedPacketResult(int i, String s, LiveRoomRedPacket packet, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveSendRedPacketResult(this, i, s, packet, object);
    }

    @Override
    public void onLiveRedPacketFinish(LiveRoomRedPacket redPacket, int i, int i1) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketFinish(this, redPacket, i, i1);
    }

    @Override
    public void onLiveAnchorGiftPacketList(ArrayList<LiveRoomRedPacket> list, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketList(this, list, object);
    }

    /**
     * Forwarded like the rest; within this class only onCleared and startCountdown dispose the
     * countdown stream, so an error does not stop it here.
     */
    @Override
    public void onLiveRoomError() {
        LiveRoomListener.DefaultImpls.onLiveRoomError(this);
    }

    @Override
    public void onLiveOpFailed(int i, String s) {
        LiveRoomListener.DefaultImpls.onLiveOpFailed(this, i, s);
    }

    @Override
    public void onLiveOpTimeout(int i) {
        LiveRoomListener.DefaultImpls.onLiveOpTimeout(this, i);
    }

    @Override
    public void onLiveApplyCall(LRoomUserInfo info) {
        LiveRoomListener.DefaultImpls.onLiveApplyCall(this, info);
    }

    @Override
    public void onLiveAnchorGiftPacketFinish(LiveRoomRedPacket redPacket, int i, int i1) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketFinish(this, redPacket, i, i1);
    }

    @Override
    public void onLiveTurnMicQueueItem(LRoomUserInfo info, int i, LMicItem item) {
        LiveRoomListener.DefaultImpls.onLiveTurnMicQueueItem(this, info, i, item);
    }

    @Override
    public void onLivePlayMicQueueItem(LRoomUserInfo info, LMicItem item, LMicItem item1) {
        LiveRoomListener.DefaultImpls.onLivePlayMicQueueItem(this, info, item, item1);
    }

    @Override
    public void onLiveCallList(List<LRoomUserInfo> list, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveCallList(this, list, object);
    }

    @Override
    public void onLiveLuckyBoxResult(int i, String s, JSONObject object, JSONObject object1) {
        LiveRoomListener.DefaultImpls.onLiveLuckyBoxResult(this, i, s, object, object1);
    }

    @Override
    public void onLiveRemoveMicQueueItem(int i, LRoomUserInfo info, int i1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveRemoveMicQueueItem(this, i, info, i1, object);
    }

    /**
     * A failed join is only forwarded, so this class keeps the counts and countdown from any
     * earlier join.
     */
    @Override
    public void onLiveRoomJoinFailed(int i, int i1, String s) {
        LiveRoomListener.DefaultImpls.onLiveRoomJoinFailed(this, i, i1, s);
    }

    @Override
    public void onLiveRedPacketsUpdate(ArrayList<LiveRoomRedPacket> list, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveRedPacketsUpdate(this, list, object);
    }

    @Override
    public void onLiveMicListUpdate(List<LMicItem> list, int i, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveMicListUpdate(this, list, i, object);
    }

    @Override
    public void onLiveEmojiResult(int i, String s, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveEmojiResult(this, i, s, object);
    }

    @Override
    public void onLiveUserText(String s, LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveUserText(this, s, info, info1, object);
    }

    @Override
    public void onLiveEmojiNotify(int i, int i1, LRoomUserInfo info, LRoomUserInfo info1, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveEmojiNotify(this, i, i1, info, info1, object);
    }

    @Override
    public void onLiveAnchorGiftPacketNotify(LiveRoomRedPacket redPacket, JSONObject jsonObject) {
        LiveRoomListener.DefaultImpls.onLiveAnchorGiftPacketNotify(this, redPacket, jsonObject);
    }

    @Override
    public void onLiveRoomInfoChanged() {
        LiveRoomListener.DefaultImpls.onLiveRoomInfoChanged(this);
    }

    @Override
    public void onLiveRoleChanged(LRoomUserInfo info, int i, LRoomUserInfo info1) {
        LiveRoomListener.DefaultImpls.onLiveRoleChanged(this, info, i, info1);
    }

    @Override
    public void onLiveCommMsg(int i, JSONObject object) {
        LiveRoomListener.DefaultImpls.onLiveCommMsg(this, i, object);
    }
}
