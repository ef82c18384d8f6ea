/*
 * Builds ranking requests for a web API, hands the parsed rows to registered listeners, and keeps
 * a per-request cache of the last good response. requestCharmRank picks the API action from type,
 * fromType and isFirstTap and records those arguments in a Bundle. onResult gets that Bundle back,
 * parses the body, dispatches "Loaded" callbacks and writes the cache under a key built from the
 * Bundle. loadCharmRank builds the same Bundle and reads that cache on the thread pool, then
 * dispatches "Updated" callbacks through handleRankData. Award lists and award history bypass the
 * listeners and are posted on EventBus as codes 6503 and 6504.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.RankCacheLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.CharmItem;
import com.quavovo.hsing.model.CharmUserItem;
import com.quavovo.hsing.model.KRoom;
import com.quavovo.hsing.model.RankReward;
import com.quavovo.hsing.model.RewardHistory;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the response callback for every ranking request, so one onResult handles list-style
 * and room-style ranks and tells them apart only by the Bundle sent with each request.
 */
public class CharmRankManager2 implements HttpUtils.ResultCallback {
    /**
     * getInstance creates this lazily, but the constructor is public, so a separately constructed
     * manager has its own listener list and its dispatches do not reach listeners added to the
     * shared instance.
     */
    public static CharmRankManager2 instance;

    /**
     * Every dispatch path walks this list by index with the size read once before the loop, and a
     * listener added twice is called twice per dispatch.
     */
    private ArrayList<CharmRankListener> listeners;

    /**
     * The second null check inside the class lock keeps two threads that both saw null from each
     * building an instance.
     */
    public static CharmRankManager2 getInstance() {
        if (instance == null) {
            synchronized (CharmRankManager2.class) {
                if (instance == null) {
                    instance = new CharmRankManager2();
                }
            }
        }
        return instance;
    }

    public CharmRankManager2() {
        listeners = new ArrayList<CharmRankListener>();
    }

