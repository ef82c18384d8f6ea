// Stand-in for the video SDK's (media.rtc) country lookup: SIM country, else network country, else the locale's.
package media.rtc.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public final class TelephonyUtils {
    private TelephonyUtils() {
    }

    public static String getCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String country = tm.getSimCountryIso();
                if (country == null || country.isEmpty()) {
                    country = tm.getNetworkCountryIso();
                }
                if (country != null && !country.isEmpty()) {
                    return country.toUpperCase(Locale.US);
                }
            }
        } catch (Exception ignored) {
            // no telephony on this device
        }
        return Locale.getDefault().getCountry();
    }
}
