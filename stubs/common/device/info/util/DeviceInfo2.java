// Stand-in for the video SDK's device description helper: maker, model and Android version of this device.
package common.device.info.util;

import android.os.Build;

public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT;
    }
}
