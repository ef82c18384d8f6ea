// Stand-in for the RTC open SDK's (sg.bigo.opensdk) user on a mic seat of a channel.
package sg.bigo.opensdk.api.struct;

public class ChannelMicUser {
    public final String channelName;
    public final long sid;
    public final long uid;
    public final int micNum;
    public final boolean videoMuted;
    public final boolean audioMuted;
    public final long timestamp;
    public final String extraInfo;

    public ChannelMicUser(String channelName, long sid, long uid, int micNum, boolean videoMuted, boolean audioMuted,
            long timestamp, String extraInfo) {
        this.channelName = channelName;
        this.sid = sid;
        this.uid = uid;
        this.micNum = micNum;
        this.videoMuted = videoMuted;
        this.audioMuted = audioMuted;
        this.timestamp = timestamp;
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "ChannelMicUser{channel=" + channelName + ", sid=" + sid + ", uid=" + uid + ", mic=" + micNum + "}";
    }
}
