// Stand-in for the RTC SDK's (rtc.sdk.core) state of the LBS link.
package rtc.sdk.core.network.client.session.state;

public class ConnectionState {
    public boolean connecting;
    public boolean connected;
}
