/*
 * Builds a record of one singing contest round from a JSON object and derives a status code from
 * its timestamps. parseFromJson copies each key that is present, scales the time fields by 1000,
 * and turns the "toprank" array into song items that carry their user info. getStatus compares a
 * given time with the join and game windows. getStatusStr turns that code into a display string
 * from ResourceHelper.
 */
package com.quavovo.hsing.model;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.ResourceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodVoicePastRankItem {
	public int mGameId;
	public long mGameStart;
	public long mGameEnd;
	public String mTitle;
	public String mDetail;
	public int mMaxPlayers;
	public int mNumPlayers;
	public long mJoinStart;
	public long mJoinEnd;
	public String mType;
	public String mSubType;
	public String mPeriod;
	public String mDetailUrl;
	public long mNow;
	public int mStatus;
	public String mHeadUrl;
	
	public ArrayList<SongFriendsCircleItem> mTopRanks;
	
	/**
	 * A missing key leaves its field at 0 or null. A key holding the wrong JSON type makes its
	 * getter throw JSONException, which is passed to the caller.
	 */
	public static GoodVoicePastRankItem parseFromJson(JSONObject json) throws JSONException {
		GoodVoicePastRankItem item = new GoodVoicePastRankItem();
		
		if (json.has("id")) {
			item.mGameId = json.getInt("id");
		}
		
		if (json.has("game_start")) {
			// Every time field is multiplied by 1000, so a value of 5 becomes 5000; getStatus
			// expects its now argument in this same scaled unit.
			item.mGameStart = json.getLong("game_start")*1000;
		}

		if (json.has("game_end")) {
			item.mGameEnd = json.getLong("game_end")*1000;
		}

		if (json.has("title")) {
			item.mTitle = json.getString("title");
		}

		if (json.has("detail")) {
			item.mDetail = json.getString("detail");
		}

		if (json.has("max_players")) {
			item.mMaxPlayers = json.getInt("max_players");
		}
		
		if (json.has("num_players")) {
			item.mNumPlayers = json.getInt("num_players");
		}

		if (json.has("join_start")) {
			item.mJoinStart = json.getLong("join_start")*1000;
		}

		if (json.has("join_end")) {
			item.mJoinEnd = json.getLong("join_end")*1000;
		}

		if (json.has("type")) {
			item.mType = json.getString("type");
		}

		if (json.has("sub_type")) {
			item.mSubType = json.getString("sub_type");
		}

		if (json.has("period")) {
			item.mPeriod = json.getString("period");
		}

		if (json.has("detail_url")) {
			item.mDetailUrl = json.getString("detail_url");
		}
		
		if (json.has("now")) {
			item.mNow = json.getLong("now")*1000;
		}
		
		if (json.has("status")) {
			item.mStatus = json.getInt("status");
		}
		
		if (json.has("cover")) {
			item.mHeadUrl = json.getString("cover");
		}
		
		// mTopRanks stays null without "toprank" and can end up empty if no entry qualifies. An
		// entry is kept only if "song_info" parses to a non-null item and that item ends with a
		// non-null mUserInfo; other entries are dropped without error, and kept ones keep their
		// array order.
		if (json.has("toprank")){
			JSONArray ranks = json.getJSONArray("toprank");
			if (ranks != null) {
				item.mTopRanks = new ArrayList<SongFriendsCircleItem>();
				for (int i = 0; i < ranks.length(); i++) {
					JSONObject obj = ranks.getJSONObject(i);
					JSONObject userInfo = obj.optJSONObject("user_info");
					JSONObject songInfo = obj.optJSONObject("song_info");
					SongFriendsCircleItem songItem = null;
					if (songInfo != null) {
						songItem = SongFriendsCircleItem.parseSongFriendsItemFromJson(songInfo, true);
					}
					if (songItem != null && userInfo != null) {
						songItem.mUserInfo = UserInfo.parseFromJson(userInfo);
					}
					if (songItem != null && songItem.mUserInfo != null) {
						item.mTopRanks.add(songItem);
					}
				}
			}
		}
		
		return item;
	}
	
	/**
	 * Returns null for any code other than 1, 2, 3 or 5, including the 0 that getStatus can
	 * return.
	 */
	public static String getStatusStr(int status){
		String result = null;
		switch(status) {
			case 1:
				result = ResourceHelper.getInstance().getString(R.string.ongoing);
				break;
			case 2:
				result = ResourceHelper.getInstance().getString(R.string.applying);
				break;
			case 3:
				result = ResourceHelper.getInstance().getString(R.string.judging);
				break;
			case 5:
				result = ResourceHelper.getInstance().getString(R.string.end);
				break;
		}
		
		return result;
	}
	
	/**
	 * The checks run in order and the first match wins. With joinStart 100, joinEnd 200, gameStart
	 * 300 and gameEnd 400: now 450 gives 5, now 80 gives 1, now 350 gives 3, now 150 gives 2, and
	 * now 250 matches no branch and returns 0.
	 */
	public static int getStatus(long now, GoodVoicePastRankItem item){
		int statue = 0;
		if (now >= item.mGameEnd) {
			statue = 5;
		} else if (now <= item.mJoinStart) {
			statue = 1;
		} else if (now >= item.mGameStart) {
			statue = 3;
		} else if (now > item.mJoinStart && now < item.mJoinEnd) {
			statue = 2;
		}
		return statue;
	}
	
}
