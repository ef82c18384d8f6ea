/*
 * Minimal player view that PlayerClock polls for its current position and total duration.
 */
package com.quavovo.hsing.video.edit.clock;

public interface PlaybackSource {
    long getDuration();

    long getMillisecond();
}
