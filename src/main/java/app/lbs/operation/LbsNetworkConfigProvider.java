/*
 * Supplies the session with its port, hardcoded IP and backup IP lists. Each list starts as a copy
 * of the matching list in the context's Lbs config and gets fixed entries appended. Every call
 * builds and logs a fresh list.
 */
package app.lbs.operation;

import android.content.Context;

import com.polly.mobile.mediasdk.RTCLbsNetworkConfig;

import java.util.ArrayList;
import java.util.List;

import rtc.sdk.core.network.client.NetworkConfigBase;

import sg.bigo.opensdk.api.IAVContext;
import sg.bigo.opensdk.api.impl.ApolloConfig;
import sg.bigo.opensdk.rtm.TestEnv;
import sg.bigo.opensdk.utils.Log;

public class LbsNetworkConfigProvider extends NetworkConfigBase {

    public TestEnv env;
    public IAVContext avContext;

    public LbsNetworkConfigProvider(IAVContext context, Context ctx, TestEnv env) {
        super(ctx);
        this.env = env;
        this.avContext = context;
    }

    @Override
    public List<Integer> getPorts2() {
        // Copying first keeps the config's own list unchanged when the four fixed ports are
        // appended after its entries.
        List<Integer> ports = new ArrayList<>(
                getLbsConfig().getPorts());
        ports.add(7230);
        ports.add(13470);
        ports.add(20340);
        ports.add(34550);
        Log.d("NetworkConfig", "lbs getInfo ports ：" + ports);
        return ports;
    }

    @Override
    public List<String> getHardcodeIps() {
        // Config entries come first, followed by four fixed addresses.
        List<String> ips = new ArrayList<>(
                getLbsConfig().getHardCodeIps());
        ips.add("203.0.113.1");
        ips.add("203.0.113.2");
        ips.add("203.0.113.3");
        ips.add("203.0.113.4");
        Log.d("NetworkConfig", "lbs getInfo hardcode ：" + ips);
        return ips;
    }

    @Override
    public List<String> getBackupIps2() {
        // Config backups come first, followed by the fixed entries.
        List<String> backups = new ArrayList<>(
                getLbsConfig().getBackupIps());
        backups.add("203.0.113.5");
        backups.add("203.0.113.6");
        backups.add("203.0.113.7");
        backups.add("203.0.113.7");
        Log.d("NetworkConfig", "lbs getInfo backup ：" + backups);
        return backups;
    }


    /**
     * Read on every call, not cached; falls back to the static default config when the context has
     * none.
     */
    public RTCLbsNetworkConfig getLbsConfig() {
        return avContext.getApolloConfig() != null ? avContext
                .getApolloConfig().getLbsNetworkConfg() : ApolloConfig.mDefaultLbsNetworkConfig;
    }
}
