// Stand-in for the RTC SDK's (sdk.core) HTTP answer: the "code" of the JSON body (0 is success), the body
// and its text. sdk.rtc.core.net.HttpResult and rtm.sdk.core.utils.HttpResult are the same answer under
// the names their callers use, so they extend this class.
package sdk.core.base.http;

import org.json.JSONObject;

public class HttpResult {
    public final int code;
    public final JSONObject data;
    public final String responseStr;

    public HttpResult(int code, JSONObject data, String responseStr) {
        this.code = code;
        this.data = data;
        this.responseStr = responseStr;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "HttpResult(code=" + code + ", response=" + responseStr + ")";
    }
}
