/*
 * Singleton that posts the KTV.focusAnchor2 action and reports the length of the "live" array in
 * the response data. It is its own HTTP callback: onResult stores that length in liveCount and
 * posts event -10 with it. The event is posted for every result. When the status is not 200, the
 * body fails to parse, the call is not a success or "live" is absent, success stays false and
 * liveCount keeps its previous value.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneDataLoader implements HttpUtils.ResultCallback {
    private static ZoneDataLoader instance;
    /**
     * Holds the last successful count and starts at 0. It is public, so other code can read it
     * without waiting for the event.
     */
    public int liveCount = 0;

    public static ZoneDataLoader getInstance() {
        if (instance == null) {
            synchronized (ZoneDataLoader.class) {
                if (instance == null) {
                    instance = new ZoneDataLoader();
                }
            }
        }
        return instance;
    }

    private ZoneDataLoader() {
    }

    public void focusAnchor() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "KTV.focusAnchor2");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        HttpUtils.request(ApiConfig.webIndexUrl,
                "KTV.focusAnchor2",
                HttpUtils.HttpMethod.POST,
                params,
                this, 0, null);
    }

    @Override
    public void onResult(int statusCode, String responseString, int action, Object tag) {
        EventBus.EventMessage message = new EventBus.EventMessage(-10);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject json = new JSONObject(responseString);
                if (JsonResponseUtil.isSuccess(json)) {
                    JSONObject data = JsonResponseUtil.getData(json);
                    if (data.has("live")) {
                        JSONArray array = data.getJSONArray("live");
                        // Example: a "live" array with three entries sets liveCount to 3 and sends
                        // 3 as the event data.
                        liveCount = array.length();
                        message.success = true;
                        message.data = liveCount;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Posted outside the status check, so receivers get exactly one event for each result.
        EventBus.getInstance().post(message);
    }

    public void release() {
    }
}
