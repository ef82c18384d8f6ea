// Stand-in for the RTC SDK's (rtc.sdk.core) request task queued on the LBS session.
package rtc.sdk.core.network.client;

import rtc.sdk.core.protocol.LbsRequest;

public interface NetworkTask {
    LbsRequest makeRequest();

    LbsRequest newResponse();

    boolean onReply(LbsRequest res);

    boolean onFailure();

    boolean matches(Object res);

    String getTag();
}
