package com.quavovo.hsing.event;

/**
 * Hears the content commands that IMEventDispatcher receives.
 */
public interface CommandListener {
    void onCommand(String message);
}
