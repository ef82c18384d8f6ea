/*
 * Holds one clan notice as flat public fields, filled by parseFromJson from a server JSON object.
 */
package com.quavovo.hsing.model;

import org.json.JSONObject;

/**
 * A clan notice (join request, answer, clan song...): one row of the clan_msg table.
 * mAnswer holds the answer once a request has been handled.
 */
public class ClanMsgItem {
    public int mId;
    public int mType;
    public int mSubType;
    public String mName;
    public int mUid;
    public String mBody;
    public long mTime;
    public boolean mIsRead;
    public String mClanName;
    public int mClanId;
    public String mReason;
    public String mHeadImg;
    public String mAnswer;
    public String mSongName;
    public int mSongId;

    /**
     * Missing numbers become 0. Name and body become empty strings, while the clan, reason, image,
     * answer and song texts default to null, so callers can test those for null. mId and mIsRead
     * are not read from the JSON and stay 0 and false.
     */
    public static ClanMsgItem parseFromJson(JSONObject json) {
        ClanMsgItem item = new ClanMsgItem();
        item.mType = json.optInt("type");
        item.mSubType = json.optInt("subtype");
        item.mName = json.optString("name");
        item.mUid = json.optInt("uid");
        item.mBody = json.optString("body");
        item.mTime = json.optLong("timestamp");
        item.mClanName = json.optString("clan_name", null);
        item.mClanId = json.optInt("clan_id");
        item.mReason = json.optString("reason", null);
        item.mHeadImg = json.optString("head_img", null);
        item.mAnswer = json.optString("answer", null);
        item.mSongName = json.optString("song_name", null);
        item.mSongId = json.optInt("song_id");
        return item;
    }
}
