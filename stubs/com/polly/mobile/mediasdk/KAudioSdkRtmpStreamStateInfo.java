// Stand-in for the media SDK's (com.polly.mobile) RTMP push state report.
package com.polly.mobile.mediasdk;

public class KAudioSdkRtmpStreamStateInfo {
    private final String rtmpUrl;
    private final KMediaRtmpStreamState state;
    private final KMediaRtmpStreamErrCode errCode;

    public KAudioSdkRtmpStreamStateInfo(String rtmpUrl, KMediaRtmpStreamState state, KMediaRtmpStreamErrCode errCode) {
        this.rtmpUrl = rtmpUrl;
        this.state = state;
        this.errCode = errCode;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }

    public KMediaRtmpStreamState getState() {
        return state;
    }

    public KMediaRtmpStreamErrCode getErrCode() {
        return errCode;
    }
}
