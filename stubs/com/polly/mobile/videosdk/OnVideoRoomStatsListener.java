// Stand-in for the video SDK's (com.polly.mobile) room video statistics listener.
package com.polly.mobile.videosdk;

public interface OnVideoRoomStatsListener {
    void onVideoRoomStats(VideoStats stats);
}
