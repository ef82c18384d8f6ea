// Stand-in for the media SDK's (com.polly.mobile) process-wide audio API. The SDK is a device here:
// listeners are kept, voice settings are accepted with 0 (success) and nothing is processed.
package com.polly.mobile.mediasdk;

public class MediaCrossPlatformApi {
    private static final MediaCrossPlatformApi INSTANCE = new MediaCrossPlatformApi();

    public MediaChannelInfo channelInfo;
    public OnLocalAudioStatsListener localAudioStatsListener;
    public OnAudioStatsListener audioStatsListener;
    public LiveTranscodingCallback liveTranscodingCallback;
    public OnMsMicSeatChangeListener micSeatChangeListener;
    public OnMediaConfigsCallback mediaConfigsCallback;

    public static MediaCrossPlatformApi instance() {
        return INSTANCE;
    }

    public boolean inChannel() {
        return channelInfo != null;
    }

    public void preSetJoinChannelInfo(MediaChannelInfo info) {
        channelInfo = info;
    }

    public void setLocalAudioStatsListener(OnLocalAudioStatsListener listener) {
        localAudioStatsListener = listener;
    }

    public void setAudioStatsListener(OnAudioStatsListener listener) {
        audioStatsListener = listener;
    }

    public void setLiveTranscodingCallback(LiveTranscodingCallback callback) {
        liveTranscodingCallback = callback;
    }

    public void setMicSeatChangeListener(OnMsMicSeatChangeListener listener) {
        micSeatChangeListener = listener;
    }

    public void setMediaConfigsCallback(OnMediaConfigsCallback callback) {
        mediaConfigsCallback = callback;
    }

    public int pollysdkSetAudioMixingPitch(int pitch) {
        return 0;
    }

    public int pollysdkSetLocalVoiceChanger(int voiceChanger) {
        return 0;
    }

    public int pollysdkSetLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return 0;
    }

    public int pollysdkSetLocalVoiceEqualizerPreset(int preset) {
        return 0;
    }

    public int pollysdkSetLocalVoicePitch(double pitch) {
        return 0;
    }

    public int pollysdkSetLocalVoiceReverb(int reverbKey, int value) {
        return 0;
    }

    public int pollysdkSetLocalVoiceReverbPreset(int preset) {
        return 0;
    }
}
