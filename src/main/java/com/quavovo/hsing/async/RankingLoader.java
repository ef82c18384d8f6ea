/*
 * Loads one slice of a song ranking chosen by the message type and posts the result on the event
 * bus. loadRanking maps the type to a server action and a cache key, then sends a POST and moves
 * the callback to the short-task pool. There users are parsed first into a map keyed by uid and
 * pushed to UserInfoManager, then songs are parsed and each is linked to its user. For a request
 * starting at 0 that yields at least one item, the raw response is written to CacheStore under the
 * key. The cache key is disabled while parsing and enabled again afterwards.
 */
package com.quavovo.hsing.async;

import android.util.SparseArray;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.CacheStore;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.ZoneUtils;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingLoader {
    /**
     * Created once with the caller's message type, which also selects the ranking in loadRanking.
     * The same object is mutated and posted on each load.
     */
    private EventBus.EventMessage state;

    /**
     * slice and start are sent unchanged as the page size and offset. Only start == 0 lets a
     * response be cached.
     */
    private int slice;
    private int start;

    private String actionName;
    private String cacheKey;

    public RankingLoader(int messageType, int slice, int start) {
        state = new EventBus.EventMessage(messageType);
        this.slice = slice;
        this.start = start;
    }

    public void loadRanking() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Unknown message types return here, before any request is sent or any event is posted, so
        // the caller gets no reply at all.
        switch (state.what) {
            case 502:
                actionName = "Recommend";
                cacheKey = "recommend";
                break;
            case 520:
                actionName = "GetMvRanking";
                cacheKey = "mv_song";
                break;
            case 506:
                actionName = "GetWeekHotRanking";
                // The area comes from the saved preference, falling back to the device zone. It is
                // part of the cache key, so each area has its own cache entry: area "x" uses
                // "area_song_x". It is also put in extra so listeners can tell which area the list
                // belongs to.
                String area = AppPrefs.getInstance().getString("key_rank_area_name", ZoneUtils.getZone());
                cacheKey = "area_song_" + area;
                params.put("area", area);
                state.extra = area;
                break;
            case 504:
                actionName = "NewMusic";
                cacheKey = "new_song";
                break;
            case 508:
                actionName = "GetGoldenMelodyList";
                cacheKey = "official_song";
                break;
            case 510:
                actionName = "GetChorusRanking";
                cacheKey = "chorus_song";
                break;
            default:
                return;
        }
        params.put("action", actionName);
        params.put("slice", slice);
        params.put("start", start);
        // uid is sent as a string, token as whatever getToken returns.
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl, actionName, HttpUtils.HttpMethod.POST, params,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(final int status, final String responseString, int respCode, Object obj) {
                        ThreadPoolManager.getInstance().executeShort(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 200) {
                                    // success and error are reset only on the 200 path. failed and
                                    // empty are never cleared, so a reused loader keeps earlier
                                    // values.
                                    state.success = false;
                                    state.error = false;
                                    try {
                                        // The cache key stays disabled while the response is
                                        // parsed. enableCache runs whether or not a JSONException
                                        // is thrown.
                                        CacheStore.disableCache(cacheKey);
                                        JSONObject responseJson = new JSONObject(responseString);
                                        JSONObject dataJson = responseJson.getJSONObject("response_data");
                                        SparseArray<UserInfo> userInfos = new SparseArray<>();
                                        if (dataJson.has("user")) {
                                            JSONArray jsonArray = dataJson.getJSONArray("user");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                UserInfo user = UserInfo.parseFromJson(jsonArray.getJSONObject(i));
                                                // Keyed by uid, so a duplicate uid in the array
                                                // keeps the last entry parsed.
                                                userInfos.put(user.uid, user);
                                            }
                                            UserInfoManager.getInstance().refreshUserInfos(userInfos);
                                        }
                                        if (dataJson.has("song")) {
                                            JSONArray jsonArray = dataJson.getJSONArray("song");
                                            if (jsonArray.length() > 0) {
                                                ArrayList<SongFriendsCircleItem> _data = new ArrayList<>();
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    SongFriendsCircleItem item =
                                                            SongFriendsCircleItem.parseSongFriendsItemFromJson(jsonArray.getJSONObject(i));
                                                    if (item != null) {
                                                        // Songs whose uid has no entry in the user array get
                                                        // a null user.
                                                        item.mUserInfo = userInfos.get(item.mUid);
                                                        _data.add(item);
                                                    }
                                                }
                                                if (_data.size() > 0) {
                                                    state.success = true;
                                                    state.data = _data;
                                                    // Only the first page is cached, and the stored text
                                                    // is the full raw response, not the parsed list.
                                                    if (start == 0) {
                                                        CacheStore.writeCache(cacheKey, responseString);
                                                    }
                                                }
                                            } else {
                                                // An empty song array sets empty. A response without
                                                // a "song" key sets no flag and leaves success
                                                // false.
                                                state.empty = true;
                                            }
                                        }
                                        CacheStore.enableCache(cacheKey);
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                        state.error = true;
                                        CacheStore.enableCache(cacheKey);
                                    }
                                } else {
                                    state.failed = true;
                                }
                                // Posted once per call on every network result, including failures
                                // and parse errors.
                                EventBus.getInstance().post(state);
                            }
                        });
                    }
                }, 0, null);
    }
}
