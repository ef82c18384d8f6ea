// Stand-in for the RTC SDK's (rtc.sdk.core) IPv4 helpers: an address as an int (first byte lowest) or as text.
package rtc.sdk.core.util;

public final class RtmUtils {
    private RtmUtils() {
    }

    public static int encodeIp(byte[] address) {
        int ip = 0;
        for (int i = 0; i < Math.min(4, address.length); i++) {
            ip |= (address[i] & 0xff) << (8 * i);
        }
        return ip;
    }

    public static String formatIp(byte[] address) {
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(b & 0xff);
        }
        return sb.toString();
    }
}
