// Stand-in for the RTC SDK's (sdk.rtc.log) error logger: writes to android.util.Log.
package sdk.rtc.log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void error(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
