/*
 * Puts an audio-only channel engine from the ChannelFactory SDK behind the RtcEngine interface, so
 * code written against RtcEngine and IRtcEngineEventHandler can run on it. Audio calls are passed
 * to the wrapped ChannelEngine, with scenarios, log filters, roles and asset paths translated on
 * the way. Video, streaming, camera and most other calls just return a fixed 0, -1, false or null.
 * Events flow back through the inner ChannelObserver, which rewrites them as
 * IRtcEngineEventHandler callbacks. joinChannel clears the notJoined flag and leaveChannel sets it
 * again, and that flag gates the mixing calls; release must come last, because the forwarding
 * methods use channelEngine without checking it.
 */
package app.rtc.qtt;

import android.content.Context;
import android.util.Log;

import com.dorlerex.sdk.channel.AudioMode;
import com.dorlerex.sdk.channel.AudioOutput;
import com.dorlerex.sdk.channel.AudioQuality;
import com.dorlerex.sdk.channel.ChannelEngine;
import com.dorlerex.sdk.channel.ChannelFactory;
import com.dorlerex.sdk.channel.ChannelObserver;
import com.dorlerex.sdk.channel.ChannelRole;
import com.dorlerex.sdk.channel.LogLevel;
import com.dorlerex.sdk.channel.RtcStat;
import com.dorlerex.sdk.channel.VolumeInfo;

import io.agora.rtc.Constants;
import io.agora.rtc.IAudioEffectManager;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IMetadataObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.EncryptionConfig;
import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.live.LiveInjectStreamConfig;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.models.ClientRoleOptions;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.AgoraImage;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.ChannelMediaRelayConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtc.video.WatermarkOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each instance wraps the ChannelEngine obtained at construction and the single handler that
 * receives every translated event.
 */
public class QttRtcEngine extends RtcEngine {

    /**
     * Set once in the constructor and nulled by release; the forwarding methods call it with no
     * null check, so none of them may run after release.
     */
    private ChannelEngine channelEngine = null;
    /**
     * Last role requested through setClientRole, starting as AUDIENCE; the observer reads it when
     * the local user's role change is reported.
     */
    private ChannelRole clientRole = ChannelRole.AUDIENCE;
    /**
     * True before joinChannel and again after leaveChannel; while it is true, the mixing position,
     * duration, pitch, start and stop calls return -1. It is cleared when the join is requested,
     * not when success is reported.
     */
    private boolean notJoined = true;
    /**
     * Kept so startAudioMixing can copy assets into the files directory; release clears it.
     */
    private Context context = null;
    /**
     * One object is refilled and passed for every remote stats report, so a handler that keeps the
     * reference sees it change on the next report.
     */
    private IRtcEngineEventHandler.RemoteAudioStats remoteAudioStats = new IRtcEngineEventHandler.RemoteAudioStats();
    /**
     * Likewise reused for every local stats report.
     */
    private IRtcEngineEventHandler.LocalAudioStats localAudioStats = new IRtcEngineEventHandler.LocalAudioStats();
    private IRtcEngineEventHandler eventHandler = null;
    /**
     * Written from the join success callback with the uid the engine reports.
     */
    private long localUid;
    /**
     * Pool of 20 reusable volume entries that onTalking overwrites on each report instead of
     * allocating new ones.
     */
    private IRtcEngineEventHandler.AudioVolumeInfo[] volumeInfos = new IRtcEngineEventHandler.AudioVolumeInfo[20];

