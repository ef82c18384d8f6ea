/*
 * Declares one callback, onDestroy, which each implementing class must provide.
 */
package com.quavovo.hsing.utils;

public interface Destroyable {
    void onDestroy();
}
