/*
 * Single no-argument hook signalling that some work has finished.
 */
package com.quavovo.hsing.callback;

public interface DoneCallback {
    void onDone();
}
