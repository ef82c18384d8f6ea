// Stand-in for the voice SDK's (com.dorlerex.sdk) channel roles; value() is the number handed to its native engine.
package com.dorlerex.sdk.channel;

public enum ChannelRole {
    TALKER(0),
    AUDIENCE(1);

    private final int value;

    ChannelRole(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
