/*
 * Single no-argument hook invoked when some action should run.
 */
package com.quavovo.hsing.callback;

public interface ActionCallback {
    void onAction();
}
