package com.quavovo.hsing.event;

/**
 * Hears of headset changes, which HSingService picks up from the system.
 */
public interface EventCallback {
    void onHeadsetChanged(boolean plugged, boolean hasMic);
}
