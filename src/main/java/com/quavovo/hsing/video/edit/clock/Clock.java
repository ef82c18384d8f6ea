/*
 * Playback time contract read by the render engine: current position, total duration and transport
 * controls.
 */
package com.quavovo.hsing.video.edit.clock;

public interface Clock {
    long getDuration();

    long getPosition();

    void pause();

    void play();

    void seekTo(long position);
}
