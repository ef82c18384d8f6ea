/*
 * Delivers a single String result to the listener.
 */
package com.quavovo.hsing.callback;

public interface StringCallback {
    void onStringResult(String value);
}
