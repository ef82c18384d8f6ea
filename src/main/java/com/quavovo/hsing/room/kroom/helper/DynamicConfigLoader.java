/*
 * Fetches a room's dynamic configuration from the web API, keeps the last parsed result and
 * announces each new one on the app event bus. A request posts the action, the current uid and
 * token, and the room id. Only an HTTP 200 reply that JsonResponseUtil accepts as a success and
 * that carries a data object replaces the stored config.
 */
package com.quavovo.hsing.room.kroom.helper;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.room.kroom.bean.KRoomDynamicConfig;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.JsonResponseUtil;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicConfigLoader {
    private KRoomDynamicConfig config;

    /**
     * Null until a fetch succeeds; a failed or rejected fetch leaves the previous value in place.
     */
    public KRoomDynamicConfig getConfig() {
        return config;
    }

    public KRoomDynamicConfig getDynamicConfig() {
        return getConfig();
    }

    public void fetchConfig(int rid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("action", "guide.getEntryList");
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("token", HSingApplication.getInstance().getToken());
        params.put("rid", rid);

        HttpUtils.request(ApiConfig.webIndexUrl, "guide.getEntryList", HttpUtils.HttpMethod.POST, params,
                (responseCode, response, seq, userData) -> {
                    if (responseCode != 200) {
                        return;
                    }

                    try {
                        JSONObject obj = new JSONObject(response);
                        if (JsonResponseUtil.isSuccess(obj)) {
                            JSONObject data = JsonResponseUtil.getData(obj);
                            if (data != null) {
                                EventBus.EventMessage event = new EventBus.EventMessage(6146);
                                // The same parsed object is stored and sent as the payload of
                                // event 6146, so subscribers and later getConfig calls see one
                                // instance.
                                event.payload = config = new com.google.gson.Gson().fromJson(data.toString(),
                                        KRoomDynamicConfig.class);
                                EventBus.getInstance().post(event);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the config is unchanged and no event is
                        // posted.
                        e.printStackTrace();
                    }
                }, 0, null);
    }
}
