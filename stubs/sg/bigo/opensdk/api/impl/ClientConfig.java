// Stand-in for the RTC open SDK's (sg.bigo.opensdk) client settings: hardware codec support.
package sg.bigo.opensdk.api.impl;

public class ClientConfig {
    public static class AppConfig {
        public boolean mSupportHardwareDecoder = true;
        public boolean mSupportHardwareEncoder = true;
    }

    private final AppConfig appConfig = new AppConfig();

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
