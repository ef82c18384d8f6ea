/*
 * Draws a four-line lyric stack near the bottom of the canvas: each new line rises into a
 * highlighted slot while the old one fades out above it. On each frame, draw paints the base
 * background and recomputes four slot heights. It then looks up the active line among the
 * non-empty lines and passes the previous, active and two following lines to drawLine. drawLine
 * picks a slot, alpha and text size from where the player time falls. It compares the time with
 * that line's span and with the active line's fade window, which is the shorter of the active
 * line's duration and the template duration.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;

import com.quavovo.hsing.model.LyricObject;
import com.quavovo.hsing.ui.CommonExtKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class FadeLyricTemplate extends BaseLyricTemplate {
    private List<? extends LyricObject> lyricLines;

    public FadeLyricTemplate(List<? extends LyricObject> list, String json) {
        super(json);
        // Only lines with text are animated.
        List<LyricObject> nonEmptyLines = new ArrayList<>();
        for (LyricObject line : list) {
            if (line.lrc.length() > 0) {
                nonEmptyLines.add(line);
            }
        }
        this.lyricLines = nonEmptyLines;
    }

    private float previousLineY;

    private float currentLineY;

    private float activeLineY;

    private float lowerLineY;

    private float canvasHeight;

    @Override
    public float getDefaultX() {
        return 0.05f;
    }

    @Override
    public float getDefaultTextSize() {
        return CommonExtKt.dpToPxFloat(13);
    }

    @Override
    public float getDefaultSelectedTextSize() {
        return CommonExtKt.dpToPxFloat(15);
    }

    @Override
    public int getDefaultDuration() {
        return 300;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        // Slots stack upward from 20 dp above the bottom: currentLineY, then previousLineY 23 dp
        // higher, activeLineY 24 dp higher, and lowerLineY 22 dp above that, the topmost despite
        // its name.
        currentLineY = canvas.getHeight() - CommonExtKt.dpToPxFloat(20);
        previousLineY = currentLineY - CommonExtKt.dpToPxFloat(23);
        activeLineY = previousLineY - CommonExtKt.dpToPxFloat(24);
        lowerLineY = activeLineY - CommonExtKt.dpToPxFloat(22);
        canvasHeight = canvas.getHeight();
        // The pair stored here is what drawLine reads back to find the active line's fade window.
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), this.lyricLines, time));
        Pair<Integer, ? extends LyricObject> currentLine = getCurrentLine();
        if (currentLine != null) {
            int index = currentLine.getFirst().intValue();
            LyricObject activeLine = currentLine.getSecond();
            LyricObject previousLine = index > 0 ? this.lyricLines.get(index - 1) : null;
            LyricObject nextLine = index < this.lyricLines.size() - 1 ? this.lyricLines.get(index + 1) : null;
            LyricObject nextLine2 = index < this.lyricLines.size() - 2 ? this.lyricLines.get(index + 2) : null;
            long fadeDuration = kotlin.ranges.RangesKt.coerceAtMost(activeLine.getTimeLine(), this.getDuration());
            long currentTime = time;
            // Before and during the first line's fade-in, time is pinned to the end of that fade,
            // so the opening frames show the first line already highlighted and the next lines at
            // rest.
            if (index == 0 && currentTime < activeLine.begintime + fadeDuration) {
                currentTime = activeLine.begintime + fadeDuration;
            }
            drawLine(canvas, currentTime, previousLine, 0);
            drawLine(canvas, currentTime, activeLine, 1);
            drawLine(canvas, currentTime, nextLine, 2);
            drawLine(canvas, currentTime, nextLine2, 3);
        }
    }

    private void drawLine(Canvas canvas, long playerTime, LyricObject lyricObject, int position) {
        if (lyricObject != null) {
            long timeLine = lyricObject.getTimeLine();
            Pair<Integer, LyricObject> pair = getCurrentLine();
            long activeTimeLine = pair != null && pair.getSecond() != null ? pair.getSecond().getTimeLine() : 0;
            long activeDuration = kotlin.ranges.RangesKt.coerceAtMost(activeTimeLine, getDuration());
            long activeBeginTime = pair != null && pair.getSecond() != null ? pair.getSecond().begintime : 0;
            float lyricY = 0f;
            // A line in progress rises from previousLineY to activeLineY and grows to the selected
            // size, with alpha going from 127 to 255; 150 ms into a 300 ms fade gives factor 0.5
            // and alpha 191. A zero-length line gets factor 1, since the elapsed time is never
            // below zero.
            if (lyricObject.begintime <= playerTime && lyricObject.begintime + lyricObject.getTimeLine() >= playerTime) {
                long fadeDuration = kotlin.ranges.RangesKt.coerceAtMost(timeLine, this.getDuration());
                float factor = 1.0f;
                if (playerTime - lyricObject.begintime < fadeDuration)
                    factor = (float) (playerTime - lyricObject.begintime) / (float) fadeDuration;
                lyricY = previousLineY - (previousLineY - activeLineY) * factor;
                float currentTextSize = this.getTextSize() + (this.getSelectedTextSize() - this.getTextSize()) * factor;
                getTextPaint().setAlpha((int) (factor * 127.5 + 127.5));
                getTextPaint().setTextSize(currentTextSize);
            }
            else if (lyricObject.begintime + lyricObject.getTimeLine() > playerTime || Integer.MAX_VALUE <= playerTime) {
                // Upcoming lines move up while the active line fades in.
                if (activeBeginTime > playerTime || activeBeginTime + activeDuration <= playerTime) {
                    // Outside the active fade, the next line rests at previousLineY and the one
                    // after at currentLineY, both half transparent; other positions keep lyricY 0
                    // and are skipped.
                    if (position == 2) {
                        lyricY = previousLineY;
                        getTextPaint().setAlpha((int) (255f * .5f));
                        getTextPaint().setTextSize(this.getTextSize());
                    }
                    else if (position == 3) {
                        lyricY = currentLineY;
                        getTextPaint().setAlpha((int) (255f * .5f));
                        getTextPaint().setTextSize(this.getTextSize());
                    }
                }
                else {
                    // During the active fade, the next line climbs from currentLineY to
                    // previousLineY, and the line after climbs from the canvas bottom to
                    // currentLineY while fading in to 127. A zero activeDuration never reaches
                    // this division, because the window test above is then true.
                    float factor = (float) (playerTime - activeBeginTime) / (float) activeDuration;

                    if (position == 2) {
                        getTextPaint().setAlpha((int) (255f * .5f));
                        getTextPaint().setTextSize(this.getTextSize());
                        lyricY = currentLineY - (currentLineY - previousLineY) * factor;
                    }
                    else if (position == 3) {
                        getTextPaint().setAlpha((int) (factor * 127.5));
                        getTextPaint().setTextSize(this.getTextSize());
                        lyricY = canvasHeight - (canvasHeight - currentLineY) * factor;
                    }
                }
            }
            else if (activeBeginTime == lyricObject.begintime) {
                // The active line, after its own end and before the next line starts, stays
                // highlighted at full opacity.
                lyricY = activeLineY;
                getTextPaint().setAlpha(255);
                getTextPaint().setTextSize(this.getSelectedTextSize());
            }
            else {
                // 过滤时间在 时间线和渐变经过时间
                if (activeBeginTime > playerTime || activeBeginTime + activeDuration <= playerTime) {
                    return;
                }
                // The line that was highlighted fades from 255 to 0 while moving from activeLineY
                // up to lowerLineY.
                float factor = (float) (playerTime - activeBeginTime) / (float) activeDuration;
                float currentSelectedTextSize = this.getSelectedTextSize();
                getTextPaint().setAlpha((int) (255 - 255 * factor));
                getTextPaint().setTextSize(currentSelectedTextSize);
                lyricY = activeLineY - (activeLineY - lowerLineY) * factor;
            }

            // Zero marks a line with no slot this frame; x is a fraction of the canvas width.
            if (lyricY != 0f) {
                canvas.drawText(lyricObject.lrc, getX() * canvas.getWidth(), LyricPaintUtilsKt.centerTextVertically(lyricY, this.getTextPaint()), this.getTextPaint());
            }
        }
    }

}
