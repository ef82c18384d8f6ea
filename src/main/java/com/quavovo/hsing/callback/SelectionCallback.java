/*
 * Reports a selected integer index to the listener.
 */
package com.quavovo.hsing.callback;

public interface SelectionCallback {
    void onIndexSelected(int index);
}
