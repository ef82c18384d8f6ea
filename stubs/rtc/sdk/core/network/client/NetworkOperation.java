// Stand-in for the RTC SDK's (rtc.sdk.core) pending LBS operation that receives one answer.
package rtc.sdk.core.network.client;

import rtc.sdk.core.protocol.LbsResponse;

public abstract class NetworkOperation<T extends LbsResponse> {
    public abstract T getNewInstance();

    public abstract void onResponse(T res);

    public abstract void onTimeout();
}
