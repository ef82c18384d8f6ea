/*
 * Holds an activity and a Callback for a Zalo login whose only event is onStart, which start()
 * sends. onActivityResult accepts request code 64725 without acting on it and throws
 * IllegalArgumentException for any other code.
 */
package com.quavovo.hsing.utils.login;

import android.app.Activity;
import android.content.Intent;

/**
 * 该类处理Zalo账号相关逻辑
 */
public class ZaloLoginHolder {
    private Activity activity;
    private Callback callback;

    public ZaloLoginHolder(Activity activity) {
        this.activity = activity;
    }

    public void start(Callback callback) {
        this.callback = callback;
        notifyStarted();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // This case returns without calling the callback, so after onStart no further event is
            // sent.
            case 64725:
                break;
            default:
                throw new IllegalArgumentException("ZaloLoginHolder requestCode is wrong.");
        }
    }

    private void notifyStarted() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public interface Callback {
        void onStart();
    }
}
