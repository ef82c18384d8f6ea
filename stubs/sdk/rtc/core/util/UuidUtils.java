// Stand-in for the RTC SDK's (sdk.rtc.core) install id: a random UUID kept in the app's preferences.
package sdk.rtc.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class UuidUtils {
    private UuidUtils() {
    }

    public static synchronized String getUuid(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("rtc_sdk_uuid", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
