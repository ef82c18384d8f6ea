// Stand-in for the RTC SDK's (rtm.sdk.core) statistics helpers: the network type as in
// net.state.monitor.util.helper.NetworkUtils.
package rtm.sdk.core.utils;

import android.content.Context;

import net.state.monitor.util.helper.NetworkUtils;

public final class Utils {
    private Utils() {
    }

    public static void init() {
    }

    public static short getNetworkType(Context context) {
        return (short) NetworkUtils.getNetworkType(context);
    }
}
