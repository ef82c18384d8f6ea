// Stand-in for the RTC open SDK's (sg.bigo.opensdk) helper that prints status codes and their values.
package sg.bigo.opensdk.utils;

import java.util.Arrays;

public final class PrintUtils {
    private PrintUtils() {
    }

    public static String toString(long[] values) {
        return Arrays.toString(values);
    }

    public static String toString(int status, long[] values) {
        return status + " " + Arrays.toString(values);
    }

    public static String toString(int status, long param1, long param2) {
        return status + " [" + param1 + ", " + param2 + "]";
    }
}
