// Stand-in for the beauty SDK's logger beauty.sdk.base.log.SdkLogger: writes to android.util.Log;
// debug lines only while setDebug(true).
package beauty.sdk.base.log;

import android.util.Log;

public final class SdkLogger {
    private static volatile boolean debug;

    private SdkLogger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
