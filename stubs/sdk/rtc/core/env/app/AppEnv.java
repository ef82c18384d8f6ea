// Stand-in for the RTC SDK's (sdk.rtc.core) holder of the application context, set by whoever starts the SDK.
package sdk.rtc.core.env.app;

import android.content.Context;

public final class AppEnv {
    public static Context context;

    private AppEnv() {
    }
}
