// Stand-in for the RTC open SDK's (sg.bigo.opensdk) server address: an IPv4 address with its TCP and UDP ports.
package sg.bigo.opensdk.rtm;

import java.util.ArrayList;
import java.util.List;

public class IpInfo {
    public int ip;
    public List<Short> tcpPorts = new ArrayList<>();
    public List<Short> udpPorts = new ArrayList<>();

    @Override
    public String toString() {
        return "IpInfo{ip=" + (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24)
                + ", tcp=" + tcpPorts + ", udp=" + udpPorts + "}";
    }
}
