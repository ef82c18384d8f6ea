/*
 * Reports an event on a list item: position, numeric event type and untyped payload.
 */
package com.quavovo.hsing.callback;

public interface ItemEventCallback {
    void onItemEvent(int position, int eventType, Object data);
}
