package com.quavovo.hsing.video.render.track;

import android.graphics.Canvas;

import com.quavovo.hsing.videoedit.RenderParam;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base render track: update moves state to a time, and draw paints onto a canvas.
 */
public abstract class Track2 {

    private final RenderParam param;

    public Track2(RenderParam param) {
        // A null param is rejected here, so getParam never returns null.
        Intrinsics.checkNotNullParameter(param, "param");
        this.param = param;
    }

    public final RenderParam getParam() {
        return this.param;
    }

    public abstract void prepare();

    public abstract void update(long progressUs);

    public void draw(Canvas canvas, long progress) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
    }

    public abstract void reset();

    /**
     * Called when playback starts or resumes. RenderEngine.pause releases the tracks, so starting
     * prepares the clips again.
     */
    public void start() {
        prepare();
    }

    /** Moves the clips to a timeline position (ms) so the next draw shows that moment. */
    public void seekTo(long position) {
        update(position);
    }

    /** Moves the start of the track's window; the end stays where it is. */
    public void setStartTime(long startTime) {
        param.setStartTime(startTime);
    }

    public abstract void release();
}
