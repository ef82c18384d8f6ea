// Stand-in for the media SDK's (com.polly.mobile) server address: an IPv4 address with its TCP and UDP ports.
package com.polly.mobile.mediasdk;

import java.util.ArrayList;
import java.util.List;

public class IPInfo {
    public int ip;
    public List<Short> tcpPorts = new ArrayList<>();
    public List<Short> udpPorts = new ArrayList<>();

    public IPInfo(int ip, List<Short> tcpPorts, List<Short> udpPorts) {
        this.ip = ip;
        this.tcpPorts = tcpPorts;
        this.udpPorts = udpPorts;
    }
}
