// Stand-in for the RTC open SDK's (sg.bigo.opensdk) beauty frame callback.
package sg.bigo.opensdk.api.callback;

public interface BigoBeautifyDrawFrameCallback {
}
