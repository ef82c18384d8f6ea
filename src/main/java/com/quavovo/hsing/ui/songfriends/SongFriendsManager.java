/*
 * Loads the song friends feed and hands it to registered listeners. loadSongList first reads a
 * per-user cached song array on a background thread when id is 0. The parsed cached items are
 * posted to a main-looper handler, whose handleMessage passes them to listeners through
 * onCachedSongsLoaded. At the same time it sends a GET request. requestFriendsData parses the
 * response into songs, rooms, friends playing, nearby users, recommended users and live
 * recommendations, then calls onSongFriendsLoaded on each listener. A first-page response can also
 * rewrite that cache file and update a stored newest-song id. The listener list is created lazily
 * and is dropped, together with pending handler messages, when the last listener is removed.
 */
package com.quavovo.hsing.ui.songfriends;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.FriendsPlayingItem;
import com.quavovo.hsing.model.LiveRoomRecommendItem;
import com.quavovo.hsing.model.RecomUser;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.SongKRoom;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.FileUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.SongInfoManager;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.http.HttpUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFriendsManager implements Handler.Callback {

    private Context context;
    private Gson jsonParser;
    /**
     * Bound to the main looper with this object as its callback, so the cached-song message posted
     * from the loader thread is handled in handleMessage on the main thread.
     */
    private Handler mainHandler;
    /**
     * Null until the first addListener and set back to null when the last listener is removed,
     * which is why every notify loop checks it for null first.
     */
    private ArrayList<SongFriendsListener> listeners;

    private SongFriendsManager(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
        jsonParser = new Gson();
    }

    /**
     * Parses one response into songs, rooms, friends playing, nearby and recommended users, and
     * live recommendations. requestParams must hold Integer "id" and "qty"; both are unboxed without
     * null checks.
     */
    private void requestFriendsData(final HashMap requestParams, final String action, final boolean fetchMore) {
        // A GET to the web index URL with the given action; the response is handled in the
        // callback below, and fetchMore is also passed to HttpUtils as the last argument.
        HttpUtils.request(ApiConfig.webIndexUrl, action, HttpUtils.HttpMethod.GET
                , requestParams, new HttpUtils.ResultCallback() {

                    @Override
                    public void onResult(int what, String response, int dataType, Object data) {
                        // Only a 200 code is parsed; when the code is 200 but the status holds a
                        // non-empty error, or a JSONException is thrown, the code reaches no
                        // listener call at all.
                        if (what == 200) {
                            try {
                                JSONObject result = new JSONObject(response);
                                JSONObject status = result.getJSONObject("response_status");
                                // An absent error field and an empty error string both count as
                                // success.
                                if (!status.has("error") || "".equals(status.getString("error"))) {
                                    JSONObject rspData = result.getJSONObject("response_data");

                                    UserInfo userInfo;

                                    SparseArray<UserInfo> userInfoSparseArray = new SparseArray<>();
                                    JSONArray userArray;
                                    JSONArray songArray = null;

                                    // Users are parsed first and indexed by uid, so the songs and
                                    // rooms below can attach their owner; the same map is also
                                    // pushed into UserInfoManager.
                                    if (rspData.has("user")) {
                                        userArray = rspData.getJSONArray("user");

                                        for (int i = 0, length = userArray.length(); i < length; ++i) {
                                            userInfo = UserInfo.parseFromJson(
                                                    userArray.getJSONObject(i));
                                            userInfoSparseArray.put(userInfo.uid, userInfo);
                                        }

                                        UserInfoManager.getInstance().refreshUserInfos(
                                                userInfoSparseArray);
                                    }

                                    ArrayList<SongFriendsCircleItem> songs = new ArrayList<>();
                                    SongFriendsCircleItem latest = null;
                                    int lastSongId = 0;

                                    if (rspData.has("song")) {
                                        songArray = rspData.getJSONArray("song");
                                        // lastSongId stays 0 when the response has no song array,
                                        // becomes -1 for an empty array, and otherwise comes from
                                        // the last array entry as parseSongItems describes; it is
                                        // handed to listeners unchanged.
                                        lastSongId = parseSongItems(songs, songArray, userInfoSparseArray);
                                    }

                                    // An id of 0 marks a first-page request, and only such
                                    // requests write the cache or check the newest-song marker.
                                    if ((Integer) requestParams.get("id") == 0) {
                                        // A qty 1 request, such as the one loadFirstPage sends,
                                        // leaves the cache file alone; other first-page requests
                                        // replace it with the raw song array, which the next
                                        // first-page load re-parses.
                                        if ((Integer) requestParams.get("qty") != 1 && songArray != null) {
                                            FileUtil.saveStringToFile(new File(FileUtil.downloadPath(), "cache_song_friends_circle_" + HSingApplication.getInstance().getUid()), songArray.toString(), false);
                                        }

                                        if (songs.size() > 0) {
                                            latest = songs.get(0);

                                            if (latest != null) {
                                                int latestSongId = SettingsStore.getInstance().getInt("new_song_id_"  + UserInfoManager.getInstance().getSelfUserInfo().uid, 0);

                                                // The marker is stored per own uid and defaults to
                                                // 0. Example: marker 500 and newest song 512. With
                                                // qty 1, each listener gets onUserChanged with that
                                                // song's owner and parsing stops, so the marker
                                                // stays 500. With any other qty, the marker becomes
                                                // 512 and parsing continues.
                                                if (latestSongId < latest.mSong.getSongId()) {
                                                    if ((Integer) requestParams.get("qty") == 1) {
                                                        if (listeners != null) {
                                                            for (SongFriendsListener listener : listeners) {
                                                                listener.onUserChanged(latest.mUserInfo);
                                                            }
                                                            // This early return means a qty 1 request that finds
                                                            // a newer song never calls onSongFriendsLoaded; with
                                                            // no listeners registered it falls through and keeps
                                                            // parsing.
                                                            return;
                                                        }
                                                    } else {
                                                        SettingsStore.getInstance().putInt("new_song_id_"  + UserInfoManager.getInstance().getSelfUserInfo().uid, latest.mSong.getSongId());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    int roomOffsetId = 0;
                                    ArrayList<SongKRoom> songrooms = new ArrayList<>();

                                    JSONArray jsonSongrooms = rspData.optJSONArray("room_list");

                                    if (jsonSongrooms != null) {
                                        for (int i = 0, len = jsonSongrooms.length(); i < len; ++i) {
                                            SongKRoom room = SongKRoom.Companion.parseFromJSON(jsonSongrooms.optJSONObject(i));
                                            // The room owner comes only from the user array of
                                            // this response; SparseArray.get gives null when that
                                            // uid was not in it.
                                            room.mUserInfo = userInfoSparseArray.get(room.getFriendUid());
                                            songrooms.add(room);
                                        }
                                    }

                                    // optInt gives 0 when last_room_offset is absent.
                                    roomOffsetId = rspData.optInt("last_room_offset");
                                    ArrayList<FriendsPlayingItem> friendsPlayingItems = new ArrayList<>();

                                    JSONArray friendsPlayingArray = rspData.optJSONArray("friend_room_list");

                                    if (friendsPlayingArray != null) {
                                        for (int i = 0, len = friendsPlayingArray.length(); i < len; ++i) {
                                            FriendsPlayingItem item = FriendsPlayingItem.Companion.parseFromJSON(friendsPlayingArray.optJSONObject(i));
                                            friendsPlayingItems.add(item);
                                        }
                                    }

                                    ArrayList<LiveRoomRecommendItem> liveRecommends = new ArrayList<>();

                                    if (rspData.has("live_room_list")) {
                                        JSONArray jsonItems = rspData.optJSONArray("live_room_list");

                                        if (jsonItems != null) {
                                            for (int i = 0, len = jsonItems.length(); i < len; ++i) {
                                                // Each element is taken as a string and mapped by
                                                // Gson; a JSONException here escapes to the outer
                                                // catch, so no listener hears about this response.
                                                LiveRoomRecommendItem item = jsonParser.fromJson(jsonItems.getString(i), LiveRoomRecommendItem.class);
                                                liveRecommends.add(item);
                                            }
                                        }
                                    }

                                    // flag defaults to 1, so a response without it reports that
                                    // more pages exist.
                                    boolean hasMore = rspData.optInt("flag", 1) == 1;
                                    ArrayList<RecomUser> users = new ArrayList<>();

                                    JSONArray jsonUsers = rspData.optJSONArray("nearby_friends");

                                    if (jsonUsers != null) {
                                        for (int i = 0; i < jsonUsers.length(); i++) {
                                            try {
                                                JSONObject juser = jsonUsers.getJSONObject(i);
                                                RecomUser recomUser = RecomUser.Companion.parseFromJson(juser.optJSONObject("uinfo"));

                                                // The distance, 0 when missing, is formatted into
                                                // the metre_d resource string and stored as the
                                                // user's description.
                                                int dis = juser.optInt("dis");
                                                recomUser.setDesc(StringFormatter.format(HSingApplication.getResString(R.string.metre_d), new Object[]{dis}));

                                                users.add(recomUser);
                                            } catch (JSONException e) {
                                                // malformed entries are skipped
                                            }
                                        }
                                    }

                                    ArrayList<RecomUser> recomUsers = new ArrayList<>();

                                    JSONArray jsonRecomUsers = rspData.optJSONArray("recomm_users");

                                    if (jsonRecomUsers != null) {
                                        for (int i = 0; i < jsonRecomUsers.length(); i++) {
                                            try {
                                                JSONObject juser = jsonRecomUsers.getJSONObject(i);
                                                RecomUser recomUser = RecomUser.Companion.parseFromJson(juser.optJSONObject("uinfo"));
                                                recomUser.setDesc(juser.optString("recomm_tag"));

                                                // For recomm_type 1, the avatar and nick are
                                                // replaced by the fbAvatar and fbName of the parsed
                                                // user info.
                                                if (juser.optInt("recomm_type") == 1) {
                                                    recomUser.setAvatar(recomUser.getUserInfo().fbAvatar);
                                                    recomUser.setNick(recomUser.getUserInfo().fbName);
                                                }

                                                recomUsers.add(recomUser);
                                            } catch (JSONException e) {
                                                // malformed entries are skipped
                                            }
                                        }
                                    }

                                    if (listeners != null) {
                                        for (SongFriendsListener listener : listeners) {
                                            // The request's id and qty are passed back so a
                                            // listener can tell which request this result answers;
                                            // fetchMore is echoed as the last argument.
                                            listener.onSongFriendsLoaded(true, songs, (Integer) requestParams.get("id"), (Integer) requestParams.get("qty"), lastSongId, songrooms, roomOffsetId, friendsPlayingItems, users, recomUsers, liveRecommends, hasMore,fetchMore);
                                        }
                                    }
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (listeners != null) {
                                // A failed qty 1 request is silent. Any other failure calls each
                                // listener with result false, null lists, zero lastSongId and room
                                // offset, and hasMore true.
                                if ((Integer) requestParams.get("qty") == 1) {
                                    return;
                                }

                                for (SongFriendsListener listener : listeners) {
                                    listener.onSongFriendsLoaded(false, null, (Integer) requestParams.get("id"), (Integer) requestParams.get("qty"), 0, null, 0, null, null, null, null, true,fetchMore);
                                }
                            }
                        }
                    }
                }, 0, fetchMore);
    }

    private static SongFriendsManager instance;

    /**
     * Double-checked lazy creation; the context from the first call is kept in the single
     * instance, and later context arguments are ignored.
     */
    public static SongFriendsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SongFriendsManager.class) {
                if (instance == null) {
                    instance = new SongFriendsManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Appends each parsable entry that has an owner to songs, marks it with modify 1 and caches it
     * in SongInfoManager. The owner comes from the given map, or else from
     * UserInfoManager.getUserInfoAsync with null callbacks; entries still without an owner are
     * dropped. Returns an id for the last array entry: its parsed song id, or its raw id field if
     * parsing gave null. It returns -1 for an empty array, when the last entry has no id, or when
     * the last entry was dropped, because the continue skips the check.
     */
    private int parseSongItems(ArrayList<SongFriendsCircleItem> songs, JSONArray jsonItems, SparseArray<UserInfo> userInfoSparseArray) throws JSONException {
        int count = jsonItems.length();
        JSONObject jsonItem = null;

        for (int i = 0; i < count; i++) {
            jsonItem = jsonItems.getJSONObject(i);
            SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(jsonItem);

            if (item != null) {
                item.modify = 1;

                UserInfo userInfo = null;

                if (userInfoSparseArray != null) {
                    userInfo = userInfoSparseArray.get(item.mUid);
                }

                if (userInfo == null) {
                    userInfo = UserInfoManager.getInstance().getUserInfoAsync(item.mUid, null, null);
                }

                if (userInfo != null) {
                    item.mUserInfo = userInfo;
                    songs.add(item);

                    SongInfoManager.getInstance().cacheSong(item);
                } else {
                    continue;
                }
            }

            // The return is checked only on the last index, so earlier entries never end the loop
            // early.
            if (i == count - 1) {
                if (item != null) {
                    return item.mSong.getSongId();
                } else if (jsonItem != null && jsonItem.has("id")) {
                    return jsonItem.getInt("id");
                }
            }
        }

        return -1;
    }

    /**
     * Calls onUserChanged with null on each listener, the same callback the newest-song check uses
     * with a real user.
     */
    public void notifyUserCleared() {
        if (listeners != null) {
            for (SongFriendsListener listener : listeners) {
                listener.onUserChanged(null);
            }
        }
    }

    /**
     * Deletes the per-uid file that requestFriendsData writes and loadSongList reads; the uid is
     * read at call time, so this must run while that user's uid is still current.
     */
    public void clearCache() {
        File cacheFile = new File(FileUtil.downloadPath(), "cache_song_friends_circle_" + HSingApplication.getInstance().getUid());

        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * Sends the chorus-song action with fetchMore always true and no room offset or location; the
     * response goes through the same parser, so id 0 gets the same first-page handling.
     */
    public void requestChorusSongs(int id, int qty) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "MyMusic.getFriendChorusSong");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("id", id);
        params.put("qty", qty);
        requestFriendsData(params, "MyMusic.getFriendChorusSong", true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 1 is the message loadSongList posts with its cached list as obj. The method returns
        // true for every message, so each one counts as handled.
        if (msg.what == 1) {
            if (listeners != null) {
                for (SongFriendsListener listener : listeners) {
                    listener.onCachedSongsLoaded((ArrayList<SongFriendsCircleItem>) msg.obj);
                }
            }
        }

        return true;
    }

    public void loadFirstPage() {
        // First page: id 0, qty 1, no room offset, zero coordinates and no fetch-more, so it reads
        // the cache but its response never rewrites the cache.
        loadSongList(0, 1, 0, 0L, 0L, false);
    }

    public void loadSongList(int id, int qty, int roomOffsetId, double latitude, double longitude, boolean fetchMore) {
        // For id 0 the cache is read on a new thread while the network request below is sent at
        // once; the code does not order onCachedSongsLoaded against onSongFriendsLoaded.
        if (id == 0) {
            new Thread() {
                @Override
                public void run() {
                    ArrayList<SongFriendsCircleItem> cachedItems= new ArrayList<>();

                    File cacheFile = new File(FileUtil.downloadPath(), "cache_song_friends_circle_" + HSingApplication.getInstance().getUid());
                    String source = FileUtil.readFile(cacheFile, false);

                    try {
                        // A JSONException is caught and leaves the list empty. No user map is
                        // given, so owners come only from UserInfoManager, and songs whose owner
                        // is unknown there are dropped.
                        JSONArray jsonItems = new JSONArray(source);
                        parseSongItems(cachedItems, jsonItems, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Nothing is posted for an empty result, so listeners get onCachedSongsLoaded
                    // only when at least one cached song kept its owner.
                    if (cachedItems.size() != 0) {
                        Message.obtain(mainHandler, 1, cachedItems).sendToTarget();
                    }
                }
            }.start();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetFocusSongList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("id", id);
        params.put("qty", qty);
        params.put("room_offset", roomOffsetId);
        // v is always 3 and sex always 0 for this action.
        params.put("v", 3);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("sex", 0);

        requestFriendsData(params, "GetFocusSongList", fetchMore);
    }

    /**
     * Duplicates, by equals, are ignored, so a listener is called once per event however often it
     * is added.
     */
    public void addListener(SongFriendsListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing the last listener nulls the list and clears all pending handler messages, so a
     * cached list posted earlier is discarded instead of delivered.
     */
    public void removeListener(SongFriendsListener listener) {
        if (listeners != null) {
            listeners.remove(listener);

            if (listeners.size() == 0) {
                listeners.clear();
                listeners = null;

                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Only onUserChanged must be implemented; the other two callbacks default to doing nothing.
     */
    public interface SongFriendsListener {

        void onUserChanged(UserInfo user);

        default void onCachedSongsLoaded(ArrayList<SongFriendsCircleItem> cachedSongs) {}

        /**
         * On failure, result is false with null lists and hasMore true; pullToFetchMore echoes the
         * fetchMore flag of the request.
         */
        default void onSongFriendsLoaded(boolean result, ArrayList<SongFriendsCircleItem> songs, int id,
                                 int qty, int lastSongId,
                                 ArrayList<SongKRoom> songrooms, int roomOffsetId,
                                 ArrayList<FriendsPlayingItem> liveItems,
                                 ArrayList<RecomUser> nearUsersItem,
                                 ArrayList<RecomUser> recomUsersItem,
                                 ArrayList<LiveRoomRecommendItem> liveRecommendItem,
                                 boolean hasMore, boolean pullToFetchMore) {}
    }
}
