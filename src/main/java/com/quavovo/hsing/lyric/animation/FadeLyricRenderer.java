/*
 * Shows lyrics one line at a time at a single fixed position, crossfading each line into the next.
 * draw refreshes the shared current line, then draws it and the following line at the same spot.
 * drawLyric picks each line's alpha from one of three cases: its fade-in window just before its
 * start, its fade-out window just before the next line begins, or whether it is the current line.
 * The list is used as given, without removing empty lines.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quavovo.hsing.model.LyricObject;

import java.util.List;

import kotlin.Pair;

/**
 * Crossfade vertical lyrics
 */
public final class FadeLyricRenderer extends BaseLyricTemplate {
    private final List<LyricObject> lyrics;

    public FadeLyricRenderer(List<? extends LyricObject> lyricList, String json) {
        super(json);
        // Keeps the caller's list without filtering, so current-line indexes match the caller's
        // list.
        this.lyrics = (List<LyricObject>) lyricList;
    }

    private final void drawLyric(
            Canvas canvas,
            long currentPos,
            LyricObject lyric,
            LyricObject nextLyric)
    {

        // Position comes from getX and getY and is the same for every line drawn.
        float x = scaleHeightFraction(canvas, getX());
        float y = scaleWidthFraction(canvas, getY());

        long startTime = lyric.begintime;
        long endTime = lyric.getTimeLine() + startTime;

        // Fade length is the configured duration capped at a third of the line. Example: duration
        // 300 and a 600-long line give 900 > 600, so fades last 200.
        int fadeDuration = getDuration();
        if (fadeDuration * 3 > lyric.getTimeLine()) {
            fadeDuration = (int)(lyric.getTimeLine() / 3);
        }

        // When a following line exists, the fade-out is moved so it ends exactly when that line
        // starts. Example: the next line begins at 10000 and the fade is 200, so the fade-out runs
        // from 9800 to 10000 while the next line fades in over the same span.
        if (nextLyric != null) {
            endTime = nextLyric.begintime - fadeDuration;
        }

        Paint paint = getTextPaint();
        int alpha;

        // The fade-in window is the fade length just before the line's start.
        if (startTime - fadeDuration <= currentPos && startTime > currentPos) {
            float percent = (float)(currentPos - (startTime - fadeDuration)) / fadeDuration;
            alpha = alphaIn(percent);
        }
        else if (endTime <= currentPos && endTime + fadeDuration > currentPos) {
            float percent = (float)(currentPos - endTime) / fadeDuration;
            alpha = alphaOut(percent);
        }
        else {
            // Outside both windows, only the current line is fully visible. curr is non-null here
            // because draw returns before calling this method when there is no current line.
            Pair<Integer, LyricObject> curr = getCurrentLine();

            if (lyric.equals(curr.getSecond())) {
                alpha = 255;
            }
            else {
                alpha = 0;
            }
        }
        paint.setAlpha(alpha);

        y = LyricPaintUtilsKt.centerTextVertically(y, getTextPaint());
        canvas.drawText(lyric.lrc, x, y, getTextPaint());
    }

    @Override
    public void draw(Canvas canvas, long currentPos) {
        super.draw(canvas, currentPos);
        setCurrentLine(LyricPaintUtilsKt.findActiveLyric(getCurrentLine(), lyrics, currentPos));

        // base time : begintime + timeline

        Pair<Integer, LyricObject> curr = getCurrentLine();
        if (curr == null) {
            return;
        }

        int index = curr.getFirst();
        LyricObject currentLyric = curr.getSecond();
        LyricObject prevLyric = null;
        LyricObject nextLyric_1 = null;
        LyricObject nextLyric_2 = null;

        if (index > 0) {
            prevLyric = lyrics.get(index - 1);
        }
        if (index < lyrics.size() - 1) {
            nextLyric_1 = lyrics.get(index + 1);
        }
        if (index < lyrics.size() - 2) {
            nextLyric_2 = lyrics.get(index  + 2);
        }

        // Both lines share x and y, so during a fade window the two overlap and trade alpha.
        drawLyric(canvas, currentPos, currentLyric, nextLyric_1);
        if (nextLyric_1 != null) {
            drawLyric(canvas, currentPos, nextLyric_1, nextLyric_2);
        }
    }

    /**
     * Clamps percent to [0, 1] and maps it linearly to 0..255 with truncation; 0.5 gives 127.
     */
    private int alphaIn(float percent) {
        int startValue = 0;
        int endValue = 255;

        if (percent > 1) {
            percent = 1;
        }
        else if (percent < 0) {
            percent = 0;
        }

        return (int)(startValue + (endValue - startValue) * percent);
    }

    /**
     * Mirror of alphaIn, mapping 0..1 to 255..0; 0.5 gives 127 and 1.2 clamps to 0.
     */
    private int alphaOut(float percent) {
        int startValue = 255;
        int endValue = 0;

        if (percent > 1) {
            percent = 1;
        }
        else if (percent < 0) {
            percent = 0;
        }

        return (int)(startValue + (endValue - startValue) * percent);
    }

    @Override public float getDefaultX() {
        return 0.05f;
    }

    @Override
    public float getDefaultY() {
        return 0.80f;
    }
}
