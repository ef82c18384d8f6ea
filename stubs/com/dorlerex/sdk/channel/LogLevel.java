// Stand-in for the voice SDK's (com.dorlerex.sdk) log levels; value() is the number handed to its native engine.
package com.dorlerex.sdk.channel;

public enum LogLevel {
    LOG_DEBUG(0),
    LOG_MESSAGE(1),
    LOG_WARNING(2),
    LOG_ERROR(3),
    LOG_FATAL(4),
    LOG_OFF(5);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
