/*
 * Reports the position of the page that became selected.
 */
package com.quavovo.hsing.callback;

public interface PageCallback {
    void onPageSelected(int position);
}
