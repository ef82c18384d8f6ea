// Stand-in for the RTC SDK's logging shim common.Logger: writes to android.util.Log.
package common;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
