/*
 * Declares one callback that receives a PkSlotKey when a response is handled.
 */
package com.quavovo.hsing.event;

import com.quavovo.hsing.utils.PkSlotKey;

public interface ResponseCallback {
    void onResponse(PkSlotKey slotKey);
}
