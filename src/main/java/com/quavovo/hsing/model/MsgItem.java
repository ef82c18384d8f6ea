/*
 * Holds one room message for display. The subType field holds one of the MSG_TYPE_* codes, beside
 * the sending and receiving users and a varying set of payload fields: text, gift details, coins,
 * award type or an arbitrary object. Each constructor fills only the fields one kind of message
 * uses and leaves the rest at 0 or null, so readers should check subType before trusting a field.
 * Because the class is Serializable, every non-transient field value it holds must itself be
 * serializable when an instance is serialized.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;

public class MsgItem implements Serializable{
	/**
	 * The MSG_TYPE_* codes are the values stored in subType, numbered consecutively from 0 to 29.
	 */
	public static final int MSG_TYPE_CHAT = 0;
	public static final int MSG_TYPE_NOTIFY = 1;
	public static final int MSG_TYPE_NOTICE = 2;
	public static final int MSG_TYPE_QUEUE = 3;
	public static final int MSG_TYPE_LIVE_QUEUE = 4;
	public static final int MSG_TYPE_GIFT = 5;
	public static final int MSG_TYPE_OTHER = 6;
	public static final int MSG_TYPE_SYS_MSG = 7;
	public static final int MSG_TYPE_RADIO_MSG = 8;
	public static final int MSG_TYPE_USER_JOIN_MSG = 9;
	public static final int MSG_TYPE_RED_ENVELOPE_MSG = 10;
	public static final int MSG_TYPE_USER_RED_ENVELOPE_MSG = 11;
	public static final int MSG_TYPE_USER_RED_ENVELOPE_NOTIFY = 12;
	public static final int MSG_TYPE_EMOJI = 13;
	public static final int MSG_TYPE_LOTTERY = 14;
	public static final int MSG_TYPE_LOTTERY_FINISHED = 15;
	public static final int MSG_TYPE_CHERISH_USER_JOIN_MSG = 16;
	public static final int MSG_TYPE_USER_ADD_CHERISH_MSG = 17;
	public static final int MSG_TYPE_LUCKY_GIFT_COMMON_MSG = 18;
	public static final int MSG_TYPE_WELCOME_MSG = 19;
	public static final int MSG_TYPE_FOCUS_THX = 20;
	public static final int MSG_TYPE_GIFT_THX = 21;
	public static final int MSG_TYPE_TAROT_MSG = 22;
	public static final int MSG_TYPE_GUARD_STAR_MSG = 23;
	public static final int MSG_TYPE_EGG_BREAK_COMMON_MSG = 24;
	public static final int MSG_TYPE_EGG_BREAK_SUPER_TIME_MSG = 25;
	public static final int MSG_TYPE_EGG_BREAK_FULL_ANNOUNCE_MSG = 26;
	public static final int MSG_TYPE_LIGHT_MSG = 27;
	public static final int MSG_TYPE_RANDOM_WIN_TREASURE = 28;
	public static final int MSG_TYPE_FINAL_TREASURE_RESULT = 29;
	/**
	 * typeList holds only codes 0 through 13, so it does not cover the later types.
	 */
	@Deprecated
	public static int[] typeList = {MSG_TYPE_CHAT, MSG_TYPE_NOTIFY, MSG_TYPE_NOTICE, MSG_TYPE_QUEUE, MSG_TYPE_LIVE_QUEUE, MSG_TYPE_GIFT,
		MSG_TYPE_OTHER, MSG_TYPE_SYS_MSG, MSG_TYPE_RADIO_MSG, MSG_TYPE_USER_JOIN_MSG, MSG_TYPE_RED_ENVELOPE_MSG, MSG_TYPE_USER_RED_ENVELOPE_MSG,
		MSG_TYPE_USER_RED_ENVELOPE_NOTIFY, MSG_TYPE_EMOJI};
	public KRoomUserInfo fromUser;
	public KRoomUserInfo toUser;
	public int subType;
	public String content;
	public String giftSession;
	public int giftNum;
	public String giftName;
	public String nick;
	public String giftUrl;
	/**
	 * Message-specific payload whose runtime type depends on subType; readers must cast it.
	 */
	public Object obj;
	public int coinNum;
	public int uid;
	public int giftId;

	public int sendType;
	public int awardType;

	@Override
	public String toString() {
		return "MsgItem{" +
				"fromUser=" + fromUser +
				", toUser=" + toUser +
				", subType=" + subType +
				", content='" + content + '\'' +
				", giftSession='" + giftSession + '\'' +
				", giftNum=" + giftNum +
				", giftName='" + giftName + '\'' +
				", giftUrl='" + giftUrl + '\'' +
				", obj=" + obj +
				", sendType=" + sendType +
				'}';
	}

	/**
	 * Text message form: only sender, receiver, content and subType are set.
	 */
	public MsgItem(KRoomUserInfo fromUser, KRoomUserInfo toUser,
			String content, int subType) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.subType = subType;
		this.content = content;
	}
	/**
	 * Gift form that also records the gift session, count, name, icon URL and send type; coinNum
	 * stays 0.
	 */
	public MsgItem(KRoomUserInfo fromUser, KRoomUserInfo toUser,
                   String content, int subType, String giftSession,
                   int giftNum, String giftName, String giftUrl, int sendType) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.subType = subType;
		this.content = content;
		this.giftSession = giftSession;
		this.giftNum = giftNum;
		this.giftName = giftName;
		this.giftUrl = giftUrl;
		this.sendType = sendType;
	}
	/**
	 * For a message that is its own payload (a RoomRedEnvelope, subType 11).
	 */
	public MsgItem() {
		super();
	}

	/**
	 * Payload form with no receiver; toUser and content stay null.
	 */
	public MsgItem(KRoomUserInfo fromUser, int subType, Object obj) {
		super();
		this.fromUser = fromUser;
		this.subType = subType;
		this.obj = obj;
	}
	/**
	 * The coinPrice argument is stored in coinNum.
	 */
	public MsgItem(KRoomUserInfo fromUser, int subType, String giftName, String giftUrl, int giftNum, int coinPrice) {
		super();
		this.fromUser = fromUser;
		this.subType = subType;
		this.giftName = giftName;
		this.giftUrl = giftUrl;
		this.giftNum = giftNum;
		this.coinNum = coinPrice;
	}
	/**
	 * A String passed as the third argument picks the (fromUser, toUser, String content, int)
	 * constructor instead, so the text lands in content rather than obj. Pass an Object-typed
	 * reference to reach this one.
	 */
	public MsgItem(KRoomUserInfo fromUser, KRoomUserInfo toUser,
			Object obj, int subType) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.subType = subType;
		this.obj = obj;
	}
	/**
	 * toUser and giftUrl stay null here; uid is kept apart from fromUser, and awardType and giftId
	 * are set only by this constructor.
	 */
	public MsgItem(KRoomUserInfo fromUser,String giftName,String content, int uid, int giftNum, int subType, int awardType, int giftId) {
		super();
		this.content = content;
		this.giftNum = giftNum;
		this.giftId = giftId;
		this.giftName = giftName;
		this.subType = subType;
		this.fromUser = fromUser;
		this.uid = uid;
		this.awardType = awardType;
	}
	/**
	 * Like the gift form but records coinNum in place of giftSession and sendType.
	 */
	public MsgItem(KRoomUserInfo fromUser, KRoomUserInfo toUser,
                   String content, int subType, String giftName, String giftUrl, int giftNum, int coinNum) {
		super();
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.subType = subType;
		this.content = content;
		this.giftNum = giftNum;
		this.giftName = giftName;
		this.giftUrl = giftUrl;
		this.coinNum = coinNum;
	}
	/**
	 * Sender, type, coin count and gift id only; no gift name or content.
	 */
	public MsgItem(KRoomUserInfo fromUser, int subType, int coinNum, int giftId) {
		super();
		this.fromUser = fromUser;
		this.subType = subType;
		this.coinNum = coinNum;
		this.giftId = giftId;
	}
	/**
	 * Sender, type and gift name only; giftNum and coinNum stay 0.
	 */
	public MsgItem(KRoomUserInfo fromUser, int subType, String giftName) {
		super();
		this.fromUser = fromUser;
		this.subType = subType;
		this.giftName = giftName;
	}
	
	public String getContent() {
		return content;
	}

	public KRoomUserInfo getFromUser() {
		return fromUser;
	}

	public String getGiftName() {
		return giftName;
	}

	public int getGiftNum() {
		return giftNum;
	}

	public String getGiftSession() {
		return giftSession;
	}

	public String getNick() {
		return nick;
	}

	public int getSubType() {
		return subType;
	}

	public KRoomUserInfo getToUser() {
		return toUser;
	}

	public int getUid() {
		return uid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFromUser(KRoomUserInfo fromUser) {
		this.fromUser = fromUser;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public void setGiftSession(String giftSession) {
		this.giftSession = giftSession;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setToUser(KRoomUserInfo toUser) {
		this.toUser = toUser;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
}
