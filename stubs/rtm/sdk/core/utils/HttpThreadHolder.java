// Stand-in for the RTC SDK's (rtm.sdk.core) HTTP thread; the app creates the thread and handler itself.
package rtm.sdk.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class HttpThreadHolder {
    public static HandlerThread thread;
    public static RequestHandler handler;

    private HttpThreadHolder() {
    }

    public static class RequestHandler extends Handler {
        public final String name;

        public RequestHandler(Looper looper, String name) {
            super(looper);
            this.name = name;
        }
    }
}