    /**
     * type selects the period, fromType the screen context and isFirstTap the tab; rid is sent
     * only for fromType 2, and queryUid goes out as queryUid or singer depending on the tab. The
     * same five values are stored in a Bundle so the response and cache paths can rebuild the key.
     */
    public void requestCharmRank(String type, int fromType, int isFirstTap, int rid, int queryUid) {
        // Maps the period to a number used as bang_sub_type: daily or "1" gives 1, weekly or "2"
        // gives 2, monthly or "3" gives 3, and "4" or any other value stays 0.
        int subType = 0;
        if (type.equals("daily") || type.equals("1")) {
            subType = 1;
        } else if (type.equals("weekly") || type.equals("2")) {
            subType = 2;
        } else if (type.equals("monthly") || type.equals("3")) {
            subType = 3;
        }

        String action = "";
        // Never reassigned, so it only serves as the award bang type 3 when fromType is 0 and
        // isFirstTap is 0.
        int bangType = 3;
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("type", type);
        // Numeric types go to room and user rank actions keyed on fromType; a fromType outside 1
        // to 5 leaves no action chosen for them.
        switch (type) {
            case "1":
            case "2":
            case "3":
            case "4": {
                if (fromType == 4) {
                    if (isFirstTap == 0) {
                        action = "Radio.CharmRank";
                    } else {
                        action = "KTV.PopularRank";
                    }
                } else if (fromType == 1) {
                    if (isFirstTap == 0) {
                        action = "KTV.CharmRank";
                    } else if (isFirstTap == 1) {
                        action = "KTV.PopularRank";
                    } else {
                        // Here bang_sub_type carries the type string itself, unlike the word-type
                        // branch below, which sends the numeric subType.
                        paramMap.put("bang_type", 2);
                        paramMap.put("bang_sub_type", type);
                        action = "Bang.GetSenderGiftRank";
                    }
                } else if (fromType == 2) {
                    if (isFirstTap == 0) {
                        paramMap.put("rid", rid);
                        action = "KTV.PopularRank";
                    } else {
                        paramMap.put("rid", rid);
                        action = "KTV.RoomFansRank";
                    }
                } else if (fromType == 3) {
                    if (isFirstTap == 0) {
                        // -1 means no user was given, so queryUid is left out of the request
                        // instead of being sent as -1.
                        if (queryUid != -1)
                            paramMap.put("queryUid", queryUid);
                        action = "KTV.CharmRank";
                    } else {
                        paramMap.put("singer", queryUid);
                        action = "KTV.UserFansRank";
                    }
                } else if (fromType == 5) {
                    if (isFirstTap == 0) {
                        if (queryUid != -1)
                            paramMap.put("queryUid", queryUid);
                        action = "Radio.CharmRank";
                    } else {
                        paramMap.put("singer", queryUid);
                        action = "Radio.UserFansRank";
                    }
                }
                break;
            }
            case "daily":
            case "weekly":
            case "monthly": {
                // For example, type "weekly" with isFirstTap 1 sends Bang.GetSenderGiftRank with
                // bang_type 4 and bang_sub_type 2.
                if (isFirstTap == 0) {
                    action = "GetUserCharmRanking";
                } else {
                    paramMap.put("bang_type", 4);
                    paramMap.put("bang_sub_type", subType);
                    action = "Bang.GetSenderGiftRank";
                }

                break;
            }
            // Unknown types are requested as daily in the parameters, but the Bundle keeps the
            // original type string, which onResult's switch does not match.
            default: {
                paramMap.put("type", "daily");
                action = "GetUserCharmRanking";
                break;
            }
        }
        // uid and token come from the application object on each call, so a request always carries
        // the session current at call time.
        paramMap.put("action", action);
        paramMap.put("uid", HSingApplication.getInstance().getUid());
        paramMap.put("token", HSingApplication.getInstance().getToken());
        // The key "singer" holds queryUid; buildCacheKey and loadCharmRank read and write the same
        // key names, so renaming one breaks the match between stored and loaded cache entries.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("fromType", fromType);
        bundle.putInt("isFirstTap", isFirstTap);
        bundle.putInt("rid", rid);
        bundle.putInt("singer", queryUid);

        // The Bundle goes as the last argument and comes back as onResult's data parameter, where
        // it is cast to Bundle.
        HttpUtils.request(ApiConfig.webIndexUrl, action, HttpUtils.HttpMethod.GET, paramMap, this, 0, bundle);

        // Awards are fetched only for fromType 0 and 1. For example, fromType 0 with isFirstTap 1
        // and type "daily" calls fetchAwards(4, 1, bundle), and fromType 1 with isFirstTap 1
        // fetches none.
        if (fromType == 0) {
            int fetchType = (isFirstTap != 0 ? 4 : bangType);
            fetchAwards(fetchType, subType, bundle);
        } else if (fromType == 1) {
            if (isFirstTap == 0) {
                fetchAwards(1, subType, bundle);
            } else if (isFirstTap == 2) {
                fetchAwards(2, subType, bundle);
            }
        }
    }

