/*
 * Parses a comment entry from a JSON object with optional comment, sender and receiver
 * sub-objects. An absent section leaves its fields null or 0, while a present key of the wrong
 * type throws JSONException to the caller. Sender and receiver reuse UserInfo parsing. The emoji,
 * when present, is built from fields of the same comment object.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsSongCommentItem {
	public long mId;
	public EmojiRes mEmoji;
	public String mContent;
	public long mCreateAt;
	public UserInfo mSender;
	public UserInfo mReceiver;
	
	public static FriendsSongCommentItem parseFriendsSongCommentItemFromJson(JSONObject jsonObject)throws JSONException {
		FriendsSongCommentItem item = new FriendsSongCommentItem();
		if (jsonObject.has("comment")) {
			JSONObject commentObject = jsonObject.getJSONObject("comment");
			if (commentObject.has("id")) {
				item.mId = commentObject.getLong("id");
			}
			if (commentObject.has("content")) {
				item.mContent = commentObject.getString("content");
			}
			if (commentObject.has("createAt")) {
				// createAt is multiplied by 1000 before it is stored; for example, 5 becomes 5000.
				item.mCreateAt = commentObject.getLong("createAt") * 1000;
			}
			// Only a positive emojiId creates an EmojiRes; missing name or URL keys come back from
			// optString as empty strings.
			if (commentObject.optInt("emojiId") > 0) {
				item.mEmoji = new EmojiRes(commentObject.optInt("emojiId"), commentObject.optString("name"), commentObject.optString("gif_url"), commentObject.optString("svg_url"), commentObject.optString("thumb"));
			}

		}
		if (jsonObject.has("sender")) {
			JSONObject senderObject = jsonObject.getJSONObject("sender");
			item.mSender = UserInfo.parseFromJson(senderObject);
		}

		if (jsonObject.has("receiver")) {
			JSONObject receiverObject = jsonObject.getJSONObject("receiver");
			item.mReceiver = UserInfo.parseFromJson(receiverObject);
		}

		return item;
	}

	/**
	 * Returns 0 when no emoji was parsed, which covers a missing or non-positive emojiId.
	 */
	public int getEmojiId() {
		return mEmoji == null ? 0 : mEmoji.getId();
	}
}
