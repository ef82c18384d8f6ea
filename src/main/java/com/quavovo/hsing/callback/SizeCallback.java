/*
 * Reports a new width and height pair to the listener.
 */
package com.quavovo.hsing.callback;

public interface SizeCallback {
    void onSizeChanged(int width, int height);
}
