// Stand-in for the video SDK's (com.polly.mobile) local video statistics listener.
package com.polly.mobile.videosdk;

public interface OnLocalVideoStatsListener {
    void onLocalVideoStats(LocalVideoStats stats);
}
