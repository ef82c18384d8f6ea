/*
 * Describes a frame sequence with a final path and loop value, plus a mutable fps and front flag.
 * The mask constructor fills isFront with false and fps with 25 when bits 1 and 2 are set; path
 * and loop always take the passed values.
 */
package com.quavovo.hsing.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Frame {

    private final String path;

    /**
     * Boxed, so it may be null when passed through the full constructor or setFps.
     */
    private Integer fps;

    private final Integer loop;

    private boolean isFront;

    public Frame(boolean isFront, Integer fps, String path, Integer loop) {
        this.isFront = isFront;
        this.fps = fps;
        this.path = path;
        this.loop = loop;
    }

    public final Integer getFps() {
        return fps;
    }

    public final Integer getLoop() {
        return loop;
    }

    public final String getPath() {
        return path;
    }

    public final boolean isFront() {
        return isFront;
    }

    public final void setFps(Integer fps) {
        this.fps = fps;
    }

    public final void setFront(boolean isFront) {
        this.isFront = isFront;
    }

    // Bits in mask select which arguments fall back to their defaults
    public Frame(boolean isFront, Integer fps, String path, Integer loop, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2 with a null fps yields fps 25, while mask 0 keeps the null, since the
        // full constructor accepts it.
        this((mask & 1) != 0 ? false : isFront, (mask & 2) != 0 ? Integer.valueOf(25) : fps, path, loop);
    }
}
