// Stand-in for the RTC SDK's (sdk.core) network check, on the context in NetworkEnv.
package sdk.core.base.net.util;

import net.state.monitor.util.helper.NetworkUtils;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable() {
        return NetworkEnv.context != null && NetworkUtils.getNetworkType(NetworkEnv.context) != 0;
    }
}
