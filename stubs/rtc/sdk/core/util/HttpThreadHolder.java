// Stand-in for the RTC SDK's (rtc.sdk.core) worker threads for requests, answers and statistics.
package rtc.sdk.core.util;

import android.os.Handler;
import android.os.HandlerThread;

public final class HttpThreadHolder {
    private static Handler request;
    private static Handler response;
    private static Handler stat;

    private HttpThreadHolder() {
    }

    private static Handler start(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static synchronized Handler requestHandler() {
        if (request == null) {
            request = start("lbs_request");
        }
        return request;
    }

    public static synchronized Handler responseHandler() {
        if (response == null) {
            response = start("lbs_response");
        }
        return response;
    }

    public static synchronized Handler statHandler() {
        if (stat == null) {
            stat = start("lbs_stat");
        }
        return stat;
    }
}
