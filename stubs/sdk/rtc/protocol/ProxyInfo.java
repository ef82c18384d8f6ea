// Stand-in for the RTC SDK's (sdk.rtc.protocol) answer of the login server with the media and video
// servers to use; resCode 0 is success.
package sdk.rtc.protocol;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.opensdk.rtm.IpInfo;

public class ProxyInfo {
    public int resCode;
    public long uid;
    public String channelName = "";
    public long sid;
    public String appId = "";
    public int serverTs;
    public int tokenRemainSeconds;
    public List<IpInfo> mediaProxyInfo = new ArrayList<>();
    public List<IpInfo> videoProxyInfo = new ArrayList<>();
    public Byte reportInterval = 0;
    public long createChannelTs;
    public int createSeconds;
    public long joinChannelTs;

    public boolean isSuccess() {
        return resCode == 0;
    }
}
