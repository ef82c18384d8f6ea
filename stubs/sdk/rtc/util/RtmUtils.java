// Stand-in for the RTC SDK's (sdk.rtc.util) clock: the wall-clock time in milliseconds.
package sdk.rtc.util;

public final class RtmUtils {
    private RtmUtils() {
    }

    public static Long getNow() {
        return System.currentTimeMillis();
    }
}
