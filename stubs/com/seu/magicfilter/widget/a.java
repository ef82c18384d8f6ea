// Stand-in for the camera filter library's (com.seu.magicfilter, not served) filter event listener, under
// the name its callers use. e1() is called when the camera view is ready for a filter; the other two have
// no event here.
package com.seu.magicfilter.widget;

public interface a {
    void e1();

    default void t0() {
    }

    default void onAdjustmentHint(String hint) {
    }
}
