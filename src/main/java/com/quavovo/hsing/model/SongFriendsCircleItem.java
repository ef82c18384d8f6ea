/*
 * Holds one sung work parsed from a server JSON record, together with helpers that derive display
 * values from it. parseSongFriendsItemFromJson builds the item in stages. It can drop deleted
 * records, hands the song fields to Song, looks up the poster's cached UserInfo, and then copies
 * the counters and the MV, chorus, tag, template and topic fields. The other methods only read
 * that parsed state. getReportSongType combines mType and mMode into a code that getReportSongStr
 * turns into a label, getScoreLevelImg maps mScore to a level drawable, and getMvRatio derives an
 * aspect ratio from wh through getMvDimension. Equality and hashing depend on mSong alone.
 */
package com.quavovo.hsing.model;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.UserInfoManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendsCircleItem implements Serializable {
    /**
     * Pinned so that serialized instances stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 2846032080152078004L;

    /**
     * mTagType is compared against these values, but the parser stores whatever tag_type the
     * server sends without checking it against them.
     */
    public static final int TAG_TYPE_HSING = 0;
    public static final int TAG_TYPE_OKSING = 1;
    public static final int TAG_TYPE_ALL = 2;

    public Song mSong;
    public int mUid;
    public UserInfo mUserInfo;
    public String mDesc;
    /**
     * Copied from "deleted". A value of 1 reaches a caller only when the parser was called with
     * includeDeleted true.
     */
    public int mIsDeleted;
    /**
     * Milliseconds, like mCreateAt: the parser multiplies the server's second counts by 1000.
     */
    public long mDeleteAt;
    public long mCreateAt;
    public int mListenCount;
    public int mGiftCount;
    public int mCommentCount;
    public int mPraiseCount;
    public int mShareCount;
    public DeviceInfo mDeviceInfo;
    public int mAccompanyId;
    public int mCoinsCount;
    public int mFlowersCount;
    /**
     * Set to 1 when the server "type" was 3 or more, which the parser treats as an MV; otherwise
     * it stays 0.
     */
    public int mType;
    /**
     * The server "type" with the MV offset of 3 removed, so it ranges 0–2 for known values; for
     * example type 4 gives mType 1 and mMode 1.
     */
    public int mMode;
    public String mMVCover;
    public long mMVOffset;
    public int mChorusCount;
    public int mChoursId;
    /**
     * Taken from the parsed partner's uid. It stays 0 when the partner is missing or fails to
     * parse.
     */
    public int mPartnerUid;
    public String mChorusLyric;
    /**
     * Never set by the parser, so it keeps its default unless a caller assigns it.
     */
    public boolean mIsDownloaded;
    public UserInfo mPartnerUserInfo;
    public int mPrivacy;
    public String userNick;
    public String userAvatar;
    /**
     * Filled from "guide_rid", while guide is filled only through setGuide; the parser never
     * builds a Guide.
     */
    private int guide_rid;
    private Guide guide;
    public int mAid;    //tag活动ID
    public String mTagName; //tag活动名称
    public String mTagUrl; //tag活动url
    public int mTagType;    //tag类型，见 TAG_TYPE_*
    public int mStick; //歌曲是否置顶 0:否；1：是
    public int mClanStick; //战队帖是否被圈主大人置顶
    public int mClanBest; //战队帖是否被圈主大人加精
    /** When the item was last written to the local works cache (ms); UserWorksCache keeps it. */
    public long modify;
    public String mSongCover;
    public int mScore;
    public String mScoreLevel;
    /**
     * Read with optInt, so each is 0 when its key is absent.
     */
    public int tid, tver;
    /**
     * These use optString, so a missing key does not throw. resource_host also loses one trailing
     * slash during parsing.
     */
    public String template_url, resource_url, resource_host, complete_url;
    /**
     * Stays null when "song_topics" is absent or is not an array.
     */
    public ArrayList<String> mSongTopics;
    public String mSongTag;
    /**
     * A size string of the form WIDTHxHEIGHT. getMvDimension overwrites an empty value with the
     * 480x480 default.
     */
    public String wh;
    /**
     * A value of 1 makes isUserMv return true.
     */
    public int source;

    public SongFriendsCircleItem() {

    }

    /**
     * Equal only when this item's mSong is non-null and equals the other item's mSong. An item
     * whose mSong is null therefore equals no object.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SongFriendsCircleItem
                && mSong != null
                && mSong.equals(((SongFriendsCircleItem) o).mSong);
    }

    /**
     * Kept consistent with equals by hashing only mSong, with 0 when it is null.
     */
    @Override
    public int hashCode() {
        return mSong == null ? 0 : mSong.hashCode();
    }

    /**
     * Same as the two-argument form with includeDeleted false, so a record with deleted equal to 1
     * yields null.
     */
    public static SongFriendsCircleItem parseSongFriendsItemFromJson(JSONObject jsonObject)
        throws JSONException {
        return parseSongFriendsItemFromJson(jsonObject, false);
    }

    /**
     * Returns null only for a deleted record when includeDeleted is false; otherwise it returns a
     * new item. Keys read with has/get throw JSONException when present with the wrong type, while
     * the opt* reads near the end fall back to defaults.
     */
    public static SongFriendsCircleItem parseSongFriendsItemFromJson(JSONObject jsonObject,
            boolean includeDeleted) throws JSONException {
        SongFriendsCircleItem item = new SongFriendsCircleItem();

        // The deletion check runs first so that a dropped record causes no song parsing and no
        // cache lookup.
        if (jsonObject.has("deleted")) {
            item.mIsDeleted = jsonObject.getInt("deleted");
            if (item.mIsDeleted == 1 && !includeDeleted) {
                return null;
            }
        }

        item.mSong = Song.parseSongFromSongFriendsJson(jsonObject);
        if (jsonObject.has("uid")) {
            // The same uid goes into both mUid and the song's mChorusUid, so mSong must already be
            // set at this point.
            item.mUid = item.mSong.mChorusUid = jsonObject.getInt("uid");
            // The poster's info comes from UserInfoManager's cache keyed by uid, not from this
            // JSON.
            item.mUserInfo = UserInfoManager.getInstance().getCachedUserInfo(item.mUid);
        }
        if (jsonObject.has("desc")) {
            item.mDesc = jsonObject.getString("desc");
        }
        if (jsonObject.has("delete_at")) {
            // Converts seconds to milliseconds; for example 1500 becomes 1500000.
            item.mDeleteAt = jsonObject.getLong("delete_at") * 1000;
        }
        if (jsonObject.has("createAt")) {
            item.mCreateAt = jsonObject.getLong("createAt") * 1000;
        }
        if (jsonObject.has("listenCount")) {
            item.mListenCount = jsonObject.getInt("listenCount");
        }
        if (jsonObject.has("giftCount")) {
            item.mGiftCount = jsonObject.getInt("giftCount");
        }
        if (jsonObject.has("commentCount")) {
            item.mCommentCount = jsonObject.getInt("commentCount");
        }
        if (jsonObject.has("praiseCount")) {
            item.mPraiseCount = jsonObject.getInt("praiseCount");
        }
        if (jsonObject.has("sharedCount")) {
            item.mShareCount = jsonObject.getInt("sharedCount");
        }

        if (jsonObject.has("device")) {
            // "device" carries a nested JSON object as text. An empty string is skipped, and a
            // parse failure is only logged, so the item is still returned with mDeviceInfo null.
            String deviceJsonStr = jsonObject.getString("device");
            if (!deviceJsonStr.equals("")) {
                try {
                    item.mDeviceInfo =
                            DeviceInfo.parseDeviceInfoFromSongFriendsJson(
                                new JSONObject(deviceJsonStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (jsonObject.has("music_id")) {
            item.mAccompanyId = jsonObject.getInt("music_id");
        }
        if (jsonObject.has("charm")) {
            item.mCoinsCount = jsonObject.getInt("charm");
        }
        if (jsonObject.has("flower")) {
            item.mFlowersCount = jsonObject.getInt("flower");
        }
        // The server packs the MV flag and the mode into one number. 0–2 are audio modes, and 3 or
        // more mean MV with mode type minus 3; for example 5 gives mType 1 and mMode 2.
        if (jsonObject.has("type")) {
            int type = jsonObject.getInt("type");
            if (type >= 3) { //mv
                item.mType = 1;
                type -= 3;
            }
            item.mMode = type;
        }
        if (jsonObject.has("mv_cover")) {
            item.mMVCover = jsonObject.getString("mv_cover");
        }
        if (jsonObject.has("start_millisecond")) {
            item.mMVOffset = jsonObject.getLong("start_millisecond");
        }
        if (jsonObject.has("chorusCount")) {
            item.mChorusCount = jsonObject.getInt("chorusCount");
        }
        if (jsonObject.has("chorusLyric")) {
            item.mChorusLyric = jsonObject.getString("chorusLyric");
        }
        if (jsonObject.has("guide_rid")) {
            item.guide_rid = jsonObject.getInt("guide_rid");
        }
        // A partner that fails to parse is logged and skipped, leaving mPartnerUserInfo null and
        // mPartnerUid 0.
        if (jsonObject.has("partner")) {
            try {
                item.mPartnerUserInfo =
                        UserInfo.parseFromJson(jsonObject.getJSONObject("partner"));
                if (item.mPartnerUserInfo != null) {
                    item.mPartnerUid = item.mPartnerUserInfo.uid;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("chorus_id")) {
            item.mChoursId = jsonObject.getInt("chorus_id");
        }
        if (jsonObject.has("privacy")) {
            item.mPrivacy = jsonObject.getInt("privacy");
        }
        if (jsonObject.has("userNick")) {
            item.userNick = jsonObject.getString("userNick");
        }
        if (jsonObject.has("userAvatar")) {
            item.userAvatar = jsonObject.getString("userAvatar");
        }
        if (jsonObject.has("tag_name")) {
                item.mTagName = jsonObject.getString("tag_name");
        }
        if (jsonObject.has("tag_url")) {
                item.mTagUrl = jsonObject.getString("tag_url");
        }
        if (jsonObject.has("aid")) {
                item.mAid = jsonObject.getInt("aid");
        }
        if (jsonObject.has("tag_type")) {
                item.mTagType = jsonObject.getInt("tag_type");
        }
        // Each of these flags is 0 when its key is missing, which the is* checks read as "not
        // set".
        item.mStick = jsonObject.optInt("stick");
        item.mClanStick = jsonObject.optInt("family_stick_flag");
        item.mClanBest = jsonObject.optInt("family_elite_flag");
        item.mSongCover = jsonObject.optString("song_cover");
        item.mScore = jsonObject.optInt("score");
        item.mScoreLevel = jsonObject.optString("level");
        item.tid = jsonObject.optInt("tid");
        item.tver = jsonObject.optInt("tver");
        item.template_url = jsonObject.optString("template_url");
        item.resource_url = jsonObject.optString("resource_url");
        item.resource_host = jsonObject.optString("resource_host");
        item.complete_url = jsonObject.optString("complete_url");
        // Removes exactly one trailing slash, so "host/" becomes "host" and "host//" becomes
        // "host/".
        if (item.resource_host != null && item.resource_host.endsWith("/")) {
            item.resource_host = item.resource_host.substring(0, item.resource_host.length() - 1);
        }

        // Topics keep the order of the array, one string per element.
        JSONArray topicJson = jsonObject.optJSONArray("song_topics");
        if (topicJson != null) {
            ArrayList<String> topics = new ArrayList<>();
            for (int i = 0; i < topicJson.length(); i++) {
                topics.add(topicJson.getString(i));
            }

            item.mSongTopics = topics;
        }

        item.mSongTag = jsonObject.optString("song_tag");
        item.wh = jsonObject.optString("wh");
        item.source = jsonObject.optInt("source");
        return item;
    }

    /**
     * Only the exact value 1 counts; any other number is false.
     */
    public boolean isStick() {
        return mStick == 1;
    }

    public boolean isClanStick() {
        return mClanStick == 1;
    }

    public boolean isClanBest() {
        return mClanBest == 1;
    }

    /**
     * True only when mPrivacy equals PRIVACY_WORK (1). PUBLIC_WORK and any other value give false.
     */
    public boolean isPrivacy() {
        return mPrivacy == PRIVACY_WORK;
    }

    public boolean isShowTag() {
        return true;
    }

    /**
     * Values that mPrivacy is compared against.
     */
    public static final int PUBLIC_WORK = 0;
    public static final int PRIVACY_WORK = 1;

    public Guide getGuide() {
        return guide;
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    public int getGuide_rid() {
        return guide_rid;
    }

    public void setGuide_rid(int guide_rid) {
        this.guide_rid = guide_rid;
    }

    /**
     * Plain holder for a message and an rid. It is attached only through setGuide.
     */
    public static class Guide implements Serializable {

        private String msg;
        private int rid;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }
    }

    /**
     * Returns mType * 3 + mMode + 1 for mType 0 or 1 and mMode 0–2, and 0 for anything else. For
     * example, mType 1 with mMode 1 gives 5, and mMode 3 gives 0.
     */
    public int getReportSongType() {
        int result = 0;
        if (mType == 0) {
            if (mMode == 0) {
                result = 1;
            } else if (mMode == 1) {
                result = 2;
            }else if (mMode == 2) {
                result = 3;
            }
        } else if (mType == 1) {
            if (mMode == 0) {
                result = 4;
            } else if (mMode == 1) {
                result = 5;
            }else if (mMode == 2) {
                result = 6;
            }
        }

        return result;
    }
    /**
     * Gives the Chinese report label for the getReportSongType code. Codes 1–3 label normal-song
     * works, 4–6 label MVs, and code 0 returns an empty string.
     */
    public String getReportSongStr() {
        String result = "";
        switch (getReportSongType()) {
            case 1:
                result = "独唱作品-普通歌曲";
                break;
            case 2:
                result = "合唱作品-普通歌曲";
                break;
            case 3:
                result = "底版作品-普通歌曲";
                break;
            case 4:
                result = "独唱MV";
                break;
            case 5:
                result = "合唱MV";
                break;
            case 6:
                result = "底版MV";
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns 0 when mScoreLevel is empty or mScore is negative; the level text only gates the
     * result and its content is unused. Otherwise mScore picks a band: 9000 and up, 8000, 7000,
     * 6000, 5000, 2500, 1000, then below 1000. For example, 7500 gives level_s_s and 999 gives
     * level_s_e.
     */
    public int getScoreLevelImg() {
        int result = 0;
        if (mScore >= 0 && !TextUtils.isEmpty(mScoreLevel)) {
            if (mScore >= 9000) {
                result = R.drawable.level_s_sss;
            } else if (mScore >= 8000) {
                result = R.drawable.level_s_ss;
            } else if (mScore >= 7000) {
                result = R.drawable.level_s_s;
            } else if (mScore >= 6000) {
                result = R.drawable.level_s_a;
            } else if (mScore >= 5000) {
                result = R.drawable.level_s_b;
            } else if (mScore >= 2500) {
                result = R.drawable.level_s_c;
            } else if (mScore >= 1000) {
                result = R.drawable.level_s_d;
            } else {
                result = R.drawable.level_s_e;
            }
        }
        return result;
    }

    public boolean isUserMv() {
        return source == 1;
    }
    /**
     * @param size 必须是长度为2的数组
     */
    public void getMvDimension(int[] size) {
        // Writes the width to size[0] and the height to size[1]. An empty wh is first replaced and
        // stored as the default, so the field changes as a side effect. For example, "720x1280"
        // gives {720, 1280}. A value such as "720" sets size[0], then fails on the missing part;
        // the error is logged and size[1] keeps its old value.
        if (TextUtils.isEmpty(wh)) {
            wh = MV_V1_DEFAULT_SIZE;
        }

        if (!TextUtils.isEmpty(wh)) {
            String[] mps = wh.split("x");
            try{
                size[0] = Integer.parseInt(mps[0]);
                size[1] = Integer.parseInt(mps[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Divides width by height, and returns 1 when either is 0; "720x1280" gives 0.5625. The fresh
     * array starts at zeros, so an unparsable width also yields 1.
     */
    public float getMvRatio() {
        int size[] = new int[2];
        getMvDimension(size);
        if (size[0] != 0 && size[1] != 0) {
            return size[0] * 1.f / size[1];
        }
        return 1.f;
    }

    /**
     * Used by getMvDimension when wh is empty.
     */
    private static final String MV_V1_DEFAULT_SIZE = "480x480";

    /**
     * These match the 1/0 flags that isStick, isClanStick and isClanBest test.
     */
    public static final int BEST_WORK = 1;
    public static final int NOT_BEST_WORK = 0;
    public static final int STICK_WORK = 1;
    public static final int NOT_STICK_WORK = 0;
}
