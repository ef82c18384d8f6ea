// Stand-in for the RTC open SDK's (sg.bigo.opensdk) raw audio frame observer.
package sg.bigo.opensdk.api;

public interface IAudioFrameObserver {
    void onRecordFrame(byte[] data, int length, int sampleRate, int channels, int bitsPerSample);

    void onPlaybackFrame(byte[] data, int length, int sampleRate, int channels, int bitsPerSample);

    void onEffectFileFrame(byte[] data, int length, int sampleRate, int channels, int bitsPerSample);
}
