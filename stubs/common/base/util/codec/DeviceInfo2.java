// Stand-in for the RTC SDK's string codec, the same wire form as lib.common.core.util.DeviceInfo2.
package common.base.util.codec;

import java.nio.ByteBuffer;

public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static void putString(ByteBuffer out, String value) {
        lib.common.core.util.DeviceInfo2.marshallString(out, value);
    }

    public static String getString(ByteBuffer in) {
        return lib.common.core.util.DeviceInfo2.unmarshallString(in);
    }

    public static int stringSize(String value) {
        return lib.common.core.util.DeviceInfo2.calcStringSize(value);
    }
}
