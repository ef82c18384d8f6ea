/*
 * Draws up to three lyric lines centred across the canvas at one vertical anchor. Each line's
 * alpha, text size and small vertical offset follow the playback position. draw refreshes the
 * shared current line, then calls drawLyric for the previous, current and next lines. Each call
 * resets the single shared text paint before it draws, so the call order decides which line paints
 * over which. Vertical positions stay fractions of the canvas until the end of drawLyric, where
 * they become pixels.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;

import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class CenteredLyricRenderer extends BaseLyricTemplate {
    /**
     * Holds only non-empty lines, so indexes in the current-line pair refer to this filtered list,
     * not to the input list.
     */
    private List<? extends LyricObject> lyrics;

    public CenteredLyricRenderer(List<? extends LyricObject> list, String json) {
        super(json);

        // Keep only lines whose lrc is NOT empty
        ArrayList<LyricObject> temp = new ArrayList<>();
        // Example: three lines whose middle one has empty text keep two entries, and the third
        // line gets index 1.
        for (LyricObject it : list) {
            if (it.lrc.length() > 0) {
                temp.add(it);
            }
        }

        this.lyrics = temp;
    }

    @Override public float getDefaultTextSize() {
        return CommonExtKt.dpToPxFloat(17);
    }

    @Override public float getDefaultSelectedTextSize() {
        return CommonExtKt.dpToPxFloat(19);
    }

    /**
     * Works out the line's state from its own time window and from the current line's start, sets
     * paint alpha and size, then draws. Null lines draw nothing, and so do lines past their
     * fade-out.
     */
    private void drawLyric(Canvas canvas, long currentPos, LyricObject lyric) {
        float x;
        float y;

        if (lyric == null) {
            return;
        }

        long beginTime = lyric.begintime;
        long endTime = beginTime + lyric.getTimeLine();
        x = canvas.getWidth() / 2.0f;
        y = 0.0f;

        // begin time of the current line
        long lastTime = 0;
        // lastTime and durationAll come from the current line, not from the line being drawn, so
        // incoming lines animate in step with the current line's start. durationAll is the current
        // line's length capped at the configured duration: a duration of 300 and a current line of
        // 200 give transitions of 200.
        Pair<Integer, LyricObject> current = getCurrentLine();
        if (current != null && current.getSecond() != null) {
            lastTime = current.getSecond().begintime;
        }
        // duration of the current line
        long lastLineDuration = 0;
        current = getCurrentLine();
        if (current != null && current.getSecond() != null) {
            lastLineDuration = current.getSecond().getTimeLine();
        }

        // transition duration derived from the current line and the configured duration
        long durationAll = kotlin.ranges.RangesKt.coerceAtMost(lastLineDuration, getDuration());

        // change time progress
        if (beginTime <= currentPos && endTime > currentPos) {
            // Active line: progress goes from 0 to 1 over the first min(timeline, duration) units,
            // then holds at 1. Example: duration 300, timeline 2000, 150 units in gives progress
            // 0.5, alpha 204, y 0.025 above the anchor, and a size halfway to the selected size.
            long durationAll2 = kotlin.ranges.RangesKt.coerceAtMost(lyric.getTimeLine(), getDuration());
            float progress = 1;
            if (currentPos - beginTime < durationAll2) {
                progress = (float) (currentPos - beginTime) / durationAll2;
            }
            y = getY() - 0.05f * progress;
            double alpha = 153.0 + 102.0 * progress;
            float size = getTextSize() + (getSelectedTextSize() - getTextSize()) * progress;
            getTextPaint().setAlpha((int)alpha);
            getTextPaint().setTextSize(size);

        } else if (endTime <= currentPos && endTime + durationAll > currentPos) {
            // fading out right after the line ended
            float allSize = getSelectedTextSize();
            // The line ended less than one transition ago: it keeps the selected size and sits
            // 0.05 above the anchor while alpha falls from 255 to 0.
            float allAlpha = 255;
            float progress = (float) (currentPos - endTime) / durationAll;
            getTextPaint().setAlpha((int)(allAlpha * (1 - progress)));
            getTextPaint().setTextSize(allSize);
            y = getY() - 0.05f;

        } else if (beginTime + lyric.getTimeLine() <= currentPos && Integer.MAX_VALUE > currentPos) {
            return;

        } else {
            // Line not yet started: during the transition after the current line began, it rises
            // from 0.05 below the anchor to the anchor while alpha climbs from 0 to 255. Otherwise
            // it rests at the anchor with alpha 153 (0.6 of 255).
            if (lastTime <= currentPos && lastTime + durationAll > currentPos) {
                float progress = (float) (currentPos - lastTime) / durationAll;
                getTextPaint().setAlpha((int)(255 * progress));
                getTextPaint().setTextSize(getTextSize());
                y = getY() + 0.05f - progress * 0.05f;

            } else {
                float allAlpha = 0.60f;
                getTextPaint().setAlpha((int)(allAlpha * 255));
                getTextPaint().setTextSize(getTextSize());
                y = getY();
            }
        }

        // The fraction becomes a pixel position only here, after every branch has chosen y.
        y = scaleWidthFraction(canvas, y);
        canvas.drawText(lyric.lrc, x, LyricPaintUtilsKt.centerTextVertically(y, getTextPaint()), getTextPaint());
    }

    /**
     * Caps transition length, in the same time units as begintime and getTimeLine.
     */
    @Override public int getDefaultDuration() {
        return 300;
    }

    /**
     * Vertical anchor as a fraction of the canvas; drawLyric offsets it by at most 0.05 either
     * way.
     */
    @Override public float getDefaultY() {
        return 0.91f;
    }

    @Override
    public void draw(Canvas canvas, long currentPos) {
        super.draw(canvas, currentPos);
        // findActiveLyric receives the previous current line and this list, and its result
        // replaces the shared current line that drawLyric reads.
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), lyrics, currentPos));

        // the time at the end of the line -> begintime + timeline

        Pair<Integer, LyricObject> curr = getCurrentLine();
        // With no current line, nothing is drawn this frame.
        if (curr == null) {
            return;
        }

        int index = curr.getFirst();
        var currentLyric = curr.getSecond();
        LyricObject prevLyric = (index > 0) ? lyrics.get(index - 1) : null;
        LyricObject nextLyric = (index < lyrics.size() - 1) ? lyrics.get(index + 1) : null;

        // Before the current line starts, only that line is drawn. From its start on, its
        // neighbours are drawn too, and drawLyric skips the null ones at either end of the list.
        if (currentPos < currentLyric.begintime) {
            drawLyric(canvas, currentPos, currentLyric);
        } else {
            drawLyric(canvas, currentPos, prevLyric);
            drawLyric(canvas, currentPos, currentLyric);
            drawLyric(canvas, currentPos, nextLyric);
        }
    }
}
