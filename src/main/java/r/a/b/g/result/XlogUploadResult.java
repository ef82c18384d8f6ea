/*
 * Parses an upload response into a URL, an expire string and a size divided by 1000, logging any
 * failure while keeping the values read before it.
 */
package r.a.b.g.result;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import sdk.rtc.log.LogUtils;

import sg.bigo.opensdk.api.impl.Constants;

public final class XlogUploadResult {
    public static final String TAG = Constants.getLogTag("TraceLog_UploadResult");
    public final String rawData;
    public String url = "";
    public String expire = "";
    public int sizeSeconds = 0;

    public XlogUploadResult(String data) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.rawData = data;
        try {
            JSONObject jsonObject = new JSONObject(this.rawData);
            String urlValue = jsonObject.optString("url");
            Intrinsics.checkExpressionValueIsNotNull(urlValue, "jsonObject.optString(KEY_URL)");
            this.url = urlValue;
            String expireValue = jsonObject.optString("expire");
            Intrinsics.checkExpressionValueIsNotNull(expireValue, "jsonObject.optString(KEY_EXPIRE)");
            this.expire = expireValue;
            Intrinsics.checkExpressionValueIsNotNull(jsonObject.optString("md5"), "jsonObject.optString(KEY_MD5)");
            String sizeValue = jsonObject.optString("size");
            if (sizeValue != null) {
                // A missing or empty size leaves sizeSeconds at 0.
                String nonEmptySize = (sizeValue.length() > 0 ? 1 : 0) != 0 ? sizeValue : null;
                if (nonEmptySize != null) {
                    // The size string is parsed as a long and integer-divided by 1000, e.g. "5500"
                    // gives 5. A non-numeric value throws, is caught below and leaves sizeSeconds
                    // at 0, while url and expire stay set.
                    this.sizeSeconds = (int) (Long.parseLong(nonEmptySize) / 1000);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "XlogUploadResult parse error,", e);
        }
    }
}
