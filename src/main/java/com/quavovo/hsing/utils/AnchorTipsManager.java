/*
 * Sends three kinds of GET requests to the web index endpoint and turns their JSON replies into
 * callbacks for registered listeners. Each request method adds the action name plus the app's uid
 * and token. It passes this object as the callback, together with a task id (1, 2 or 3) and an
 * extra argument. onResult picks the parser by that task id and hands the extra argument back to
 * every listener unchanged. One shared instance holds the listener list, so a listener must be
 * added before a reply arrives to hear about it.
 */
package com.quavovo.hsing.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.LiveKRoom;
import com.quavovo.hsing.model.LiverInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.model.UserItem;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorTipsManager implements HttpUtils.ResultCallback {
    /**
     * Created lazily by getInstance; the class lock guards only the first creation.
     */
    private static AnchorTipsManager instance = null;
    /**
     * Every listener hears every reply, whichever caller sent the request; addListener keeps each
     * listener at most once.
     */
    private ArrayList<Listener> listeners;

    private AnchorTipsManager() {
        listeners = new ArrayList<>();
    }

    public static AnchorTipsManager getInstance() {
        if (instance == null) {
            synchronized (AnchorTipsManager.class) {
                if (instance == null)
                    instance = new AnchorTipsManager();
            }
        }
        return instance;
    }

    @Override
    public void onResult(int code, String content, int taskId, Object arg) {
        // The task id is the one passed to HttpUtils.request: 1 from focusAnchor, 2 from
        // getAnchorTipsSwitch, 3 from switchAnchorTips.
        switch (taskId) {
            case 1: {
                try {
                    // Listeners are told only when the reply is HTTP 200 with a body; any other
                    // reply, or a JSONException while parsing, ends here with no callback.
                    if (code == 200 && !TextUtils.isEmpty(content)) {
                        JSONObject object = new JSONObject(content);
                        boolean success = ResponseParser.isSuccess(object);
                        // Both lists start empty, so a reply the parser marks unsuccessful still
                        // reaches listeners with success false and two empty lists.
                        ArrayList<LiveKRoom> liveKRooms = new ArrayList<>();
                        ArrayList<UserItem> userItems = new ArrayList<>();
                        JSONObject data;
                        JSONArray datas;
                        if (success) {
                            data = object.getJSONObject("response_data");
                            // Either key may be absent; a missing key just leaves its list empty.
                            if (data.has("live")) {
                                datas = data.getJSONArray("live");
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject obj = datas.getJSONObject(i);
                                    LiveKRoom liveKRoom = LiveKRoom.parseLiveKRoomFromJson(obj);
                                    liveKRooms.add(liveKRoom);
                                }
                            }
                            if (data.has("liveout")) {
                                datas = data.getJSONArray("liveout");
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject obj = datas.getJSONObject(i);
                                    UserInfo userInfo = UserInfo.parseFromJson(obj);
                                    // Each offline entry is wrapped in a fresh UserItem that holds
                                    // only the parsed user info.
                                    UserItem userItem = new UserItem();
                                    userItem.mUserInfo = userInfo;
                                    userItems.add(userItem);
                                }
                            }
                        }
                        for (Listener listener : listeners) {
                            // arg is the uid given to focusAnchor, autoboxed when passed as the
                            // request argument, so the Integer cast matches.
                            listener.onLiveRoomsLoaded(success, liveKRooms, userItems, (Integer) arg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2:
                try {
                    if (code == 200 && !TextUtils.isEmpty(content)) {
                        JSONObject object = new JSONObject(content);
                        boolean success = ResponseParser.isSuccess(object);
                        // Unlike case 1, the list stays null when the reply is unsuccessful, so
                        // listeners must check success before reading it.
                        ArrayList<LiverInfo> liverInfos = null;
                        if (success) {
                            liverInfos = new ArrayList<>();
                            // Here response_data is an array at the top level, not an object with
                            // named lists.
                            JSONArray datas = object.getJSONArray("response_data");
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject jsonObject = datas.getJSONObject(i);
                                LiverInfo liverInfo = LiverInfo.parseFromJson(jsonObject);
                                liverInfos.add(liverInfo);
                            }
                        }
                        for (Listener listener : listeners) {
                            // arg is the switchStatus int given to getAnchorTipsSwitch.
                            listener.onLiversLoaded(success, liverInfos, (Integer) arg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // Defaults to false, so a non-200 reply or an empty body still notifies
                    // listeners, reporting failure.
                    boolean on = false;
                    if (code == 200 && !TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject(content);
                        on = ResponseParser.isSuccess(jsonObject);
                    }
                    for (Listener listener : listeners) {
                        // arg is the Bundle built in switchAnchorTips, so listeners can read back
                        // the anchor uid, requested status, position and flag.
                        listener.onSwitchAnchorTips(on, arg);
                    }
                } catch (JSONException e) {
                    // A parse failure here skips the listeners entirely, unlike the non-200 case
                    // above.
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    public void getAnchorTipsSwitch(int switchStatus) {
        HashMap<String, Object> actionserver = new HashMap<>();
        actionserver.put("action", "KTV.GetAnchorTipsSwitch");
        actionserver.put("uid", HSingApplication.getInstance().getUid());
        actionserver.put("token", HSingApplication.getInstance().getToken());
        // Task id 2 routes the reply to onLiversLoaded; switchStatus rides along untouched as the
        // callback argument.
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.GetAnchorTipsSwitch", HttpUtils.HttpMethod.GET, actionserver, this, 2, switchStatus);
    }

    public void addListener(Listener listener) {
        // contains uses equals, so a listener equal to one already registered is not added twice.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void focusAnchor(int uid) {
        HashMap<String, Object> actionServer = new HashMap<>();
        actionServer.put("action", "KTV.focusAnchor2");
        actionServer.put("uid", HSingApplication.getInstance().getUid());
        actionServer.put("token", HSingApplication.getInstance().getToken());
        // Task id 1 routes the reply to onLiveRoomsLoaded with uid as the callback argument; the
        // uid in the map is the one taken from the application.
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.focusAnchor2", HttpUtils.HttpMethod.GET, actionServer, this, 1, uid);
    }

    public void removeListener(Listener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }

    public void switchAnchorTips(boolean on, int anchorId, int position, int jumpType) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", anchorId);
        // The bundle records the request so onResult can return it to listeners; status and switch
        // both encode on as 1 and off as 0.
        bundle.putInt("status", on ? 1 : 0);
        bundle.putInt("position", position);
        bundle.putInt("flag", jumpType);
        HashMap<String, Object> map = new HashMap<>();
        map.put("action", "KTV.SwitchAnchorTips");
        map.put("switch", on ? 1 : 0);
        // anchor is read back from the bundle, so it always equals anchorId.
        map.put("anchor", bundle.getInt("uid"));
        map.put("uid", HSingApplication.getInstance().getUid());
        map.put("token", HSingApplication.getInstance().getToken());
        // The bundle, not an integer, is the callback argument, which is why onSwitchAnchorTips
        // takes an Object.
        HttpUtils.request(ApiConfig.webIndexUrl, "KTV.SwitchAnchorTips", HttpUtils.HttpMethod.GET, map, this, 3, bundle);
    }

    /**
     * The int arg is whatever the caller passed to the matching request method, letting a listener
     * tell which request a reply belongs to.
     */
    public interface Listener {
        void onLiveRoomsLoaded(boolean success, ArrayList<LiveKRoom> livingRooms, ArrayList<UserItem> offlineUsers, int arg);

        void onLiversLoaded(boolean success, ArrayList<LiverInfo> liverInfos, int arg);

        void onSwitchAnchorTips(boolean success, Object arg);
    }
}
