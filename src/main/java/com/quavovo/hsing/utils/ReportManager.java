/*
 * Reports clicks on activity tags to the web index endpoint and acts as the HTTP callback for the
 * reply. reportActivityTagClick sends uid, token, source and activity id, tagged with a request
 * code and with the activity id as extra. onResult uses that code to log a report the server
 * accepted.
 */
package com.quavovo.hsing.utils;

import android.util.Log;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager implements HttpUtils.ResultCallback {
    private static final int ACTIVITY_TAG_CLICK = 1;
    private static ReportManager instance;

    private ReportManager() {

    }

    /**
     * Creates the single instance lazily on the first call, locking on the class only while the
     * instance is still null.
     */
    public static ReportManager getInstance() {
        if(instance == null) {
            synchronized (ReportManager.class) {
                if(instance == null) {
                    instance = new ReportManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void onResult(int status, String result, int code, Object extra) {
        // Non-200 replies are dropped. Bodies that are not JSON only print a stack trace; nothing
        // is retried or reported to the caller.
        if(status != 200) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean success = ResponseParser.isSuccess(jsonObject);
            switch (code) {
                case ACTIVITY_TAG_CLICK:
                    if(success){
                        // extra is the aid that reportActivityTagClick boxed, so this cast unboxes
                        // it back to int.
                        int activityId = (int)extra;
                        Log.i("ReportManager", "report activity tag click :ID " + activityId);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportActivityTagClick(int aid, int from) {
        int uid = HSingApplication.getInstance().getUid();
        String token = HSingApplication.getInstance().getToken();
        final String ACTION = "activity.tagClickActivity";
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("from", from);
        params.put("aid", aid);
        params.put("action", ACTION);
        HttpUtils.request(UrlConfig.webIndexUrl, ACTION, HttpUtils.HttpMethod.GET, params, this, ACTIVITY_TAG_CLICK, aid);
    }

}
