package app.sdk.media.model.server;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.opensdk.rtm.IpInfo;

/**
 * The audio (media) server answer for a channel: the session cookie and times, and the servers to
 * connect to.
 */
public class ProxyInfo {
    public long uid;
    public int timestamp;
    public int serverTs;
    public byte[] cookie = new byte[0];
    public int flags;
    public long joinChannelTs;
    public List<IpInfo> ipList = new ArrayList<>();

    @Override
    public String toString() {
        return "ProxyInfo{uid=" + uid + ", timestamp=" + timestamp + ", serverTs=" + serverTs + ", flags=" + flags
                + ", servers=" + ipList + "}";
    }
}
