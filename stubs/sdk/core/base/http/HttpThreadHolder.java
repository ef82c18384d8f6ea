// Stand-in for the RTC SDK's (sdk.core) HTTP worker thread.
package sdk.core.base.http;

import android.os.Handler;
import android.os.HandlerThread;

public final class HttpThreadHolder {
    private static Handler handler;

    private HttpThreadHolder() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("sdk_http");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
