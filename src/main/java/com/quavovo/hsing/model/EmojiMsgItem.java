/*
 * Message item carrying an emoticon from a room user. It passes the sender and the constant 13 to
 * MsgItem and keeps the emoticon in a final field.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.utils.EmojiUtil;

import kotlin.jvm.internal.Intrinsics;

public final class EmojiMsgItem extends MsgItem {
    private final EmojiUtil.Emoticon emoji;

    public EmojiMsgItem(KRoomUserInfo fromUser, EmojiUtil.Emoticon emoticon) {
        super(fromUser, null, null, 13);
        Intrinsics.checkNotNullParameter(fromUser, "fromUser");
        // These checks run only after MsgItem's constructor has already received fromUser; this
        // one reports its parameter under the name "emoji".
        Intrinsics.checkNotNullParameter(emoticon, "emoji");
        this.emoji = emoticon;
    }

    public final EmojiUtil.Emoticon getEmoji() {
        return emoji;
    }
}
