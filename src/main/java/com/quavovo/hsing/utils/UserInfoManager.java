/*
 * Looks up user profiles through three levels: an in-memory LRU cache of clones, the UserInfoDao
 * database and the web API. Lookups try the cache, then the database, then the server. Each server
 * result goes through updateUserInfo, which stamps the time, caches a clone and writes the
 * database on a background thread. shouldRefresh and lastFetchTimes limit how often one uid is
 * refreshed, and single-user results reach callbacks on the main thread. The class also stores the
 * login data returned by LoginJNI, rebuilds the own profile from settings and reads a user's KTV
 * room status.
 */
package com.quavovo.hsing.utils;

import JNI.pack.LoginJNI;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.UserInfoDao;
import com.quavovo.hsing.event.EventDispatcher;
import com.quavovo.hsing.model.GTAccount;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {

    /**
     * volatile makes the instance built inside the lock fully visible to threads that pass the
     * first null check without locking.
     */
    private static volatile UserInfoManager instance;
    private LruCache<Integer, UserInfo> userInfoCache;
    /**
     * Maps a uid to the time in ms when shouldRefresh last allowed a refresh of it; it is read and
     * written only while holding this object's lock.
     */
    private SparseArray<Long> lastFetchTimes;
    /**
     * Bound to the main looper; dispatchUserInfoCallback posts through it when called from other
     * threads.
     */
    private Handler mainHandler;

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    private UserInfoManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        // sizeOf keeps LruCache's default of 1 per entry, so the limit is 1024 users, with the
        // least recently used dropped first.
        userInfoCache = new LruCache<Integer, UserInfo>(1024) {
            @Override
            protected int sizeOf(Integer key, UserInfo value) {
                return super.sizeOf(key, value);
            }
        };
        lastFetchTimes = new SparseArray<>();
    }


    /**
     * Asks the server for the logged-in user's own profile. The callback gets the parsed user, or
     * null after a non-200 code, an error code in the reply or unparsable JSON.
     */
    public void fetchMyselfInfo(final MyselfInfoCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "GetMyselfInfo");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token",HSingApplication.getInstance().getToken());

         HttpUtils.request(ApiConfig.webIndexUrl, "GetMyselfInfo", HttpUtils.HttpMethod.GET, params,
                new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int code, String result, int generation, Object flag) {
                UserInfo user = null;
                if (code == 200) {
                    try {
                        JSONObject json_root = new JSONObject(result);
                        JSONObject json_response = json_root.getJSONObject("response_status");
                        // A response_status that contains code marks a server-side error, so
                        // nothing is parsed or stored.
                        if (!json_response.has("code")) {
                            JSONObject json_data = json_root.getJSONObject("response_data");
                            user = UserInfo.parseFromJson(json_data);
                            // Going through updateUserInfo puts the profile in the cache and the
                            // database as well.
                            UserInfoManager.getInstance().updateUserInfo(user);
                            // A negative musicAmount is saved as 0, so -5 becomes 0 while 7 stays
                            // 7.
                            if (user.musicAmount < 0)
                                AppPrefs.getInstance3().setMusicAmount(0);
                            else
                                AppPrefs.getInstance3().setMusicAmount(user.musicAmount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    callback.onResult(user);
                }
            }
        }, 0, null);
    }

    public interface MyselfInfoCallback {
        public void onResult(UserInfo user);
    }

    /**
     * Fills the result from the cache, then the database, then one batch server request for the
     * uids still missing. The same array is posted with event 306 after the cache pass and again
     * after the database pass, so receivers see entries added. Users from the batch fetch are
     * added after the last post and get no event of their own. Uids of 0 or below always miss the
     * cache and go on to the database.
     */
    public SparseArray<UserInfo> getUserInfos(List<Integer> uids) {
        SparseArray<UserInfo> userInfos = new SparseArray<>();
        EventDispatcher.EventMessage eventMessage = new EventDispatcher.EventMessage(306);
        eventMessage.data = userInfos;

        List<Integer> unCachedUids = new ArrayList<>();
        List<Integer> wantToUpdateUids = new ArrayList<>();
        for (int uid : uids) {
            UserInfo userInfo  = getCachedUserInfo(uid);
            if(userInfo != null){
                userInfos.put(userInfo.uid,userInfo);
            }else{
                unCachedUids.add(uid);
            }
        }
        EventDispatcher.getInstance().post(eventMessage);

        if (unCachedUids.size() > 0) {
            UserInfoDao userTable = UserInfoDao.getInstance(HSingApplication.getInstance());
            for (int uid : unCachedUids) {
                UserInfo userInfo = userTable.findByUid(uid);
                if(userInfo != null){
                    cacheUserInfo(userInfo);
                    userInfos.put(userInfo.uid,userInfo);
                }else{
                    wantToUpdateUids.add(uid);
                }
            }
        }
        EventDispatcher.getInstance().post(eventMessage);

        if (wantToUpdateUids.size() > 0) {
            // Only uids found in neither the cache nor the database reach the server.
            ArrayList<UserInfo> updatedUserInfos = fetchUserInfoBatch(wantToUpdateUids);
            for(UserInfo userInfo : updatedUserInfos){
                userInfos.put(userInfo.uid,userInfo);
            }
        }

        return userInfos;
    }

    /**
     * Re-stores each given profile on a long-task thread. updateUserInfo stamps each one with the
     * current time, which also keeps shouldRefresh from refreshing it for 10 minutes. A null array
     * is ignored.
     */
    public void refreshUserInfos(final SparseArray<UserInfo> userInfoArray) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                if (userInfoArray != null) {
                    int size = userInfoArray.size();
                    for (int index = 0; index < size; ++ index) {
                        UserInfo userInfo = userInfoArray.valueAt(index);
                        updateUserInfo(userInfo);
                    }
                }
            }
        });
    }

    /**
     * Returns a clone, so callers may change the result without altering the cached copy; a uid of
     * 0 or below always gives null.
     */
    public UserInfo getCachedUserInfo(int uid) {
        UserInfo userInfo = null;
        if (uid > 0) {
            userInfo = userInfoCache.get(uid);
            if (userInfo != null) {
                userInfo = (UserInfo) userInfo.clone();
            }
        }
        return userInfo;
    }

    /**
     * Tries the cache, then the database, then the raw login JSON saved by saveLoginInfo. Only a
     * database hit is cached; the profile built from settings is not.
     */
    public UserInfo getSelfUserInfo() {
        UserInfo userInfo = getCachedUserInfo(HSingApplication.getInstance().getUid());

        if (userInfo != null) {
            return userInfo;
        }

        UserInfoDao userTable = UserInfoDao.getInstance(HSingApplication.getInstance());
        UserInfo selfInfo = userTable.findByUid(HSingApplication.getInstance().getUid());
        if (selfInfo != null) {
            cacheUserInfo(selfInfo);
            return selfInfo;
        }

        userInfo = loadLocalSelfInfo();
        return userInfo;
    }

    /** Forgets the cached user infos, as at a logout. */
    public void clearCache() {
        userInfoCache.evictAll();
    }

    /**
     * getMyInfo, getMyUserInfo, getCurrentUser and getUserInfo() all return getSelfUserInfo
     * unchanged.
     */
    public UserInfo getMyInfo() {
        return getSelfUserInfo();
    }

    public UserInfo getMyUserInfo() {
        return getSelfUserInfo();
    }

    public UserInfo getCurrentUser() {
        return getSelfUserInfo();
    }

    public UserInfo getUserInfo() {
        return getSelfUserInfo();
    }

    /**
     * Same as fetchMyselfInfo.
     */
    public void requestSelfUserInfo(MyselfInfoCallback callback) {
        fetchMyselfInfo(callback);
    }

    /**
     * Local lookup that also starts a server request when the data is missing or stale, with no
     * callback.
     */
    public UserInfo getUserInfo(int uid) {
        return getUserInfo(uid, null, null);
    }

    public UserInfo getUserInfo(int uid, UserInfoCallback2 callback, Object callbackObject) {
        return getUserInfo(uid, callback, callbackObject, false, true);
    }

    /**
     * This is the same call as getUserInfo(uid, callback, callbackObject), so it can return local
     * data at once.
     */
    public UserInfo getUserInfoAsync(int uid, UserInfoCallback2 callback, Object callbackObject) {
        return getUserInfo(uid, callback, callbackObject);
    }

    /**
     * Public alias of the five-argument getUserInfo.
     */
    public UserInfo requestUserInfo(int uid, UserInfoCallback2 callback, Object callbackObject,
                                    boolean fetchBackground, boolean updateFromServerIfNeeded) {
        return getUserInfo(uid, callback, callbackObject, fetchBackground, updateFromServerIfNeeded);
    }

    // 本地有数据则直接返回，否则返回null
    public UserInfo getUserInfo(int uid, UserInfoCallback2 callback, Object callbackObject, boolean fetchBackground, boolean updateFromServerIfNeeded) {
        // Returns local data at once, or null when none is found, and uid 0 always gives null with
        // no request. The callback fires only when a server request is made, later and on the main
        // thread, so with fresh local data it is not called.
        if (uid == 0) {
            return null;
        }

        // fetchBackground skips the cache and the database, always asks the server and returns
        // null in the meantime.
        if (!fetchBackground) {
            // 根据uid在缓存中查找用户资料，有就返回
            UserInfo userInfo = getCachedUserInfo(uid);
            if (userInfo != null) {
                // Cached data is returned even when it is stale; shouldRefresh decides whether a
                // background request also runs.
                if (updateFromServerIfNeeded && shouldRefresh(userInfo))
                    requestUserInfoAsync(uid, callback, callbackObject);
                return userInfo;
            }

            // 根据uid在数据库中查找用户资料，有就返回
            UserInfoDao user_table = UserInfoDao.getInstance(HSingApplication.getInstance());
            userInfo = user_table.findByUid(uid);

            if (userInfo != null) {
                // A database hit is copied into the cache, so later lookups stop at the first
                // level.
                cacheUserInfo(userInfo);
                if (updateFromServerIfNeeded && shouldRefresh(userInfo))
                    requestUserInfoAsync(uid, callback, callbackObject);
                return userInfo;
            }

            // Without permission to update from the server, a uid found nowhere gives null and no
            // request is made.
            if (!updateFromServerIfNeeded) return null;
        }

        requestUserInfoAsync(uid, callback, callbackObject);
        return null;
    }

    public interface UserInfoCallback2 {
        public void onGetUserInfoCallback(boolean success, UserInfo userInfo, Object callbackObject);
    }

    /**
     * Adds or removes one follower and returns the new count, e.g. 10 becomes 11 when increasing;
     * it returns 0 when the uid is neither cached nor in the database. The cached path writes a
     * clone back and inserts the whole profile when the database has no row, while the database
     * path only calls updateFansNum.
     */
    public int updateFansCount(int uid, boolean bIncrease) {
        UserInfoDao userInfoDb = UserInfoDao.getInstance(HSingApplication.getInstance());

        UserInfo userInfo = getCachedUserInfo(uid);
        if (userInfo != null) {
            if (bIncrease) {
                ++ userInfo.fansNum;
            } else {
                -- userInfo.fansNum;
            }
            cacheUserInfo(userInfo);

            if (userInfoDb.existsByUid(uid)) {
                userInfoDb.updateFansNum(uid, userInfo.fansNum);
            } else {
                userInfoDb.insertUser(userInfo);
            }
            return userInfo.fansNum;
        }

        userInfo = userInfoDb.findByUid(uid);

        if (userInfo != null) {
            if (bIncrease) {
                ++ userInfo.fansNum;
            } else {
                -- userInfo.fansNum;
            }

            userInfoDb.updateFansNum(uid, userInfo.fansNum);
            cacheUserInfo(userInfo);

            return userInfo.fansNum;
        }

        return 0;
    }

    /**
     * Requests profiles in chunks of 100 uids sent as one comma-separated list, so 250 uids go out
     * as 0-99, 100-199 and 200-249. Uids of 0 are left out of the list, and a chunk that leaves
     * the list empty ends the loop, so later chunks are not sent. Each parsed profile is stored
     * through updateUserInfo and added to the returned list.
     */
    private ArrayList<UserInfo> fetchUserInfoBatch(final List<Integer> uids) {
        final ArrayList<UserInfo> userInfos = new ArrayList<>();

        final int size = 100;
        for (int start = 0; start < uids.size(); start += size) {

            int end = start + size;

            // The end index is clamped to the list size, so the last chunk may be shorter.
            List<Integer> subList = uids.subList(start, end > uids.size() ? uids.size() : end);

            StringBuffer uid_strings = new StringBuffer();
            for (int index = 0; index < subList.size(); ++index) {
                int uid = subList.get(index);
                if (uid != 0) {
                    if (uid_strings.length() > 0) {
                        uid_strings.append(",");
                    }
                    uid_strings.append(uid);
                }
            }
            String uidString = uid_strings.toString();
            if (TextUtils.isEmpty(uidString)) break;

            Map<String, Object> params = new HashMap<>();
            params.put("action", "GetUserInfo");
            params.put("multi", "1");
            params.put("uid", uidString);
            params.put("selfUid", HSingApplication.getInstance().getUid());
            params.put("token",HSingApplication.getInstance().getToken());
            HttpUtils.doRequest(ApiConfig.webIndexUrl, "GetUserInfo", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
                @Override
                public void onResult(int code, String result, int generation, Object flag) {
                    // The HTTP code is not checked here: any non-null body is parsed, and a JSON
                    // error skips the rest of that chunk's array.
                    if (result != null) {
                        String responseString = new String(result);
                        try {
                            JSONObject json_root = new JSONObject(responseString);
                            JSONArray json_array = json_root.getJSONArray("response_data");
                            for (int index = 0; index < json_array.length(); ++index) {
                                JSONObject json_data = json_array.optJSONObject(index);
                                if (json_data != null) {
                                    UserInfo userInfo = UserInfo.parseFromJson(json_data);
                                    updateUserInfo(userInfo);
                                    userInfos.add(userInfo);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 0, null, null, 0, false, true, true);

            // Clears the refresh marks for this chunk under the same lock that shouldRefresh uses,
            // which lifts the 2-minute wait for these uids.
            synchronized (this) {
                for (int index = 0; index < subList.size(); ++index) {
                    lastFetchTimes.remove(subList.get(index));
                }
            }
        }

        return userInfos;
    }

    /**
     * Moves the single-user request onto a long-task thread so the caller is not held up.
     */
    private void requestUserInfoAsync(final int uid, final UserInfoCallback2 callback, final Object callbackObject) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {
            @Override
            public void run() {
                fetchUserInfoFromServer(uid, callback, callbackObject);
            }
        });
    }

    /**
     * A 200 reply with no error code stores the profile and reports success. A reply with an error
     * code, or a non-200 code, reports failure. A null body or unparsable JSON with code 200 calls
     * no callback at all.
     */
    private void fetchUserInfoFromServer(final int uid, final UserInfoCallback2 callback, final Object callbackObject) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", "GetUserInfo");
        params.put("uid", uid);
        params.put("selfUid", HSingApplication.getInstance().getUid());
        params.put("token",HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "GetUserInfo", HttpUtils.HttpMethod.POST, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int code, String result, int generation, Object flag) {
                if (code == 200) {
                    if (result != null) {
                        String responseString = new String(result);
                        try {
                            JSONObject json_root = new JSONObject(responseString);
                            JSONObject json_data = json_root.getJSONObject("response_status");
                            if (json_data.has("code")) {
                                dispatchUserInfoCallback(false, null, callback, callbackObject);
                            } else {
                                json_data = json_root.getJSONObject("response_data");
                                UserInfo userInfo = UserInfo.parseFromJson(json_data);

                                updateUserInfo(userInfo);
                                dispatchUserInfoCallback(true, userInfo, callback, callbackObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    dispatchUserInfoCallback(false, null, callback, callbackObject);
                }
            }
        }, 0, null);

        // Removing the mark once the request is issued lifts the 2-minute wait for this uid.
        synchronized (this) {
            lastFetchTimes.remove(uid);
        }
    }

    /**
     * A null callback is ignored. On the main thread the callback runs at once; from other threads
     * it is posted to mainHandler and runs later.
     */
    public void dispatchUserInfoCallback(final boolean success, final UserInfo userInfo, final UserInfoCallback2 callback, final Object callbackObject) {
        if (callback != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onGetUserInfoCallback(success, userInfo, callbackObject);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGetUserInfoCallback(success, userInfo, callbackObject);
                    }
                });
            }
        }
    }

    /**
     * Returns true only when the data is more than 10 minutes old and no refresh of this uid was
     * allowed in the last 2 minutes, and in that case it records the current time. A timestamp in
     * the future counts as old in both checks. For data 15 minutes old, a refresh allowed 1 minute
     * ago gives false and one allowed 3 minutes ago gives true.
     */
    private synchronized boolean shouldRefresh(UserInfo userInfo) {
        long currentTime = System.currentTimeMillis();
        // 数据超过10分钟则直接刷新
        if (userInfo.modify > currentTime || currentTime - userInfo.modify > 10 * 60 * 1000) {
            Long lastFetchTime = lastFetchTimes.get(userInfo.uid);
            if (lastFetchTime == null) {
                // A uid never refreshed counts as fetched at time 0, which passes the 2-minute
                // check.
                lastFetchTime = 0L;
            }
            // 上次读写时间超过2分钟则刷新
            if (lastFetchTime > currentTime || currentTime - lastFetchTime > 2 * 60 * 1000) {
                lastFetchTimes.put(userInfo.uid, currentTime);
                return true;
            }
        }
        return false;
    }

    /**
     * Stamps the passed object itself with the current time, caches a clone at once, and inserts
     * or updates the database row on a short-task thread; a null profile is ignored.
     */
    public void updateUserInfo(final UserInfo userInfo) {
        if (userInfo == null) return;

        userInfo.modify = System.currentTimeMillis();
        cacheUserInfo(userInfo);

        ThreadPoolManager.getInstance().executeShort(() -> {
            UserInfoDao userTable = UserInfoDao.getInstance(HSingApplication.getInstance());
            if (userTable.existsByUid(userInfo.uid)) {
                userTable.updateUser(userInfo);
            } else {
                userTable.insertUser(userInfo);
            }
        });
    }

    /**
     * Profiles with a uid of 0 or below are never cached; storing a clone keeps the caller's later
     * changes out of the cache.
     */
    private void cacheUserInfo(UserInfo userInfo) {
        if (userInfo != null && userInfo.uid > 0) {
            userInfoCache.put(userInfo.uid, (UserInfo) userInfo.clone());
        }
    }

    /**
     * Stores the profile string from LoginJNI, the uid and token under the current login number
     * and in the application, the bound phone and Facebook name, and finally the account. A
     * JSONException stops every later step, including saving the account, and the raw string is
     * saved only when it parses.
     */
    public void saveLoginInfo() {
        // Taken before parsing and used as the account's login timestamp.
        long st = System.currentTimeMillis();
        String str = LoginJNI.getPersonInfo();
        try {
            JSONObject json = new JSONObject(str);
            SettingsStore.getInstance().setMyUserInfo(str);
            // Stays 0 when the JSON has no uid, and the account is then saved with id 0.
            int uid = 0;
            if (json.has("uid")) {
                uid = json.getInt("uid");
                SettingsStore.getInstance().setUid(HSingApplication.getInstance().loginNumber, uid);
                SettingsStore.getInstance().putInt2("latest_logined_uid", uid);
                HSingApplication.getInstance().setUid(uid);
            }
            String token = "";
            if (json.has("token")) {
                token = json.getString("token");
                SettingsStore.getInstance().setToken(HSingApplication.getInstance().loginNumber, token);
                HSingApplication.getInstance().setToken(token);
            }

            // The phone is stored only when bind_mobile is true and mobile is present; every other
            // case stores an empty string.
            if (json.has("bind_mobile") && json.getBoolean("bind_mobile") && json.has("mobile")) {
                String phone = json.getString("mobile");
                AppPrefs.getInstance3().setBindMobile(phone);
            }
            else {
                AppPrefs.getInstance3().setBindMobile("");
            }

            // A Facebook name is kept only when bind_fb is true and fb_name exists; otherwise an
            // empty name is stored.
            if (json.has("bind_fb") && json.getBoolean("bind_fb")) {
                if (json.has("fb_name")) {
                    String name = json.getString("fb_name");
                    AppPrefs.getInstance3().setBindFacebookName(name);
                } else {
                    AppPrefs.getInstance3().setBindFacebookName("");
                }
            }
            else {
                AppPrefs.getInstance3().setBindFacebookName("");
            }

            // A new Facebook user turns on both flags and reports the registration event with the
            // uid through ReportUtil.
            if (json.has("newFbUser") && json.getBoolean("newFbUser")) {
                AppPrefs.getInstance3().setNewFbUser(true);
                AppPrefs.getInstance3().setShowRecomFocus(true);
                // 注册新facebook用户
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid + "");
                ReportUtil.trackAdjustEvent(HSingApplication.getResString(R.string.adjust_register_token), params);
            }

            json.optInt("need_guide");

            GTAccount account = new GTAccount();
            account.id = uid;
            account.countryCode = SettingsStore.getInstance().getCountryCode();
            account.number = HSingApplication.getInstance().loginNumber;
            account.loginTimestamp = st;
            account.loginType = HSingApplication.getInstance().loginType;
            account.password = HSingApplication.getInstance().loginPassword;

            // With a token, login types 3, 5, 6 and 7 become 9, 10, 11 and 13 and store the uid as
            // number and the token as password; other types keep the entered number and password.
            if (!TextUtils.isEmpty(token)) {
                switch (account.loginType) {
                    case 3:
                        account.loginType = 9;
                        account.number = String.valueOf(uid);
                        account.password = token;
                        break;
                    case 5:
                        account.loginType = 10;
                        account.number = String.valueOf(uid);
                        account.password = token;
                        break;
                    case 6:
                        account.loginType = 11;
                        account.number = String.valueOf(uid);
                        account.password = token;
                        break;
                    case 7:
                        account.loginType = 13;
                        account.number = String.valueOf(uid);
                        account.password = token;
                        break;
                }
            }

            // The type-4 check runs after the mapping above, and such accounts are not saved.
            if (account.loginType != 4) {
                new AccountManager2(HSingApplication.getInstance()).saveAccount(account);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a basic profile from the JSON saved by saveLoginInfo. Missing keys keep UserInfo's
     * defaults, and a parse failure returns whatever was filled so far, never null.
     */
    public UserInfo loadLocalSelfInfo() {
        String str = SettingsStore.getInstance().getMyUserInfo();
        UserInfo user = new UserInfo();
        try {
            JSONObject json = new JSONObject(str);
            if (json.has("uid")) {
                user.uid = json.getInt("uid");
            }
            if (json.has("nick")) {
                user.nick = json.getString("nick");
            }
            if (json.has("mobile")) {
                user.mobile = json.getString("mobile");
            }
            if (json.has("sex")) {
                user.sex = json.getInt("sex");
            }
            if (json.has("sign")) {
                user.sign = json.getString("sign");
            }
            if (json.has("zone")) {
                user.zone = json.getString("zone");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public interface KtvStatusCallback {
        public void onResult(UserInfo user);
    }

    /**
     * Writes the room status, KTV room info and radio info into the given user object and hands
     * that same object to the callback, whether or not the request succeeded. When the reply has
     * no roominfo, mKTVInfo and mRadioInfo keep their earlier values.
     */
    public void fetchKtvStatus(final UserInfo user, final KtvStatusCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", "KTV.userstatus");
        params.put("userid", user.uid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token",HSingApplication.getInstance().getToken());

        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.userstatus", HttpUtils.HttpMethod.GET, params,
                new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int code, String result, int generation, Object flag) {
                if (code == 200) {
                    try {
                        JSONObject json_root = new JSONObject(result);
                        JSONObject json_status = json_root.getJSONObject("response_status");
                        if (!json_status.has("code")) {
                            JSONObject json_data = json_root.getJSONObject("response_data");
                            // optInt gives 0 when status is missing.
                            user.mRoomStatus = json_data.optInt("status");
                            if (json_data != null) {
                                JSONObject json_roomInfo = json_data.optJSONObject("roominfo");
                                if (json_roomInfo != null) {
                                    user.mKTVInfo = new UserInfo.KTVInfo();
                                    user.mKTVInfo.mOwner = json_roomInfo.optInt("owner");
                                    user.mKTVInfo.mRid = json_roomInfo.optInt("rid");
                                    user.mKTVInfo.mType = json_roomInfo.optInt("type");
                                    user.mKTVInfo.mTotal = json_roomInfo.optInt("total");
                                    user.mKTVInfo.mRname = json_roomInfo.optString("rname");
                                    user.mKTVInfo.mInItro = json_roomInfo.optString("intro");
                                    user.mKTVInfo.mBulletin = json_roomInfo.optString("bulletin");
                                    user.mKTVInfo.mPicUrl = json_roomInfo.optString("pic_url");
                                    user.mKTVInfo.mTitle = json_roomInfo.optString("title");

                                    // mRadioInfo is replaced by a new empty object whenever
                                    // roominfo exists, and is filled only when it has liveinfo.
                                    user.mRadioInfo = new UserInfo.RadioInfo();
                                    JSONObject json_radioInfo = json_roomInfo.optJSONObject("liveinfo");
                                    if (json_radioInfo != null) {
                                        user.mRadioInfo.anchorid = json_radioInfo.optInt("anchorid");
                                        user.mRadioInfo.sex = json_radioInfo.optInt("sex");
                                        user.mRadioInfo.nick = json_radioInfo.optString("nick");
                                        user.mRadioInfo.headImg = json_radioInfo.optString("headImg");
                                        user.mRadioInfo.tagName = json_radioInfo.optString("tagName");
                                        user.mRadioInfo.tagId = json_radioInfo.optInt("tagId");
                                        user.mRadioInfo.title = json_radioInfo.optString("title");
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null){
                    callback.onResult(user);
                }
            }
        }, 0, null);
    }
}
