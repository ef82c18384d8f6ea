/*
 * Draws a centred lyric line that moves up slightly as it becomes active, while the next line
 * fades in below it and the finished line fades out above. On each frame, draw paints the base
 * background and looks up the active line among the non-empty lines. It then draws the previous,
 * active and next lines, or only the active one before it begins. drawLine works in fractions of
 * canvas height around the configured y and converts them to pixels only when drawing.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;

import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class ScrollLyricTemplate extends BaseLyricTemplate {
    private List<? extends LyricObject> lyricLines;

    public ScrollLyricTemplate(List<? extends LyricObject> list, String json) {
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

    @Override
    public float getDefaultTextSize() {
        // Pixel sizes for a 750-pixel-wide design that the base draw rescales, so at width 1080
        // the 34 becomes about 49.
        return 34F;
    }

    @Override
    public float getDefaultSelectedTextSize() {
        return 38F;
    }

    @Override
    public float getDefaultY() {
        // Fraction of canvas height for a resting line; the active line ends 0.05 above it.
        return 0.91f;
    }

    @Override
    public int getDefaultDuration() {
        return 300;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        super.draw(canvas, time);
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), this.lyricLines, time));
        Pair<Integer, ? extends LyricObject> currentLine = getCurrentLine();
        if (currentLine != null) {
            int index = currentLine.getFirst().intValue();
            LyricObject activeLine = currentLine.getSecond();
            LyricObject previousLine = index > 0 ? this.lyricLines.get(index - 1) : null;
            LyricObject nextLine = index >= this.lyricLines.size() - 1
            ? null
            : this.lyricLines.get(index + 1);
            if (time < activeLine.begintime) {
                this.drawLine(canvas, time, activeLine);
            } else {
                this.drawLine(canvas, time, previousLine);
                this.drawLine(canvas, time, activeLine);
                this.drawLine(canvas, time, nextLine);
            }

        }
    }

    private void drawLine(Canvas canvas, long playerTime, LyricObject lyricObject) {
        if (lyricObject != null) {
            long lineBeginTime = lyricObject.begintime;
            long lineEndTime = lineBeginTime + lyricObject.getTimeLine();
            float centerX = (float)canvas.getWidth() / 2.0F;
            Pair<Integer, LyricObject> pair = this.getCurrentLine();
            long activeBeginTime = pair != null && pair.getSecond() != null ? pair.getSecond().begintime : 0L;
            long activeTimeLine = pair != null && pair.getSecond() != null
            ? pair.getSecond().getTimeLine()
            : 0;
            long activeDuration = kotlin.ranges.RangesKt.coerceAtMost(activeTimeLine, this.getDuration());
            float lyricY = 0;
            // 过滤时间在 时间线和渐变经过时间
            if (lineBeginTime <= playerTime && lineEndTime > playerTime) {
                // While the line plays, it rises from y to y − 0.05 over its fade and grows to the
                // selected size. Its alpha is 153 + (int)(102 × factor): 153 at the start, 204
                // halfway and 255 at the end.
                long fadeDuration = kotlin.ranges.RangesKt.coerceAtMost(lyricObject.getTimeLine(), this.getDuration());
                float factor = 1.0F;
                if (playerTime - lyricObject.begintime < fadeDuration) {
                    factor = (float)(playerTime - lyricObject.begintime) / (float)fadeDuration;
                }

                lyricY = this.getY() - 0.05F * factor;
                float currentTextSize = this.getTextSize() + (this.getSelectedTextSize() - this.getTextSize()) * factor;
                this.getTextPaint().setAlpha((int)(255.0F * 0.6F) + (int)(255f / 2.5D * (double)factor));
                this.getTextPaint().setTextSize(currentTextSize);
            } else {
                // The line that just ended fades out at the raised position.
                if (lineEndTime <= playerTime && lineEndTime + activeDuration > playerTime) {
                    // For activeDuration after its end, the line stays raised at the selected size
                    // and fades to 0; 150 ms into a 300 ms window gives alpha 127.
                    float currentSelectedTextSize = this.getSelectedTextSize();
                    lyricY = this.getY() - 0.05F;
                    this.getTextPaint().setAlpha((int)(255.0F * (1 - (float)(playerTime - lineEndTime) / (float)activeDuration)));
                    this.getTextPaint().setTextSize(currentSelectedTextSize);
                } else {
                    // Lines that ended earlier are not drawn; player times of Integer.MAX_VALUE or
                    // more skip this test.
                    if (lineEndTime <= playerTime && Integer.MAX_VALUE > playerTime) {
                        return;
                    }

                    if (activeBeginTime <= playerTime && activeBeginTime + activeDuration > playerTime) {
                        // During the active fade, an upcoming line rises from y + 0.05 to y and
                        // fades in from 0 to full; otherwise it rests at y with alpha 153. A zero
                        // activeDuration never reaches this division, since the window test fails.
                        float factor = (float)(playerTime - activeBeginTime) / (float)activeDuration;
                        lyricY = this.getY() + 0.05F - factor * 0.05F;
                        this.getTextPaint().setAlpha((int)(255.0F * factor));
                        this.getTextPaint().setTextSize(this.getTextSize());
                    } else {
                        lyricY = this.getY();
                        this.getTextPaint().setAlpha((int)(255.0F * 0.6F));
                        this.getTextPaint().setTextSize(this.getTextSize());
                    }
                }
            }

            // Every path that reaches here has set lyricY; the text is placed at half the canvas
            // width.
            canvas.drawText(lyricObject.lrc, centerX, LyricPaintUtilsKt.centerTextVertically(lyricY * (float)canvas.getHeight(), this.getTextPaint()), this.getTextPaint());
        }
    }
}
