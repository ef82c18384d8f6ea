// Stand-in for the video SDK's (com.polly.mobile) process-wide video API: keeps the channel info and listeners.
package com.polly.mobile.videosdk;

/**
 * Keeps one shared instance; inChannel() is true once preSetJoinChannelInfo() stores non-null
 * info, until YYVideo.leaveChannel() nulls it.
 */
public class VideoCrossPlatformApi {
    private static final VideoCrossPlatformApi INSTANCE = new VideoCrossPlatformApi();

    public VideoChannelInfo channelInfo;
    public OnVsMicSeatChangeListener micSeatChangeListener;
    public OnLocalVideoStatsListener localVideoStatsListener;
    public OnVideoRoomStatsListener videoRoomStatsListener;

    public static VideoCrossPlatformApi instance() {
        return INSTANCE;
    }

    public boolean inChannel() {
        return channelInfo != null;
    }

    public void preSetJoinChannelInfo(VideoChannelInfo info) {
        channelInfo = info;
    }

    public void setMicSeatChangeListener(OnVsMicSeatChangeListener listener) {
        micSeatChangeListener = listener;
    }

    public void setLocalVideoStatsListener(OnLocalVideoStatsListener listener) {
        localVideoStatsListener = listener;
    }

    public void setVideoRoomStatsListener(OnVideoRoomStatsListener listener) {
        videoRoomStatsListener = listener;
    }
}
