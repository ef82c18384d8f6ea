/*
 * Reports a start and end pair describing a changed range.
 */
package com.quavovo.hsing.callback;

public interface RangeCallback {
    void onRangeChanged(int start, int end);
}
