// Stand-in for the voice SDK's (com.dorlerex.sdk) audio modes; value() is the number handed to its native engine.
package com.dorlerex.sdk.channel;

public enum AudioMode {
    AUDIO_MODE_CALL(0),
    AUDIO_MODE_LIVE(1),
    AUDIO_MODE_LIVE2(2),
    AUDIO_MODE_MIX(3);

    private final int value;

    AudioMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
