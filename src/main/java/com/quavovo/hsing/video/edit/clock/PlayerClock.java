/*
 * Adapts a PlaybackSource to Clock by reading the position live from the source on each call,
 * while caching the duration once at construction. Play, pause and seek do nothing, so the source
 * alone controls playback.
 */
package com.quavovo.hsing.video.edit.clock;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerClock implements Clock {
    private long duration;
    private final PlaybackSource source;

    public PlayerClock(PlaybackSource playbackSource) {
        Intrinsics.checkNotNullParameter(playbackSource, "player");
        this.source = playbackSource;
        // Duration is read once here, so a later change in the source's duration is not seen by
        // getDuration.
        this.duration = playbackSource.getDuration();
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public long getPosition() {
        return this.source.getMillisecond();
    }

    @Override
    public long getDuration() {
        return this.duration;
    }
}
