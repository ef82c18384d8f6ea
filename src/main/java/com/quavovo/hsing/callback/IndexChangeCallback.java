/*
 * Reports a new integer index after it has changed.
 */
package com.quavovo.hsing.callback;

public interface IndexChangeCallback {
    void onIndexChanged(int index);
}
