// Stand-in for the RTC open SDK's (sg.bigo.opensdk) remote settings: the LBS server settings.
package sg.bigo.opensdk.api.impl;

import com.polly.mobile.mediasdk.RTCLbsNetworkConfig;

public class ApolloConfig {
    public static final RTCLbsNetworkConfig mDefaultLbsNetworkConfig = new RTCLbsNetworkConfig();

    public RTCLbsNetworkConfig lbsNetworkConfig = mDefaultLbsNetworkConfig;

    public RTCLbsNetworkConfig getLbsNetworkConfg() {
        return lbsNetworkConfig;
    }
}