    public QttRtcEngine(Context context, String appid,
                        IRtcEngineEventHandler rtcChannelEventHandler)
            throws Exception {
        super();
        this.context = context;
        // The factory gets the context, the app key and the message log level before the instance
        // is requested; setLogFilter can change the level later.
        ChannelFactory.SetContext(context);
        ChannelFactory.SetAppkey(appid);
        ChannelFactory.SetLogLevel(LogLevel.LOG_MESSAGE);
        channelEngine = ChannelFactory.GetChannelInstance();
        // A null instance aborts construction with an exception, so a constructed object always
        // starts with a ChannelEngine.
        if (channelEngine == null) {
            throw new Exception("Qtt初始化失败");
        }
        // Registers the inner observer so that engine events reach eventHandler through the
        // translation code at the end of the class.
        channelEngine.setObserver(channelObserver);
        this.eventHandler = rtcChannelEventHandler;
        // Fills every slot up front so onTalking can write fields into existing entries.
        for (int i = 0; i < volumeInfos.length; i++) {
            volumeInfos[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
        }
    }

    // Copies an asset into the app's files dir (once) and returns the file path
    private String copyAssetToFile(Context context, String assetName) {
        // The target is the files directory plus the asset name; for example "bgm.mp3" gives
        // "<filesDir>/bgm.mp3".
        String destFilePath = context.getFilesDir() + "/" + assetName;
        File file = new File(destFilePath);
        try {
            // An existing file is returned as it is, without comparing it to the asset, so each
            // asset is copied only the first time.
            if (file.exists()) {
                return destFilePath;
            }

            // try-with-resources closes both streams even when a read or write throws.
            try (InputStream in = context.getAssets().open(assetName);
                 FileOutputStream out = new FileOutputStream(destFilePath)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                // read returns -1 at the end of the stream, and each chunk of up to 4096 bytes is
                // written with its real length, so a short final chunk adds no stray bytes.
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return destFilePath;
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return channelEngine.setSoundPlayoutVolume(volume);
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        return channelEngine.setSoundPublishVolume(volume);
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        // Sets the publish and playout volumes to the same value and reports 0 whatever the two
        // calls return.
        channelEngine.setSoundPublishVolume(volume);
        channelEngine.setSoundPlayoutVolume(volume);
        return 0;
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        // This setter and the next two drop the engine's result and always report 0.
        channelEngine.adjustPlayVolume(volume);
        return 0;
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        channelEngine.adjustMicVolume(volume);
        return 0;
    }

    @Override
    public int adjustUserPlaybackSignalVolume(int uid, int volume) {
        channelEngine.adjustUserVolume(uid, volume);
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth,
                                           boolean report_vad) {
        // Only the interval reaches the engine; smooth and report_vad have no effect, and the vad
        // values later come from the engine's own reports in onTalking.
        channelEngine.setVolumeDectection(interval);
        return 0;
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {
        return channelEngine.enableInEarMonitoring(enabled);
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        // Before a join this returns -1 without asking the engine; getAudioMixingDuration follows
        // the same rule.
        if (notJoined) {
            Log.e("qtt_mixer", "get audio mix pos failed as not join channel");
            return -1;
        }

        return channelEngine.getSoundPosition();
    }

    @Override
    public int getAudioMixingDuration() {
        if (notJoined) {
            Log.e("qtt_mixer", "get audio mix duration failed as not join channel");
            return -1;
        }
        return channelEngine.getSoundDuration();
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return channelEngine.getSoundPlayoutVolume();
    }

    @Override
    public int getAudioMixingPublishVolume() {
        return channelEngine.getSoundPublishVolume();
    }

    /**
     * Destroys the engine through the factory and drops both references; synchronized only keeps
     * concurrent release calls on this object from overlapping.
     */
    public synchronized void release() {
        ChannelFactory.Destroy();
        channelEngine = null;
        context = null;
    }

    @Override
    public long getNativeHandle() {
        // No native handle is exposed, so callers get -1.
        return -1L;
    }

    /**
     * Gives callers direct access to the wrapped engine for features outside the RtcEngine API.
     */
    public ChannelEngine getChannelEngine() {
        return channelEngine;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        // Answers from AudioOutput's static state rather than from channelEngine.
        return AudioOutput.isSpeaker();
    }

    @Override
    public int joinChannel(String token, String channelName, String info, int uid) {
        // The uid is set before join so the engine joins with it; info is ignored.
        channelEngine.setUid(uid);
        channelEngine.join(channelName, token);
        // Cleared right after the request, before onJoinSuccess or onJoinFail arrives, and 0 is
        // returned whatever the outcome.
        notJoined = false;
        return 0;
    }

    @Override
    public int leaveChannel() {
        // stopAudioMixing runs while notJoined is still false; if these two lines were swapped, it
        // would return -1 early and the sound would keep playing.
        stopAudioMixing();
        notJoined = true;
        channelEngine.leave();
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {
        channelEngine.muteAllRemote(mute);
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        // uid 0 stands for the local user here, the same convention the observer uses for mute,
        // role and stats events.
        channelEngine.mute(0, mute);
        return 0;
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean mute) {
        channelEngine.mute(uid, mute);
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        // Pause and resume are forwarded without the notJoined check that the other mixing calls
        // apply.
        return channelEngine.pauseSound();
    }

    @Override
    public int resumeAudioMixing() {
        return channelEngine.resumeSound();
    }

    @Override
    public int setAudioMixingPitch(int pitch) {
        if (notJoined) {
            Log.e("qtt_mixer", "set audio mix pitch failed as not join channel");
            return -1;
        }
        return channelEngine.setSoundPitch(pitch);
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        if (notJoined) {
            Log.e("qtt_mixer", "set audio mix position failed as not join channel");
            return -1;
        }
        return channelEngine.setSoundPosition(pos);
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        // profile is ignored and quality is always music stereo; only scenario picks the mode.
        // CHATROOM_ENTERTAINMENT gives LIVE2, GAME_STREAMING gives LIVE, DEFAULT or
        // CHATROOM_GAMING give CALL, and any other value gives MIX.
        AudioQuality quality = AudioQuality.AUDIO_QUALITY_MUSIC_STEREO;
        AudioMode mode = AudioMode.AUDIO_MODE_CALL;
        if (scenario == Constants.AUDIO_SCENARIO_DEFAULT || scenario == Constants.AUDIO_SCENARIO_CHATROOM_GAMING) {
            mode = AudioMode.AUDIO_MODE_CALL;
        } else if (scenario == Constants.AUDIO_SCENARIO_CHATROOM_ENTERTAINMENT) {
            mode = AudioMode.AUDIO_MODE_LIVE2;
        } else if (scenario == Constants.AUDIO_SCENARIO_GAME_STREAMING) {
            mode = AudioMode.AUDIO_MODE_LIVE;
        } else {
            mode = AudioMode.AUDIO_MODE_MIX;
        }
        return channelEngine.setAudioConfig(quality, mode);
    }

    @Override
    public int setClientRole(int channelRole) {
        // Only 1 maps to TALKER; 2 or any other value becomes AUDIENCE. The stored role is read
        // later by onRoleStatusChanged.
        clientRole = (channelRole == 1) ? ChannelRole.TALKER
                : ChannelRole.AUDIENCE;
        Log.w("qtt_debug", "channelRole:" + channelRole);
        channelEngine.changeRole(clientRole);
        return 0;
    }

    @Override
    public int setClientRole(int role, ClientRoleOptions options) {
        // The overload that takes options changes nothing and returns 0.
        return 0;
    }

    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean mute) {
        // Forwards to the same engine call as muteAllRemoteAudioStreams.
        channelEngine.muteAllRemote(mute);
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        channelEngine.setSpeakerOn(enabled);
        return 0;
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {
        return channelEngine.setInEarMonitoringVolume(volume);
    }

    @Override
    public int setLogFile(String filePath) {
        ChannelFactory.SetLogFile(filePath);
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        // Each filter constant maps to one LogLevel; for example LOG_FILTER_INFO gives LOG_MESSAGE
        // and LOG_FILTER_CRITICAL gives LOG_FATAL. An unknown value returns -1 before SetLogLevel,
        // so the current level stays.
        LogLevel level = LogLevel.LOG_OFF;
        if (filter == Constants.LOG_FILTER_DEBUG) {
            level = LogLevel.LOG_DEBUG;
        } else if (filter == Constants.LOG_FILTER_INFO) {
            level = LogLevel.LOG_MESSAGE;
        } else if (filter == Constants.LOG_FILTER_WARNING) {
            level = LogLevel.LOG_WARNING;
        } else if (filter == Constants.LOG_FILTER_ERROR) {
            level = LogLevel.LOG_ERROR;
        } else if (filter == Constants.LOG_FILTER_CRITICAL) {
            level = LogLevel.LOG_FATAL;
        } else if (filter == Constants.LOG_FILTER_OFF) {
            level = LogLevel.LOG_OFF;
        } else {
            return -1;
        }
        ChannelFactory.SetLogLevel(level);
        return 0;
    }

    @Override
    public int setLogFileSize(int fileSizeInKBytes) {
        // The log file size cannot be set, so this always returns -1.
        return -1;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback,
                                boolean replace, int cycle) {
        if (notJoined) {
            Log.e("qtt_mixer", "start audio mix failed as not join channel");
            return -1;
        }
        // Paths that do not start with "/assets/" reach the engine unchanged.
        String fPath = filePath;
        // substring(8) removes the length of "/assets/", so "/assets/bgm.mp3" becomes "bgm.mp3".
        // Only a path that starts with the marker is treated as an asset.
        if (filePath.startsWith("/assets/")) {
            fPath = copyAssetToFile(this.context, filePath.substring(8));
            // A failed copy returns -1 without calling playSound.
            if (fPath == null) {
                return -1;
            }
        }

        // replace is ignored; the engine gets the cycle count as it is and the negation of
        // loopback as its third argument.
        return channelEngine.playSound(fPath, cycle, !loopback);
    }

    @Override
    public int startAudioRecording(String filePath, int quality) {
        // quality is ignored and the engine's result is dropped.
        channelEngine.startRecord(filePath);
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        // A stop is refused before a join; leaveChannel depends on calling it before it sets
        // notJoined.
        if (notJoined) {
            Log.e("qtt_mixer", "stop audio mix failed as not join channel");
            return -1;
        }
        return channelEngine.stopSound();
    }

    @Override
    public int stopAudioRecording() {
        channelEngine.stopRecord();
        return 0;
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        // sampleRate and quality are ignored, the same as in the two-argument form.
        channelEngine.startRecord(filePath);
        return 0;
    }

    /**
     * The frame, external source and sink, and data-stream calls from here to
     * setRecordingAudioFrameParameters return 0 and do nothing, except
     * registerMediaMetadataObserver, which returns -1.
     */
    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    @Override
    public int pullPlaybackAudioFrame(byte[] data, int lengthInByte) {
        return 0;
    }

    @Override
    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        return 0;
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    @Override
    public int registerMediaMetadataObserver(IMetadataObserver observer,
                                             int type) {
        return -1;
    }

    /**
     * Returns 0 for every request; the overload that takes a DataStreamConfig ends up here too.
     */
    @Override
    public int createDataStream(boolean reliable, boolean ordered) {
        return 0;
    }

    @Override
    public int sendStreamMessage(int streamId, byte[] data) {
        return 0;
    }

    @Override
    public int setExternalAudioSink(boolean enabled, int sampleRate,
                                    int channels) {
        return 0;
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sampleRate,
                                      int channels) {
        return 0;
    }

    @Override
    public int setMixedAudioFrameParameters(int sampleRate,
                                            int samplesPerCall) {
        return 0;
    }

    @Override
    public int setPlaybackAudioFrameParameters(int sampleRate, int channel,
                                               int mode, int samplesPerCall) {
        return 0;
    }

    @Override
    public int setRecordingAudioFrameParameters(int sampleRate, int channel,
                                                int mode, int samplesPerCall) {
        return 0;
    }

    /**
     * The render-mode calls return -1, while setLocalVideoMirrorMode returns 0 with no effect.
     */
    @Override
    public int setLocalRenderMode(int renderMode) {
        return -1;
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return -1;
    }

    @Override
    public int setLocalVideoMirrorMode(int mode) {
        return 0;
    }

    @Override
    public int setRemoteRenderMode(int uid, int renderMode) {
        return -1;
    }

    @Override
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        return -1;
    }

    /**
     * No secondary channel objects are created; callers get null.
     */
    @Override
    public RtcChannel createRtcChannel(String channelId) {
        return null;
    }

    /**
     * The enable and disable calls for audio, video, local capture and face detection return -1
     * and reach no engine call.
     */
    @Override
    public int disableAudio() {
        return -1;
    }

    @Override
    public int disableVideo() {
        return -1;
    }

    @Override
    public int enableAudio() {
        return -1;
    }

    @Override
    public int enableVideo() {
        return -1;
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return -1;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return -1;
    }

    @Override
    public int enableFaceDetection(boolean enabled) {
        return -1;
    }

    @Override
    public int enableRemoteSuperResolution(int uid, boolean enable) {
        return 0;
    }

    /**
     * The voice changer and reverb setters return -1, as does setParameters.
     */
    @Override
    public int setLocalVoiceChanger(int voiceChanger) {
        return -1;
    }

    @Override
    public int setLocalVoiceReverb(int reverbKey, int value) {
        return -1;
    }

    @Override
    public int setParameters(String options) {
        return -1;
    }

    /**
     * Video encoder, profile and preview calls return -1, except setVideoQualityParameters, which
     * returns 0.
     */
    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return -1;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return -1;
    }

    @Override
    public int setVideoProfile(int width, int height, int frameRate, int bitrate) {
        return -1;
    }

    @Override
    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return 0;
    }

    @Override
    public int startPreview() {
        return -1;
    }

    @Override
    public int stopPreview() {
        return -1;
    }

    /**
     * The publishing, injection, transcoding and watermark calls from here to clearVideoWatermarks
     * return 0 and do nothing.
     */
    @Override
    public int addPublishStreamUrl(String url, boolean transcodingEnabled) {
        return 0;
    }

    @Override
    public int removePublishStreamUrl(String url) {
        return 0;
    }

    @Override
    public int addInjectStreamUrl(String url, LiveInjectStreamConfig config) {
        return 0;
    }

    @Override
    public int removeInjectStreamUrl(String url) {
        return 0;
    }

    @Override
    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return 0;
    }

    @Override
    public int addVideoWatermark(AgoraImage watermark) {
        return 0;
    }

    @Override
    public int addVideoWatermark(String watermarkUrl, WatermarkOptions options) {
        return 0;
    }

    @Override
    public int clearVideoWatermarks() {
        return 0;
    }

    /**
     * Every call from here to setDefaultMuteAllRemoteVideoStreams returns -1 and does nothing,
     * including switchChannel and renewToken.
     */
    @Override
    public int disableLastmileTest() {
        return -1;
    }

    @Override
    public int enableLastmileTest() {
        return -1;
    }

    /**
     * Because this returns -1, the overload with options further down returns -1 too.
     */
    @Override
    public int switchChannel(String token, String channelName) {
        return -1;
    }

    @Override
    public int renewToken(String token) {
        return -1;
    }

    @Override
    public int startDumpVideoReceiveTrack(int uid, String filePath) {
        return -1;
    }

    @Override
    public int stopDumpVideoReceiveTrack() {
        return -1;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return -1;
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return -1;
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean muted) {
        return -1;
    }

    @Override
    public int pauseAudio() {
        return -1;
    }

    @Override
    public int resumeAudio() {
        return -1;
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        return -1;
    }

    /**
     * The video renderer, stream type, priority and fallback calls from here to
     * setRemoteSubscribeFallbackOption return 0 and do nothing.
     */
    @Override
    public int setLocalVideoRenderer(IVideoSink render) {
        return 0;
    }

    @Override
    public int setRemoteDefaultVideoStreamType(int streamType) {
        return 0;
    }

    @Override
    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(int uid, int streamType) {
        return 0;
    }

    @Override
    public int setRemoteUserPriority(int uid, int userPriority) {
        return 0;
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {
        return 0;
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        return 0;
    }

    /**
     * The video canvases return -1.
     */
    @Override
    public int setupLocalVideo(VideoCanvas local) {
        return -1;
    }

    @Override
    public int setupRemoteVideo(VideoCanvas local) {
        return -1;
    }

    @Override
    public int enableEncryption(boolean enabled, EncryptionConfig config) {
        // Turning encryption on is refused with -4, the constant declared further down; turning it
        // off returns 0.
        return enabled ? ERR_NOT_SUPPORTED : 0;
    }

    @Override
    public int enableWebSdkInteroperability(boolean enabled) {
        return -1;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        // The mode and the secret are accepted with 0 and not passed on.
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        // The equalizer, pitch and reverb preset setters return -1, while the effect and
        // beautifier presets below return 0.
        return -1;
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        return -1;
    }

    @Override
    public int setLocalVoiceReverbPreset(int reverbPreset) {
        return -1;
    }

    @Override
    public int setAudioEffectParameters(int preset, int param1, int param2) {
        return 0;
    }

    @Override
    public int setAudioEffectPreset(int preset) {
        return 0;
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
        return 0;
    }

    @Override
    public int startEchoTest() {
        // The echo test without an argument returns 0, while the form with an interval and
        // stopEchoTest return -1.
        return 0;
    }

    @Override
    public int startEchoTest(int intervalInSeconds) {
        return -1;
    }

    @Override
    public int stopEchoTest() {
        return -1;
    }

    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {

    }

    @Override
    public boolean pushExternalVideoFrame(AgoraVideoFrame frame) {
        // External video frames and texture encoding report false.
        return false;
    }

    @Override
    public boolean isTextureEncodeSupported() {
        return false;
    }

    @Override
    public int setHighQualityAudioParameters(boolean fullband, boolean stereo, boolean fullBitrate) {
        return 0;
    }

    @Override
    public int setVideoSource(IVideoSource source) {
        return -1;
    }

    @Override
    public int getConnectionState() {
        // Connection state is not tracked, so this returns -1; getCallId returns null.
        return -1;
    }

    @Override
    public String getCallId() {
        return null;
    }

    @Override
    public int rate(String callId, int rating, String description) {
        // rate, complain and sendCustomReportMessage return 0 without sending anything.
        return 0;
    }

    @Override
    public int complain(String callId, String description) {
        return 0;
    }

    @Override
    public int sendCustomReportMessage(String id, String category, String event, String label, int value) {
        return 0;
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        // Camera queries report false and camera setters return 0; getCameraMaxZoomFactor reports
        // 0.
        return false;
    }

    @Override
    public int setCameraExposurePosition(float positionX, float positionY) {
        return 0;
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        return false;
    }

    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return 0;
    }

    @Override
    public boolean isCameraTorchSupported() {
        return false;
    }

    @Override
    public int setCameraTorchOn(boolean isOn) {
        return 0;
    }

    @Override
    public boolean isCameraFocusSupported() {
        return false;
    }

    @Override
    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        return 0;
    }

