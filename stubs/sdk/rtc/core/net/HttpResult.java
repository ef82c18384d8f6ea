// Stand-in for the RTC SDK's (sdk.rtc.core) HTTP answer; see sdk.core.base.http.HttpResult.
package sdk.rtc.core.net;

import org.json.JSONObject;

public class HttpResult extends sdk.core.base.http.HttpResult {
    public HttpResult(int code, JSONObject data, String responseStr) {
        super(code, data, responseStr);
    }
}
