package com.quavovo.hsing.videoedit;

/**
 * Time window and resources of one track or one clip on the edit timeline.
 * <p>
 * startTime and endTime are in milliseconds on the timeline: a track or clip is shown for
 * startTime <= t < endTime, and clip effects work on the clip-relative time t - startTime.
 * resourceDir is the folder of the template the clip comes from; masks and frame folders named in
 * the template are resolved against it.
 */
public final class RenderParam {
    private long startTime;
    private long endTime;
    private String resourceDir;
    private boolean animationDisabled;

    public RenderParam(long startTime, long endTime, String resourceDir) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.resourceDir = resourceDir == null ? "" : resourceDir;
    }

    public RenderParam(long startTime, long endTime) {
        this(startTime, endTime, "");
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** endTime - startTime, never below 0. */
    public long getDuration() {
        return Math.max(0L, endTime - startTime);
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir == null ? "" : resourceDir;
    }

    /** When set, clip animations are skipped and clips are drawn at their resting layout. */
    public boolean isAnimationDisabled() {
        return animationDisabled;
    }

    public void setAnimationDisabled(boolean animationDisabled) {
        this.animationDisabled = animationDisabled;
    }

    @Override
    public String toString() {
        return "RenderParam[" + startTime + ", " + endTime + ")";
    }
}
