// Stand-in for the RTC SDK's (sdk.core) holder of the application context, set by whoever starts the SDK.
package sdk.core.base.net.util;

import android.content.Context;

public final class NetworkEnv {
    public static Context context;

    private NetworkEnv() {
    }
}
