// Stand-in for the RTC SDK's (sdk.core) log settings holder: the default XLogConfig and the log tag.
package sdk.core.base.log;

import sg.bigo.opensdk.log.XLogConfig;

public final class RtmConfig {
    public static final String TAG = "RtmConfig";
    private static XLogConfig xLogConfig;

    private RtmConfig() {
    }

    public static String getTag() {
        return TAG;
    }

    public static synchronized XLogConfig getXLogConfig() {
        if (xLogConfig == null) {
            xLogConfig = (XLogConfig) XLogConfig.DEFAULT_CONFIG.getValue();
        }
        return xLogConfig;
    }
}
