/*
 * Draws a vertical stack of up to four lyric lines that slides upward whenever the current line
 * changes, plus a fixed vertical guide line. onSizeChanged computes pixel slot positions for the
 * stack and the guide line, and it must run before draw uses them. draw refreshes the shared
 * current line, then calls drawLyric for the previous, current, next and second-next lines with
 * type codes 0 to 3. Each call moves its line between two slots and sets alpha and size on the
 * shared text paint, based on how far the current line's transition has gone.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.utils.UrlConfig;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Vertical lyrics that move up as the lines advance
 */
public final class HighlightLyricRenderer extends BaseLyricTemplate {
    /**
     * Holds only non-empty lines; current-line indexes point into this list.
     */
    private final List<? extends LyricObject> filteredLyrics;

    public HighlightLyricRenderer(List<? extends LyricObject> list, String json) {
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

    /**
     * type is 0 for the previous line, 1 for the current, 2 for the next and 3 for the one after.
     * It only matters for lines that have not started.
     */
    private void drawLyric(Canvas canvas, long currentPos, LyricObject lyric, int type) {
        if (lyric == null) {
            return;
        }

        long beginTime = lyric.begintime;
        long endTime = beginTime + lyric.getTimeLine();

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

        float y = 0;

        // Active line: rises from prevY to currentY while alpha goes from 127 to 255 and the text
        // grows to the selected size, all over the first min(timeline, duration) units.
        // durationAll above is the current line's timeline capped at the configured duration.
        if (beginTime <= currentPos && endTime >= currentPos) {
            //current time progress
            long durationAll2 = kotlin.ranges.RangesKt.coerceAtMost(lyric.getTimeLine(), getDuration());
            float progress = 1;
            if (currentPos - beginTime < durationAll2) {
                progress = (float) (currentPos - beginTime) / durationAll2;
            }
            y = prevY - ((prevY - currentY) * progress);
            double alpha = 127.5  + 127.5 * progress;
            float size = getTextSize() + (getSelectedTextSize() - getTextSize()) * progress;
            getTextPaint().setAlpha((int)alpha);
            getTextPaint().setTextSize(size);

        } else if (beginTime + lyric.getTimeLine() <= currentPos && Integer.MAX_VALUE > currentPos) {
            // the line has already ended
            if (lastTime == lyric.begintime) {
                // Reached when lastTime equals this line's start, which holds for the current
                // line. It then stays fully visible at currentY after its own end.
                getTextPaint().setAlpha(255);
                getTextPaint().setTextSize(getSelectedTextSize());
                y = currentY;
            } else {
                // An older line is drawn only during the current line's transition, fading from
                // 255 to 0 while rising from currentY to farY.
                if (lastTime > currentPos || lastTime + durationAll <= currentPos) {
                    return;
                }
                float progress = (float) (currentPos - lastTime) / durationAll;
                float allSize = getSelectedTextSize();
                float allAlpha = 255;

                double alpha = allAlpha - (allAlpha) * progress;
                getTextPaint().setAlpha((int)alpha);
                getTextPaint().setTextSize(allSize);

                y = currentY - ((currentY - farY) * progress);
            }
        }
        else {
            // Line not yet started, during the transition: the next line rises from nextY to prevY
            // at half alpha, and the line after it fades in from 0 to 127 while rising from baseY
            // to nextY. Outside the transition they rest at prevY and nextY.
            if (lastTime <= currentPos && lastTime + durationAll > currentPos) {
                //change px and alpha
                float progress = (float) (currentPos - lastTime) / durationAll;

                if (type == 2) {
                    getTextPaint().setAlpha((int)127.5);
                    getTextPaint().setTextSize(getTextSize());
                    y = nextY - (nextY - prevY) * progress;

                } else if (type == 3) {
                    double alpha = 127.5 * progress;
                    getTextPaint().setAlpha((int)alpha);
                    getTextPaint().setTextSize(getTextSize());
                    y = baseY - (baseY - nextY) * progress;
                }

            } else {

                //not current
                if (type == 2) {
                    getTextPaint().setAlpha((int)127.5);
                    getTextPaint().setTextSize(getTextSize());
                    y = prevY;

                } else if (type == 3) {
                    getTextPaint().setAlpha((int)127.5);
                    getTextPaint().setTextSize(getTextSize());
                    y = nextY;
                }
            }
        }
        // y stays 0 when no branch placed the line, for example type 0 or 1 before its start, and
        // then nothing is drawn.
        if (y == 0.0f) {
            return;
        }

        canvas.drawText(lyric.lrc, getX() * canvas.getWidth(),
                LyricPaintUtilsKt.centerTextVertically(y, getTextPaint()), getTextPaint());
    }

    /**
     * Slot positions in pixels, from bottom to top: baseY, nextY, prevY, currentY, farY.
     */
    private float nextY;
    private float prevY;
    private float currentY;
    private float farY;
    private float baseY;
    private float strokeWidth = 4.0f;
    private float lineX;
    private float lineTop;
    private float lineLength = 228.0f;
    private final Paint linePaint = new Paint();

    @Override
    public void onSizeChanged(Canvas canvas, float factor) {
        // Example with factor 1 and baseY 1000: nextY 946, prevY 892, currentY 792, farY 738. The
        // wider gap gives the larger current line room.
        baseY = scaleWidthFraction(canvas, getY());
        float defaultOffset = 54 * factor;
        nextY = baseY - defaultOffset;
        prevY = nextY - defaultOffset;
        currentY = prevY - (100 * factor);
        farY = currentY - defaultOffset;

        lineLength = 228 * factor;
        strokeWidth = 4 * factor;
        // The guide line sits at 0.09 of the canvas, or at the mirrored 0.91 for right-to-left
        // languages. Half the stroke width is added to lineX.
        if (UrlConfig.isRtlLanguage()) {
            lineX = scaleHeightFraction(canvas, 0.91f) + strokeWidth / 2;
        }
        else {
            lineX = scaleHeightFraction(canvas, 0.09f) + strokeWidth / 2;
        }

        lineTop = scaleWidthFraction(canvas, (float) 0.605);

        linePaint.setColor(Color.parseColor("#CCFFFFFF"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas, long currentPos) {
        super.draw(canvas, currentPos);
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), filteredLyrics, currentPos));

        Pair<Integer, LyricObject> curr = getCurrentLine();
        if (curr != null) {
            int index = curr.getFirst();
            var currentLyric = curr.getSecond();
            LyricObject prevLyric = (index > 0) ? filteredLyrics.get(index - 1) : null;
            LyricObject nextLyric = (index < filteredLyrics.size() - 1) ? filteredLyrics.get(index + 1) : null;
            LyricObject nextLyric2 = (index < filteredLyrics.size() - 2) ? filteredLyrics.get(index + 2) : null;

            long currentLineDuration = kotlin.ranges.RangesKt.coerceAtMost(currentLyric.getTimeLine(), getDuration());
            // While the first line is still in its entrance span, time is pushed to the end of
            // that span. Example: begintime 5000, timeline 2000 and duration 300 treat any earlier
            // position as 5300, so the first line appears already settled at currentY.
            if (index == 0 && currentPos < currentLyric.begintime + currentLineDuration) {
                currentPos = currentLyric.begintime + currentLineDuration;
            }

            // drawLyric returns for null neighbours at either end of the list.
            drawLyric(canvas, currentPos, prevLyric, 0);
            drawLyric(canvas, currentPos, currentLyric, 1);
            drawLyric(canvas, currentPos, nextLyric, 2);
            drawLyric(canvas, currentPos, nextLyric2, 3);
        }

        // vertical guide line beside the lyrics
        canvas.drawLine(lineX, lineTop, lineX, lineTop + lineLength, linePaint);
    }

    @Override public int getDefaultDuration() {
        return 300;
    }

    @Override public float getDefaultTextSize() {
        return 32;
    }

    @Override public float getDefaultSelectedTextSize() {
        return 64;
    }

    @Override public float getDefaultX() {
        return 0.05f;
    }
}
