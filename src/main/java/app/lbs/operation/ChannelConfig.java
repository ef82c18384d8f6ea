package app.lbs.operation;

import app.sdk.media.model.server.ProxyInfo;

/**
 * The channel of a PK: this side's session and user, the other side's (pkSid, pkUid), and the audio
 * (serverInfo) and video (proxyInfo) server answers.
 */
public class ChannelConfig {
    public long sid;
    public long uid;
    public long pkSid;
    public long pkUid;
    public ProxyInfo serverInfo;
    public media.rtc.core.channel.proxy.ProxyInfo proxyInfo;
}
