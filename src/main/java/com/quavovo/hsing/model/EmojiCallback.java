/*
 * Mutable wrapper around a list of EmojiRes that stores and returns the list reference unchanged;
 * the list may be null.
 */
package com.quavovo.hsing.model;

import java.util.List;

public final class EmojiCallback {
    private List<EmojiRes> emoticonList;

    public EmojiCallback(List<EmojiRes> emoticonList) {
        this.emoticonList = emoticonList;
    }

    public final List<EmojiRes> getEmoticonList() {
        return emoticonList;
    }

    public final void setEmoticonList(List<EmojiRes> emoticonList) {
        this.emoticonList = emoticonList;
    }
}
