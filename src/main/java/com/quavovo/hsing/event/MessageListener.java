package com.quavovo.hsing.event;

import com.quavovo.hsing.model.IMMessage;

/**
 * Hears private-chat messages and the chat link state (1 online, 0 closed) from
 * IMEventDispatcher.
 */
public interface MessageListener {
    void onReceiveMessage(IMMessage message);

    default void onChatStateChanged(int status) {
    }
}
