// Stand-in for the RTC SDK's address printer: IPv4 addresses (stored low byte first) as dotted text.
package ext.common.util.ip;

import java.util.List;

import sg.bigo.opensdk.rtm.IpInfo;

public final class DeviceInfo2 {
    private DeviceInfo2() {
    }

    public static String toIpString(List<IpInfo> ipInfos) {
        return ipInfos == null || ipInfos.isEmpty() ? "" : format(ipInfos.get(0).ip);
    }

    public static String toIpListString(List<IpInfo> ipInfos) {
        StringBuilder sb = new StringBuilder("[");
        if (ipInfos != null) {
            for (IpInfo info : ipInfos) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(format(info.ip)).append(" tcp").append(info.tcpPorts).append(" udp").append(info.udpPorts);
            }
        }
        return sb.append("]").toString();
    }

    private static String format(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
