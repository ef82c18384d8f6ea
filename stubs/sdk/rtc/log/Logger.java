// Stand-in for the RTC SDK's (sdk.rtc.log) logger: writes to android.util.Log.
package sdk.rtc.log;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
