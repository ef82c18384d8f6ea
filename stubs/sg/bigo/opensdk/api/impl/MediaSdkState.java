// Stand-in for the RTC open SDK's (sg.bigo.opensdk) state of the local user in the media SDK.
package sg.bigo.opensdk.api.impl;

public class MediaSdkState {
    public long uid;
}
