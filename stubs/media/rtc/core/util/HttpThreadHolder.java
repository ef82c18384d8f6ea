// Stand-in for the video SDK's (media.rtc) worker thread.
package media.rtc.core.util;

import android.os.Handler;
import android.os.HandlerThread;

public final class HttpThreadHolder {
    private static Handler handler;

    private HttpThreadHolder() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("video_sdk");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
