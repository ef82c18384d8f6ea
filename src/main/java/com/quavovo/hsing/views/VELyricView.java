/*
 * Draws a lyric template at a playback time: each onDraw renders at time plus offset and, while a
 * millisecond provider is set, reads the next time from it and invalidates again, so the view
 * redraws every frame until the provider is cleared.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.quavovo.hsing.lyric.animation.BaseLyricTemplate;

public final class VELyricView extends View {
    private MillisecondProvider callback;
    private long offset;
    private BaseLyricTemplate render;
    private long time;

    public interface MillisecondProvider {
        long getMillisecond();
    }

    public VELyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VELyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Replaces the arguments whose bits are set in mask with their defaults.
    public static void setLyricDefaults(VELyricView view, BaseLyricTemplate render, MillisecondProvider callback, long offset, int mask, Object marker) {
        // Bit 2 resets the callback to null and bit 4 the offset to 0; mask 6 therefore calls
        // setLyric(render, null, 0).
        if ((mask & 2) != 0) {
            callback = null;
        }
        if ((mask & 4) != 0) {
            offset = 0;
        }
        view.setLyric(render, callback, offset);
    }

    public final MillisecondProvider getCallback() {
        return this.callback;
    }

    public final void setCallback(MillisecondProvider callback) {
        this.callback = callback;
        postInvalidate();
    }

    public final void setLyric(BaseLyricTemplate render, MillisecondProvider callback, long offset) {
        this.render = render;
        this.callback = callback;
        this.time = 0;
        this.offset = offset;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BaseLyricTemplate render = this.render;
        if (render != null) {
            render.draw(canvas, this.time + this.offset);
        }
        if (this.callback != null) {
            MillisecondProvider callback = this.callback;
            // The time is read after drawing, so each frame shows the time fetched on the previous
            // one.
            this.time = callback.getMillisecond();
            invalidate();
        }
    }

    /**
     * With a provider set, the seeked time is drawn once and then replaced by the provider's next
     * reading.
     */
    public final void seekTo(long time) {
        this.time = time;
        invalidate();
    }
}
