/*
 * Room fragment that clears its cachedData map whenever its view is destroyed, after the
 * superclass's own view teardown.
 */
package com.quavovo.hsing.fragment;

import java.util.HashMap;

public final class RRoomFramgnet extends KRoomFragment {
    private HashMap cachedData;

    public void clearCachedData() {
        if (cachedData != null) {
            cachedData.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedData();
    }
}
