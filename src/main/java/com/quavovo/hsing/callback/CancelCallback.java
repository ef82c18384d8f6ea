/*
 * Single no-argument hook run when an operation is cancelled.
 */
package com.quavovo.hsing.callback;

public interface CancelCallback {
    void cancel();
}
