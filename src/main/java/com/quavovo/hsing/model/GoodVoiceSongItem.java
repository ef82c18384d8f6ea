/*
 * Parses one of the current user's contest entries. The same JSON object feeds the song parser,
 * and a nested "game_status" object supplies the ranking, rate, status, total and sub type.
 */
package com.quavovo.hsing.model;

import com.quavovo.hsing.utils.UserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoiceSongItem {
	public String mSubType;
	public int mStatus;
	public int mRate;
	public int mTotal;
	public int mRanking;
	public int mProgress;
	/**
	 * parseFromJson leaves this field and the other playback fields below it at their defaults.
	 */
	public boolean mShowingPlayer;
	public boolean mIsPlaying;
	public int mTotalTime;
	public int mCurrTime;
	public SongFriendsCircleItem mSongItem;
	
	public static GoodVoiceSongItem parseFromJson(JSONObject json) throws JSONException {
		GoodVoiceSongItem item = new GoodVoiceSongItem();
		item.mSongItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(json);
		// Returns null when the song parser yields null, so callers must check the result before
		// using it.
		if (item.mSongItem == null) {
			return null;
		}
		// The owner is always set to the signed-in user's info from UserInfoManager, overriding
		// any user the song parser read.
		item.mSongItem.mUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
		if (json.has("game_status")) {
			JSONObject gameStatus = json.getJSONObject("game_status");
				if (gameStatus.has("ranking")) {
					item.mRanking = gameStatus.getInt("ranking");
				}
				if (gameStatus.has("rate")) {
					item.mRate = gameStatus.getInt("rate");
				}
				if (gameStatus.has("status")) {
					item.mStatus = gameStatus.getInt("status");
				}
				if (gameStatus.has("total")) {
					item.mTotal = gameStatus.getInt("total");
				}
				if (gameStatus.has("sub_type")) {
					item.mSubType = gameStatus.getString("sub_type");
				}
		}
		return item;
	}
	
}