    @Override
    public int setCameraZoomFactor(float factor) {
        return 0;
    }

    @Override
    public float getCameraMaxZoomFactor() {
        return 0;
    }

    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public boolean enableHighPerfWifiMode(boolean enable) {
        return false;
    }

    @Override
    public int startChannelMediaRelay(ChannelMediaRelayConfiguration config) {
        // Media relay and the lastmile probe stop return -1.
        return -1;
    }

    @Override
    public int updateChannelMediaRelay(ChannelMediaRelayConfiguration config) {
        return -1;
    }

    @Override
    public int stopChannelMediaRelay() {
        return -1;
    }

    @Override
    public int stopLastmileProbeTest() {
        return -1;
    }

    /**
     * Headset monitoring and headset preference calls have empty bodies.
     */
    @Override
    public void monitorHeadsetEvent(boolean monitor) {
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {

    }

    @Override
    public void setPreferHeadset(boolean preferHeadset) {

    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        // The default route and the channel profile return 0 without reaching the engine; only
        // setEnableSpeakerphone changes the route.
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int getUserInfoByUserAccount(String userAcc, UserInfo userInfo) {
        // The user-account lookups, quality indication, external device, account join and voice
        // position calls return -1.
        return -1;
    }

    @Override
    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        return -1;
    }

    @Override
    public int enableAudioQualityIndication(boolean enabled) {
        return -1;
    }

    @Override
    public int useExternalAudioDevice() {
        return -1;
    }

    @Override
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        // Because this returns -1, the overload with options further down returns -1 too.
        return -1;
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        return -1;
    }

