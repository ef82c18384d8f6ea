/*
 * Draws lyrics three lines at a time at top, centre and bottom positions, brightening and
 * enlarging the active line. draw refreshes the current index with findActiveLyric, picks the
 * group of three holding it, and calls drawLine for each line. drawLine sets the shared paint's
 * alpha and size from the line's timing, scales the stored y fraction to pixels and draws the
 * text. onSizeChanged must run before draw so the three fractions are set. Empty lines are dropped
 * in the constructor.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class GradientLyricRenderer extends BaseLyricTemplate {
   private List<? extends LyricObject> lyricList;
   private float topY;
   /**
    * These three positions are fractions; they are scaled to pixels only when a line is drawn.
    */
   private float centerY;
   private float bottomY;

   /**
    * curLine is drawn at the canvas's horizontal midpoint; a null line draws nothing. nextLine's
    * start time begins this line's fade-out, or the line's own end when there is no next line.
    */
   private final void drawLine(Canvas canvas, long curTime, LyricObject curLine, float linePosY, LyricObject nextLine, int mode) {
      if (curLine != null) {
         long nextBegin;
         if (nextLine != null) {
            nextBegin = nextLine.begintime;
         } else {
            nextBegin = curLine.begintime + curLine.getTimeLine();
         }

         float x = (float)canvas.getWidth() / 2.0F;
         Pair<Integer, LyricObject> current = this.getCurrentLine();
         LyricObject currentLyric;
         long fadeDuration;
         if (current != null && (currentLyric = current.getSecond()) != null) {
            fadeDuration = currentLyric.getTimeLine();
         } else {
            fadeDuration = 0L;
         }
         // The fade-out length is the current line's length capped at getDuration(); a 0 length
         // leaves no fade-out window.
         fadeDuration = kotlin.ranges.RangesKt.coerceAtMost(fadeDuration, this.getDuration());
         long lineBegin = curLine.begintime;
         long lineEnd = curLine.getTimeLine() + lineBegin;
         // Fade-in while the line plays: e.g. cap 300 and 150 since begin give progress 0.5, alpha
         // 0.5*102+153 = 204 and a size halfway from normal to selected. Past the cap the progress
         // stays 1 (alpha 255).
         if (lineBegin <= curTime && lineEnd > curTime) {
            long fadeInDuration = kotlin.ranges.RangesKt.coerceAtMost(curLine.getTimeLine(), this.getDuration());
            float currentSize = 1.0F;
            long time = curTime - curLine.begintime;
            if (time < fadeInDuration) {
               currentSize = (float)time / (float)fadeInDuration;
            }
            float textSize = this.getTextSize() + (this.getSelectedTextSize() - this.getTextSize()) * currentSize;
            this.getTextPaint().setAlpha((int)((double)currentSize * 102.0 + 153.0));
            this.getTextPaint().setTextSize(textSize);
         } else if (nextBegin <= curTime && nextBegin + fadeDuration > curTime) {
            float fade = 0.0F;
            long delta = curTime - nextBegin;
            if (delta < fadeDuration) {
               fade = 1.0F - (float)delta / (float)fadeDuration;
            }
            float textSize = this.getTextSize() + (this.getSelectedTextSize() - this.getTextSize()) * fade;
            this.getTextPaint().setAlpha((int)((double)fade * 102.0 + 153.0));
            this.getTextPaint().setTextSize(textSize);
         } else {
            Paint alphaPaint = this.getTextPaint();
            current = this.getCurrentLine();
            Intrinsics.checkNotNull(current);
            int alpha;
            if (Intrinsics.areEqual(curLine, current.getSecond())) {
               current = this.getCurrentLine();
               Intrinsics.checkNotNull(current);
               if (current.getFirst().intValue() != 0) {
                  alpha = 255;
               } else {
                  alpha = 153;
               }
            } else {
               alpha = 153;
            }
            alphaPaint.setAlpha(alpha);

            Paint sizePaint = this.getTextPaint();
            current = this.getCurrentLine();
            Intrinsics.checkNotNull(current);
            float textSize;
            if (Intrinsics.areEqual(curLine, current.getSecond())) {
               current = this.getCurrentLine();
               Intrinsics.checkNotNull(current);
               if (current.getFirst().intValue() != 0) {
                  textSize = this.getSelectedTextSize();
               } else {
                  textSize = this.getTextSize();
               }
            } else {
               textSize = this.getTextSize();
            }
            sizePaint.setTextSize(textSize);
         }
         // The y fraction is scaled with scaleWidthFraction before centring the text on it.
         float textY = LyricPaintUtilsKt.centerTextVertically(this.scaleWidthFraction(canvas, linePosY), this.getTextPaint());
         canvas.drawText(curLine.lrc, x, textY, this.getTextPaint());
      }
   }

   @Override
   public float getDefaultTextSize() {
      return CommonExtKt.dpToPxFloat(13);
   }

   @Override
   public float getDefaultSelectedTextSize() {
      return CommonExtKt.dpToPxFloat(19);
   }

   @Override
   public void onSizeChanged(Canvas canvas, float elapsedTime) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      float y = this.getY();
      this.centerY = y;
      // Top and bottom sit 0.12 above and below the centre fraction.
      this.topY = y - 0.12F;
      this.bottomY = y + 0.12F;
   }

   @Override
   public void draw(Canvas canvas, long elapsedTime) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.draw(canvas, elapsedTime);
      // The previous result is fed back in; a null result skips drawing this frame.
      this.setCurrentLine(LyricPaintUtilsKt.findActiveLyric(this.getCurrentLine(), this.lyricList, elapsedTime));
      Pair<Integer, LyricObject> current = this.getCurrentLine();
      if (current != null) {
         int i = current.getFirst().intValue();
         // Lines are shown in groups of three; find the group holding the current line
         int positionInGroup = i % 3;
         LyricObject lrc1;
         LyricObject lrc2;
         LyricObject lrc3;
         LyricObject nextLrc;
         if (positionInGroup == 0) {
            lrc1 = current.getSecond();
            lrc2 = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i + 1);
            lrc3 = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i + 2);
            i += 3;
            nextLrc = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i);
         } else if (positionInGroup == 1) {
            lrc2 = current.getSecond();
            lrc1 = this.lyricList.get(i - 1);
            lrc3 = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i + 1);
            i += 2;
            nextLrc = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i);
         } else {
            lrc3 = current.getSecond();
            lrc1 = this.lyricList.get(i - 2);
            lrc2 = this.lyricList.get(i - 1);
            nextLrc = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i + 1);
         }

         // Each line fades out when the line below it starts, and the bottom line fades out when
         // the next group starts.
         this.drawLine(canvas, elapsedTime, lrc1, this.topY, lrc2, 0);
         this.drawLine(canvas, elapsedTime, lrc2, this.centerY, lrc3, 1);
         this.drawLine(canvas, elapsedTime, lrc3, this.bottomY, nextLrc, 2);
      }

   }

   @Override
   public int getDefaultDuration() {
      return 300;
   }

   /**
    * Keeps the lines whose text is non-empty, in their original order.
    */
   public GradientLyricRenderer(List<? extends LyricObject> list, String json) {
      super(json);
      Intrinsics.checkNotNullParameter(list, "list");
      Intrinsics.checkNotNullParameter(json, "json");
      List<LyricObject> nonEmptyLines = new ArrayList<>();
      Iterator<? extends LyricObject> iterator = list.iterator();
      while (iterator.hasNext()) {
         LyricObject element = iterator.next();
         if (element.lrc.length() > 0) {
            nonEmptyLines.add(element);
         }
      }
      this.lyricList = nonEmptyLines;
   }
}
