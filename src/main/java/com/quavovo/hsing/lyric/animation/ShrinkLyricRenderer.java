/*
 * Draws a short vertical stack of the previous, current and next lyric lines that slides upward
 * when the current line changes, in dp-sized text. onSizeChanged computes the pixel slots baseY,
 * prevY, currentY and farY from the anchor and the size factor, and it must run before draw. draw
 * refreshes the shared current line, may push time forward for the first line, then calls
 * drawLyric with type codes 0 to 2. Each call sets alpha and size on the shared text paint and
 * places its line between two slots according to the current line's transition progress.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;

import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public final class ShrinkLyricRenderer extends BaseLyricTemplate {
    /**
     * Holds only non-empty lines; indexes in the current-line pair refer to this list.
     */
    private final List<? extends LyricObject> filteredLyrics;

    public ShrinkLyricRenderer(List<? extends LyricObject> list, String json) {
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
     * type is 0 for the previous line, 1 for the current and 2 for the next. Only lines that have
     * not started use it.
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
        LyricObject currentLyric;
        if (current != null && current.getSecond() != null) {
            currentLyric = current.getSecond();
            lastTime = currentLyric.begintime;
        }
        // duration of the current line
        long lastLineDuration = 0;
        current = getCurrentLine();
        if (current != null && current.getSecond() != null) {
            lastLineDuration = current.getSecond().getTimeLine();
        }

        // transition duration derived from the current line and the configured duration
        long durationAll = kotlin.ranges.RangesKt.coerceAtMost(lastLineDuration, getDuration());
        // durationAll above is the current line's timeline capped at the configured duration. y
        // stays 0 unless a branch below places the line.
        float y = 0.0f;

        // Active line: rises from prevY to currentY while alpha goes from 127 to 255 and the size
        // grows. Example: duration 300 and 150 units in give progress 0.5, halfway between the two
        // slots, alpha 191.
        if (beginTime <= currentPos && endTime >= currentPos) {
            //current time progress
            long durationAll2 = kotlin.ranges.RangesKt.coerceAtMost(lyric.getTimeLine(), getDuration());
            float progress = 1;
            if (currentPos - beginTime < durationAll2) {
                progress = (float) (currentPos - beginTime) / durationAll2;
            }
            y = (prevY - ((prevY - currentY) * progress));
            double alpha = 127.5  + 127.5 * progress;
            float size = getTextSize() + (getSelectedTextSize() - getTextSize()) * progress;
            getTextPaint().setAlpha((int)alpha);
            getTextPaint().setTextSize(size);

        } else if (beginTime + lyric.getTimeLine() <= currentPos && Integer.MAX_VALUE > currentPos) {
            // the line has already ended
            if (lastTime == lyric.begintime) {
                // Only the current line has a start equal to lastTime. It stays at currentY with
                // full alpha and the selected size after its own end.
                getTextPaint().setAlpha(255);
                getTextPaint().setTextSize(getSelectedTextSize());
                y = currentY;
            } else {
                // Older lines show only during the current line's transition, fading from 255 to 0
                // while rising from currentY to farY.
                if (lastTime > currentPos || lastTime + durationAll <= currentPos) {
                    return;
                }
                float progress = (float) (currentPos - lastTime) / durationAll;
                float allSize = getSelectedTextSize();
                float allAlpha = 255;

                double alpha = allAlpha - (allAlpha) * progress;
                getTextPaint().setAlpha((int)alpha);
                getTextPaint().setTextSize(allSize);
                y = (currentY - ((currentY - farY) * progress));
            }
        }
        else {
            // Next line not yet started: during the transition it fades in from 0 to 127 while
            // rising from baseY to prevY, then rests at prevY with alpha 127.
            if (lastTime <= currentPos && lastTime + durationAll > currentPos) {
                //change px and alpha
                float progress = (float) (currentPos - lastTime) / durationAll;

                if (type == 2) {
                    double alpha = 127.5 * progress;
                    getTextPaint().setAlpha((int)alpha);
                    getTextPaint().setTextSize(getTextSize());
                    y = (baseY - (baseY - prevY) * progress);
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
                    y = baseY;
                }
            }
        }
        // A line with no position, for example the previous or current line before it starts, is
        // skipped.
        if (y == 0.0f) {
            return;
        }

        canvas.drawText(lyric.lrc, getX() * canvas.getWidth(),
                LyricPaintUtilsKt.centerTextVertically(y, getTextPaint()), getTextPaint());
    }

    /**
     * Pixel slots, from bottom to top, set in onSizeChanged.
     */
    private float baseY;
    private float prevY;
    private float currentY;
    private float farY;

    @Override
    public float getDefaultTextSize() {
        return CommonExtKt.dpToPxFloat(13);
    }

    @Override
    public float getDefaultSelectedTextSize() {
        return CommonExtKt.dpToPxFloat(15);
    }

    @Override
    public void onSizeChanged(Canvas canvas, float factor) {
        super.onSizeChanged(canvas, factor);
        baseY = scaleWidthFraction(canvas, getY());
        // Example with factor 1 and baseY 1000: prevY 930, currentY 855, farY 785.
        prevY = baseY - (70 * factor);
        currentY = prevY - (75 * factor);
        farY = currentY - (70 * factor);
    }

    @Override
    public void draw(Canvas canvas, long currentPos) {
        super.draw(canvas, currentPos);
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), filteredLyrics, currentPos));

        // base time : begintime + timeline

        Pair<Integer, LyricObject> curr = getCurrentLine();
        if (curr == null) {
            return;
        }

        int index = curr.getFirst();
        var currentLyric = curr.getSecond();
        LyricObject prevLyric = (index > 0) ? filteredLyrics.get(index - 1) : null;
        LyricObject nextLyric = (index < filteredLyrics.size() - 1) ? filteredLyrics.get(index + 1) : null;
        if (index < filteredLyrics.size() - 2) {
            LyricObject nextLyric2 = filteredLyrics.get(index + 2);
        }

        long currentLineDuration = kotlin.ranges.RangesKt.coerceAtMost(currentLyric.getTimeLine(), getDuration());
        // Before the first line finishes its entrance span, time is moved to the end of that span.
        // Example: begintime 4000, timeline 1000 and duration 300 treat any earlier position as
        // 4300, so the first line shows already at currentY.
        if (index == 0 && currentPos < currentLyric.begintime + currentLineDuration) {
            currentPos = currentLyric.begintime + currentLineDuration;
        }

        // drawLyric skips null neighbours at the ends of the list.
        drawLyric(canvas, currentPos, prevLyric, 0);
        drawLyric(canvas, currentPos, currentLyric, 1);
        drawLyric(canvas, currentPos, nextLyric, 2);
    }

    @Override
    public int getDefaultDuration() {
        return 300;
    }

    @Override public float getDefaultX() {
        return 0.05f;
    }
}
