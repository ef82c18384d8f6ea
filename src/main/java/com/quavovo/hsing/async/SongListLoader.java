/*
 * Maps a chart request type to a cache key, reads that chart's cached JSON from CacheStore and
 * turns it into a list of song items with their authors attached, posted as one event of the
 * request type. Users and songs arrive in separate arrays under response_data; users are indexed
 * by uid first so each song can look up its author. An unknown type posts nothing.
 */
package com.quavovo.hsing.async;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.CacheStore;
import com.quavovo.hsing.utils.ZoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cached song list of the requested chart and posts it as an event.
 */
public class SongListLoader implements Runnable {

    private EventMessage request;
    private String songType;

    public SongListLoader(int requestType) {
        request = new EventMessage(requestType);
    }

    @Override
    public void run() {
        // Only the six types listed have a cache key; any other type returns here without posting
        // an event.
        switch (request.type) {
            case 501:
                songType = "recommend";
                break;

            //区域榜
            case 505:
                // The area chart's cache is keyed by the saved area name, or by the current zone
                // when no name is saved. For example, the area "foo" reads the key
                // "area_song_foo". The name goes back in extra so the receiver knows which area the
                // list is for.
                String name = AppPrefs.getInstance().getString("key_rank_area_name", ZoneUtils.getZone());
                songType = "area_song_" + name;
                request.extra = name;
                break;

            //新歌榜
            case 503:
                songType = "new_song";
                break;

            //VJ版
            case 519:
                songType = "mv_song";
                break;

            //合唱版
            case 509:
                songType = "chorus_song";
                break;

            //官方版
            case 507:
                songType = "official_song";
                break;

            default:
                return;
        }
        String json = CacheStore.readCache(songType);
        // Set after the switch so every posted outcome below starts as not successful.
        request.success = false;
        // An empty or missing cache still posts, so the receiver learns there is nothing to show.
        if (TextUtils.isEmpty(json)) {
            EventBus.getDefault().post(request);
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject inter = root.getJSONObject("response_data");
            // Keyed by uid; a later user with the same uid replaces the earlier one.
            SparseArray<UserInfo> userArray = new SparseArray<UserInfo>();
            if (inter.has("user")) {
                JSONArray users = inter.getJSONArray("user");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject userObj = users.getJSONObject(i);
                    UserInfo userInfo = UserInfo.parseFromJson(userObj);
                    userArray.put(userInfo.uid, userInfo);
                }
            }
            if (inter.has("song")) {
                JSONArray songs = inter.getJSONArray("song");
                if (songs.length() > 0) {
                    List<SongFriendsCircleItem> modelList = new ArrayList<SongFriendsCircleItem>();
                    for (int i = 0; i < songs.length(); i++) {
                        JSONObject songObj = songs.getJSONObject(i);
                        SongFriendsCircleItem model = SongFriendsCircleItem.parseSongFriendsItemFromJson(songObj);
                        // Items the parser rejects are skipped. For example, three songs with one
                        // rejected give a list of two.
                        if (model == null) continue;
                        // Stays null when the song's uid has no matching entry in the user array.
                        model.mUserInfo = userArray.get(model.mUid);
                        modelList.add(model);
                    }
                    // Success only when at least one song survived parsing; an empty song array
                    // posts success false.
                    if (modelList.size() > 0) {
                        request.success = true;
                        request.data = modelList;
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged; success is set after the loop, so a failure midway
            // posts success false.
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(request);
    }
}
