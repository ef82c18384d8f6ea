package com.quavovo.hsing.utils;

import android.util.LruCache;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.utils.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Keeps the works (songs posted to the feed) that the app has seen, by song id, and fetches a
 * work's info from the server when it is not cached.
 */
public class SongInfoManager {

    public interface SongInfoCallback {
        /** error 0 on success; the item is null when the work could not be had. */
        void onSongInfo(boolean success, int error, int songId, SongFriendsCircleItem item, Object userData);
    }

    private static SongInfoManager instance;

    private final LruCache<Integer, SongFriendsCircleItem> cache = new LruCache<>(200);

    private SongInfoManager() {
    }

    public static synchronized SongInfoManager getInstance() {
        if (instance == null) {
            instance = new SongInfoManager();
        }
        return instance;
    }

    public void cacheSong(SongFriendsCircleItem item) {
        if (item != null && item.mSong != null) {
            cache.put(item.mSong.getSongId(), item);
        }
    }

    public SongFriendsCircleItem getCachedSong(int songId) {
        return cache.get(songId);
    }

    /**
     * Answers from the cache at once (and returns the cached work), else asks the server, caches
     * the answer and returns null; the callback brings the work then.
     */
    public SongFriendsCircleItem getSongInfo(final int songId, final SongInfoCallback callback, final Object userData) {
        SongFriendsCircleItem cached = getCachedSong(songId);
        if (cached != null) {
            if (callback != null) {
                callback.onSongInfo(true, 0, songId, cached, userData);
            }
            return cached;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("action", "GetSongInfo");
        params.put("sid", songId);
        HttpUtils.request(UrlConfig.webIndexUrl, "GetSongInfo", HttpUtils.HttpMethod.GET, params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int code, String result, int tag, Object extra) {
                        SongFriendsCircleItem item = null;
                        int error = code;
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(result);
                                error = ResponseParser.getErrorCode(json);
                                if (ResponseParser.isSuccess(json) && ResponseParser.getData(json) != null) {
                                    item = SongFriendsCircleItem.parseSongFriendsItemFromJson(ResponseParser.getData(json));
                                    cacheSong(item);
                                }
                            } catch (JSONException e) {
                                error = -1;
                            }
                        }
                        if (callback != null) {
                            callback.onSongInfo(item != null, item != null ? 0 : error, songId, item, userData);
                        }
                    }
                }, 0, null);
        return null;
    }
}