    @Override
    public int setRemoteVoicePosition(int uid, double pan, double gain) {
        return -1;
    }

    @Override
    public int switchCamera() {
        return 0;
    }


    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }


    @Override
    public int registerLocalUserAccount(String appId, String userAccount) {
        return -1;
    }

    @Override
    public IAudioEffectManager getAudioEffectManager() {
        // No effect manager exists, so callers get null.
        return null;
    }

    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        return -1;
    }

    @Override
    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return -1;
    }

    @Override
    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return -1;
    }

    /**
     * Converts ChannelEngine callbacks into IRtcEngineEventHandler calls on eventHandler. uid 0
     * means the local user in the mute, role and stats callbacks, and long uids are cast to int,
     * which keeps their low 32 bits.
     */
    private ChannelObserver channelObserver = new ChannelObserver() {
        public void onSoundStateChanged(int state) {
            Log.d("qtt_log", "onSoundStateChanged: " + state);
            // States 0 to 3 each become one mixing state code with reason 0, and 4 becomes
            // onAudioMixingFinished; any other state is only logged.
            switch (state) {
                case 0:
                    eventHandler.onAudioMixingStateChanged(710, 0);
                    break;
                case 1:
                    eventHandler.onAudioMixingStateChanged(711, 0);
                    break;
                case 2:
                    eventHandler.onAudioMixingStateChanged(713, 0);
                    break;
                case 3:
                    eventHandler.onAudioMixingStateChanged(714, 0);
                    break;
                case 4:
                    eventHandler.onAudioMixingFinished();
                    break;
            }
        }

        @Override
        public void onEffectFinished(int soundId) {
        }

        public void onWarning(int warn, String msg) {
            // Only the code is passed on, because the handler's onWarning and onError take the
            // code alone; msg is dropped.
            eventHandler.onWarning(warn);
        }

        public void onError(int error, String msg) {
            eventHandler.onError(error);
        }

        public void onMuteStatusChanged(long uid, boolean mute) {
            // Mute changes of the local user (uid 0) are not reported, so only remote users
            // produce onUserMuteAudio.
            if (uid != 0) {
                eventHandler.onUserMuteAudio((int) uid, mute);
            }
        }

        public void onLeave() {
            // An empty RtcStats is passed because onLeave carries no statistics.
            eventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }

        public void onJoinFail(int errcode, String channel) {
            // Failure codes map to three errors: -3 to invalid token, -7 to not supported, and -2,
            // -4, -5, -6 and -9 to join rejected. Any other code produces no callback.
            switch (errcode) {
                case -3:
                    eventHandler.onError(Constants.ERR_INVALID_TOKEN);
                    break;
                case -7:
                    eventHandler.onError(Constants.ERR_NOT_SUPPORTED);
                    break;
                case -2:
                case -9:
                case -5:
                case -4:
                case -6:
                    eventHandler.onError(Constants.ERR_JOIN_CHANNEL_REJECTED);
                    break;
            }
        }

        public void onTalking(VolumeInfo[] infos, int talkCount) {
            // A count below 1 sends no indication.
            if (talkCount < 1) {
                return;
            }

            // The array is sized to the talker count, but its entries are the pooled objects from
            // volumeInfos. For example, talkCount 3 copies infos[0..2] into volumeInfos[0..2], and
            // a handler that keeps them sees them overwritten by the next report. The total volume
            // is passed as 0.
            IRtcEngineEventHandler.AudioVolumeInfo[] infosResult = new IRtcEngineEventHandler.AudioVolumeInfo[talkCount];
            for (int i = 0; i < talkCount; i++) {
                volumeInfos[i].uid = (int) infos[i].uid;
                volumeInfos[i].vad = infos[i].vad;
                volumeInfos[i].volume = infos[i].volume;
                infosResult[i] = volumeInfos[i];
            }

            eventHandler.onAudioVolumeIndication(infosResult, 0);
        }

        public void onAudioRouteChanged(int route) {
        }

        public void onRoleStatusChanged(long uid, ChannelRole newRole) {
            // A remote user who becomes TALKER is reported through onUserJoined with 1 as its
            // second argument, and any other role through onUserOffline with 2, so audience
            // members look absent to the handler.
            if (uid != 0) {
                if (newRole == ChannelRole.TALKER) {
                    eventHandler.onUserJoined((int) uid, 1);
                } else {
                    eventHandler.onUserOffline((int) uid, 2);
                }
            } else {
                // The local change is rebuilt from clientRole: when clientRole.value() plus 1
                // equals 1, it is reported as a change from 2 to 1, otherwise as a change from 1
                // to that sum.
                int userRole = clientRole.value() + 1;
                if (userRole == 1) {
                    eventHandler.onClientRoleChanged(2,
                            userRole);
                } else {
                    eventHandler.onClientRoleChanged(1,
                            userRole);
                }
            }
        }

        public void onOtherLeave(long uid, ChannelRole role) {
            Log.d("qtt_rtc", "onOtherLeave " + uid);
            // Only talkers produce onUserOffline, with reason 0, matching onOtherJoin, which
            // reports only talkers as joined.
            if (role == ChannelRole.TALKER) {
                eventHandler.onUserOffline((int) uid, 0);
            }
        }

        public void onOtherJoin(long uid, ChannelRole role, boolean multicast) {
            if (role == ChannelRole.TALKER) {
                eventHandler.onUserJoined((int) uid, 0);
            }
        }

        public void onNetworkStats(long uid, int uploadNetState, int downloadNetState, RtcStat stats) {
            // Quality for every uid goes to onNetworkQuality first; then uid 0 refills the shared
            // local stats, and any other uid refills the shared remote stats, before the matching
            // callback.
            eventHandler.onNetworkQuality((int) uid, uploadNetState,
                    downloadNetState);
            if (uid == 0) {
                localAudioStats.sentBitrate = stats.mRttAverage; // rtt
                localAudioStats.sentSampleRate = stats.mJitter; // 抖动
                eventHandler.onLocalAudioStats(localAudioStats);
            } else {
                remoteAudioStats.audioLossRate = stats.mUpLossRate;
                remoteAudioStats.jitterBufferDelay = stats.mJitter;
                remoteAudioStats.networkTransportDelay = stats.mRttAverage;
                remoteAudioStats.receivedBitrate = stats.hashCode();
                remoteAudioStats.uid = (int) uid;
                eventHandler.onRemoteAudioStats(remoteAudioStats);
            }
        }

        public void onConnectionBreak() {
            // Interruption and loss map one-to-one onto the handler's connection callbacks.
            eventHandler.onConnectionInterrupted();
        }

        public void onConnectionLost() {
            eventHandler.onConnectionLost();
        }

        @Override
        public void onJoinSuccess(String channelId, long uid, ChannelRole role, boolean first_join, boolean rejoin) {
            Log.d("qtt_rtc", "onJoinSuccess " + "roomId:" + channelId
                    + "   uid:" + uid + "  role:" + role + "  ");
            // Stored on every successful join, rejoins included.
            localUid = uid;
            // rejoin picks between onJoinChannelSuccess and onRejoinChannelSuccess, with elapsed
            // passed as 0; role appears only in the log.
            if (!rejoin) {
                eventHandler.onJoinChannelSuccess(channelId, (int) uid, 0);
            } else {
                eventHandler.onRejoinChannelSuccess(channelId, (int) uid, 0);
            }
        }

    };

    // ---- RtcEngine 3.4 calls with no counterpart in ChannelEngine ----
    // The channel options, cloud proxy, voice presets, deep-learning denoise, recording configs,
    // data-stream configs and log writers of the 3.4 API are not part of the qtt engine: joins
    // with options go to the plain join, the rest is refused with -4 (Agora's ERR_NOT_SUPPORTED).

    private static final int ERR_NOT_SUPPORTED = -4;

    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid,
                           io.agora.rtc.models.ChannelMediaOptions options) {
        // The options are dropped; the four-argument joinChannel sets the uid and clears notJoined
        // as usual.
        return joinChannel(token, channelName, optionalInfo, optionalUid);
    }

    @Override
    public int switchChannel(String token, String channelName, io.agora.rtc.models.ChannelMediaOptions options) {
        // Delegates to switchChannel, which returns -1.
        return switchChannel(token, channelName);
    }

    @Override
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount,
                                          io.agora.rtc.models.ChannelMediaOptions options) {
        // Delegates to joinChannelWithUserAccount, which returns -1.
        return joinChannelWithUserAccount(token, channelName, userAccount);
    }

    @Override
    public int setCloudProxy(int proxyType) {
        // This and the next three calls return -4 without reaching the engine.
        return ERR_NOT_SUPPORTED;
    }

    @Override
    public int setVoiceConversionPreset(int preset) {
        return ERR_NOT_SUPPORTED;
    }

    @Override
    public int setVoiceBeautifierParameters(int preset, int param1, int param2) {
        return ERR_NOT_SUPPORTED;
    }

    @Override
    public int enableDeepLearningDenoise(boolean enabled) {
        return ERR_NOT_SUPPORTED;
    }

    /** Starting position is not supported by the qtt mixer; the file plays from its start. */
    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, int startPos) {
        // startPos has no effect; the call gets the same notJoined check and asset copying as the
        // four-argument form.
        return startAudioMixing(filePath, loopback, replace, cycle);
    }

    /** Only the file being mixed has a known length here. */
    @Override
    public int getAudioMixingDuration(String filePath) {
        // filePath is ignored; the result is the current mixing file's duration, or -1 before a
        // join.
        return getAudioMixingDuration();
    }

    @Override
    public int startAudioRecording(io.agora.rtc.audio.AudioRecordingConfiguration config) {
        // A null config gives -2 without starting anything; otherwise only filePath is read from
        // it.
        if (config == null) {
            return -2;
        }
        channelEngine.startRecord(config.filePath);
        return 0;
    }

    @Override
    public int createDataStream(io.agora.rtc.models.DataStreamConfig config) {
        // syncWithAudio fills the reliable slot and ordered fills the ordered slot; a null config
        // passes false for both, and the result is 0 in every case.
        return createDataStream(config != null && config.syncWithAudio, config != null && config.ordered);
    }

    @Override
    public String uploadLogFile() {
        // Nothing is uploaded; the caller gets an empty string.
        return "";
    }

    @Override
    public int setLogWriter(io.agora.rtc.ILogWriter logWriter) {
        // Log writers are refused with -4, and releasing one returns -4 as well.
        return ERR_NOT_SUPPORTED;
    }

    @Override
    public int releaseLogWriter() {
        return ERR_NOT_SUPPORTED;
    }
}
