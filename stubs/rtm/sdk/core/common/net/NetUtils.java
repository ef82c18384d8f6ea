// Stand-in for the RTC SDK's (rtm.sdk.core) network helpers: country of the mobile network, time zone, MD5.
package rtm.sdk.core.common.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TimeZone;

public final class NetUtils {
    private NetUtils() {
    }

    public static String getNetworkCountryCode2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String code = tm != null ? tm.getNetworkCountryIso() : null;
            return code != null ? code.toUpperCase() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
