/*
 * Fetches the user's listen history, per-song history, the count of new listeners, song purchase
 * permission and purchases from the web API, then passes the parsed results to every registered
 * listener. Each request method packs its context (paging cursor, song id, caller position and
 * origin) into the passing object along with a numeric request code. onResult uses that code to
 * choose the parsing branch and the callback. A non-empty first page of the user's own history is
 * also saved to a file, which loadLocalListeners reads back for listeners. Non-200 responses only
 * close the loading dialog and may show a toast; no callback fires for them.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.utils.http.HttpUtils;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.LoadingDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListenHisManager implements HttpUtils.ResultCallback {

    private static ListenHisManager instance;
    /**
     * Every result goes to all registered callbacks in registration order, whichever caller made
     * the request; the position and from values passed back identify the request.
     */
    private ArrayList<ListenHisListener> listeners;

    private ListenHisManager() {
        listeners = new ArrayList<ListenHisListener>();
    }

    public static ListenHisManager getInstance() {
        if (instance == null) {
            synchronized (ListenHisManager.class) {
                if (instance == null) {
                    instance = new ListenHisManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * The position and from arguments are the values the caller gave to checkPermission, buyMusic
     * or requestNewListenNum, returned unchanged.
     */
    public interface ListenHisListener {
        /**
         * lastTime is the paging cursor for the next request: the listen time of the last entry
         * parsed, or the value sent if the page was empty or the request failed.
         */
        public void onMyListenHis(int todayNum, int totalNum, boolean success, long lastTime, ArrayList<ListenerItem> items);
        public void onSongListenHis(int musicId, int todayNum, int totalNum, boolean success, long lastTime, ArrayList<ListenerItem> items);
        public void onNewListenNum(boolean success, int newNum, int from);
        public void onPermissionChecked(boolean success, boolean hasPermission, int position, int from);
        /**
         * success reflects the response status; isSuccess is true only when the server's msg
         * equals "success".
         */
        public void onBuyResult(boolean success, boolean isSuccess, int position, int from);
        /**
         * exist is true only if the cached file produced at least one entry with user info.
         */
        public void onLocalListenHis(boolean exist, int todayNum, int totalNum, ArrayList<ListenerItem> items);
    }

    @Override
    public void onResult(int statusCode, String responseString, int requestCode, Object passingobjs) {
        // On a non-200 status the loading dialog is closed and buy (4) and permission (3) requests
        // show a retry toast; no listener is called for any request code.
        if (statusCode != 200) {
            LoadingDialog2.dismiss();
            if (requestCode == 4) {
                CustomToast.showStringById(HSingApplication.getInstance(), R.string.buy_in_failure_retry);
            }else if(requestCode == 3) {
                CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_time_out_retry);
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject responseData = null;
            // response_data may be absent; the branches below read it only when ResponseParser
            // reports success, and case 4's failure path reads response_status instead.
            if(jsonObject.has("response_data")) {
                responseData = jsonObject.getJSONObject("response_data");
            }
            boolean succ = ResponseParser.isSuccess(jsonObject);
            switch (requestCode) {
                case 1: { // my listen history
                    // passingobjs is the Long cursor given to requestMyListenHis; 0 means the
                    // first page.
                    long lastReqTime = (Long) passingobjs;
                    // Counts default to "0" so listeners still get numbers when the request fails
                    // or the fields are missing.
                    String todayNum = "0";
                    String totalNum = "0";
                    JSONArray listenHis = null;

                    ArrayList<ListenerItem> items = new ArrayList<ListenerItem>();
                    if (succ) {
                        if (responseData.has("today_num")) {
                            todayNum = responseData.getString("today_num");
                        }
                        if (responseData.has("total_num")) {
                            totalNum = responseData.getString("total_num");
                        }
                        listenHis = responseData.getJSONArray("listen_his");
                        String result = listenHis.toString();
                        // Only a non-empty first page (cursor 0) is cached; later pages and empty
                        // results leave the cache file as it was.
                        if (lastReqTime == 0 && listenHis != null && listenHis.length() > 0) {
                            FileUtil.saveStringToFile(new File(FileUtil.downloadPath(), "my_song_listener_list"), responseData.toString(), false);
                        }
                        int count = listenHis.length();
                        for (int i = 0; i < count; i++) {
                            ListenerItem listener = ListenerItem.parseListenerFromJson(listenHis.getJSONObject(i));
                            // The cursor moves to each entry's listen time, even for entries
                            // dropped for lacking user info, so it ends on the last entry's time;
                            // entries at 500, 400 and 300 leave 300.
                            lastReqTime = Long.valueOf(listener.getListen_time());
                            if (listener.getUserinfo() != null) {
                                items.add(listener);
                            }
                        }
                    }
                    for (ListenHisListener listener: listeners) {
                        // Count strings are parsed here; on failure listeners get 0, 0, the
                        // original cursor and an empty list.
                        listener.onMyListenHis(Integer.valueOf(todayNum), Integer.valueOf(totalNum), succ, lastReqTime, items);
                    }
                    break;
                }
                case 2: { // listen history of one song
                    // Song requests carry a Bundle holding the cursor and song id, so the callback
                    // can name the song the page belongs to.
                    Bundle params = (Bundle) passingobjs;
                    long lastReqTime = params.getLong("lastReqTime");
                    int musicId = params.getInt("songId");
                    String todayNum = "0";
                    String totalNum = "0";
                    JSONArray listenHis = null;

                    ArrayList<ListenerItem> items = new ArrayList<ListenerItem>();
                    if (succ) {
                        if (responseData.has("today_num")) {
                            todayNum = responseData.getString("today_num");
                        }
                        if (responseData.has("total_num")) {
                            totalNum = responseData.getString("total_num");
                        }
                        listenHis = responseData.getJSONArray("listen_his");
                        String result = listenHis.toString();
                        if (lastReqTime == 0 && listenHis != null && listenHis.length() > 0) {
                            // Cached under a separate name; loadLocalListeners reads only the
                            // my-history file, not this one.
                            FileUtil.saveStringToFile(new File(FileUtil.downloadPath(), "this_song_listener_list"), responseData.toString(), false);
                        }
                        int count = listenHis.length();
                        for (int i = 0; i < count; i++) {
                            ListenerItem listener = ListenerItem.parseListenerFromJson(listenHis.getJSONObject(i));
                            // Same cursor rule as case 1: the last parsed entry's listen time
                            // becomes the next lastTime.
                            lastReqTime = Long.valueOf(listener.getListen_time());
                            if (listener.getUserinfo() != null) {
                                items.add(listener);
                            }
                        }
                    }
                    for (ListenHisListener listener: listeners) {
                        listener.onSongListenHis(musicId, Integer.valueOf(todayNum), Integer.valueOf(totalNum), succ, lastReqTime, items);
                    }
                    break;
                }
                case 5: { // number of new listeners
                    int newNum = 0;
                    if (succ) {
                        if (responseData.has("unread_num")) {
                            // unread_num arrives as a string; newNum stays 0 when the request
                            // fails or the field is missing.
                            newNum = Integer.valueOf(responseData.getString("unread_num"));
                        }
                    }
                    for (ListenHisListener listener: listeners) {
                        // passingobjs is the from value given to requestNewListenNum, returned
                        // as-is.
                        listener.onNewListenNum(succ, newNum, (Integer) passingobjs);
                    }
                    break;
                }
                case 4: { // buy music
                    Bundle params = (Bundle) passingobjs;
                    int from = params.getInt("from");
                    int position = params.getInt("position");
                    // type was also sent to the server, and it decides which amount the returned
                    // remain replaces.
                    int type = params.getInt("type");
                    boolean isSuccess = false;
                    if(succ) {
                        String msg = responseData.optString("msg");
                        // msg must equal "success" exactly; a missing msg gives false.
                        isSuccess = msg.equals("success");
                        if(isSuccess && responseData.has("remain")){
                            int balance=responseData.getInt("remain");
                            UserInfo me= UserInfoManager.getInstance().getSelfUserInfo();
                            // Type 1 stores remain as balance, any other type as mMusicTicketNum;
                            // type 2 with remain 3 sets mMusicTicketNum to 3 and leaves balance
                            // unchanged.
                            if(type==1){
                                me.balance = balance;
                            } else {
                                me.mMusicTicketNum = balance;
                            }
                            UserInfoManager.getInstance().updateUserInfo(me);
                        }
                    } else {
                        // On a failed response the server's status code is added to the failure
                        // toast, so code 1005 shows as "(1005)".
                        int code=jsonObject.getJSONObject("response_status").getInt("code");
                        CustomToast.showPlainText(HSingApplication.getInstance(), ResourceHelper.getInstance().getString(R.string.buy_in_failure)+"("+code+")");
                    }
                    for (ListenHisListener listener: listeners) {
                        listener.onBuyResult(succ, isSuccess, position, from);
                    }
                    break;
                } case 3: { // check permission
                    Bundle params = (Bundle) passingobjs;
                    int from = params.getInt("from");
                    int position = params.getInt("position");
                    int permission = 0;
                    // Only a permission value of exactly 1 counts as allowed; failure, a missing
                    // field or any other value reports false.
                    if(succ && responseData.has("permission")) {
                        permission = responseData.getInt("permission");
                    }
                    for (ListenHisListener listener: listeners) {
                        listener.onPermissionChecked(succ, permission == 1, position, from);
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            // A JSONException raised before a branch's callback loop ends that branch, so
            // listeners hear nothing for that response.
            e.printStackTrace();
        }
    }

    /**
     * A lastTime of 0 asks for the first page and leaves out last_time; the same value comes back
     * to onResult, which uses it to decide whether to cache the page.
     */
    public void requestMyListenHis(long lastTime) {
        HashMap<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("action", "getMyListenHis");
        httpParams.put("uid", HSingApplication.getInstance().getUid());
        httpParams.put("token", HSingApplication.getInstance().getToken());
        if (lastTime != 0) {
            httpParams.put("last_time", lastTime);
        }
        HttpUtils.request(UrlConfig.webIndexUrl, "getMyListenHis", HttpUtils.HttpMethod.GET,
                httpParams, this, 1, lastTime);
    }


    /**
     * Like requestMyListenHis but for one song; the cursor and song id travel in a Bundle under
     * lastReqTime and songId for case 2.
     */
    public void requestSongListenHis(int musicId, long lastTime) {
        HashMap<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("songId", musicId);
        httpParams.put("action", "getSongListenHis");
        httpParams.put("uid", HSingApplication.getInstance().getUid());
        httpParams.put("token", HSingApplication.getInstance().getToken());
        if (lastTime != 0) {
            httpParams.put("last_time", lastTime);
        }
        Bundle passingobjs = new Bundle();
        passingobjs.putLong("lastReqTime", lastTime);
        passingobjs.putInt("songId", musicId);
        HttpUtils.request(UrlConfig.webIndexUrl, "getSongListenHis", HttpUtils.HttpMethod.GET,
                httpParams, this, 2, passingobjs);
    }

    /**
     * from is not sent to the server; it is only returned through onNewListenNum.
     */
    public void requestNewListenNum(int from) {
        HashMap<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("action", "getMyNewListenNum");
        httpParams.put("uid", HSingApplication.getInstance().getUid());
        httpParams.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(UrlConfig.webIndexUrl, "getMyNewListenNum", HttpUtils.HttpMethod.GET, httpParams, this, 5, from);
    }


    /**
     * With no network connection it closes the loading dialog, shows a toast and returns without a
     * request, so onPermissionChecked is not called for that attempt.
     */
    public void checkPermission(int musicid, int position, int from) {
        if (!NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.dismiss();
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            return;
        }
        HashMap<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("action", "MyMusic.checkPermission");
        httpParams.put("musicid", musicid);
        httpParams.put("uid", HSingApplication.getInstance().getUid());
        httpParams.put("token", HSingApplication.getInstance().getToken());
        Bundle passingobjs = new Bundle();
        passingobjs.putInt("from", from);
        passingobjs.putInt("position", position);
        HttpUtils.request(UrlConfig.webIndexUrl, "MyMusic.checkPermission", HttpUtils.HttpMethod.GET, httpParams, this, 3, passingobjs);
    }

    /**
     * type is sent to the server and also kept in the Bundle, so onResult knows whether to update
     * balance or ticket count; calls made offline return early, as in checkPermission.
     */
    public void buyMusic(int musicid, int type, int position, int from) {
        if (!NetworkUtils.isNetworkConnected()) {
            LoadingDialog2.dismiss();
            CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
            return;
        }
        HashMap<String, Object> httpParams = new HashMap<String, Object>();
        httpParams.put("action", "MyMusic.buyMusic");
        httpParams.put("musicid", musicid);
        httpParams.put("type", type);
        httpParams.put("uid", HSingApplication.getInstance().getUid());
        httpParams.put("token", HSingApplication.getInstance().getToken());
        Bundle passingobjs = new Bundle();
        passingobjs.putInt("from", from);
        passingobjs.putInt("position", position);
        passingobjs.putInt("type", type);
        HttpUtils.request(UrlConfig.webIndexUrl, "MyMusic.buyMusic", HttpUtils.HttpMethod.GET, httpParams, this, 4, passingobjs);
    }
    
    /**
     * Reads the cached first page of the user's history and notifies listeners within this call,
     * with no request to the server.
     */
    public void loadLocalListeners() {
        String todayNum = "0";
        String totalNum = "0";
        JSONObject dataObj = null;
        JSONArray listenHis = null;
        File file = new File(FileUtil.downloadPath(), "my_song_listener_list");
        String result = FileUtil.readFile(file, false);
        ArrayList<ListenerItem> items = new ArrayList<ListenerItem>();
        boolean exist = false;
        try {
            // A JSON error stops parsing, but listeners are still notified with whatever counts
            // and items were read before it.
            dataObj = new JSONObject(result);
            if (dataObj.has("today_num")) {
                todayNum = dataObj.getString("today_num");
            }
            if (dataObj.has("total_num")) {
                totalNum = dataObj.getString("total_num");
            }
            listenHis = dataObj.getJSONArray("listen_his");
            int count = listenHis.length();
            for (int i = 0; i < count; i++) {
                ListenerItem listener = ListenerItem.parseListenerFromJson(listenHis.getJSONObject(i));
                if (listener.getUserinfo() != null) {
                    items.add(listener);
                }
            }
            if (items.size() > 0) {
                exist = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Listeners are called even when nothing usable was cached, with exist false.
        for (ListenHisListener listener: listeners) {
            listener.onLocalListenHis(exist, Integer.valueOf(todayNum), Integer.valueOf(totalNum), items);
        }
    }
    
    /**
     * A duplicate registration is ignored, so each listener gets each result once.
     */
    public void addListener(ListenHisListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    
    /**
     * The singleton keeps every added listener until it is removed here.
     */
    public void removeListener(ListenHisListener listener) {
        listeners.remove(listener);
    }
    
}
