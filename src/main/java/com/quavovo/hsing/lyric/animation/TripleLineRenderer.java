/*
 * Draws lyrics three lines at a time at top, centre and bottom positions, animating only opacity
 * while the text size stays fixed. draw refreshes the current index with findActiveLyric, selects
 * the group of three containing it, and calls drawLine for each position. drawLine sets the shared
 * paint's alpha from the line's timing and draws the line at its scaled y. onSizeChanged must run
 * before draw to place the three y fractions. Lines with empty text are removed up front.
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

public final class TripleLineRenderer extends BaseLyricTemplate {
   private List<? extends LyricObject> lyricList;
   private float topY;
   private float centerY;
   private float bottomY;

   /**
    * mode is the line's slot: 0 top, 1 centre, 2 bottom. The size is always getTextSize(); only
    * alpha changes. A null curLine draws nothing. Without a next line, the fade-out starts at this
    * line's own end.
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
         // The fade-out length is the current line's length capped at getDuration(); 0 leaves no
         // fade-out window.
         fadeDuration = kotlin.ranges.RangesKt.coerceAtMost(fadeDuration, this.getDuration());
         long lineBegin = curLine.begintime;
         long lineEnd = curLine.getTimeLine() + lineBegin;
         // Fade-in while the line plays: e.g. cap 300 and 150 since begin give alpha 255*0.5 =
         // 127, reaching 255 from 300 in.
         if (lineBegin <= curTime && lineEnd > curTime) {
            long fadeInDuration = kotlin.ranges.RangesKt.coerceAtMost(curLine.getTimeLine(), this.getDuration());
            long time = curTime - curLine.begintime;
            float progress;
            if (time < fadeInDuration) {
               progress = (float)time / (float)fadeInDuration;
            } else {
               progress = 1.0F;
            }

            this.getTextSize();
            this.getSelectedTextSize();
            this.getTextSize();
            int alpha = (int)(255f * progress);
            // The first line of the group is drawn fully opaque while it is active
            this.getTextPaint().setAlpha(mode != 0 ? alpha : 255);
            this.getTextPaint().setTextSize(this.getTextSize());
         } else if (nextBegin > curTime || nextBegin + fadeDuration <= curTime) {
            Paint paint = this.getTextPaint();
            current = this.getCurrentLine();
            Intrinsics.checkNotNull(current);
            paint.setAlpha(!Intrinsics.areEqual(curLine, current.getSecond()) ? 0 : 255);
            this.getTextPaint().setTextSize(this.getTextSize());
         } else {
            // Fade-out after the next line starts: e.g. delta 100 of 300 gives fade 0.667 and
            // alpha 170, dropping to 0 at the window's end.
            long delta = curTime - nextBegin;
            float fade;
            if (delta < fadeDuration) {
               fade = 1.0F - (float)delta / (float)fadeDuration;
            } else {
               fade = 0.0F;
            }

            int alpha = (int)(255f * fade);
            this.getTextSize();
            this.getSelectedTextSize();
            this.getTextSize();
            this.getTextPaint().setAlpha(alpha);
            this.getTextPaint().setTextSize(this.getTextSize());
         }
         // The y fraction is scaled to pixels with scaleWidthFraction before the text is centred
         // on it.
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
      this.topY = y - 0.12F;
      // Top and bottom sit 0.12 above and below the centre fraction.
      this.bottomY = y + 0.12F;
   }

   @Override
   public void draw(Canvas canvas, long elapsedTime) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.draw(canvas, elapsedTime);
      // The previous result is passed back in; when null, nothing is drawn this frame.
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

         // Each line fades out when the line below starts, and the bottom line when the next group
         // starts.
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
   public TripleLineRenderer(List<? extends LyricObject> list, String json) {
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
