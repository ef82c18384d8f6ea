/*
 * Holds the current room activity and tells each registered listener when a new one is set. A
 * finishing or destroyed activity counts as gone, so getActivity returns null instead of a dying
 * screen.
 */
package com.quavovo.hsing.room.kroom.helper;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

public class ActivityHolder {
    private FragmentActivity activity;
    private Set<ActivityChangeListener> listeners = new HashSet<>();

    private void notifyListeners(FragmentActivity activity) {
        for (ActivityChangeListener o : listeners) {
            o.onActivityChanged(activity);
        }
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
        // Listeners are called even when the new activity is null.
        notifyListeners(activity);
    }

    public FragmentActivity getActivity() {
        if (isActivityGone()) {
            return null;
        }

        return activity;
    }

    public boolean isActivityGone() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Unlike setActivity, this does not notify listeners.
     */
    public void clearActivity() {
        this.activity = null;
    }

    // The names the room screens use.
    public void attach(FragmentActivity activity) { setActivity(activity); }
    public FragmentActivity getCurrentActivity() { return getActivity(); }
    public boolean isActive() { return !isActivityGone(); }
    public void release() { clearActivity(); }

    public interface ActivityChangeListener {
        void onActivityChanged(FragmentActivity activity);
    }
}
