// Stand-in for the media SDK's (com.polly.mobile) local audio statistics listener.
package com.polly.mobile.mediasdk;

public interface OnLocalAudioStatsListener {
    void onLocalAudioStats(LocalAudioStats stats);
}
