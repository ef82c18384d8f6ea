/*
 * Carries one message record: sender and receiver, text, a subtype and send type, gift details, an
 * optional emoji, red packet and free-form payload, and a few counters. The main constructor takes
 * every field and rejects null for the five String parameters other than content. The shorter
 * constructors funnel into it with defaults, and the mask constructor lets a caller choose
 * defaults for any field from sendType onward. Fields are public and read directly; some are final
 * and the rest can be reassigned after construction.
 */
package com.quavovo.hsing.room.live.bean;

import com.quavovo.hsing.model.LRoomUserInfo;
import com.quavovo.hsing.utils.EmojiUtil;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LiveMsgItem implements Serializable {
    public final LRoomUserInfo fromUser;
    /**
     * Not final, so code can replace content after construction; it is also the one String
     * parameter that may be null.
     */
    public String content;
    public int coinNum;
    public final EmojiUtil.Emoticon emoji;
    public int giftId;
    public final String giftName;
    public String giftSession;
    public int giftNum;
    public final String giftUrl;
    public final int sendType;
    public final LiveRoomRedPacket redPacket;
    public final Object obj;
    public int count_award;
    public String stageAssistMsg;
    public final int subType;
    public String userName;
    public final LRoomUserInfo toUser;

    /**
     * fromUser, toUser, content, obj, emoji and redPacket may be null; the other reference
     * parameters are checked first, so a null there throws before any field is set.
     */
    public LiveMsgItem(LRoomUserInfo fromUser, LRoomUserInfo toUser, String content, int subType, int sendType, String giftName, String giftUrl, int giftNum, String giftSession, Object obj, EmojiUtil.Emoticon emoji, LiveRoomRedPacket redPacket, int coinNum, String stageAssistMsg, int giftId, int count_award, String userName) {
        Intrinsics.checkNotNullParameter(giftName, "giftName");
        Intrinsics.checkNotNullParameter(giftUrl, "giftUrl");
        Intrinsics.checkNotNullParameter(giftSession, "giftSession");
        Intrinsics.checkNotNullParameter(stageAssistMsg, "stageAssistMsg");
        Intrinsics.checkNotNullParameter(userName, "userName");
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.content = content;
        this.subType = subType;
        this.sendType = sendType;
        this.giftName = giftName;
        this.giftUrl = giftUrl;
        this.giftNum = giftNum;
        this.giftSession = giftSession;
        this.obj = obj;
        this.emoji = emoji;
        this.redPacket = redPacket;
        this.coinNum = coinNum;
        this.stageAssistMsg = stageAssistMsg;
        this.giftId = giftId;
        this.count_award = count_award;
        this.userName = userName;
    }

    // The short forms Kotlin callers use; the other fields take their defaults.
    public LiveMsgItem(LRoomUserInfo fromUser, LRoomUserInfo toUser, String content, int subType) {
        // Leaves obj and redPacket null and every other optional field at its default.
        this(fromUser, toUser, content, subType, null, null);
    }

    public LiveMsgItem(LRoomUserInfo fromUser, LRoomUserInfo toUser, String content, int subType, Object obj, LiveRoomRedPacket redPacket) {
        // Defaults used: numbers 0, strings empty, emoji null.
        this(fromUser, toUser, content, subType, 0, "", "", 0, "", obj, null, redPacket, 0, "", 0, 0, "");
    }

    // Each set bit of defaultMask replaces the matching argument with its default value.
    public LiveMsgItem(LRoomUserInfo fromUser, LRoomUserInfo toUser, String content, int subType, int sendType, String giftName, String giftUrl, int giftNum, String giftSession, Object obj, EmojiUtil.Emoticon emoji, LiveRoomRedPacket redPacket, int coinNum, String stageAssistMsg, int giftId, int count_award, String userName, int defaultMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 16 through 65536 map in order to sendType through userName; bits 1 to 8 are never
        // checked, so the first four arguments always pass through. Example: a mask of 160 (32 +
        // 128) gives giftName "" and giftNum 0 and keeps the rest. A null passed for a masked
        // String is replaced before the main constructor's null check, so it does not throw.
        this(fromUser, toUser, content, subType, (defaultMask & 16) != 0 ? 0 : sendType, (defaultMask & 32) != 0 ? "" : giftName, (defaultMask & 64) != 0 ? "" : giftUrl, (defaultMask & 128) != 0 ? 0 : giftNum, (defaultMask & 256) != 0 ? "" : giftSession, (defaultMask & 512) != 0 ? null : obj, (defaultMask & 1024) != 0 ? null : emoji, (defaultMask & 2048) != 0 ? null : redPacket, (defaultMask & 4096) != 0 ? 0 : coinNum, (defaultMask & 8192) != 0 ? "" : stageAssistMsg, (defaultMask & 16384) != 0 ? 0 : giftId, (defaultMask & 32768) != 0 ? 0 : count_award, (defaultMask & 65536) != 0 ? "" : userName);
    }
}
