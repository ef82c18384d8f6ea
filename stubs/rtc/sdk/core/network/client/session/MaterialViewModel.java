// Stand-in for the RTC SDK's (rtc.sdk.core) LBS session with its connection and statistics.
package rtc.sdk.core.network.client.session;

import rtc.sdk.core.network.client.DialogButtonListener;
import rtc.sdk.core.network.client.NetworkConfigBase;
import rtc.sdk.core.network.client.session.state.ConnectionState;
import rtc.sdk.core.network.client.stat.report.StatFilter;
import rtc.sdk.core.network.client.stat.report.StatManager;

public class MaterialViewModel extends DialogButtonListener {
    /** The link to the LBS server, which never connects here. */
    public static class Connection {
        public final ConnectionState state = new ConnectionState();

        public boolean isConnected() {
            synchronized (state) {
                return state.connected;
            }
        }
    }

    public final NetworkConfigBase config;
    public final StatManager statManager;
    public final Connection connection = new Connection();

    public MaterialViewModel(NetworkConfigBase config, StatFilter filter) {
        this.config = config;
        this.statManager = new StatManager(filter);
    }
}
