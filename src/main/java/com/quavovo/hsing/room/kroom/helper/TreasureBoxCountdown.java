/*
 * Runs a per-second countdown for a treasure box count and tells listeners each remaining time,
 * when the count reaches zero, and when no boxes remain. startCountdown sets the box count and
 * seconds and runs one tick at once; each tick with time left posts a message that, a second
 * later, takes one second off and ticks again, so the countdown runs on the handler's thread until
 * it hits zero or is stopped. Listeners added later get the stopped or ended state straight away.
 */
package com.quavovo.hsing.room.kroom.helper;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.TimeFormatUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TreasureBoxCountdown {

    public interface TreasureBoxListener {
        void onTick(String time);

        void onCountdownEnd();

        void onStopped();

        void onActiveChanged(boolean active);
    }
    /**
     * 0 or less means no boxes: ticks report onStopped and getRemaining gives null.
     */
    private int boxCount;
    /**
     * Remaining seconds, taken down by one for each handler message.
     */
    private int countdownSeconds;
    private Set<TreasureBoxListener> listeners = new HashSet<>();
    /**
     * Created without a Looper argument, so it runs on the thread that built this object; each
     * message means one second has passed.
     */
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TreasureBoxCountdown.this.countdownSeconds--;
            TreasureBoxCountdown.this.tick();
        }
    };

    private void tick() {
        if (this.boxCount <= 0) {
            this.notifyStopped();
        } else if (this.countdownSeconds > 0) {
            // Example: startCountdown(1, 3) reports times for 3, 2 and 1 seconds a second apart,
            // and the tick after that reports onCountdownEnd.
            String[] parts = TimeFormatUtil.splitDurationMs(this.countdownSeconds);
            this.notifyTick(String.format("%s:%s", parts[0], parts[1]));
            if (this.tickHandler != null) {
                this.tickHandler.sendEmptyMessageDelayed(0, 1000L);
            }
        } else {
            this.notifyCountdownEnd();
        }

    }

    private void notifyStopped() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            TreasureBoxListener listener = (TreasureBoxListener) iterator.next();
            listener.onStopped();
        }

    }

    private void notifyTick(String time) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            TreasureBoxListener listener = (TreasureBoxListener) iterator.next();
            listener.onTick(time);
        }

    }

    private void notifyCountdownEnd() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            TreasureBoxListener listener = (TreasureBoxListener) iterator.next();
            listener.onCountdownEnd();
        }

    }

    private void notifyActiveChanged(boolean active) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            TreasureBoxListener listener = (TreasureBoxListener) iterator.next();
            listener.onActiveChanged(active);
        }

    }

    public Object getRemaining() {
        // Null with no boxes; otherwise the seconds left, with negatives shown as 0.
        return this.boxCount <= 0 ? null : (this.countdownSeconds <= 0 ? Integer.valueOf(0) : Integer.valueOf(this.countdownSeconds));
    }

    // The names the room screens use for the readers and start below.
    public Object getTargetUid() { return getRemaining(); }
    public int[] getTreasureState() { return getCountdownState(); }
    public void setBoxState(int boxCount, int seconds) { startCountdown(boxCount, seconds); }

    public int[] getCountdownState() {
        return new int[]{this.boxCount, this.countdownSeconds};
    }

    public void addListener(TreasureBoxListener listener) {
        this.listeners.add(listener);
        // Replays only the stopped and ended states; a listener added mid-countdown waits for the
        // next tick.
        if (this.boxCount <= 0) {
            if (listener != null) {
                listener.onStopped();
            }
        } else if (this.countdownSeconds <= 0 && listener != null) {
            listener.onCountdownEnd();
        }

    }

    public void startCountdown(int boxCount, int seconds) {
        LogUtil.logWarn("KRoomTreasureBoxModule", "startCountdown : " + boxCount + " " + seconds);
        // Drops any pending tick so a restart does not run two countdowns at once.
        this.tickHandler.removeCallbacksAndMessages(null);
        this.boxCount = boxCount;
        this.countdownSeconds = seconds;
        // Active only when boxes remain and no time is left.
        this.notifyActiveChanged(boxCount > 0 && seconds <= 0);
        this.tick();
    }

    public void stopCountdown() {
        // Stops ticking without telling listeners; the zeroed state shows up through addListener
        // and getRemaining.
        this.tickHandler.removeCallbacksAndMessages(null);
        this.boxCount = 0;
        this.countdownSeconds = 0;
    }

    public void removeListener(TreasureBoxCountdown.TreasureBoxListener listener) {
        this.listeners.remove(listener);
    }

}
