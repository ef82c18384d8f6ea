// Stand-in for the voice SDK's (com.dorlerex.sdk) DNS lookup: the DNS servers of the active network and
// the device language.
package com.dorlerex.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DnsServersDetector {
    private final Context context;

    public DnsServersDetector(Context context) {
        this.context = context;
    }

    public String[] getServers() {
        List<String> servers = new ArrayList<>();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm != null ? cm.getActiveNetwork() : null;
            LinkProperties props = network != null ? cm.getLinkProperties(network) : null;
            if (props != null) {
                for (InetAddress address : props.getDnsServers()) {
                    servers.add(address.getHostAddress());
                }
            }
        } catch (Exception ignored) {
            // no network information on this device
        }
        return servers.toArray(new String[0]);
    }

    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }
}
