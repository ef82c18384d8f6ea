// Stand-in for the RTC open SDK's (sg.bigo.opensdk) developer registration: the app id string.
package sg.bigo.opensdk.api.impl;

public class DeveloperInfo {
    private final String appIdStr;

    public DeveloperInfo(String appIdStr) {
        this.appIdStr = appIdStr;
    }

    public String getAppIdStr() {
        return appIdStr;
    }
}
