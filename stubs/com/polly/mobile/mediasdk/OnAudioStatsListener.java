// Stand-in for the media SDK's (com.polly.mobile) room audio statistics listener.
package com.polly.mobile.mediasdk;

public interface OnAudioStatsListener {
    void onAudioRoomStats(AudioStats stats);
}
