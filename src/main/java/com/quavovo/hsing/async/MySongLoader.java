/*
 * Loads one page of a user's songs from the server and reports the outcome on the event bus
 * through a single message object that each call reuses. loadMySongs sends a POST and hands the
 * callback to the short-task pool. There each parsable item is cached in SongInfoManager and the
 * flags and data are set on the message, which is always posted at the end. When songId is 0, the
 * result replaces the locally cached works for that uid and type. When the list is empty, that
 * cache is deleted instead. When the uid is the signed-in user, the ids of up to two pinned songs
 * at the head of the list go to StickSongManager.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.db.UserWorksCache;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.StickSongManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySongLoader {

    /**
     * Created once per loader with the caller's message type and the uid in extra. Every call to
     * loadMySongs mutates and reposts this same instance.
     */
    private EventBus.EventMessage message;

    private int uid;
    private int type;
    private int songId;

    public MySongLoader(int uid, int songId, int messageType, int type) {
        this.uid = uid;
        this.type = type;
        this.songId = songId;

        message = new EventBus.EventMessage(messageType);
        message.extra = uid;
    }

    public void loadMySongs() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "GetMySong");
        params.put("uid", uid);
        params.put("songId", songId);
        params.put("qty", 20);
        params.put("selfUid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("type", type);
        // Asks for at most 20 items per page and requests that pinned songs be included.
        params.put("stick", 1);

        HttpUtils.request(ApiConfig.webIndexUrl, "GetMySong", HttpUtils.HttpMethod.POST, params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(final int status, final String responseString, int respCode, Object obj) {
                        // The parsing, cache and database work runs on a pool thread, not on the
                        // thread that delivered the HTTP result.
                        ThreadPoolManager.getInstance().executeShort(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 200) {
                                    final String content = new String(responseString);
                                    // Only success is reset here. failed, error, empty and
                                    // extraData keep whatever an earlier call on this instance
                                    // set.
                                    message.success = false;
                                    try {
                                        JSONObject jsonObject = new JSONObject(content);
                                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                                        if (jsonArray.length() > 0) {
                                            ArrayList<SongFriendsCircleItem> data = new ArrayList<>();
                                            int size = jsonArray.length();
                                            for (int i = 0; i < size; i++) {
                                                // Items that fail to parse come back null and are
                                                // skipped. They still count toward size.
                                                SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(jsonArray.getJSONObject(i));
                                                if (item != null) {
                                                    data.add(item);
                                                    SongInfoManager.getInstance().cacheSong(item);
                                                }
                                            }
                                            if (data.size() > 0) {
                                                message.success = true;
                                                message.data = data;
                                                // count is the raw array length, not the number of
                                                // parsed items. With 20 entries of which 2 are
                                                // unparsable, data holds 18 and count is 20.
                                                message.count = size;

                                                // A songId of 0 is the only case that writes the
                                                // works cache, so requests with a non-zero songId
                                                // never overwrite it.
                                                if (songId == 0) {
                                                    // 缓存我的作品
                                                    UserWorksCache.getInstance(HSingApplication.getInstance()).replaceAll(uid, data, type);
                                                }

                                                // Pinned ids are recorded only for the signed-in
                                                // user's own list. A slot keeps 0 when the item
                                                // there isn't pinned, or when only one item came
                                                // back.
                                                if (uid == HSingApplication.getInstance().getUid()) {
                                                    int topSong = 0;
                                                    int secondSong = 0;

                                                    if (data.get(0).isStick()) {
                                                        topSong = data.get(0).mSong.SongId;
                                                    }

                                                    if (data.size() > 1) {
                                                        if (data.get(1).isStick()) {
                                                            secondSong = data.get(1).mSong.SongId;
                                                        }
                                                    }

                                                    StickSongManager.getInstance().cacheStickedIds(topSong, secondSong);
                                                }
                                            }
                                        } else {
                                            // An empty list with songId 0 marks the whole list
                                            // empty and clears the cache. With a non-zero songId
                                            // it only sets extraData to true and leaves the cache
                                            // alone.
                                            if (songId == 0) {
                                                message.empty = true;
                                                // 作品没有, 缓存我的作品清空
                                                UserWorksCache.getInstance(HSingApplication.getInstance()).deleteByUidAndType(uid, type);
                                            } else {
                                                message.extraData = true;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        message.error = true;
                                    }
                                } else {
                                    message.failed = true;
                                }

                                // Posted on every path, including non-200 and parse errors, so
                                // listeners always get exactly one message per call.
                                EventBus.getInstance().post(message);
                            }
                        });
                    }
                }, 0, null);
    }
}
