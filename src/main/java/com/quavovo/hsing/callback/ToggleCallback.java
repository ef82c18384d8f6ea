package com.quavovo.hsing.callback;

/**
 * Reports boolean state changes, plus a separate start event.
 */
public interface ToggleCallback {
    void onStateChanged(boolean enabled);

    void onStart();

    /** The live show ended while it was visible (LiveShowLayout's countdown ran out). */
    void onStart2();
}
