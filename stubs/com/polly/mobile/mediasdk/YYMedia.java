// Stand-in for the media SDK's (com.polly.mobile) audio engine YYMedia. The native voice engine and its
// servers are a device here: settings are accepted, bind() and connect() succeed and report so through
// their callbacks (connect() reports status 901, connected), players and effects return 0 (success) and
// statistics are 0, because no audio flows.
package com.polly.mobile.mediasdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.polly.mobile.util.AppSubType;
import com.polly.mobile.util.AppType;
import com.polly.mobile.util.PlayerRole;
import com.polly.mobile.util.SessionType;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.log.SdkLogger;

public class YYMedia {
    public interface SdkDataListener {
        Map<Integer, Long> getGlobalRecvUdpPortMap();

        void clearGlobalRecvUdpPortMap();

        void eraseGlobalRecvUdpPort(int port);

        void insertGlobalRecvUdpPort(int port, long value);
    }

    public interface OnMediaConnectionStatusListener {
        void onMediaConnectionStatusChange(int status);

        void onMediaConnectionStatusChange(int status, long param);

        void onMediaConnectionStatusChange(int status, long[] params);

        void onMediaConnectionStatusChange(int status, long sid, long uid, short port);

        void onMediaConnectionStatusChange(int status, String message, HashMap<String, String> stringInfos, HashMap<String, Long> longInfos);

        void onMediaConnectionStatusChange(int status, int count, int[] ids, short[][] ports, short[][] backupPorts,
                long sid, long uid, byte[] payload, int flags, int reserved);
    }

    public interface onAudioFrameListener {
        void onRecordFrame(byte[] data, int length, int sampleRate, int channels, int bitsPerSample);

        void onPlaybackFrame(byte[] data, int length, int sampleRate, int channels, int bitsPerSample);

        void onEffectFileFrame(byte[] data, int length, int sampleRate, int channels, int bitsPerSample);
    }

    public interface onAudioVolumeInfoListener {
        void onActiveSpeaker(long uid);

        void onAudioVolumeIndication(long[] uids, int[] volumes, int[] vads, String[] channelIds, int count, int totalVolume);
    }

    public interface IMediaSideCallback {
        void onRecvMediaSideInfo(long uid, ByteBuffer info, int type);
    }

    public interface MediaServiceBoundListener {
        void onMediaServiceBound();
    }

    public interface KaraokePlayerStatusListener {
        void onStatusChange(int state, int errorCode);
    }

    public interface EffectFilePlayerStatusListener {
        void onStatusChange(int effectId, int state, int errorCode);
    }

    public interface LocalSpeakChangeListener {
        void onLocalSpeakChange(int speaking);
    }

    public interface OnSpeakerChangeListener {
        void onSpeakerChange(long[] uids, int count);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean bound;
    private OnMediaConnectionStatusListener mediaReadyListener;
    private int karaokeVolume = 100;
    private double effectsVolume = 100;

    public YYMedia(Context context, AppType appType) {
    }

    public boolean bind(MediaServiceBoundListener listener) {
        bound = true;
        if (listener != null) {
            listener.onMediaServiceBound();
        }
        return true;
    }

    public boolean IsServiceOK() {
        return bound;
    }

    public void setMediaReadyListener(OnMediaConnectionStatusListener listener) {
        mediaReadyListener = listener;
    }

    public void prepare(long uid, long sid, int reserved, long reserved2, int timestamp, int serverTs, byte[] cookie,
            int timeout, int flags, int appVersion, byte[] token, byte[] sdkVersion, byte[] model, byte[] deviceInfo) {
    }

    public void connect() {
        final OnMediaConnectionStatusListener listener = mediaReadyListener;
        if (listener != null) {
            mainHandler.post(() -> listener.onMediaConnectionStatusChange(901, 0L));
        }
    }

    public void joinChannel(long sid, int reserved, long reserved2, byte[] cookie, List<IPInfo> ipInfos, byte[] token, int flags) {
    }

    public void joinPkChannel(long sid, long uid, byte[] cookie, int timestamp, int appVersion, List<IPInfo> ipInfos, byte[] token, int flags) {
    }

    public void leaveChannel() {
        MediaCrossPlatformApi.instance().channelInfo = null;
    }

    public void leavePkChannel(long sid) { }

    public void networkOP(int op, List<IPInfo> ipInfos, long sid, int flags) { }

    public byte[] onReportTimer(int type, long uid) {
        return new byte[0];
    }

    public void getRoomUserList(long sid, int pageIndex) { }

    public void enableMic(long sid, boolean enable, int micNum, String extraInfo) { }

    public void setSeatUids(long[] uids) { }

    public void setAppId(int appId) { }

    public void setAppType(AppType appType, AppSubType subType) { }

    public void setAppSubType(AppSubType subType) { }

    public void setSessionType(SessionType type) { }

    public void setPlayerRole(PlayerRole role) { }

    public void setLiveVideoHost(boolean host) { }

    public void setJoinChannelTs(long ts) { }

    public void setStatId(int statId) { }

    public void setDebugMode(boolean debug, int level) { }

    public void initLog() { }

    public void setLogHandler(SdkLogger.Callback handler) { }

    public void setConfigs(int[] keys, int[] values) { }

    public void setProxy(boolean enable, int ip, short port) { }

    public void setBluetoothManagementEnabled(boolean enabled) { }

    public void prepareBluetoothSpeaker(boolean enabled) { }

    public void setIsCaller(boolean caller) { }

    public void setIsGroupCall(boolean groupCall) { }

    public void enableVoipCall(boolean enable) { }

    public void setCallAccepted(boolean accepted) { }

