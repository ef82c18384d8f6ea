// Stand-in for the RTC SDK's (sdk.core) second logger: writes to android.util.Log.
package sdk.core.logging;

import android.util.Log;

public final class SdkLog {
    private SdkLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
