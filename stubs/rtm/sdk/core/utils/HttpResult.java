// Stand-in for the RTC SDK's (rtm.sdk.core) HTTP answer; see sdk.core.base.http.HttpResult.
package rtm.sdk.core.utils;

import org.json.JSONObject;

public class HttpResult extends sdk.rtc.core.net.HttpResult {
    public HttpResult(int code, JSONObject data, String responseStr) {
        super(code, data, responseStr);
    }
}
