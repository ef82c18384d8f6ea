/*
 * Tracks the room's vote from its KRoomPlayInfo and turns it into listener events. A running vote
 * with a positive ttl starts a CountDownTimer that sends the formatted remaining time each second;
 * on finish, or when an update reports the vote finished, listeners get onTimeout and a handler
 * post sends onIdle three minutes later. The running flag and the current play info are shared by
 * the timer callbacks, the update methods and the replay of state to newly added listeners.
 */
package com.quavovo.hsing.room.kroom.helper;

import android.os.CountDownTimer;
import android.os.Handler;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.MsgItem;
import com.quavovo.hsing.room.kroom.bean.KRoomPlayInfo;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VoteTimer {

    public interface VoteListener {
        void onTimeout();

        void onRunningChanged(boolean running);

        void onTimeTextChanged(String text, boolean ticking);

        void onIdle();
    }
    private CountDownTimer countDownTimer;
    /**
     * The vote last given; null until then and after reset.
     */
    private KRoomPlayInfo playInfo;
    /**
     * Set by start and running updates, cleared on timer finish, finished updates and reset.
     */
    private boolean running;
    private Set<VoteListener> listeners = new HashSet<>();
    /**
     * Only schedules the delayed onIdle; clearing its callbacks cancels that.
     */
    private Handler handler = new Handler();

    /**
     * Replays the current state to one new listener; a running vote without a ttl also gets an
     * empty, non-ticking time text.
     */
    private void dispatchInitialState(VoteListener listener) {
        if (listener != null) {
            if (this.playInfo == null) {
                listener.onRunningChanged(false);
            } else if (this.running) {
                listener.onRunningChanged(true);
                if (this.playInfo.ttl <= 0) {
                    listener.onTimeTextChanged("", false);
                }
            } else {
                listener.onRunningChanged(false);
            }

        }
    }

    private void cancelHandlerCallbacks() {
        this.handler.removeCallbacksAndMessages(null);
    }

    private String formatTime(long millis) {
        StringBuilder builder = new StringBuilder();
        long minutes = 0L;
        // Truncates to whole seconds; 3725000 ms is 62 min 5 s, so 1 h 2 min 5 s, giving 01:02:05,
        // while 65000 ms gives 01:05 since hours show only above 0.
        long seconds = millis / 1000L;
        if (seconds >= 60L) {
            minutes = seconds / 60L;
            seconds %= 60L;
        }

        long hours = 0L;
        if (minutes >= 60L) {
            hours = minutes / 60L;
            minutes %= 60L;
        }

        if (hours > 0L) {
            if (hours < 10L) {
                builder.append("0");
            }

            builder.append(hours);
            builder.append(":");
        }

        if (minutes < 10L) {
            builder.append("0");
        }

        builder.append(minutes);
        builder.append(":");
        if (seconds < 10L) {
            builder.append("0");
        }

        builder.append(seconds);
        return builder.toString();
    }

    private void postVoteNotice() {
        // Puts the vote notice string into the room's message list through RoomModuleHub.
        MsgItem item = new MsgItem(null, null, HSingApplication.getResString(R.string.vote_notify_msg), 6);

        RoomModuleHub.getMessageModule().addMessage(item);
    }

    private void notifyIdle() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            VoteListener listener = (VoteListener) iterator.next();
            listener.onIdle();
        }

    }

    private void notifyTimeText(String text, boolean ticking) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            VoteListener listener = (VoteListener) iterator.next();
            listener.onTimeTextChanged(text, ticking);
        }

    }

    private void notifyTimeout() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            VoteListener listener = (VoteListener) iterator.next();
            listener.onTimeout();
        }

    }

    private void notifyRunningChanged(boolean running) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            VoteListener listener = (VoteListener) iterator.next();
            listener.onRunningChanged(running);
        }

    }

    private void startCountdown() {
        if (this.playInfo == null) {
            this.notifyRunningChanged(false);
        } else {
            this.running = true;
            this.notifyRunningChanged(true);
            // ttl is in seconds: 90 starts a 90000 ms timer, while 0 or less shows an empty time
            // with no timer.
            int ttl = playInfo.ttl;
            if (ttl > 0) {
                this.startTimer(ttl * 1000);
            } else {
                this.notifyTimeText("", false);
            }

        }
    }

    private void startTimer(int durationMs) {
        // Clears an earlier timer and a pending idle post so only one countdown runs and no stale
        // reset fires.
        this.cancelTimer();
        this.cancelHandlerCallbacks();
        this.countDownTimer = new CountDownTimer(durationMs, 1000L) {
            @Override
            public void onFinish() {
                // Running is cleared before listeners hear the timeout, and onIdle follows after
                // 180000 ms unless reset or a new timer cancels it.
                VoteTimer.this.running = false;
                VoteTimer.this.notifyTimeout();
                VoteTimer.this.scheduleReset();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String text = VoteTimer.this.formatTime(millisUntilFinished);
                VoteTimer.this.notifyTimeText(text, true);
            }
        };
        this.countDownTimer.start();
    }

    private void scheduleReset() {
        this.cancelHandlerCallbacks();
        this.handler.postDelayed(() -> {
            this.notifyIdle();
        }, 180000L);
    }

    private void cancelTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
    }

    public int getPlayInfoId() {
        return this.playInfo == null ? 0 : this.playInfo.id;
    }

    /**
     * The id of the running vote, under the name the web page launcher uses.
     */
    public int getLotteryModule() {
        return getPlayInfoId();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void updatePlayInfo(KRoomPlayInfo info) {
        this.playInfo = info;
        // info must be non-null; a running update also posts the vote notice, which startPlayInfo
        // does not.
        if (info.isRunning()) {
            this.running = true;
            this.startCountdown();
            this.postVoteNotice();
        } else if (info.isFinish()) {
            this.running = false;
            // A finished update stops the timer itself, so its onFinish does not fire and the
            // timeout is sent here instead.
            this.cancelTimer();
            this.scheduleReset();
            this.notifyTimeout();
        }

    }

    public void startPlayInfo(KRoomPlayInfo info) {
        this.playInfo = info;
        this.startCountdown();
    }

    public void reset() {
        this.cancelTimer();
        this.cancelHandlerCallbacks();
        this.playInfo = null;
        // Listeners are not told; they see the cleared state only through isRunning or when added
        // again.
        this.running = false;
    }

    public void addListener(VoteTimer.VoteListener listener) {
        this.listeners.add(listener);
        this.dispatchInitialState(listener);
    }

    public void removeListener(VoteListener listener) {
        this.listeners.remove(listener);
    }

}
