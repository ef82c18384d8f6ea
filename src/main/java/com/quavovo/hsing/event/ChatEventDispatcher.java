package com.quavovo.hsing.event;

import org.json.JSONObject;

/**
 * Takes the proto layer's chat callbacks (type 19) and hands them to IMEventDispatcher, which
 * routes chat state, messages and commands by their "method".
 */
public class ChatEventDispatcher {

    private static final ChatEventDispatcher INSTANCE = new ChatEventDispatcher();

    private ChatEventDispatcher() {
    }

    public static ChatEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void handleMessage(JSONObject json) {
        IMEventDispatcher.getInstance().handleServerEvent(json);
    }
}
