// Stand-in for the RTC open SDK's (sg.bigo.opensdk) description of a joined channel.
package sg.bigo.opensdk.api.impl;

public class ChannelInfo {
    public final String channelName;
    public final long uid;

    public ChannelInfo(String channelName, long uid) {
        this.channelName = channelName;
        this.uid = uid;
    }
}
