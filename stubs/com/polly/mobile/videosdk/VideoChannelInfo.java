// Stand-in for the video SDK's (com.polly.mobile) channel description handed over before a join.
package com.polly.mobile.videosdk;

public class VideoChannelInfo {
    public final String channelName;

    public VideoChannelInfo(String channelName) {
        this.channelName = channelName;
    }
}
