// Stand-in for the voice SDK's (com.dorlerex.sdk) audio qualities; value() is the number handed to its native engine.
package com.dorlerex.sdk.channel;

public enum AudioQuality {
    AUDIO_QUALITY_MUSIC_STEREO(0);

    private final int value;

    AudioQuality(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
