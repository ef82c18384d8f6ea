// Stand-in for the video SDK's (media.rtc) video server answer: session, token and the servers to use.
package media.rtc.core.channel.proxy;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.opensdk.rtm.IpInfo;

public class ProxyInfo {
    public long uid;
    public int sessionFlag;
    public Integer netType = 0;
    public int timestamp;
    public long joinTs;
    public byte[] token = new byte[0];
    public List<IpInfo> ipInfos = new ArrayList<>();

    @Override
    public String toString() {
        return "ProxyInfo{uid=" + uid + ", timestamp=" + timestamp + ", servers=" + ipInfos + "}";
    }
}
