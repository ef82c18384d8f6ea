/*
 * Parses one leaderboard row, attaches the row's user info to its song item, and returns null when
 * no song item results.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoiceRankItem {
	public UserInfo mUserInfo;
	public SongFriendsCircleItem mSongItem;
	public int mRankValue;
	
	public static GoodVoiceRankItem parseFromJson(JSONObject json) throws JSONException {
		GoodVoiceRankItem item = new GoodVoiceRankItem();
		
		if (json.has("user_info")) {
			item.mUserInfo = UserInfo.parseFromJson(json.getJSONObject("user_info"));
		}
		
		if (json.has("song_info")) {
			item.mSongItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(json.getJSONObject("song_info"));
		}

		if (json.has("rank_value")) {
			item.mRankValue = json.getInt("rank_value");
		}
		
		// A row without a song item becomes null. The user info may itself be null, and it
		// replaces whatever mUserInfo the song parser set.
		if (item.mSongItem != null) {
			item.mSongItem.mUserInfo = item.mUserInfo;
		} else {
			item = null;
		}
		
		return item;
	}
}
