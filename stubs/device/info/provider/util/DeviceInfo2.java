// Stand-in for the media SDK's device description helper: maker, model and Android version of this device.
package device.info.provider.util;

import android.os.Build;

public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT;
    }
}
