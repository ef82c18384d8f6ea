// Stand-in for the media SDK's (com.polly.mobile) transcoding callback.
package com.polly.mobile.mediasdk;

public interface LiveTranscodingCallback {
    void onLiveTranscodingInfoUpdated();

    void onLiveTranscodingStateChanged(KAudioSdkRtmpStreamStateInfo info);
}
