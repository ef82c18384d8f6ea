package app.audio.decode;

import com.quavovo.hsing.utils.UrlConfig;

import java.io.File;

/**
 * One song decode: the song file is decoded to 44.1 kHz stereo PCM in the accompaniment PCM file
 * (UrlConfig.decodedAccompanyPcmPath), where the players read it. The listener hears when the PCM is
 * ready and when the song has ended.
 */
public class AudioSource implements AudioListener {

    /**
     * 44.1 kHz, 16-bit, stereo: 176.4 bytes a millisecond.
     */
    private static final float BYTES_PER_MS = 176.4f;

    private SoftMp3Decoder decoder;
    private AudioListener listener;
    private volatile boolean ready;

    /**
     * Starts decoding path. The ring buffer is not used by this decoder, which writes the file.
     */
    public void open(String path, RingBuffer pcmBuffer, boolean resample, AudioListener listener, boolean useNative) {
        close();
        decoder = null;
        this.listener = listener;
        ready = false;
        decoder = new SoftMp3Decoder();
        decoder.prepare(path, resample, this, useNative);
        decoder.start();
    }

    public void decode(String path, RingBuffer pcmBuffer, boolean resample, AudioListener listener, boolean useNative) {
        open(path, pcmBuffer, resample, listener, useNative);
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Bytes of PCM decoded so far.
     */
    public long getSize() {
        return decoder != null ? decoder.getBytesWritten() : 0;
    }

    /**
     * Length of decoded PCM in ms: how far playback and seeking can go.
     */
    public long getCurrentTime() {
        return (long) (getSize() / BYTES_PER_MS);
    }

    /**
     * Length of the song in seconds.
     */
    public long getDuration() {
        return decoder != null ? decoder.getDuration() : 0;
    }

    /**
     * Forgets the listener of an earlier recording; the decoded PCM stays.
     */
    public void reset() {
        listener = null;
    }

    /**
     * Stops decoding; the PCM written so far, its size and the duration stay readable.
     */
    public void close() {
        if (decoder != null) {
            decoder.free();
        }
    }

    public void stop() {
        close();
    }

    /**
     * Stops decoding and deletes the decoded PCM.
     */
    public void release() {
        close();
        decoder = null;
        ready = false;
        new File(UrlConfig.decodedAccompanyPcmPath).delete();
    }

    @Override
    public void onDecodeFinished() {
        ready = true;
        AudioListener current = listener;
        if (current != null) {
            current.markAudioReady();
            current.onEndOfStream();
            current.onComplete();
        }
    }
}
