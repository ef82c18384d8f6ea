// Stand-in for the RTC SDK's logging shim sdk.log.SdkLogger: writes to android.util.Log.
package sdk.log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void log(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
