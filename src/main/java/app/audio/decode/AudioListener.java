package app.audio.decode;

/**
 * Events of a song decode (AudioSource, SoftMp3Decoder) and of a video capture (StreamWriter).
 * Each has an empty default, so a listener overrides only what it needs.
 */
public interface AudioListener {

    /**
     * The decoded song is ready to be played.
     */
    default void markAudioReady() {
    }

    /**
     * The video capture has started delivering frames.
     */
    default void onCaptureReady() {
    }

    /**
     * The decoder has written the whole song.
     */
    default void onDecodeFinished() {
        onComplete();
    }

    default void onComplete() {
    }

    /**
     * No more song data will come.
     */
    default void onEndOfStream() {
    }
}
