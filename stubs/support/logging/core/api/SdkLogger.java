// Stand-in for the RTC SDK's logging shim support.logging.core.api.SdkLogger: writes to android.util.Log.
package support.logging.core.api;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
