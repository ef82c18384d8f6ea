// Stand-in for the video SDK's (media.rtc) logger: writes to android.util.Log.
package media.rtc.log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
