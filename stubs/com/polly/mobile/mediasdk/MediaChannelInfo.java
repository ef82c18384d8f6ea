// Stand-in for the media SDK's (com.polly.mobile) channel description handed over before a join.
package com.polly.mobile.mediasdk;

public class MediaChannelInfo {
    public final String channelName;

    public MediaChannelInfo(String channelName) {
        this.channelName = channelName;
    }
}
