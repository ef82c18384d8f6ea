// Stand-in for the RTC SDK's (rtm.sdk.core) settings: where the log server is. The SDK maker's log server
// is not set here, so the paths are empty until a remote setting names one.
package rtm.sdk.core.net;

import sdk.core.base.log.LocalXLogUrl;
import sg.bigo.opensdk.log.XLogConfig;

public final class RtmConfig {
    private static final RtmConfig INSTANCE = new RtmConfig();

    public XLogConfig.RemoteUrl remoteUrl;
    public LocalXLogUrl localConfig = new LocalXLogUrl(false);

    public static RtmConfig instance() {
        return INSTANCE;
    }
}
