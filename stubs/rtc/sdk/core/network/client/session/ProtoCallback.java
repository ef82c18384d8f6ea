// Stand-in for the RTC SDK's (rtc.sdk.core) observer of protocol requests and answers.
package rtc.sdk.core.network.client.session;

public interface ProtoCallback {
    void onProtoReq(int uri, int size);

    void onProtoRes(int uri, boolean success);
}
