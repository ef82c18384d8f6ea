/*
 * Hands the chosen KMicItem to the listener.
 */
package com.quavovo.hsing.callback;

import com.quavovo.hsing.model.KMicItem;

public interface MicItemCallback {
    void onMicSelected(KMicItem mic);
}
