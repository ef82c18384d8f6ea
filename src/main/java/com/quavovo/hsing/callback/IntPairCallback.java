/*
 * Passes two integer values together in one change notification.
 */
package com.quavovo.hsing.callback;

public interface IntPairCallback {
    void onValuesChanged(int a, int b);
}
