package com.quavovo.hsing.event;

/**
 * Hears each login result that LoginEventDispatcher hands on: the sub type (0 failed, 1 logged
 * in, 2 kicked) and the reason.
 */
public interface LoginResultListener {
    void onLoginResult(int type, int reason);
}
