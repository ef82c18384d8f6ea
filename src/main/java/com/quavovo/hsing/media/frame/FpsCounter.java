/*
 * Logs the average frame rate since a fixed start time each time tick is called.
 */
package com.quavovo.hsing.media.frame;

import com.quavovo.hsing.utils.LogUtil;

public final class FpsCounter {
    private int frameCount;
    private final long startTimeMillis;

    public final void tick() {
        ++this.frameCount;
        if (System.currentTimeMillis() - this.startTimeMillis > 0L) {
            // Average since start, not a moving rate: 90 ticks 3000 ms after start give
            // 90*1000/3000 = 30. The check above avoids dividing by zero.
            LogUtil.logVerbose("ddddd", "fps: " + this.frameCount * 1000 / (System.currentTimeMillis() - this.startTimeMillis));
        }

    }

    public FpsCounter(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }
}
