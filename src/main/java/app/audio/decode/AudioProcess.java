package app.audio.decode;

/**
 * Sound-effect lookups for the MV composers.
 */
public class AudioProcess {

    /**
     * The effect at a UI index (see AudioConfig).
     */
    public static AudioConfig.AudioEffectType getTypeFromIndex(int index) {
        return AudioConfig.getEffectType(index);
    }
}
