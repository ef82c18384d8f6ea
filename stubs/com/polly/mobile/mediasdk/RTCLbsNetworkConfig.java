// Stand-in for the media SDK's (com.polly.mobile) LBS server settings; holds no preset addresses.
package com.polly.mobile.mediasdk;

import java.util.ArrayList;
import java.util.List;

public class RTCLbsNetworkConfig {
    private final List<Integer> ports = new ArrayList<>();
    private final List<String> hardCodeIps = new ArrayList<>();
    private final List<String> backupIps = new ArrayList<>();

    public List<Integer> getPorts() {
        return ports;
    }

    public List<String> getHardCodeIps() {
        return hardCodeIps;
    }

    public List<String> getBackupIps() {
        return backupIps;
    }
}
