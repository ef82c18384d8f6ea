/*
 * Gson type token for decoding paged gift records into a list of LGiftInfo objects.
 */
package com.quavovo.hsing.event;

import com.google.gson.reflect.TypeToken;
import com.quavovo.hsing.model.LGiftInfo;

import java.util.List;

public final class GiftRecordListToken extends TypeToken<List<? extends LGiftInfo>> {
    GiftRecordListToken() {
    }
}
