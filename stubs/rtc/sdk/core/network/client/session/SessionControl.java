// Stand-in for the RTC SDK's (rtc.sdk.core) listener of the LBS session.
package rtc.sdk.core.network.client.session;

import java.net.InetSocketAddress;

public interface SessionControl {
    void flushPending(boolean success, boolean isReconnect);

    void onLinkReport(boolean connect, boolean clearQueue, int socketTime, int httpReqTime, int httpConnectionTime,
            int pbEncodeTime, boolean isProxy, InetSocketAddress address);
}
