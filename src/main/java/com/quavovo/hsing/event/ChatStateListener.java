package com.quavovo.hsing.event;

/**
 * Hears the private-chat state: the result of a sent message, and joining or leaving a chat
 * group (IMEventDispatcher.notifyGroupChanged).
 */
public interface ChatStateListener {
    void onSendResult(boolean success, long clientId, int clientIdFromDB);

    default void onGroupChanged(boolean join, long msgId, int newRoomId) {
    }
}
