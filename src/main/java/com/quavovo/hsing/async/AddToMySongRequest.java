/*
 * Sends an add-to-my-songs GET request with the song id, description, privacy and the signed-in
 * user's uid and token, then turns the reply into one event of type 230. send() hands this object
 * to HttpUtils as its own callback with request code 1, and onResult() only handles a reply that
 * carries that code. The event object is built once in the constructor and reused for the reply.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.event.EventBus.EventMessage;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a song to the user's songs and posts the server's status code as an event.
 */
public class AddToMySongRequest implements HttpUtils.ResultCallback {

    private int songId;
    private String description;
    private int privacy;
    private EventMessage request;

    public AddToMySongRequest(int songId, String description, int privacy) {
        this.songId = songId;
        this.description = description;
        this.privacy = privacy;
        // Starts as not successful with arg 0, so a reply without a "code" field still carries 0
        // in arg.
        request = new EventMessage(230);
        request.success = false;
        request.arg = 0;
    }

    @Override
    public void onResult(int resultCode, String content, int requestCode, Object extra) {

        // Any other HTTP status or request code posts nothing, so listeners get no event for a
        // failed request.
        if (HttpURLConnection.HTTP_OK == resultCode && 1 == requestCode) {
            request.success = false;
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONObject status = jsonObject.getJSONObject("response_status");
                request.success = true; // any parsed status counts as success; the code tells the result
                if (status.has("code")) {
                    int code = status.getInt("code");
                    request.arg = code;
                }
                if (status.has("error")) {
                    String errMsg = status.getString("error");
                    request.errorMsg = errMsg;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                request.parseError = true;
            }
            EventBus.getDefault().post(request);
        }
    }

    public void send() {

        // The 1 passed to HttpUtils.request below is the request code that onResult checks.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", "AddToMySong");
        params.put("uid", HSingApplication.getContext().getUid());
        params.put("token", HSingApplication.getContext().getToken());
        params.put("sid", songId);
        params.put("desc", description);
        params.put("privacy", privacy);
        //sending request
        HttpUtils.request(UrlConfig.webIndexUrl, "AddToMySong", HttpUtils.HttpMethod.GET, params, this, 1, null);
    }
}