    public void enableCongAvoid(boolean enable) { }

    public void enableAnyFrame(boolean enable) { }

    public void enableCompactVoiceHeader(boolean enable) { }

    public void fixCompactHeader(boolean fix) { }

    public void switchToCallMode(boolean callMode) { }

    public void enableAEC(boolean enable) { }

    public void changeSpeakerType() { }

    public void enableMultiFrameSwitch(boolean enable) { }

    public void enableMultiConferenceLivePolicy(boolean enable) { }

    public void setPlayerMaxCount(int count) { }

    public void setVadConfig(int start, int end) { }

    public void setLocalVadConfig(int start, int end) { }

    public void updatePeersNetworkType(int networkType, int reserved) { }

    public void setCountry(String country) { }

    public void setOperator(String operator, int type) { }

    public void setEarPhoneSupport(boolean support) { }

    public void setSdkDataListener(SdkDataListener listener) { }

    public void startMedia() { }

    public void startRecord() { }

    public void stopRecord() { }

    public void muteMe(boolean mute) { }

    public void mutePlayer(boolean mute) { }

    public void muteAllRemoteAudioStreams(boolean mute) { }

    public void muteRemoteAudioStream(long uid, boolean mute) { }

    public void setDefaultMuteAllRemoteAudioStreams(boolean mute) { }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) {
        return 0;
    }

    public void setIsUseCallMode(boolean callMode) { }

    public boolean isUseCommunicationMode() {
        return false;
    }

    public void setAudioQuality(int quality) { }

    public void setVolLevel(int level) { }

    public void setMicVolume(int volume) { }

    public void sendMediaSideInfo(ByteBuffer info) { }

    public void setMediaSideCallback(IMediaSideCallback callback) { }

    public void setAudioFrameListener(onAudioFrameListener listener) { }

    public int setNativeAudioFrameListener(long nativeObserver) {
        return 0;
    }

    public void setAudioVolumeInfoListener(onAudioVolumeInfoListener listener) { }

    public void setLocalSpeakChangeListener(LocalSpeakChangeListener listener) { }

    public void setOnSpeakerChangeListener(OnSpeakerChangeListener listener) { }

    public void setKaraokePlayerStatusListener(KaraokePlayerStatusListener listener) { }

    public void setAudioEffectFilePlayerStatusListener(EffectFilePlayerStatusListener listener) { }

    public void startKaraoke(String path, int startPosition, boolean loopback) { }

    public void stopKaraoke() { }

    public void pauseKaraoke() { }

    public void resumeKaraoke() { }

    public void setKaraokeLoopcount(int count) { }

    public void setKaraokeVolume(int volume) {
        karaokeVolume = volume;
    }

    public void setKaraokePlayoutVolume(int volume) {
        karaokeVolume = volume;
    }

    public void setKaraokeMixsendVolume(int volume) { }

    public int getKaraokePlayoutVolume() {
        return karaokeVolume;
    }

    public int getKaraokeCurrentPlayPosition() {
        return 0;
    }

    public int getKaraokeFileDuration() {
        return 0;
    }

    public int setKaraokeCurrentPlayPosition(int position) {
        return 0;
    }

    public void pollyMedia_setAudioProfile(int profile, int scenario, boolean apply) { }

    public void pollyMedia_enableAudioVolumeIndication(int interval, int smooth, boolean spectrum) { }

    public void pollyMedia_enableInEarMonitoring(boolean enable) { }

    public void pollyMedia_setInEarMonitoringVolume(int volume) { }

    public void pollyMedia_setInEarMonitoringVolumeRange(int volume, int range) { }

    public int pollyMedia_playEffect(int soundId, String path, int loopCount, double pitch, double pan, double gain, boolean publish, boolean remote) {
        return 0;
    }

    public int pollyMedia_preloadEffect(int soundId, String path) {
        return 0;
    }

    public int pollyMedia_unloadEffect(int soundId) {
        return 0;
    }

    public int pollyMedia_pauseEffect(int soundId) {
        return 0;
    }

    public int pollyMedia_resumeEffect(int soundId) {
        return 0;
    }

    public int pollyMedia_stopEffect(int soundId) {
        return 0;
    }

    public int pollyMedia_pauseAllEffects() {
        return 0;
    }

    public int pollyMedia_resumeAllEffects() {
        return 0;
    }

    public int pollyMedia_stopAllEffects() {
        return 0;
    }

    public int pollyMedia_getCurrentEffectFilePlayPosition(int soundId) {
        return 0;
    }

    public int pollyMedia_setCurrentEffectFilePlayPosition(int soundId, int position) {
        return 0;
    }

    public int pollyMedia_getEffectFileDuration(int soundId) {
        return 0;
    }

    public double pollyMedia_getEffectsVolume() {
        return effectsVolume;
    }

    public int pollyMedia_setEffectsVolume(double volume) {
        effectsVolume = volume;
        return 0;
    }

    public int pollyMedia_setVolumeOfEffect(int soundId, double volume) {
        return 0;
    }

    public int getBytesReadPerSecond() {
        return 0;
    }

    public int getBytesWritePerSecond() {
        return 0;
    }

    public int getRTT() {
        return 0;
    }

    public int getRTTMS() {
        return 0;
    }

    public int getRTTRS() {
        return 0;
    }

    public int getMissingRate() {
        return 0;
    }

    public long getTotalBytesRead() {
        return 0;
    }

    public long getTotalBytesWrite() {
        return 0;
    }

    public void stopStatistics() { }

    public void stopServiceForeground() { }

    public void disconnectForResident() { }

    public void stopMediaForResident() { }

    public void releaseForResident() {
        bound = false;
    }
}
