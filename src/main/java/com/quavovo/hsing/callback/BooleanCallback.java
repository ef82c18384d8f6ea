/*
 * Passes a single boolean on/off state to the listener.
 */
package com.quavovo.hsing.callback;

public interface BooleanCallback {
    void onToggle(boolean enabled);
}
