/*
 * Shows the previous, current and next lyric lines centred across the canvas, with alpha, text
 * size and a vertical shift driven by playback time. Vertical positions are in pixels: the
 * overridden scaleWidthFraction raises every converted position by offset, and shift sets how far
 * a line moves during a transition. onSizeChanged sets both from the size factor and must run
 * before draw, or both stay 0. draw refreshes the shared current line and calls drawLyric for each
 * line, and each call resets the shared text paint before drawing.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;

import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class OffsetLyricRenderer extends BaseLyricTemplate {
    /**
     * Holds only non-empty lines; current-line indexes point into this list.
     */
    private List<? extends LyricObject> filteredLyrics;

    public OffsetLyricRenderer(List<? extends LyricObject> list, String json) {
        super(json);

        // Keep only lines whose lrc is NOT empty
        ArrayList<LyricObject> temp = new ArrayList<>();
        for (LyricObject it : list) {
            if (it.lrc.length() > 0) {
                temp.add(it);
            }
        }

        this.filteredLyrics = temp;
    }

    @Override
    public float getDefaultTextSize() {
        return CommonExtKt.dpToPxFloat(17);
    }

    @Override
    public float getDefaultSelectedTextSize() {
        return CommonExtKt.dpToPxFloat(19);
    }

    // every vertical position is lifted by the size-dependent offset
    @Override
    public float scaleWidthFraction(Canvas canvas, float percentage) {
        // Dynamic dispatch applies this to every call made on this object, so every position
        // converted for this renderer comes out offset pixels higher.
        return super.scaleWidthFraction(canvas,percentage) - offset;
    }

    /**
     * Chooses a state from the line's own window and from the current line's start, sets alpha and
     * size, then draws at the canvas centre. Null lines draw nothing, and so do lines past their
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
            // Active line: over the first min(timeline, duration) units it rises shift pixels
            // above the anchor, alpha goes from 153 to 255 and the size grows. Example: factor 1
            // and progress 0.5 place it 35.5 px up at alpha 204.
            long durationAll2 = kotlin.ranges.RangesKt.coerceAtMost(lyric.getTimeLine(), getDuration());
            float progress = 1;
            if (currentPos - beginTime < durationAll2) {
                progress = (float) (currentPos - beginTime) / durationAll2;
            }
            y = scaleWidthFraction(canvas, getY()) - (shift * progress);
            double alpha = 153.0 + 102.0 * progress;
            float size = getTextSize() + (getSelectedTextSize() - getTextSize()) * progress;
            getTextPaint().setAlpha((int)alpha);
            getTextPaint().setTextSize(size);

        } else if (endTime <= currentPos && endTime + durationAll > currentPos) {
            // fading out right after the line ended
            float allSize = getSelectedTextSize();
            // Keeps the raised position and the selected size while alpha falls from 255 to 0,
            // within one transition after the line ends.
            float allAlpha = 255;
            float progress = (float) (currentPos - endTime) / durationAll;
            getTextPaint().setAlpha((int)(allAlpha * (1 - progress)));
            getTextPaint().setTextSize(allSize);

            y = scaleWidthFraction(canvas, getY()) - shift;
        } else if (beginTime + lyric.getTimeLine() <= currentPos && Integer.MAX_VALUE > currentPos) {
            return;

        } else {
            // Incoming line: rises from shift below the anchor to the anchor while alpha climbs to
            // 153 (0.6 of 255). That is the same alpha as a resting line, so nothing jumps when
            // the transition ends.
            if (lastTime <= currentPos && lastTime + durationAll > currentPos) {
                float progress = (float) (currentPos - lastTime) / durationAll;
                getTextPaint().setAlpha((int)(0.60f * 255 * progress));
                getTextPaint().setTextSize(getTextSize());

                y = scaleWidthFraction(canvas, getY()) + shift - (shift * progress);

            } else {
                // A line resting before its start stays at the anchor with alpha 153.
                float allAlpha = 0.60f;
                getTextPaint().setAlpha((int)(allAlpha * 255));
                getTextPaint().setTextSize(getTextSize());

                y = scaleWidthFraction(canvas, getY());
            }
        }

        canvas.drawText(lyric.lrc, x, LyricPaintUtilsKt.centerTextVertically(y, getTextPaint()), getTextPaint());
    }

    @Override
    public int getDefaultDuration() {
        return 300;
    }

    @Override
    public float getDefaultY() {
        return 0.91f;
    }

    /**
     * Pixel distances set in onSizeChanged; both stay 0 until it runs.
     */
    private float shift;
    private float offset;

    @Override
    public void onSizeChanged(Canvas canvas, float factor) {
        super.onSizeChanged(canvas, factor);
        // Both scale with the factor: factor 2 gives a shift of 142 and an offset of 118 pixels.
        shift = 71 * factor;
        offset = 59 * factor;
    }

    @Override
    public void draw(Canvas canvas, long currentPos) {
        super.draw(canvas, currentPos);
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), filteredLyrics, currentPos));

        // the time at the end of the line -> begintime + timeline

        Pair<Integer, LyricObject> curr = getCurrentLine();
        if (curr == null) {
            return;
        }

        int index = curr.getFirst();
        var currentLyric = curr.getSecond();
        LyricObject prevLyric = (index > 0) ? filteredLyrics.get(index - 1) : null;
        LyricObject nextLyric = (index < filteredLyrics.size() - 1) ? filteredLyrics.get(index + 1) : null;

        // Before the current line starts, only that line is drawn. Afterwards its neighbours are
        // drawn as well, and drawLyric skips null neighbours.
        if (currentPos < currentLyric.begintime) {
            drawLyric(canvas, currentPos, currentLyric);
        } else {
            drawLyric(canvas, currentPos, prevLyric);
            drawLyric(canvas, currentPos, currentLyric);
            drawLyric(canvas, currentPos, nextLyric);
        }
    }
}
