/*
 * Fetches a route list from the web index and stores it in one of two static strings, chosen by
 * the requested type. fetchLiveRoute first clears the target string, then sends an asynchronous
 * GET. The type travels through the request's trailing argument and comes back to the callback,
 * which joins the returned "urls" array with "|" into the same field it cleared. Readers of
 * liveUrls or backupUrls see an empty string until a successful response arrives. On failure the
 * field stays empty.
 */
package com.quavovo.hsing.async;

import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.ResponseParser;
import com.quavovo.hsing.utils.http.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRouteLoader {
    public static String liveUrls;
    public static String backupUrls;

    public static int liveTypeDefault = 1;
    /**
     * Left at the int default of 0 unless set elsewhere, so by default type 0 selects liveUrls and
     * any other type, 1 included, selects backupUrls.
     */
    public static int liveTypeA;

    public static void fetchLiveRoute(final int type) {
        if (type == liveTypeA) {
            liveUrls = "";
        } else {
            backupUrls = "";
        }
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", HSingApplication.getInstance().getUid());
        params.put("action", "KUtil.getLiveRoute");
        // The "live" flag is sent only for liveTypeDefault. The field that receives the result is
        // still chosen by comparing with liveTypeA.
        if (type == liveTypeDefault) {
            params.put("live", "1");
        }
        HttpUtils.request(ApiConfig.webIndexUrl, "KUtil.getLiveRoute", HttpUtils.HttpMethod.GET, params, new HttpUtils.ResultCallback() {
            @Override
            public void onResult(int status, String responseString, int respCode, Object obj) {
                // Reads the type back from the object handed to request as its last argument, so
                // the callback doesn't depend on the outer parameter.
                int type = (int) obj;
                if (status == 200) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseString);
                        if (ResponseParser.isSuccess(jsonObj)) {
                            JSONObject responseData = ResponseParser.getResponseData(jsonObj);
                            if (responseData != null && responseData.has("urls")) {
                                JSONArray jsArray = responseData.getJSONArray("urls");
                                String urls = "";
                                // Joins without a trailing separator: ["a","b","c"] becomes
                                // "a|b|c", and an empty array leaves "".
                                for (int j = 0; j < jsArray.length(); j++) {
                                    urls = urls + jsArray.getString(j);
                                    if (j != jsArray.length() - 1) {
                                        urls = urls + "|";
                                    }
                                }
                                if (type == liveTypeA) {
                                    liveUrls = urls;
                                } else {
                                    backupUrls = urls;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, type);

    }


}
