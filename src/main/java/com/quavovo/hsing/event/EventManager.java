package com.quavovo.hsing.event;

/**
 * The event bus under the name that some callers use; its messages and listeners are EventBus's.
 */
public class EventManager extends EventBus {
    private EventManager() {
    }
}
