// Stand-in for the media SDK's (com.polly.mobile) RTMP push states.
package com.polly.mobile.mediasdk;

public enum KMediaRtmpStreamState {
    IDLE,
    CONNECTING,
    RUNNING,
    RECOVERING,
    FAILURE
}
