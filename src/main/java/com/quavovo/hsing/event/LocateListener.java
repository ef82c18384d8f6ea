package com.quavovo.hsing.event;

/**
 * Hears the locate server's messages that EventBus2 hands on: the sub type of a query (2: the
 * nearby query has answered), and payload and alert texts.
 */
public interface LocateListener {
    void onLocateSubType(int subType);

    default void onLocatePayload(String message) {
    }

    default void onLocateAlert(String message) {
    }
}
