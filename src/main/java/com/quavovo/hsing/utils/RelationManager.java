/*
 * Keeps the logged-in user's follow, fan, friend and block uid lists in memory and drives the
 * server calls that change them. Each list is backed by one cached JSON file per list and per
 * user. Request methods send GET calls through HttpUtils with this object as callback and an
 * integer request code. onResult switches on that code, updates the matching Vector, rewrites its
 * cache file and posts an EventBus message for the screens. Each Vector is locked on itself for
 * compound steps and copies. refreshLists loads the cached files first, then asks the server for
 * the focus and friend lists, whose answers replace what was loaded.
 */
package com.quavovo.hsing.utils;

import JNI.pack.ProtoInterface;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.db.SessionDatabase;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.SessionItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.ui.songfriends.SongFriendsManager;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.DialogHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelationManager implements HttpUtils.ResultCallback {
    /**
     * Uids this user follows; addFocus puts new ones at index 0, so the newest follow comes first.
     * Check-then-act steps lock on the Vector itself, since its own per-call synchronization does
     * not cover a contains followed by an add.
     */
    private Vector<Integer> focusUids = new Vector<>();
    private Vector<Integer> fansUids = new Vector<>();
    private Vector<Integer> friendUids = new Vector<>();
    /**
     * Blocked uids; addBlack inserts at index 0 and never adds a uid twice.
     */
    private Vector<Integer> blackUids = new Vector<>();
    /**
     * volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile RelationManager instance;

    private RelationManager() {
    }

    /**
     * Turns a server reply (or its cached copy) into uids read from the "response_data" array. It
     * returns null only for null or empty input. On a JSONException it returns the uids gathered
     * so far, which is an empty list if "response_data" itself is missing.
     */
    private ArrayList<Integer> parseUidList(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        ArrayList<Integer> uidList = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(jsonStr);
            JSONArray uidArray = responseJson.getJSONArray("response_data");
            for (int i = 0; i < uidArray.length(); i++) {
                // getString also yields text for numeric entries, so both "42" and 42 in the array
                // parse to 42.
                int uid = Integer.parseInt(uidArray.getString(i));
                // Drops repeats while keeping first-seen order, e.g. ["5","7","5"] gives [5, 7].
                if (!uidList.contains(uid)) {
                    uidList.add(uid);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uidList;
    }

    /**
     * Returns the raw reply that saveFocusList wrote for the current user, which parseUidList
     * turns back into uids.
     */
    private String readFocusList() {
        File fileFocus = new File(FileUtil.downloadPath(),
                uidKey("focus_uid_list_json"));
        String json = FileUtil.readFile(fileFocus, false);
        return json;
    }

    // File names are kept per logged-in user
    private String uidKey(String starter) {
        // For uid 42 this gives "focus_uid_list_json_42", so another account on the same device
        // reads and writes its own files.
        return starter + "_" + HSingApplication.getInstance().getUid();
    }

    private String readFansList() {
        File fileFans = new File(FileUtil.downloadPath(),
                uidKey("fans_uid_list_json"));
        String json = FileUtil.readFile(fileFans, false);
        return json;
    }

    private String readFriendsList() {
        File fileFans = new File(FileUtil.downloadPath(),
                uidKey("friends_uid_list_json"));
        String json = FileUtil.readFile(fileFans, false);
        return json;
    }

    private String readBlackList() {
        File fileFans = new File(FileUtil.downloadPath(),
                uidKey("black_uid_list_json"));
        String json = FileUtil.readFile(fileFans, false);
        return json;
    }

    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static RelationManager getInstance() {
        if (instance == null) {
            synchronized (RelationManager.class) {
                if (instance == null) {
                    instance = new RelationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the four Vectors from the cached files. A missing, empty or unparsable file leaves its
     * list untouched.
     */
    private void loadLists() {
        ArrayList<Integer> focuses = parseUidList(readFocusList());
        if (focuses != null && !focuses.isEmpty()) {
            // addAll appends rather than replaces, so cached uids join whatever the list already
            // holds.
            synchronized (focusUids) {
                focusUids.addAll(focuses);
            }
        }

        ArrayList<Integer> fans = parseUidList(readFansList());
        if (fans != null && !fans.isEmpty()) {
            synchronized (fansUids) {
                fansUids.addAll(fans);
            }
        }

        ArrayList<Integer> friends = parseUidList(readFriendsList());
        if (friends != null && !friends.isEmpty()) {
            synchronized (friendUids) {
                friendUids.addAll(friends);
            }
        }

        ArrayList<Integer> blackList = parseUidList(readBlackList());
        if (blackList != null && !blackList.isEmpty()) {
            synchronized (blackUids) {
                // Unlike the other three lists, uids already present in blackUids are skipped
                // here.
                for (Integer uid : blackList) {
                    if (!blackUids.contains(uid)) {
                        blackUids.add(uid);
                    }
                }
            }
        }
    }

    /**
     * Request code 4; onResult replaces blackUids with the full reply and caches it.
     */
    protected void requestBlackList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetBlackList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "GetBlackList",
                HttpUtils.HttpMethod.GET, params, this, 4, null);
    }

    /**
     * Request code 10; the page goes out in event 309 and does not change blackUids. start and qty
     * are sent as given.
     */
    public void requestBlackListPage(int start, int size) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetBlackList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("start", start);
        params.put("qty", size);
        HttpUtils.request(ApiConfig.webIndexUrl, "GetBlackList",
                HttpUtils.HttpMethod.GET, params, this, 10, null);
    }

    /**
     * Request code 2; the reply replaces fansUids and triggers event 305.
     */
    protected void requestFansList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetFanList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "GetFanList",
                HttpUtils.HttpMethod.GET, params, this, 2, null);
    }

    /**
     * Request code 1; the reply replaces focusUids silently, with no event.
     */
    protected void requestFocusList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetFocusList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "GetFocusList",
                HttpUtils.HttpMethod.GET, params, this, 1, null);
    }

    /**
     * Request code 3; the reply replaces friendUids and triggers event 310.
     */
    protected void requestFriendList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "GetFriendList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "GetFriendList",
                HttpUtils.HttpMethod.GET, params, this, 3, null);
    }

    /**
     * Request code 11. The keyword is also passed as extraData, and onResult sets it as the tag of
     * event 311, which tells a listener which query the results belong to.
     */
    public void searchFriends(String keyword, int start, int size) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "friend.searchFriend");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("keyword", keyword);
        params.put("start", start);
        params.put("limit", size);
        HttpUtils.request(ApiConfig.webIndexUrl, "friend.searchFriend",
                HttpUtils.HttpMethod.GET, params, this, 11, keyword);
    }

    /**
     * Request codes: 1 focus list, 2 fans, 3 friends, 4 black list, 5 add block, 6 remove block, 7
     * focus, 8 unfocus, 9 batch focus, 10 black list page, 11 friend search. Codes 1 to 4 and 10
     * parse on a worker thread; the rest run on the calling thread.
     */
    @Override
    public void onResult(int statusCode, final String response, int reqType,
            Object extraData) {
        switch (reqType) {
        case 1: // focus list
            if (statusCode == 200) {
                // Parsing and the file write run off the callback thread. The raw reply is cached
                // whole so that loadLists can parse it later. A reply with no uids, or one that
                // fails to parse, clears the list and empties the cache file. A non-200 status
                // leaves both as they were.
                ThreadPoolManager.getInstance().executeShort(() -> {
                    synchronized (focusUids) {
                        ArrayList<Integer> uidList = parseUidList(response);
                        if (uidList != null && uidList.size() > 0) {
                            focusUids.clear();
                            focusUids.addAll(uidList);
                            saveFocusList(response);
                        } else {
                            focusUids.clear();
                            saveFocusList("");
                        }
                    }
                });
            }
            break;
        case 2: { // fans list
            // Built here so both paths post the same event: after the worker finishes on 200, or
            // at once with requestError otherwise.
            EventBus.EventMessage msg = new EventBus.EventMessage(305);
            if (statusCode == 200) {
                // Same replace-and-cache steps as case 1; success is set even when the reply held
                // no uids.
                ThreadPoolManager.getInstance().executeShort(() -> {
                    synchronized (fansUids) {
                        ArrayList<Integer> uidList = parseUidList(response);
                        if (uidList != null && uidList.size() > 0) {
                            fansUids.clear();
                            fansUids.addAll(uidList);
                            saveFansList(response);
                        } else {
                            fansUids.clear();
                            saveFansList("");
                        }
                        msg.success = true;
                        EventBus.getInstance().post(msg);
                    }
                });
            } else {
                msg.requestError = true;
                EventBus.getInstance().post(msg);
            }
            break;
        }
        case 4: // black list
            if (statusCode == 200) {
                ThreadPoolManager.getInstance().executeShort(() -> {
                    synchronized (blackUids) {
                        ArrayList<Integer> uidList = parseUidList(response);
                        if (uidList != null && uidList.size() > 0) {
                            blackUids.clear();
                            blackUids.addAll(uidList);
                            saveBlackList(response);
                        } else {
                            blackUids.clear();
                            saveBlackList("");
                        }
                    }
                });
            }
            break;
        case 10: // one page of the black list
            if (statusCode == 200) {
                ThreadPoolManager.getInstance().executeShort(() -> {
                    // parseUidList may return an empty list or, for an empty reply, null; either
                    // is passed as arg1 unchanged.
                    synchronized (blackUids) {
                        ArrayList<Integer> uidList = parseUidList(response);
                        EventBus.EventMessage msg = new EventBus.EventMessage(309);
                        msg.arg1 = uidList;
                        EventBus.getInstance().post(msg);
                    }
                });
            }
            break;
        case 3: // friend list
        {
            // Unlike case 2, a failed request is reported by success = false rather than
            // requestError.
            EventBus.EventMessage msg = new EventBus.EventMessage(310);
            if (statusCode == 200) {
                ThreadPoolManager.getInstance().executeShort(() -> {
                    synchronized (friendUids) {
                        ArrayList<Integer> uidList = parseUidList(response);
                        if (uidList != null && uidList.size() > 0) {
                            friendUids.clear();
                            friendUids.addAll(uidList);
                            saveFriendsList(response);
                        } else {
                            friendUids.clear();
                            saveFriendsList("");
                        }
                        msg.success = true;
                        EventBus.getInstance().post(msg);
                    }
                });
            } else {
                msg.success = false;
                EventBus.getInstance().post(msg);
            }
            
            break;
        }
        case 8: // unfocus result
        {
        	// The Bundle comes from requestUnfocus: the event id to post, the caller's arg, and
        	// the target uid in arg2.
        	Bundle data = (Bundle)extraData;
        	EventBus.EventMessage msg = new EventBus.EventMessage(data.getInt("eventId"));
        	msg.arg1 = data.getInt("arg1");
        	msg.arg2 = data.getInt("arg2");
        	
        	if (statusCode == 200) {
        		try {
        			JSONObject jsonObj = new JSONObject(response);
        			// Both the envelope check and a boolean true in "response_data" are needed;
        			// getBoolean throws if that value is absent or not a boolean, which lands in
        			// the catch below.
        			final boolean success = ResponseParser.isSuccess(jsonObj) && jsonObj.getBoolean("response_data");
        			if (success) {
        				msg.success = true;
        				// removeFocus also takes the uid out of friendUids.
        				removeFocus((Integer)msg.arg2);
        				// Updates the cached fans count of the unfollowed user (false for a
        				// decrease) and hands the new figure to listeners.
        				int fansNum = UserInfoManager.getInstance().updateFansCount((Integer)msg.arg2, false);
        				msg.result = fansNum;
        				msg.targetUid = (Integer)msg.arg2;
        			}
        		} catch (JSONException e1) {
        			e1.printStackTrace();
        			msg.failed = true;
        		}
        	} else {
        		msg.failed = true;
        	}
        	
        	EventBus.getInstance().post(msg);
        }
        	break;
        case 7: // focus result
        {
            // The message built in requestFocus travels as extraData and is posted back here with
            // the outcome filled in; arg2 holds the target uid.
            EventBus.EventMessage msg = (EventBus.EventMessage) extraData;
            int uid = (Integer) msg.arg2;
            if (statusCode == 200) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean success = ResponseParser.isSuccess(jsonObj);
                    JSONObject data = ResponseParser.getResponseData(jsonObj);
                    if (success && data.optBoolean("result")) {
                        ReportUtil.reportFocusStat(R.string.se_focus,
                                R.string.sec_focus, R.string.fir_focus);
                        msg.success = true;
                        // type 1 also marks the uid as a friend. addFocus returns false when the
                        // uid was already followed; then no notice is sent, and the fans count
                        // comes from the cached profile, or 0 when none is cached.
                        if (addFocus(uid, data.optInt("type") == 1)) {
                            notifyFocused(uid);
                            int fansNum = UserInfoManager.getInstance().updateFansCount(uid, true);
                            msg.result = fansNum;
                        } else {
                            UserInfo userInfo = UserInfoManager.getInstance().getCachedUserInfo(uid);
                            msg.result = userInfo == null ? 0 : userInfo.fansNum;
                        }
                        msg.targetUid = uid;
                        // Checked after the add, so the second stat fires on the success that
                        // brings the list to 5 and on every later one.
                        if (focusUids != null && focusUids.size() >= 5) {
                            ReportUtil.reportFocusStat(R.string.se_focus5,
                                    R.string.sec_focus5, R.string.fir_focus5);
                        }

                        // Each highlighted session belonging to the newly followed uid has its
                        // highlight updated, and the mention session is refreshed with the unread
                        // count that call returns.
                        ArrayList<SessionItem> highlightSessions = SessionDatabase.getInstance(
                                HSingApplication.getInstance()).getHighlightedSessions();
                        if (highlightSessions != null) {
                            for (SessionItem s : highlightSessions) {
                                if (s.mUid != uid) {
                                    continue;
                                }
                                int recentUnread = SessionDatabase.getInstance(
                                        HSingApplication.getInstance()).updateHighlightAndGetUnread(uid, true);
                                SessionDatabase.getInstance(HSingApplication.getInstance()).refreshMentionSession(recentUnread);
                            }
                        }
                    } else {
                        msg.success = false;
                        int errCode = ResponseParser.getErrorCode(jsonObj);
                        // Error 20001 opens the dialog that offers to unblock the user, using the
                        // server's message. The error still goes out in the event.
                        if (errCode == 20001) {
                            showRemoveBlackDialog(ResponseParser.getErrorMessage(jsonObj), uid);
                        }
                        msg.errorMsg = ResponseParser.getErrorMessage(jsonObj);
                        msg.errorCode = errCode;
                    }
                } catch (JSONException e) {
                	msg.success = false;
                    e.printStackTrace();
                    msg.failed = true;
                }
            } else {
            	msg.success = false;
                msg.failed = true;
            }
            EventBus.getInstance().post(msg);
        }
        	break;
        case 9: // focus several users at once
        {
            if (statusCode == 200) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    final boolean success = ResponseParser.isSuccess(jsonObj);
                    final JSONObject data = ResponseParser.getResponseData(jsonObj);
                    if (success && data.optBoolean("result")) {
                        // "star_uids" holds a string that itself contains a JSON array, so it is
                        // parsed a second time.
                        JSONArray uids = new JSONArray(data.optString("star_uids"));
                        if (uids.length() > 0) {
                            for (int i = 0; i < uids.length(); i++) {
                                int uid = uids.getInt(i);
                                // Added as plain follows, never as friends; each uid also gets the
                                // once-a-day notice.
                                addFocus(uid, false);
                                notifyFocused(uid);
                            }
                            // The song-friends first page is reloaded once after the whole batch,
                            // not per uid.
                            SongFriendsManager.getInstance(HSingApplication.getInstance()).loadFirstPage();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
            break;
        case 5: // add to black list
        {
            try {
                // && stops the body from being parsed when the status is not 200. An unparsable
                // body only logs.
                if (statusCode == 200 && ResponseParser.isSuccess(new JSONObject(response))) {
                    EventBus.EventMessage msg = new EventBus.EventMessage(3301);
                    EventBus.getInstance().post(msg);
                    // The event is posted before the list changes. addBlack also drops the uid
                    // from the follow and friend lists. extraData is the uid boxed by
                    // requestAddBlack.
                    addBlack((Integer) extraData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
            break;
        case 6: // remove from black list
        {
            try {
                if (statusCode == 200 && ResponseParser.isSuccess(new JSONObject(response))) {
                    EventBus.EventMessage msg = new EventBus.EventMessage(3302);
                    // The unblocked uid from requestDelBlack rides along in arg1.
                    msg.arg1 = extraData;
                    EventBus.getInstance().post(msg);
                    removeBlack((Integer) extraData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
            break;
            case 11: // friend search
            {
                EventBus.EventMessage msg = new EventBus.EventMessage(311);
                // Any 200 counts as success. If the envelope reports failure the list is empty,
                // and if parsing throws midway it holds the users read before the error.
                if (statusCode == 200) {
                    ArrayList<UserItem> itemList = new ArrayList<>();
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        boolean success = ResponseParser.isSuccess(jsonObj);
                        if (success) {
                            JSONArray jsonUsers = jsonObj.optJSONArray("response_data");
                            for (int i = 0; i < jsonUsers.length(); i++) {
                                JSONObject jsonUser = jsonUsers.getJSONObject(i);
                                UserInfo userInfo = UserInfo.parseFromJson(jsonUser);
                                UserItem userItem = new UserItem();
                                userItem.mUid = userInfo.uid;
                                userItem.mUserInfo = userInfo;
                                itemList.add(userItem);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msg.success = true;
                    msg.result = itemList;
                } else {
                	msg.success = false;
                }
                msg.tag = extraData;
                EventBus.getInstance().post(msg);
            }
                break;
        default:
            break;
        }

    }

    /**
     * Writes the raw reply that readFocusList later returns; an empty string marks an empty list.
     */
    private void saveFocusList(String json) {
        File fileFocus = new File(FileUtil.downloadPath(),
                uidKey("focus_uid_list_json"));
        FileUtil.saveStringToFile(fileFocus, json, false);
    }

    private void saveFriendsList(String json) {
        File fileFocus = new File(FileUtil.downloadPath(),
                uidKey("friends_uid_list_json"));
        FileUtil.saveStringToFile(fileFocus, json, false);
    }

    private void saveBlackList(String json) {
        File fileBlack = new File(FileUtil.downloadPath(),
                uidKey("black_uid_list_json"));
        FileUtil.saveStringToFile(fileBlack, json, false);
    }

    /**
     * Integer.valueOf selects remove(Object); remove(int) would treat the uid as an index.
     */
    private void removeBlack(int userId) {
        synchronized (blackUids) {
            if (blackUids.contains(userId)) {
                blackUids.remove(Integer.valueOf(userId));
            }
        }
    }

    /**
     * Unfollowing also removes the uid from friendUids. The two locks are taken one after the
     * other, never nested.
     */
    private void removeFocus(int userId) {
        synchronized (focusUids) {
            if (focusUids.contains(userId)) {
                // The cast selects remove(Object) instead of removal by index.
                focusUids.remove((Integer) userId);
            }
        }
        removeFriend(userId);
    }

    private void removeFriend(int userId) {
        synchronized (friendUids) {
            if (friendUids.contains(userId)) {
                friendUids.remove((Integer) userId);
            }
        }
    }

    /**
     * Blocking first unfollows, which also unfriends. Returns true only when the uid was not yet
     * blocked.
     */
    private boolean addBlack(int userId) {
        removeFocus(userId);
        synchronized (blackUids) {
            if (!blackUids.contains(userId)) {
                blackUids.add(0, userId);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * When friend is true the uid is added to friendUids first, whatever the follow result.
     * Returns true only for a new follow, which decides whether a notice is sent.
     */
    private boolean addFocus(int userId, boolean friend) {
        if (friend) {
            addFriend(userId);
        }
        synchronized (focusUids) {
            if (!focusUids.contains(userId)) {
                focusUids.add(0, userId);
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean addFriend(int userId) {
        synchronized (friendUids) {
            if (!friendUids.contains(userId)) {
                friendUids.add(0, userId);
                return true;
            } else {
                return false;
            }
        }
    }

    private void saveFansList(String json) {
        File fileFans = new File(FileUtil.downloadPath(),
                uidKey("fans_uid_list_json"));
        FileUtil.saveStringToFile(fileFans, json, false);
    }

    /**
     * Request code 8. A null action sends "UnFocus" in the parameters. The Bundle carries the
     * event id, the caller's arg and the target uid back to onResult.
     */
    public void requestUnfocus(int uid, int eventId, int arg, String action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", action == null ? "UnFocus" : action);
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        params.put("singerUid", uid);
        Bundle data = new Bundle();
        data.putInt("eventId", eventId);
        data.putInt("arg1", arg);
        data.putInt("arg2", uid);
        HttpUtils.request(ApiConfig.webIndexUrl, action,
                HttpUtils.HttpMethod.GET, params, this,
                8, data);
    }
    
    /**
     * Request code 7. A null action becomes "FocusExt". The EventMessage built here is the one
     * posted when the reply arrives, so eventId, arg and extra reach the listener unchanged.
     */
    public void requestFocus(int uid, int eventId, int arg, Object extra, String action) {
        if (action == null) action = "FocusExt";
    	HashMap<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("uid", "" + HSingApplication.getInstance().getUid());
        params.put("token", "" + HSingApplication.getInstance().getToken());
        params.put("singerUid", uid);
        EventBus.EventMessage msg = new EventBus.EventMessage(eventId);
        msg.arg1 = arg;
        msg.arg2 = uid;
        msg.extra = extra;
        HttpUtils.request(ApiConfig.webIndexUrl, action,
                HttpUtils.HttpMethod.GET, params, this,
                7, msg);
    }

    /**
     * Request code 6. The uid is passed as extraData, and onResult removes it from blackUids once
     * the server confirms.
     */
    public void requestDelBlack(int uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "DelBlackList");
        params.put("peerUid", uid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "DelBlackList",
                HttpUtils.HttpMethod.GET, params, this,
                6, uid);
    }

    /**
     * Unfollows with arg 0 and the default action, on the long-task pool.
     */
    public void unfocusUser(int uid, int eventId) {
    	unfocusUserAsync(uid, eventId, 0, null);
    }
    
    public void unfocusUserAsync(final int uid, final int eventId, final int arg, final String action) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {

            @Override
            public void run() {
                requestUnfocus(uid, eventId, arg, action);
            }
        });
    }

    // 1 = focus, 2 = fans, 3 = friends, 4 = black list
    public void requestListByType(final int type) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {

            @Override
            public void run() {
                // These codes match cases 1 to 4 of onResult; any other value sends nothing.
                switch (type) {
                case 1:
                    requestFocusList();
                    break;
                case 2:
                    requestFansList();
                    break;
                case 3:
                    requestFriendList();
                    break;
                case 4:
                    requestBlackList();
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * Request code 5. The uid is passed as extraData and is blocked locally only after a
     * successful reply.
     */
    public void requestAddBlack(int uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "AddBlackList");
        params.put("peerUid", uid);
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl, "AddBlackList",
                HttpUtils.HttpMethod.GET, params, this,
                5, uid);
    }

    /**
     * Empties the memory lists only; the cache files stay, and loadLists reads them again.
     */
    public void clearAll() {
        friendUids.clear();
        blackUids.clear();
        focusUids.clear();
        fansUids.clear();
    }

    /**
     * Reads the in-memory list only; false until a load or a server reply has filled it.
     */
    public boolean isBlack(int uid) {
        synchronized (blackUids) {
            if (blackUids.contains(uid)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isFocused(int uid) {
        synchronized (focusUids) {
            if (focusUids.contains(uid)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean isFriend(int uid) {
        synchronized (friendUids) {
            if (friendUids.contains(uid)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Follows with arg 0, no extra and the default action, on the long-task pool.
     */
    public void focusUser(int uid, int eventId) {
        focusUserWithAction(uid, eventId, 0, null);
    }
    
    public void focusUserAsync(final int uid, final int eventId, final int arg, final Object extra, final String action) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {

            @Override
            public void run() {
                requestFocus(uid, eventId, arg, extra, action);
            }
        });
    }

    public void focusUserWithAction(final int uid, final int eventId, final int arg, final String action) {
        ThreadPoolManager.getInstance().executeLong(new Runnable() {

            @Override
            public void run() {
                requestFocus(uid, eventId, arg, null, action);
            }
        });
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate or change it without blocking or
     * racing updates.
     */
    public ArrayList<Integer> getFansUidList() {
        ArrayList<Integer> list = new ArrayList<>();
        synchronized (fansUids) {
            list.addAll(fansUids);
            return list;
        }
    }

    public ArrayList<Integer> getFocusUidList() {
        ArrayList<Integer> list = new ArrayList<>();
        synchronized (focusUids) {
            list.addAll(focusUids);
            return list;
        }
    }

    public ArrayList<Integer> getFriendUidList() {
        ArrayList<Integer> list = new ArrayList<>();
        synchronized (friendUids) {
            list.addAll(friendUids);
            return list;
        }
    }

    // Sends a "followed you" notice to the user, at most once per day per user
    private void notifyFocused(int uid) {
        // Spaces on both sides keep ids from matching inside others: " 12 " is not found in " 123
        // ".
        final String keyFocus = " " + uid + " ";
        String focuedSongs = "";
        // When isSameDay returns false, the stored uid string and the liked-song string are
        // cleared and the day stamp is set to now; otherwise a uid already in the string ends the
        // call, so each uid is notified at most once a day.
        boolean isNewDay = TimeFormatUtil.isSameDay(
                AppPrefs.getInstance().getLong("key_last_day", 0));
        if (!isNewDay) {
            AppPrefs.getInstance().putString("key_focused_uid", "");
            AppPrefs.getInstance().putString("key_liked_sid", "");
            AppPrefs.getInstance().putLong("key_last_day", System.currentTimeMillis());
        } else {
            focuedSongs = AppPrefs.getInstance().getString("key_focused_uid", "");
            if (focuedSongs.indexOf(keyFocus) >= 0) {
                return;
            }
        }
        // The uid is recorded before sending. For example " 7 " followed by uid 9 gives " 7  9 ".
        AppPrefs.getInstance().putString("key_focused_uid", focuedSongs + keyFocus);
        String userLang = "";
        // The notice text uses the target's language when a cached profile has one; otherwise the
        // empty language is passed to ResourceHelper.
        UserInfo userInfo = UserInfoManager.getInstance().getCachedUserInfo(uid);
        if (userInfo != null) {
            String lang = userInfo.lang;
            userLang = lang == null ? "" : lang;
        }
        JSONObject ext = new JSONObject();
        String textBody = UserInfoManager.getInstance().getSelfUserInfo().nick + " " +
                ResourceHelper.getInstance().getString(R.string.focus_you, userLang);
        try {
            ext.put("name", UserInfoManager.getInstance().getSelfUserInfo().nick);
            ext.put("body", ResourceHelper.getInstance().getString(R.string.focus_you, userLang));
            ext.put("subtype", "focus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as message type 103, with the plain text plus a JSON extension holding name, body
        // and subtype "focus".
        JNI.pack.ProtoInterface.getInstance().getDataManager().sendMessage(uid,
                103, textBody, ext.toString());
    }

    /**
     * Runs on the short pool: cached lists load first, then only the focus and friend lists (codes
     * 1 and 3) are requested, and their replies replace the loaded data.
     */
    public void refreshLists() {
        ThreadPoolManager.getInstance().executeShort(new Runnable() {

            @Override
            public void run() {
                loadLists();
                RelationManager.getInstance().requestListByType(1);
                RelationManager.getInstance().requestListByType(3);
            }
        });
    }

    /**
     * One dialog is built lazily on the top activity and reused across calls.
     */
    private ConfirmDialog removeBlackDialog;
    /**
     * Set just before each show, so the reused dialog acts on the latest blocked uid.
     */
    private volatile int removeBlackUid;
    private void showRemoveBlackDialog(String message, final int userId) {
        if (removeBlackDialog == null) {
            // With no top activity the dialog stays null and the method returns without showing
            // anything.
            Activity topActivity = ActivityLauncher.getTopActivity();
            if (topActivity != null) {
                removeBlackDialog = new ConfirmDialog(topActivity);
                removeBlackDialog.setGravity(Gravity.CENTER);
                removeBlackDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel),
                        new OnItemSelectListener() {

                            @Override
                            public void onItemSelect(DialogHandle d, int which) {
                                d.cancel();
                            }
                        });
                removeBlackDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.remove_black),
                        new OnItemSelectListener() {
                            
                            @Override
                            public void onItemSelect(DialogHandle d, int which) {
                                d.cancel();
                                // Reads the field at click time rather than the captured userId,
                                // so a reused dialog unblocks the uid from its most recent show.
                                requestDelBlack(removeBlackUid);
                            }
                        });
            }
            if (removeBlackDialog == null) {
                return;
            }
        } else if (removeBlackDialog.getActivity().isFinishing()) {
            removeBlackDialog = null;
            showRemoveBlackDialog(message, userId);
            return;
        }
        removeBlackUid = userId;
        removeBlackDialog.setMessage(message);
        removeBlackDialog.show();
    }
}
