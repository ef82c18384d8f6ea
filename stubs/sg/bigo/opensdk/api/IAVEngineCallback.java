// Stand-in for the RTC open SDK's (sg.bigo.opensdk) engine event handler: every event is a no-op that
// subclasses override.
package sg.bigo.opensdk.api;

import com.polly.mobile.mediasdk.AudioStats;
import com.polly.mobile.mediasdk.KMediaRtmpStreamErrCode;
import com.polly.mobile.mediasdk.KMediaRtmpStreamState;
import com.polly.mobile.mediasdk.LocalAudioStats;
import com.polly.mobile.videosdk.LocalVideoStats;
import com.polly.mobile.videosdk.VideoStats;

import java.util.Map;

import sg.bigo.opensdk.api.struct.ChannelMicUser;

public abstract class IAVEngineCallback {
    public void onProtoReq(int type, int size) { }

    public void onProtoRes(int status, boolean isCache) { }

    public void onReport(int event, Map<String, String> values) { }

    public void onRequestToken() { }

    public void onTokenPrivilegeWillExpire(String token) { }

    public void onError(int err) { }

    public void onKicked() { }

    public void onConnectionStateChanged(int state, int reason) { }

    public void onNetworkTypeChanged(int networkType) { }

    public void onNetworkQuality(long uid, int txQuality, int rxQuality) { }

    public void onClientRoleChanged(int oldRole, int newRole, ChannelMicUser user) { }

    public void onUserJoined(ChannelMicUser user, int elapsed) { }

    public void onUserOffline(ChannelMicUser user, int reason) { }

    public void onUserMuteAudio(long uid, boolean mute) { }

    public void onUserMuteVideo(long uid, boolean mute) { }

    public void onMicrophoneEnabled(boolean enabled) { }

    public void onAudioMixingStateChanged(int state, int errorCode) { }

    public void onAudioEffectStateChange(int state, int soundId, int value) { }

    public void onAudioRecordStart() { }

    public void onAudioVolumeIndication(long[] speakers, int[] volumes, int[] vads, String[] channelIds, int totalVolume) { }

    public void onActiveSpeaker(long uid) { }

    public void onSpeakerChange(long[] speakers) { }

    public void onFirstLocalAudioFrame(int elapsed) { }

    public void onFirstLocalAudioPkgSend(int elapsed) { }

    public void onFirstRemoteAudioFrame(long uid, int elapsed) { }

    public void onFirstRemoteAudioDecoded(long uid, int elapsed) { }

    public void onFirstRemoteAudioPkgReceived(long uid) { }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) { }

    public void onFirstLocalVideoPkgSend(int elapsed) { }

    public void onFirstRemoteVideoFrame(long uid, int width, int height, int elapsed) { }

    public void onFirstRemoteVideoDecoded(long uid, int elapsed) { }

    public void onFirstRemoteVideoPkgReceived(long uid) { }

    public void onVideoSizeChanged(long uid, int width, int height, int rotation) { }

    public void onLocalVideoStateChanged(int state) { }

    public void onCaptureVideoFrame(byte[] data, int length, int width, int height, int pixelFormat, int rotation, long ts) { }

    public void onFaceNumGot(int faceNum) { }

    public void onTranscodingUpdated() { }

    public void onRtmpStreamingStateChanged(String url, KMediaRtmpStreamState state, KMediaRtmpStreamErrCode errCode) { }

    public void onLocalAudioStats(LocalAudioStats stats) { }

    public void onAudioRoomStats(AudioStats stats) { }

    public void onLocalVideoStats(LocalVideoStats stats) { }

    public void onVideoRoomStats(VideoStats stats) { }
}
