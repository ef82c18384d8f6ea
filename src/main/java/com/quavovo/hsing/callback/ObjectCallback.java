/*
 * Delivers an untyped result, which receivers must cast themselves.
 */
package com.quavovo.hsing.callback;

public interface ObjectCallback {
    void onResult(Object result);
}
