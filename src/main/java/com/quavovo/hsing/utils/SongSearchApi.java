/*
 * Builds GET requests to ApiConfig.webIndexUrl for background-music search, hot search words and
 * music search, each carrying an action name, the user's uid and token. It also parses the JSON
 * replies into a Song list, a start offset or an array of hot words. The song and start parsers
 * treat a reply as successful when response_status has no "code" key, and the hot-word parser when
 * its "error" string is empty. Both searches page 20 items at a time.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Song;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲搜索相关 API 封装类。
 */
public class SongSearchApi {

    /**
     * 搜索背景音乐
     */
    public static void searchBgMusic(int page, String keyword, HttpUtils.ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "bgMusicSearch");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("query", keyword);
        // page counts from zero: page 2 gives start 40 with length 20.
        int start = page * 20;
        params.put("start", start);
        params.put("length", 20);
        HttpUtils.request(ApiConfig.webIndexUrl, "bgMusicSearch", HttpUtils.HttpMethod.GET, params, callback, 3, null);
    }

    public static void getHotSearchWords(HttpUtils.ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetHotSearchWord");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("type", 0);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetHotSearchWord", HttpUtils.HttpMethod.GET, params, callback, 1, null);
    }

    public static void searchMusic(int page, String key, HttpUtils.ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "MusicSearch");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("query", key);
        // Same paging as the background-music search: page 0 starts at 0, page 1 at 20.
        int start = page * 20;
        params.put("start", start);
        params.put("length", 20);
        HttpUtils.request(ApiConfig.webIndexUrl, "MusicSearch", HttpUtils.HttpMethod.GET, params, callback, 2, null);
    }

    /**
     * 解析歌曲列表
     *
     * @return 歌曲列表，若失败则返回空列表
     */
    public static ArrayList<Song> parseSongList(String json, boolean isBgm) {
        // Never returns null: a parse failure or a status carrying "code" leaves this empty list.
        ArrayList<Song> songList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject status = obj.getJSONObject("response_status");
            if (!status.has("code")) {
                songList = new ArrayList<>();
                JSONObject data = obj.getJSONObject("response_data");
                JSONArray list = data.getJSONArray("list");
                int length = list.length();
                for (int i = 0; i < length; i++) {
                    // Each element is cast to JSONObject; a non-object element throws
                    // ClassCastException, which the JSONException handler does not catch.
                    Song song = Song.parseToSong((JSONObject) list.get(i));
                    // Every parsed song starts at download state 0 and is tagged with isBgm so
                    // callers can tell the two search sources apart.
                    song.setDownloadState(0);
                    song.isBgm = isBgm;
                    songList.add(song);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songList;
    }

    public static int parseStartIndex(String json) {
        // Stays 0 when the status has "code" or the JSON fails to parse; otherwise it takes the
        // server's "start".
        int start = 0;
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject status = obj.getJSONObject("response_status");
            if (!status.has("code")) {
                JSONObject data = obj.getJSONObject("response_data");
                start = data.getInt("start");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return start;
    }

    public static String[] parseHotWords(String json) {
        // Returns null, not an empty array, on failure. Its length comes from "count", and entries
        // without "text" stay null.
        String[] words = null;
        try {
            JSONObject obj = new JSONObject(json);
            // A missing "error" key throws here, so the method returns null.
            String errorstr = obj.getJSONObject("response_status").getString("error");
            if (errorstr.isEmpty()) {
                JSONObject data = obj.getJSONObject("response_data");
                int count = data.getInt("count");
                words = new String[count];
                JSONArray keywords = data.getJSONArray("keywords");
                // The array is allocated before this loop, so a short keywords array yields a
                // partial result: with count 3 but two keywords, get(2) throws and the third slot
                // stays null.
                for (int i = 0; i < count; i++) {
                    JSONObject keyword = (JSONObject) keywords.get(i);
                    if (keyword.has("text")) {
                        words[i] = keyword.getString("text");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return words;
    }
}
