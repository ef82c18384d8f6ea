/*
 * Parses a recommended chorus song. The shared Song parser creates the instance reflectively from
 * this class's name, then the user's nick and uid, the file size, a type mapped to 0 or 1, and the
 * chorus count are read from the same JSON object.
 */
package com.quavovo.hsing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RecomChorusSong extends Song {
    private int mChorusTimes;

    /**
     * 推荐歌曲：合唱歌曲
     */
    public static RecomChorusSong parseChorusSong(JSONObject jsonItem) throws JSONException {

        RecomChorusSong song = null;
        try {
            // The string must match this class's package and name; if it does not, forName throws,
            // song stays null and the method returns null.
            song = (RecomChorusSong) Song.parseSongFromSongFriendsJson(jsonItem, Class.forName("com.quavovo.hsing.model.RecomChorusSong"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (song == null) {
            return null;
        } else {
            JSONObject userObject = jsonItem.optJSONObject("user");
            if (userObject != null) {
                String singer = userObject.optString("nick");
                song.setSinger(singer);
                int uid = userObject.optInt("uid");
                song.setUserUid(uid);
            }
        }
        long songSize = jsonItem.optLong("size");
        song.setSongSize(songSize);
        int type = jsonItem.optInt("type");
        // A type of 3 or higher becomes 1; anything lower, including a missing key read as 0,
        // becomes 0.
        song.setSongType(type >= 3 ? 1 : 0);
        int chorusTimes = jsonItem.optInt("chorusCount");
        song.setChorusTimes(chorusTimes);
        return song;

    }

    public int getChorusTimes() {
        return mChorusTimes;
    }

    /**
     * The uid is stored in mChorusUid, which is inherited rather than declared here.
     */
    public int getUserUid() {
        return mChorusUid;
    }

    public void setChorusTimes(int chorustTimes) {
        mChorusTimes = chorustTimes;
    }

    public void setUserUid(int uid) {
        mChorusUid = uid;
    }
}
