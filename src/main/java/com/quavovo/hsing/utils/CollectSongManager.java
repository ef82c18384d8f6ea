package com.quavovo.hsing.utils;

import android.util.SparseArray;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the signed-in user's collected songs. Pages are fetched over HTTP (20 a page,
 * page 0 first) and appended to one list, which every listener gets whole with the number of songs
 * the page brought; page 0 starts the list again. Adding puts a work into the collection and at the top of the
 * list; deleting removes a song from the collection and from the list.
 * Results come on the main thread (HttpUtils). The action names are this client's:
 * "getMyCollectSongs" (uid, token, page, size) answering response_data.list, user (the singers) and total, and
 * "addCollectSong" and "delCollectSong" (uid, token, songId).
 */
public class CollectSongManager implements HttpUtils.ResultCallback {

    public interface CollectSongListener {
        void onAddResult(boolean succ);

        /** list is every song loaded so far; pageCount the number the last page brought (below 20: no more). */
        void onCollectListLoaded(ArrayList<SongFriendsCircleItem> list, int pageCount);

        void onDeleteResult(boolean succ);
    }

    private static final int PAGE_SIZE = 20;
    private static final int REQ_LIST = 1;
    private static final int REQ_DELETE = 2;
    private static final int REQ_ADD = 3;

    private static CollectSongManager instance;

    private final ArrayList<CollectSongListener> listeners = new ArrayList<>();
    private final ArrayList<SongFriendsCircleItem> collectSongs = new ArrayList<>();
    private int collectCount;

    private CollectSongManager() {
    }

    public static CollectSongManager getInstance() {
        if (instance == null) {
            synchronized (CollectSongManager.class) {
                if (instance == null) {
                    instance = new CollectSongManager();
                }
            }
        }
        return instance;
    }

    public void addListener(CollectSongListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CollectSongListener listener) {
        listeners.remove(listener);
    }

    /** The songs loaded so far (a copy: listeners get the whole list on each load). */
    public ArrayList<SongFriendsCircleItem> getCollectSongs() {
        return new ArrayList<>(collectSongs);
    }

    /** The total the server last reported, or the loaded count if that is larger. */
    public int getCollectCount() {
        return Math.max(collectCount, collectSongs.size());
    }

    /** Forgets the list, e.g. when the user signs out. */
    public void clear() {
        collectSongs.clear();
        collectCount = 0;
    }

    public void fetchCollectList(int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "getMyCollectSongs");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("page", page);
        params.put("size", PAGE_SIZE);
        HttpUtils.request(UrlConfig.webIndexUrl, "getMyCollectSongs", HttpUtils.HttpMethod.GET, params, this, REQ_LIST, page);
    }

    /** Whether the song is in the loaded list. */
    public boolean isCollected(int songId) {
        for (SongFriendsCircleItem item : collectSongs) {
            if (item.mSong != null && item.mSong.getSongId() == songId) {
                return true;
            }
        }
        return false;
    }

    public void addCollect(SongFriendsCircleItem item) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "addCollectSong");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("songId", item.mSong.getSongId());
        HttpUtils.request(UrlConfig.webIndexUrl, "addCollectSong", HttpUtils.HttpMethod.GET, params, this, REQ_ADD, item);
    }

    public void deleteCollect(int songId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "delCollectSong");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("songId", songId);
        HttpUtils.request(UrlConfig.webIndexUrl, "delCollectSong", HttpUtils.HttpMethod.GET, params, this, REQ_DELETE, songId);
    }

    @Override
    public void onResult(int statusCode, String responseString, int requestCode, Object tag) {
        boolean succ = false;
        JSONObject data = null;
        if (statusCode == 200) {
            try {
                JSONObject json = new JSONObject(responseString);
                succ = ResponseParser.isSuccess(json);
                data = json.optJSONObject("response_data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == REQ_LIST) {
            int page = (Integer) tag;
            int pageCount = 0;
            if (succ) {
                if (page == 0) {
                    collectSongs.clear();
                }
                if (data != null) {
                    collectCount = data.optInt("total", collectCount);
                    // The singers come with the list, as in the app's other work lists: each work
                    // gets its singer's info, and the user cache is refreshed with them.
                    SparseArray<UserInfo> users = new SparseArray<>();
                    JSONArray userList = data.optJSONArray("user");
                    for (int i = 0; userList != null && i < userList.length(); i++) {
                        try {
                            UserInfo user = UserInfo.parseFromJson(userList.getJSONObject(i));
                            users.put(user.uid, user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    UserInfoManager.getInstance().refreshUserInfos(users);
                    JSONArray list = data.optJSONArray("list");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        try {
                            SongFriendsCircleItem item = SongFriendsCircleItem.parseSongFriendsItemFromJson(list.getJSONObject(i));
                            pageCount++;
                            if (item != null) {
                                if (users.get(item.mUid) != null) {
                                    item.mUserInfo = users.get(item.mUid);
                                }
                                collectSongs.add(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ArrayList<SongFriendsCircleItem> songs = getCollectSongs();
            for (CollectSongListener listener : new ArrayList<>(listeners)) {
                listener.onCollectListLoaded(songs, pageCount);
            }
        } else if (requestCode == REQ_ADD) {
            if (succ) {
                collectSongs.add(0, (SongFriendsCircleItem) tag);
                collectCount++;
            }
            for (CollectSongListener listener : new ArrayList<>(listeners)) {
                listener.onAddResult(succ);
            }
        } else if (requestCode == REQ_DELETE) {
            if (succ) {
                int songId = (Integer) tag;
                for (int i = collectSongs.size() - 1; i >= 0; i--) {
                    SongFriendsCircleItem item = collectSongs.get(i);
                    if (item.mSong != null && item.mSong.getSongId() == songId) {
                        collectSongs.remove(i);
                    }
                }
                if (collectCount > 0) {
                    collectCount--;
                }
            }
            for (CollectSongListener listener : new ArrayList<>(listeners)) {
                listener.onDeleteResult(succ);
            }
        }
    }
}
