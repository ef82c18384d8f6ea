/*
 * Runs the online treasure-box countdown for the live room and reports box results through a
 * LiveRoomResultViewModel shared via the room service's ViewModel owner. Native room events arrive
 * through LiveRoomListener callbacks: joining the room and a successful box opening both restart
 * the countdown from a box count and time value, while other result types only post a tip message.
 * The countdown is an RxJava interval whose ticks update boxCount and remainingSeconds and publish
 * (boxCount, seconds) pairs to countdownState on the main thread. At most one subscription is
 * kept, and clearing the ViewModel stops it and zeroes the state.
 */
package com.quavovo.hsing.room.live.viewmodel;

import JNI.pack.LiveRoomJNI;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.LiveRoomListener;
import com.quavovo.hsing.room.live.control.LiveRoomService;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.json.JSONObject;

public final class OnlineAwardViewModel extends ViewModel implements LiveRoomListener {
    /**
     * Resolved once from the service's ViewModelStoreOwner, so it is the same instance other
     * components get from that owner.
     */
    private final LiveRoomResultViewModel treasureViewModel;
    private final MutableLiveData<Pair<Integer, Long>> countdownState;
    private Disposable countdownDisposable;
    private int boxCount;
    private long remainingSeconds;

    public OnlineAwardViewModel() {
        ViewModel viewModel = new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner())
                .get(LiveRoomResultViewModel.class);
        this.treasureViewModel = (LiveRoomResultViewModel) viewModel;
        this.countdownState = new MutableLiveData<>();
    }

    @Override
    public void onLiveOpenBoxResult(int type, int boxCount, int code, int tag, int millis, JSONObject info) {
        // Type 0 posts a reward result carrying tag and restarts the countdown, type 1 posts the
        // get_treasure_over tip, type 2 posts a tip with the remaining wait; any other type is
        // ignored.
        switch (type) {
            case 0:
                // Fetched again from the provider instead of using the field; the same owner and
                // class yield the same instance.
                new ViewModelProvider(LiveRoomService.Companion.getInstance().getViewModelOwner())
                        .get(LiveRoomResultViewModel.class)
                        .postResult(LiveDialogHelper.typeCodes.getTreasureRewardType(), tag);
                restartCountdown(boxCount, millis);
                break;
            case 1:
                treasureViewModel.postResult(LiveDialogHelper.typeCodes.getTreasureTipType(), ResourceHelper.getInstance().getString(R.string.get_treasure_over));
                break;
            case 2:
                // Only the first two parts of the split duration are shown, joined by a colon.
                String[] times = TimeFormatUtil.splitDurationMs(millis);
                treasureViewModel.postResult(LiveDialogHelper.typeCodes.getTreasureTipType(),
                                    TextUtil.format2(ResourceHelper.getInstance().getString(R.string.get_treasure_after_time), times[0].toString() + ":" + times[1]));
                break;
        }
    }

    @Override
    public void onLiveRoomJoined(int code, JSONObject json, List<LRoomUserInfo> list) {
        HSingApplication context = HSingApplication.getContext();
        LRoomUserInfo user = LiveRoomJNI.getRoomUserInfo(context.getUid());
        // If the native layer has no entry for the current uid, the countdown is left as it was.
        if (user != null) {
            Log.d("LiveOnlineAward", "onJoinSuccess: " + user.propers.getBoxcnt() +
                    " " + user.propers.getBox_countdown());
            restartCountdown(user.propers.getBoxcnt(), user.propers.getBox_countdown());
        }
    }

    /**
     * With no boxes left, any running timer is disposed and the current state is republished
     * without ticking; otherwise the previous subscription is disposed so only one timer writes
     * the state.
     */
    private void startCountdown() {
        if (boxCount <= 0) {
            if (countdownDisposable != null) {
                countdownDisposable.dispose();
            }
            setCountdown(boxCount, remainingSeconds);
            return;
        }
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            Disposable disposable = countdownDisposable;
            if (disposable != null) {
                disposable.dispose();
            }
        }
        // Captured so every tick counts down from the same start; intervalRange emits 1 to n with
        // the first value at once, so for 3 it publishes 2, 1, 0 at 0s, 1s and 2s, and for 0 it
        // publishes nothing.
        final long totalSeconds = remainingSeconds;
        // Ticks once per second and publishes the time left until it reaches zero
        countdownDisposable = io.reactivex.rxjava3.core.Observable.intervalRange(1L, totalSeconds, 0L, 1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long elapsed) {
                        // boxCount is read from the field on each tick, so it reflects whatever
                        // was last set.
                        setCountdown(boxCount, totalSeconds - elapsed);
                    }
                });
    }

    /**
     * Updates the fields and the LiveData together so getCountdownState and observers agree.
     */
    private void setCountdown(int boxCount, long seconds) {
        this.boxCount = boxCount;
        this.remainingSeconds = seconds;
        countdownState.setValue(TuplesKt.to(boxCount, seconds));
    }

    /**
     * State is set first because startCountdown reads boxCount and remainingSeconds from the
     * fields.
     */
    private void restartCountdown(int boxCount, long seconds) {
        setCountdown(boxCount, seconds);
        startCountdown();
    }

    /**
     * Cancels any running timer and publishes (0, 0).
     */
    private void stopCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            Disposable disposable = countdownDisposable;
            if (disposable != null) {
                disposable.dispose();
            }
        }
        setCountdown(0, 0);
    }
    @Override
    protected void onCleared() {
        stopCountdown();
    }
    public final MutableLiveData<Pair<Integer, Long>> getCountdownLiveData() {
        return countdownState;
    }

    /**
     * Built from the fields, so it is valid even before countdownState has a value.
     */
    public final Pair<Integer, Long> getCountdownState() {
        return TuplesKt.to(boxCount, remainingSeconds);
    }

}
