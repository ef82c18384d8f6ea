package JNI.pack;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The low-latency PCM player the accompaniment player can choose, on Android's AudioTrack: one
 * shared player for 44.1 kHz stereo 16-bit PCM.
 */
public class SLESPlayer {

    private static final int SAMPLE_RATE = 44100;

    private static AudioTrack track;

    public static synchronized void create() {
        destroy();
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096), AudioTrack.MODE_STREAM);
    }

    public static synchronized void play() {
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.play();
        }
    }

    /**
     * Writes length bytes of PCM; returns the bytes taken, or -1 with no player.
     */
    public static int write(byte[] data, int length) {
        AudioTrack current = track;
        if (current == null || current.getState() != AudioTrack.STATE_INITIALIZED) {
            return -1;
        }
        return current.write(data, 0, length);
    }

    public static synchronized void destroy() {
        if (track != null) {
            try {
                if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                    track.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            track.release();
            track = null;
        }
    }
}
