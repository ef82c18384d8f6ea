/*
 * Keeps an ordered queue of KMicItem entries, marks one of them current by id, and runs a 40 ms
 * progress timer whose ticks reach registered listeners on the main thread. The queue methods
 * (setMics, addMic, removeMicById, moveMic) only change the list. setCurrentMicId looks the id up
 * in the list at the moment it is called, so it must come after the list is filled if currentMic
 * is to be found. startProgress and stopProgress tell listeners a mic started or stopped, using
 * the current mic's uid, and reset also stops the voice engine and empties the queue. The one-line
 * methods near the end forward to these under the names other room code uses.
 */
package com.quavovo.hsing.room.kroom.helper;

import android.os.Handler;
import android.os.Looper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.agora.VoiceEngine;
import com.quavovo.hsing.model.KMicItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MicManager {

    /**
     * A set, so registering the same listener twice keeps one entry, and the order of callbacks is
     * not defined.
     */
    private Set<Listener> listeners = new HashSet<>();

    /**
     * A value of 0 or below means no current mic (see hasCurrentMic). removeMicById and reset set
     * it back to 0.
     */
    private int currentMicId;
    /**
     * Null while no progress runs; startProgress replaces it on every call.
     */
    private Timer progressTimer;
    /**
     * Elapsed milliseconds, advanced by the timer thread 40 at a time and read inside the timer
     * task.
     */
    private long progressMs;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String channelId;
    /**
     * 0 means unlocked; any other value counts as locked, which isAutoPlay and hasQueue rely on.
     */
    private int lockState = 0;
    /**
     * List order is queue order. addMic keeps ids unique, but setMics copies whatever it is given,
     * duplicates included.
     */
    private List<KMicItem> micList = new ArrayList<>();
    /**
     * Set only by setCurrentMicId. removeMicById and reset clear the id but leave this object as
     * it was.
     */
    private KMicItem currentMic;

    public boolean isUnlocked() {
        return lockState == 0;
    }

    public boolean hasQueue() {
        // True when locked, whatever the size, or when more than one entry is queued. For example,
        // unlocked with a single entry gives false.
        return !isUnlocked() || micList.size() > 1;
    }

    public int getCurrentMicId() {
        return currentMicId;
    }

    public KMicItem getCurrentMic() {
        return currentMic;
    }

    /**
     * Linear scan that returns the first entry with the id, or null.
     */
    public KMicItem findMicById(int id) {
        for (KMicItem item : micList) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setLockState(int state) {
        lockState = state;
    }

    public void setChannelId(String channel) {
        channelId = channel;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * A null argument just empties the list. The current id and currentMic are left untouched, so
     * currentMic may refer to an entry that is no longer queued.
     */
    public void setMics(ArrayList<KMicItem> newItems) {
        micList.clear();
        if (newItems != null) {
            micList.addAll(newItems);
        }
    }

    /**
     * The id is stored even when no entry matches. In that case currentMic becomes null, and
     * hasCurrentMic can still be true if the id is above 0.
     */
    public void setCurrentMicId(int id) {
        currentMicId = id;
        boolean found = false;
        for (KMicItem item : micList) {
            if (item.getId() == currentMicId) {
                currentMic = item;
                found = true;
                break;
            }
        }
        if (!found) {
            currentMic = null;
        }
    }

    public boolean isCurrentMic(int id) {
        return currentMicId == id;
    }

    public boolean hasCurrentMic() {
        return currentMicId > 0;
    }

    /**
     * Null and ids already present are ignored. New entries are appended at the end of the queue.
     */
    public void addMic(KMicItem newItem) {
        if (newItem == null) {
            return;
        }
        boolean exists = false;
        for (KMicItem item : micList) {
            if (item.getId() == newItem.getId()) {
                exists = true;
                break;
            }
        }
        if (exists) {
            return;
        }
        micList.add(newItem);
    }

    /**
     * The index comes from List.indexOf, which matches by equals. If the removed entry was
     * current, only currentMicId is zeroed, so getCurrentUid keeps returning the old entry's uid.
     * Returns null when no entry has the id.
     */
    public KMicItem removeMicById(int id) {
        int targetIndex = -1;
        for (KMicItem item : micList) {
            if (item.getId() == id) {
                targetIndex = micList.indexOf(item);
                break;
            }
        }
        KMicItem removed = null;
        if (targetIndex > -1) {
            removed = micList.remove(targetIndex);
            if (removed != null && removed.getId() == currentMicId) {
                currentMicId = 0;
            }
        }
        return removed;
    }

    /**
     * Removes the entry first and then inserts at to, so to counts positions in the shortened
     * list. For [A,B,C], moving A to 2 gives [B,C] and then [B,C,A]. A to outside 0..size-1 makes
     * add throw IndexOutOfBoundsException. An unknown id does nothing.
     */
    public void moveMic(int id, int to) {
        int from = -1;
        for (int i = 0; i < micList.size(); i++) {
            KMicItem item = micList.get(i);
            if (item.getId() == id) {
                from = micList.indexOf(item);
                break;
            }
        }
        if (from <= -1) {
            return;
        }
        micList.add(to, micList.remove(from));
    }

    public List<KMicItem> getMics() {
        // A new list, so callers can change it without changing the queue. The entries themselves
        // are the same objects.
        return new ArrayList<>(micList);
    }

    /**
     * Returns -1 when the current id is 0 or not queued.
     */
    public int indexOfCurrentMic() {
        for (int i = 0; i < micList.size(); i++) {
            KMicItem item = micList.get(i);
            if (item.getId() == currentMicId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts the queue entries whose uid equals the app user's uid.
     */
    public int countMyMics() {
        int cnt = 0;
        for (int i = 0; i < micList.size(); i++) {
            KMicItem micItem = micList.get(i);
            if (micItem.getUid() == HSingApplication.getInstance().getUid()) {
                cnt++;
            }
        }
        return cnt;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyMicStopped(int uid) {
        for (Listener listener : listeners) {
            listener.onMicStopped(uid);
        }
    }

    private void notifyMicStarted(int uid) {
        for (Listener listener : listeners) {
            listener.onMicStarted(uid);
        }
    }

    /**
     * The arguments are swapped here so that listeners get (value, max), matching
     * onProgress(current, max).
     */
    private void notifyProgress(long max, long value) {
        for (Listener listener : listeners) {
            listener.onProgress(value, max);
        }
    }

    /**
     * Reads currentMic, not currentMicId, and gives 0 when it is null.
     */
    public int getCurrentUid() {
        KMicItem item = getCurrentMic();
        return item != null ? item.getUid() : 0;
    }

    /**
     * Listeners get onMicStopped even when no timer was running.
     */
    public void stopProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressMs = 0;
        notifyMicStopped(getCurrentUid());
    }

    /**
     * check if the current mic's uid matches the one held by RoomStatus
     */
    public boolean isOwnMicActive() {
        // False whenever currentMicId is 0 or below, even if currentMic is still set.
        return hasCurrentMic() && getCurrentUid() == RoomModuleHub.getGiftModule().getSeatIndex();
    }

    /**
     * check if user singing
     */
    public boolean isCurrentSelf() {
        return hasCurrentMic() && getCurrentUid() == HSingApplication.getInstance().getUid();
    }

    /**
     * check if user singing
     */
    public boolean isCurrentUid(int uid) {
        return hasCurrentMic() && getCurrentUid() == uid;
    }

    /**
     * start calculate the progress
     */
    public void startProgress(long ms, final KMicItem mic) {
        // A null mic returns early, so no timer starts and no listener is told.
        if (mic == null) {
            return;
        }

        // Any running timer is cancelled and replaced, so at most one progress task ticks at a
        // time.
        if (progressTimer == null) {
            progressTimer = new Timer();
        } else {
            progressTimer.cancel();
            progressTimer = null;
            progressMs = 0;
            progressTimer = new Timer();
        }

        // Starting from ms lets progress resume at an offset instead of from zero.
        progressMs = ms;
        final long interval = 40;
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // For the user's own mic, max and value come from the VoiceEngine. For other mics,
                // max is getTimeLong() × 1000 and value is the elapsed counter. For example, a
                // length of 180 gives a max of 180000, and 100 ticks after starting at 0 the value
                // is 4000.
                long max = mic.isMyMic() ? VoiceEngine.getInstance().getRecordLevel() :
                        mic.getTimeLong() * 1000;
                final long value = mic.isMyMic() ? VoiceEngine.getInstance().getPlayState() :
                        progressMs;
                // TimerTask runs on the Timer's own thread, so listener callbacks are posted to
                // the main looper.
                mainHandler.post(() -> notifyProgress(max, value));
                // The value is taken before this increment, so the first tick reports ms itself.
                progressMs += interval;
            }
        }, 0, interval);
        // Runs on the caller's thread right away, usually before the first posted progress update
        // arrives.
        notifyMicStarted(getCurrentUid());
    }

    /**
     * stopProgress comes first so listeners are told while currentMic is still set.
     * removeCallbacksAndMessages(null) drops progress updates already posted but not yet
     * delivered. Only then are the id and the queue cleared.
     */
    public void reset() {
        stopProgress();
        VoiceEngine.getInstance().stop();
        mainHandler.removeCallbacksAndMessages(null);
        currentMicId = 0;
        micList.clear();
    }

    // The names the room screens use for the queue, the play mode (0 manual, else auto) and the
    // orderer's name (held as channel id).
    public void setItems(ArrayList<KMicItem> items) { setMics(items); }
    /**
     * clear() empties the queue through setMics(null) and leaves the current id as it is.
     */
    public void clear() { setMics(null); }
    public void addItem(KMicItem item) { addMic(item); }
    public KMicItem removeItem(int id) { return removeMicById(id); }
    public void moveItem(int id, int to) { moveMic(id, to); }
    public List<KMicItem> getMicQueue() { return getMics(); }
    public void setCurrentItemId(int id) { setCurrentMicId(id); }
    public KMicItem getCurrentItem() { return getCurrentMic(); }
    public int getCurrentIndex() { return indexOfCurrentMic(); }
    public boolean isCurrentItem(int id) { return isCurrentMic(id); }
    /**
     * isPlaying, isMicOn, isKtvActive and the other current-mic aliases below all reduce to the
     * currentMicId checks above.
     */
    public boolean isPlaying(int id) { return isCurrentMic(id); }
    public boolean isPlaying() { return hasCurrentMic(); }
    public boolean isMicOn() { return hasCurrentMic(); }
    public boolean isKtvActive() { return hasCurrentMic(); }
    public int getSingerUid() { return getCurrentUid(); }
    public boolean isMyMic() { return isCurrentSelf(); }
    public boolean isOnMic(int uid) { return isCurrentUid(uid); }
    public boolean isMultiKtvSeat(int uid) { return isCurrentUid(uid); }
    public int getMyMicCount() { return countMyMics(); }
    public boolean hasMyMic() { return countMyMics() > 0; }
    /**
     * Play mode 0 maps to unlocked, so isAutoPlay is false and needPlayConfirm is true. Any other
     * mode reverses both.
     */
    public void setPlayMode(int mode) { setLockState(mode); }
    public boolean isAutoPlay() { return !isUnlocked(); }
    public boolean needPlayConfirm() { return isUnlocked(); }
    /**
     * The singer name and the order user name share the channelId field, so setSinger also changes
     * getOrderUserName and getChannelId.
     */
    public void setSinger(String name) { setChannelId(name); }
    public String getOrderUserName() { return getChannelId(); }
    public void startPlay(long ms, KMicItem mic) { startProgress(ms, mic); }
    public void stopPlay() { stopProgress(); }

    /**
     * onProgress arrives on the main thread. onMicStarted and onMicStopped arrive on whatever
     * thread called startProgress, stopProgress or reset.
     */
    public interface Listener {
        void onProgress(long current, long max);

        void onMicStarted(int uid);

        void onMicStopped(int uid);
    }
}
