/*
 * Reports a shared activity to the web index endpoint with an HTTP GET and receives the reply
 * through its own ResultCallback. One lazily created instance serves all callers. shareActivity
 * builds the signed parameters, and onResult parses the answer according to the request tag it was
 * sent with.
 */
package com.quavovo.hsing.utils;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.crypto.HashUtils;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivityRequester implements HttpUtils.ResultCallback
{
    public static final int REQUESTCODE_SUCCESS = 1;
    private static ShareActivityRequester instance;

    private ShareActivityRequester()
    {
    }

    public static ShareActivityRequester getInstance()
    {
        // Double-checked locking: the class lock is taken only while no instance exists, and the
        // second check stops two threads from each creating one.
        if (instance == null)
        {
            synchronized (ShareActivityRequester.class)
            {
                if (instance == null)
                {
                    instance = new ShareActivityRequester();
                    return instance;
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(int status, String data, int tag, Object param)
    {
        // Replies with a status other than 200 are dropped, and a body that is not valid JSON is
        // caught and printed.
        if (status != 200)
            return;
        try
        {
            JSONObject jsObj = new JSONObject(data);
            boolean isn0 = JsonResponseUtil.isSuccess(jsObj);
            switch (tag)
            {
                // Only this tag is handled; any other tag is parsed and ignored.
                case REQUESTCODE_SUCCESS:
                    if (isn0)
                    {
                        JSONObject respObj = JsonResponseUtil.getData(jsObj);
                        if (respObj.has("msg"))
                        {
                            respObj.getString("msg").equals("ok");
                        }
                    }
                    break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void shareActivity(String aid, int type)
    {
        int uid = HSingApplication.getInstance().getUid();
        String token = HSingApplication.getInstance().getToken();
        String action = "activity.shareActivity";
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // The key is the SHA-1 of activity + uid + raw aid + token. For example, uid 42, aid abc
        // and token t hash the string activity42abct, while the url parameter carries the
        // URL-encoded aid.
        params.put("key", HashUtils.hash("activity" + uid + aid + token, "SHA-1"));
        try
        {
            params.put("url", URLEncoder.encode(aid, "utf-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // Every Java platform must support UTF-8, so this fallback, which encodes with the
            // platform default, is not expected to run.
            params.put("url", URLEncoder.encode(aid));
        }
        params.put("type", type);

        params.put("action", action);
        // REQUESTCODE_SUCCESS is sent as the tag so that onResult selects its matching case.
        HttpUtils.request(UrlConfig.webIndexUrl, action, HttpUtils.HttpMethod.GET, params, this, REQUESTCODE_SUCCESS, null);

    }
}
