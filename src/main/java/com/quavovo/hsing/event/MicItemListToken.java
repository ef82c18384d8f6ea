/*
 * Gson type token for decoding the synced mic queue JSON array into LMicItem objects.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.LMicItem;

import java.util.List;

public final class MicItemListToken extends TypeToken<List<? extends LMicItem>> {
    MicItemListToken() {
    }
}
