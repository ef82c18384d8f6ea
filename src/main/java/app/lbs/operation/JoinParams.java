package app.lbs.operation;

import app.sdk.media.model.server.ProxyInfo;

/**
 * What the audio and video services need to join a channel: the session id and token, the audio
 * (serverInfo) and video (proxyInfo) server answers, and the join timeout.
 */
public class JoinParams {
    public long sid;
    public String channelName = "";
    public byte[] token = new byte[0];
    public byte[] extraInfo = new byte[0];
    public int timeoutMs;
    public ProxyInfo serverInfo;
    public media.rtc.core.channel.proxy.ProxyInfo proxyInfo;

    @Override
    public String toString() {
        return "JoinParams{sid=" + sid + ", channelName=" + channelName + ", timeoutMs=" + timeoutMs
                + ", serverInfo=" + serverInfo + ", proxyInfo=" + proxyInfo + "}";
    }
}