    /**
     * Result arrives only as an EventBus message with code 6503 carrying the caller's Bundle, so
     * subscribers can match the awards to the rank request that triggered them.
     */
    public void fetchAwards(int bangType, int subType, Bundle bundle) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("action", "Bang.getAwards");
        paramMap.put("bang_type", bangType);
        paramMap.put("bang_sub_type", subType);
        paramMap.put("uid", HSingApplication.getInstance().getUid());
        paramMap.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl, "Bang.getAwards", HttpUtils.HttpMethod.POST, paramMap,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String responseBody, int httpCode, Object data) {
                        // success starts false, so each path that does not reach the parsed list
                        // posts a failure. A successful JSON reply without a data array posts
                        // success false with neither error flag set.
                        EventBus.EventMessage message = new EventBus.EventMessage(6503);
                        message.success = false;
                        message.bundle = bundle;
                        if (statusCode == 200) {
                            try {
                                JSONObject responseJsonObject = new JSONObject(responseBody);
                                boolean ok = JsonResponseUtil.isSuccess(responseJsonObject);
                                if (ok) {
                                    JSONArray rewardJSONArray = JsonResponseUtil.getDataArray(responseJsonObject);
                                    // Null elements are skipped, so the list can be shorter than
                                    // the array, and an element that is not an object ends in the
                                    // parse-error branch with no partial list sent.
                                    if (rewardJSONArray != null) {
                                        ArrayList<RankReward> rewardList = new ArrayList<RankReward>();
                                        for (int i = 0; i < rewardJSONArray.length(); i++) {
                                            JSONObject rewardJSONObject = rewardJSONArray.getJSONObject(i);
                                            if (rewardJSONObject != null) {
                                                final RankReward reward = RankReward.parseFromJson(rewardJSONObject);
                                                rewardList.add(reward);
                                            }
                                        }
                                        message.success = true;
                                        message.obj = rewardList;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.parseError = true;
                            }
                        } else {
                            message.networkError = true;
                        }
                        EventBus.getInstance().post(message);
                    }
                }, 0, null);
    }

    /**
     * Posts code 6504 whatever the outcome, with bangType copied into intValue so a subscriber
     * waiting on several history requests can tell the replies apart.
     */
    public void fetchAwardHistory(final int bangType) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("action", "Bang.GetAwardHistory");
        paramMap.put("bang_type", bangType);
        paramMap.put("uid", HSingApplication.getInstance().getUid());
        paramMap.put("token", HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl, "Bang.GetAwardHistory", HttpUtils.HttpMethod.POST, paramMap, new
                HttpUtils.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String responseBody, int httpCode, Object data) {
                        EventBus.EventMessage message = new EventBus.EventMessage(6504);
                        // Set before the status check, so failure messages still name the bang
                        // type that was asked for.
                        message.intValue = bangType;
                        message.success = false;
                        if (statusCode == 200) {
                            try {
                                JSONObject responseJsonObject = new JSONObject(responseBody);
                                boolean ok = JsonResponseUtil.isSuccess(responseJsonObject);
                                if (ok) {
                                    JSONObject rewardHistoryJSONObject = JsonResponseUtil.getDataObject(responseJsonObject);
                                    RewardHistory rewardHistory = RewardHistory.parseFromJson(rewardHistoryJSONObject);
                                    message.success = true;
                                    message.obj = rewardHistory;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                message.parseError = true;
                            }
                        } else {
                            message.networkError = true;
                        }
                        EventBus.getInstance().post(message);
                    }
                }, 0, null);
    }

    /**
     * Null is ignored; the same listener is not checked for, so adding it twice doubles its
     * callbacks.
     */
    public void addListener(CharmRankListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * removals.
     */
    public void removeListener(CharmRankListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * Builds the Bundle with the same keys and values requestCharmRank stores, so buildCacheKey
     * yields the key the network path wrote to. Cached rows reach listeners through the "Updated"
     * callbacks, not "Loaded".
     */
    public void loadCharmRank(String type, int fromType, int isFirstTap, int rid, int queryUid) {
        Bundle userBundle = new Bundle();
        userBundle.putString("type", type);
        userBundle.putInt("fromType", fromType);
        userBundle.putInt("isFirstTap", isFirstTap);
        userBundle.putInt("rid", rid);
        userBundle.putInt("singer", queryUid);

        // The cache read runs on the short-task pool and its result is handled in handleRankData
        // through the RankDataCallback.
        ThreadPoolManager.getInstance().executeShort(new RankCacheLoader(userBundle, new RankDataCallback() {
            @Override
            public void onRankData(Bundle bundle, String userData) {
                handleRankData(bundle, userData);
            }
        }));
    }

    /**
     * userData is expected in the form the network path cached: for numeric types the
     * response_data object, for the other types the bare rank array. Any parse or dispatch
     * exception sends an ok=false callback.
     */
    private void handleRankData(Bundle bundle, String userData) {
        String type = bundle.getString("type");
        int fromType = bundle.getInt("fromType");
        int isFirstTap = bundle.getInt("isFirstTap");
        try {
            switch (type) {
                case "1":
                case "2":
                case "3":
                case "4": {
                    // Parsing runs before ok is computed, so an empty or null string fails here
                    // and goes to the catch block; ok is true whenever the code gets past this
                    // line.
                    JSONObject jsonObject = new JSONObject(userData);
                    boolean ok = !TextUtils.isEmpty(userData);
                    JSONArray rankJSONArray = jsonObject.getJSONArray("rank");
                    String rank = "--";
                    String charmValue = "0";
                    String rname = null;
                    String ownerNick = null;
                    String picUrl = null;
                    int owner = 0;
                    // For fromType 2, 3 or 5 on a non-first tab only user_rank is read; otherwise
                    // user_rank_precise wins over room_rank. With neither field present rank stays
                    // "--".
                    if (fromType == 2
                            || fromType == 3
                            || fromType == 5) {

                        if (isFirstTap != 0) {
                            if (jsonObject.has("user_rank")) {
                                rank = jsonObject.getString("user_rank");
                            }
                        } else {
                            if (jsonObject.has("user_rank_precise")) {
                                rank = jsonObject.getString("user_rank_precise");
                            } else if (jsonObject.has("room_rank")) {
                                rank = jsonObject.getString("room_rank");
                            }
                        }
                    } else {
                        if (jsonObject.has("user_rank_precise")) {
                            rank = jsonObject.getString("user_rank_precise");
                        } else if (jsonObject.has("room_rank")) {
                            rank = jsonObject.getString("room_rank");
                        }
                    }

                    // First present field wins in the order user_charm, room_score, user_score,
                    // and charmValue stays "0" if none is there.
                    if (jsonObject.has("user_charm")) {
                        charmValue = jsonObject.getString("user_charm");
                    } else if (jsonObject.has("room_score")) {
                        charmValue = jsonObject.getString("room_score");
                    } else if (jsonObject.has("user_score")) {
                        charmValue = jsonObject.getString("user_score");
                    }
                    if (jsonObject.has("rname")) {
                        rname = jsonObject.getString("rname");
                    }
                    if (jsonObject.has("owner")) {
                        owner = jsonObject.getInt("owner");
                    }
                    if (jsonObject.has("owner_nick")) {
                        ownerNick = jsonObject.getString("owner_nick");
                    }

                    if (jsonObject.has("pic_url")) {
                        picUrl = jsonObject.getString("pic_url");
                    }
                    // Same keys as the network path's extra, except that frame_resource_url is not
                    // copied from the cache here.
                    Bundle extra = new Bundle();
                    extra.putString("rank", rank);
                    extra.putString("charmValue", charmValue);
                    extra.putString("rname", rname);
                    extra.putInt("owner", owner);
                    extra.putString("owner_nick", ownerNick);
                    extra.putString("pic_url", picUrl);
                    dispatchCharmRank(ok, bundle, extra, rankJSONArray, true);
                    break;
                }
                default: {
                    JSONArray jsonArray = new JSONArray(userData);
                    boolean ok = !TextUtils.isEmpty(userData);
                    dispatchUserCharm(ok, bundle, jsonArray, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            int size = listeners.size();
            switch (type) {
                case "1":
                case "2":
                case "3":
                case "4": {
                    for (int i = 0; i < size; i++) {
                        final CharmRankListener listener = listeners.get(i);
                        if (isFirstTap == 0) {
                            if (fromType == 1 || fromType == 4) {
                                listener.onCharmUsersUpdated(false, null, bundle, null);
                            } else if (fromType == 2) {
                                listener.onRoomRankUpdated(false, null, bundle, null);
                            } else if (fromType == 3 || fromType == 5) {
                                listener.onCharmUsersUpdated(false, null, bundle, null);
                            }
                        } else {
                            if (fromType == 1 || fromType == 4) {
                                listener.onRoomRankUpdated(false, null, bundle, null);
                            } else if (fromType == 2) {
                                listener.onCharmUsersUpdated(false, null, bundle, null);
                            } else if (fromType == 3 || fromType == 5) {
                                listener.onCharmUsersUpdated(false, null, bundle, null);
                            }
                        }
                    }

                    break;
                }
                // Word types and unknown types always fail as a user list, since their cached data
                // is a user array.
                default: {
                    for (int i = 0; i < size; i++)
                        listeners.get(i).onCharmUsersUpdated(false, null, bundle, null);
                    break;
                }
            }
        }
    }

    /**
     * Every element is parsed before any listener is called, so an element that is not an object
     * throws and no listener sees a partial list. cache true means the rows came from the cache
     * and selects onCharmUsersUpdated; false selects onCharmUsersLoaded. extra is always null for
     * these lists.
     */
    private void dispatchUserCharm(boolean ok, Bundle bundle, JSONArray jsonArray, boolean cache) throws JSONException {
        ArrayList<CharmUserItem> items = new ArrayList<>();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // Each row is built by CharmItem.parseFromJson and stored in a CharmUserItem list.
            final CharmUserItem item = CharmItem.parseFromJson(jsonArray.getJSONObject(i));
            items.add(item);
        }

        // Arguments go out in the order ok, items, request Bundle, extra, so the listener's third
        // parameter receives the request Bundle and its fourth the extra values.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            CharmRankListener listener = listeners.get(i);
            if (cache) {
                listener.onCharmUsersUpdated(ok, items, bundle, null);
            } else {
                listener.onCharmUsersLoaded(ok, items, bundle, null);
            }
        }
    }

    /**
     * Chooses between a user list and a KRoom list by fromType and isFirstTap. fromType 3 and 5
     * always yield users, fromType 1 and 4 yield rooms only on tab 1, and fromType 2 yields rooms
     * only on tab 0. A fromType outside 1 to 5 reaches no listener, and a bad array element throws
     * before any callback.
     */
    private void dispatchCharmRank(boolean ok, Bundle bundle, Bundle extra, JSONArray jsonArray, boolean cache) throws JSONException {
        String type = bundle.getString("type");
        int fromType = bundle.getInt("fromType");
        int isFirstTap = bundle.getInt("isFirstTap");
        // Both tabs of this branch build and send the same user list; the tabs differ only in
        // which fields went into extra.
        if (fromType == 3 || fromType == 5) {
            if (isFirstTap == 0) {
                ArrayList<CharmUserItem> items = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final CharmUserItem item = CharmItem.parseFromJson(jsonArray.getJSONObject(i));
                    items.add(item);
                }

                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onCharmUsersUpdated(ok, items, bundle, extra);
                    } else {
                        listener.onCharmUsersLoaded(ok, items, bundle, extra);
                    }
                }

            } else {
                ArrayList<CharmUserItem> items = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final CharmUserItem item = CharmItem.parseFromJson(jsonArray.getJSONObject(i));
                    items.add(item);
                }

                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onCharmUsersUpdated(ok, items, bundle, extra);
                    } else {
                        listener.onCharmUsersLoaded(ok, items, bundle, extra);
                    }
                }

            }
        } else if (fromType == 1 || fromType == 4) {
            // Tab 0 is the charm list and tab 2 the gift-sender list, both parsed as users; tab 1
            // matches the KTV.PopularRank request and is parsed as rooms.
            if (isFirstTap == 0) {
                ArrayList<CharmUserItem> items = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final CharmUserItem item = CharmItem.parseFromJson(jsonArray.getJSONObject(i));
                    items.add(item);
                }

                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onCharmUsersUpdated(ok, items, bundle, extra);
                    } else {
                        listener.onCharmUsersLoaded(ok, items, bundle, extra);
                    }
                }
            } else if (isFirstTap == 1) {
                // Rows are built with KRoom.parseToKRoom rather than CharmItem, and go to the room
                // callbacks.
                ArrayList<KRoom> kRooms = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final KRoom kRoom = KRoom.parseToKRoom(jsonArray.getJSONObject(i));
                    kRooms.add(kRoom);
                }

                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onRoomRankUpdated(ok, kRooms, bundle, extra);
                    } else {
                        listener.onRoomRankLoaded(ok, kRooms, bundle, extra);
                    }
                }
            } else {
                ArrayList<CharmUserItem> items = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final CharmUserItem item = CharmItem.parseFromJson(jsonArray.getJSONObject(i));
                    items.add(item);
                }
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onCharmUsersUpdated(ok, items, bundle, extra);
                    } else {
                        listener.onCharmUsersLoaded(ok, items, bundle, extra);
                    }
                }
            }
        } else if (fromType == 2) {
            // For fromType 2, tab 0 was sent as KTV.PopularRank with the room id, so its rows are
            // rooms; the fans tab is a user list.
            if (isFirstTap == 0) {
                ArrayList<KRoom> kRooms = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final KRoom kRoom = KRoom.parseToKRoom(jsonArray.getJSONObject(i));
                    kRooms.add(kRoom);
                }

                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onRoomRankUpdated(ok, kRooms, bundle, extra);
                    } else {
                        listener.onRoomRankLoaded(ok, kRooms, bundle, extra);
                    }
                }
            } else {
                ArrayList<CharmUserItem> items = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final CharmUserItem item = CharmItem.parseFromJson(jsonArray.getJSONObject(i));
                    items.add(item);
                }

                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    CharmRankListener listener = listeners.get(i);
                    if (cache) {
                        listener.onCharmUsersUpdated(ok, items, bundle, extra);
                    } else {
                        listener.onCharmUsersLoaded(ok, items, bundle, extra);
                    }
                }
            }
        }
    }


    /**
     * Handles every ranking response sent with this object as callback. A non-200 status is
     * dropped without notifying listeners, and only JSONException is caught, so other exceptions
     * from parsing or listeners propagate to the caller.
     */
    @Override
    public void onResult(int statusCode, final String responseBody, final int httpCode, final Object data) {
        if (statusCode == 200) {
            try {
                Bundle userBundle = (Bundle) data;
                String type = userBundle.getString("type");
                // This key is disabled while the response is parsed and rewritten, then enabled
                // again afterwards. The re-enable runs even when parsing throws.
                // The key comes from the bundle built at request time, so it matches the
                // one loadCharmRank builds from the same arguments.
                CacheStore.disableCache(buildCacheKey((userBundle)));
                try {
                // A type outside the seven listed strings matches no case, so its response is
                // neither dispatched nor cached; the finally block still re-enables the key.
                switch (type) {
                    case "1":
                    case "2":
                    case "3":
                    case "4": {
                        parseRankResponse(responseBody, userBundle);
                        break;
                    }
                    case "weekly":
                    case "daily":
                    case "monthly": {
                        parseListResponse(responseBody, userBundle);
                        break;
                    }
                }

                } finally {
                    CacheStore.enableCache(buildCacheKey((userBundle)));
                }

            } catch (JSONException e) {
                // A malformed body is only logged; listeners get no failure callback from this
                // path.
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves the word types. A response_status with a code key is treated as an error and nothing
     * is dispatched or cached.
     */
    private void parseListResponse(String responseBody, Bundle bundle) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);

        JSONObject status = jsonObject.getJSONObject("response_status");
        if (!status.has("code")) {
            JSONArray jsonArray;
            boolean ok = true;
            // Tab 0 (GetUserCharmRanking) returns the array directly as response_data; other tabs
            // (Bang.GetSenderGiftRank) nest it under rank inside the data object.
            if (bundle.getInt("isFirstTap") == 0) {
                jsonArray = jsonObject.getJSONArray("response_data");
            } else {
                jsonArray = JsonResponseUtil.getDataObject(jsonObject).getJSONArray("rank");
            }
            // Dispatch runs before the cache write, so if parsing a row throws, the old cache
            // entry is left as it was.
            dispatchUserCharm(ok, bundle, jsonArray, false);
            // Only the bare array is stored, which is what handleRankData's default branch parses
            // with new JSONArray.
            CacheStore.writeCache(buildCacheKey(bundle), jsonArray.toString());
        }
    }

    /**
     * Serves the numeric types and builds the same extra values as handleRankData, plus
     * frame_resource_url. An error code in response_status skips both dispatch and caching.
     */
    private void parseRankResponse(String responseBody, Bundle bundle) throws JSONException {
        int fromType = bundle.getInt("fromType");
        int isFirstTap = bundle.getInt("isFirstTap");
        JSONObject jsonObject = new JSONObject(responseBody);
        JSONObject status = jsonObject.getJSONObject("response_status");
        if (!status.has("code")) {
            // For example, {"rank":[...],"room_rank":"12","room_score":"3400"} with fromType 2 on
            // tab 0 gives rank "12" and charmValue "3400".
            JSONObject responseJsonObject = jsonObject.getJSONObject("response_data");
            JSONArray rankJSONArray = responseJsonObject.getJSONArray("rank");
            String rank = "--";
            String charmValue = "0";
            String rname = null;
            String ownerNick = null;
            String picUrl = null;
            String frameResourceUrl = null;
            int owner = 0;
            if (fromType == 2
                    || fromType == 3
                    || fromType == 5) {


                if (isFirstTap != 0) {
                    if (responseJsonObject.has("user_rank")) {
                        rank = responseJsonObject.getString("user_rank");
                    }
                } else {
                    if (responseJsonObject.has("user_rank_precise")) {
                        rank = responseJsonObject.getString("user_rank_precise");
                    } else if (responseJsonObject.has("room_rank")) {
                        rank = responseJsonObject.getString("room_rank");
                    }
                }
            } else {
                if (responseJsonObject.has("user_rank_precise")) {
                    rank = responseJsonObject.getString("user_rank_precise");
                } else if (responseJsonObject.has("room_rank")) {
                    rank = responseJsonObject.getString("room_rank");
                }
            }

            if (responseJsonObject.has("user_charm")) {
                charmValue = responseJsonObject.getString("user_charm");
            } else if (responseJsonObject.has("room_score")) {
                charmValue = responseJsonObject.getString("room_score");
            } else if (responseJsonObject.has("user_score")) {
                charmValue = responseJsonObject.getString("user_score");
            }
            if (responseJsonObject.has("rname")) {
                rname = responseJsonObject.getString("rname");
            }
            if (responseJsonObject.has("frame_resource_url")) {
                frameResourceUrl = responseJsonObject.getString("frame_resource_url");
            }
            // getInt throws JSONException if owner is present but not numeric, which aborts the
            // whole response with no dispatch.
            if (responseJsonObject.has("owner")) {
                owner = responseJsonObject.getInt("owner");
            }
            if (responseJsonObject.has("owner_nick")) {
                ownerNick = responseJsonObject.getString("owner_nick");
            }

            if (responseJsonObject.has("pic_url")) {
                picUrl = responseJsonObject.getString("pic_url");
            }
            Bundle extra = new Bundle();
            extra.putString("rank", rank);
            extra.putString("charmValue", charmValue);
            extra.putString("rname", rname);
            extra.putString("frame_resource_url", frameResourceUrl);
            extra.putInt("owner", owner);
            extra.putString("owner_nick", ownerNick);
            extra.putString("pic_url", picUrl);
            boolean ok = true;
            dispatchCharmRank(ok, bundle, extra, rankJSONArray, false);
            // Stores only response_data, not the whole reply, so handleRankData reads rank,
            // user_rank and the rest from the top level of the cached object.
            CacheStore.writeCache(buildCacheKey(bundle), responseJsonObject.toString());
        }
    }

    /**
     * 依據參數組合出快取的key值
     *
     * @param bundle 參數bundle
     * @return 快取key值
     */
    private String buildCacheKey(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so a Bundle without rid or singer still
        // builds a key.
        String type = bundle.getString("type");
        int fromType = bundle.getInt("fromType");
        int isFirstTap = bundle.getInt("isFirstTap");
        int rid = bundle.getInt("rid");
        int singer = bundle.getInt("singer");

        // Word types key only on tab, so all rooms and users share one entry per period and tab.
        // Numeric types append fromType, isFirstTap, rid and singer with no separator.
        String cacheKey = "";
        switch (type) {

            case "weekly": {
                cacheKey = "cache_charm_rank_weekly" + isFirstTap;
                break;
            }
            case "daily": {
                cacheKey = "cache_charm_rank_daily" + isFirstTap;
                break;
            }
            case "monthly": {
                cacheKey = "cache_charm_rank_monthly" + isFirstTap;
                break;
            }

            // For example, fromType 2, isFirstTap 0, rid 15 and singer -1 give
            // "cache_kroom_charm_rank_weekly2015-1".
            case "2": {
                cacheKey = "cache_kroom_charm_rank_weekly" + fromType + isFirstTap + rid + singer;

                break;
            }
            case "1": {
                cacheKey = "cache_kroom_charm_rank_daily" + fromType + isFirstTap + rid + singer;
                break;
            }
            case "3": {
                cacheKey = "cache_kroom_charm_rank_monthly" + fromType + isFirstTap + rid + singer;
                break;
            }
            case "4": {
                cacheKey = "cache_kroom_charm_rank_totally" + fromType + isFirstTap + rid + singer;
                break;

            }
            // Unknown types share the daily key, matching the request, which sends them to the
            // server as daily.
            default: {
                cacheKey = "cache_charm_rank_daily" + isFirstTap;
                break;
            }
        }
        return cacheKey;
    }

    /**
     * 回傳載入的排行資料
     */
    public interface RankDataCallback {
        /**
         * loadCharmRank's implementation passes both values to handleRankData, which expects
         * userData in the shape parseRankResponse or parseListResponse stored.
         */
        void onRankData(Bundle bundle, String userData);
    }

    /**
     * Loaded callbacks fire for network responses and Updated callbacks for cache reads and
     * cache-read failures. At every call site the third argument is the request Bundle and the
     * fourth is the extra Bundle, null for word types and failures.
     */
    public interface CharmRankListener {
        void onCharmUsersLoaded(boolean ok, ArrayList<CharmUserItem> items, Object result, Bundle bundle);

        void onRoomRankLoaded(boolean ok, ArrayList<KRoom> items, Object result, Bundle bundle);

        void onRoomRankUpdated(boolean ok, ArrayList<KRoom> items, Object result, Bundle bundle);

        void onCharmUsersUpdated(boolean ok, ArrayList<CharmUserItem> items, Object result, Bundle
                bundle);
    }
}
