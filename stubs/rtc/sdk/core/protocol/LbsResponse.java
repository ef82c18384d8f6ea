// Stand-in for the RTC SDK's (rtc.sdk.core) protocol answer of the LBS server; resCode 0 is success.
package rtc.sdk.core.protocol;

public abstract class LbsResponse implements LbsRequest {
    public int resCode;
}
