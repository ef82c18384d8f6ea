/*
 * Parses a JSON response into a token and a day count, logging the error and keeping the defaults
 * on malformed input.
 */
package r.a.b.g.result;

import org.json.JSONObject;

import sdk.rtc.log.LogUtils;

import sg.bigo.opensdk.api.impl.Constants;

public final class GetTokenResult {
    public static final String TAG = Constants.getLogTag("TraceLog_GetToken");
    public String bfsToken;
    public int saveDay = 0;

    public GetTokenResult(String data) {
        if (data != null) {
            // Null or empty data skips parsing, leaving bfsToken null and saveDay 0; a missing key
            // yields an empty token or 0 days.
            String nonEmptyData = (data.length() == 0 ? 1 : 0) != 0 ? null : data;
            if (nonEmptyData != null) {
                try {
                    JSONObject jsonObject = new JSONObject(nonEmptyData);
                    this.bfsToken = jsonObject.optString("bfstoken");
                    this.saveDay = jsonObject.optInt("saveday");
                } catch (Exception e) {
                    LogUtils.error(TAG, "XlogUploadResult parse error,", e);
                }
            }
        }
    }
}
