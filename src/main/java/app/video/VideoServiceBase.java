/*
 * Declares the channel, lifecycle and publishing operations that video engines share. A
 * VideoEngine can be assigned to this type, as SwitchableVideoService.setMediaSideCallback does.
 */
package app.video;

import java.nio.ByteBuffer;
import java.util.List;

import app.lbs.operation.ChannelConfig;
import app.lbs.operation.JoinParams;

import sg.bigo.opensdk.api.callback.BigoMediaSideCallback;
import sg.bigo.opensdk.rtm.IpInfo;

public interface VideoServiceBase {
    void setChannelConfig(ChannelConfig channelConfig);

    void updateIpInfos(long sid, List<IpInfo> list);

    void setRemoteVideoState(long j, int i);

    void setRemoteVideoMute(long uid, boolean mute, int reason);

    /**
     * VideoServiceChecker.isServiceReady takes an instance of this type and decides readiness from
     * it.
     */
    boolean isInitialized();

    void setEventListener(StateListener iMediaEvent);

    void release();

    void setPublishMode(int publishMode);

    void leaveChannel();

    boolean checkCapability(JoinParams paramsHandler);

    void startVideo();

    void pushVideoFrame(ByteBuffer byteBuffer);

    void setVideoProfile(int profile);

    void setClientRole(int clientRole);

    void setMediaSideCallback(BigoMediaSideCallback avUploadInfoCallback);

    boolean isRunning();

    void stopVideo();

}
