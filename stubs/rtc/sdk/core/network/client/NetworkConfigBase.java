// Stand-in for the RTC SDK's (rtc.sdk.core) LBS address settings that the app extends.
package rtc.sdk.core.network.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkConfigBase {
    public final Context context;

    public NetworkConfigBase(Context context) {
        this.context = context;
    }

    public List<Integer> getPorts2() {
        return new ArrayList<>();
    }

    public List<String> getHardcodeIps() {
        return new ArrayList<>();
    }

    public List<String> getBackupIps2() {
        return new ArrayList<>();
    }
}
