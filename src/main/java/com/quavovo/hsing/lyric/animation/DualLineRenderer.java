/*
 * Draws lyrics two lines at a time, the current line and its partner at a top and a bottom
 * position. draw asks findActiveLyric for the current index, picks the pair holding it, and calls
 * drawLine for each line. drawLine sets the shared text paint's alpha and size from that line's
 * timing, then draws it. onSizeChanged fills both y positions and must run before draw, or both
 * lines sit at y 0. The constructor drops empty lines, so every index counts positions in the
 * filtered list.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.quavovo.hsing.ui.CommonExtKt;
import com.quavovo.hsing.model.LyricObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class DualLineRenderer extends BaseLyricTemplate {
   /**
    * Holds only lines with at least one character of text; findActiveLyric's index and the pair
    * arithmetic in draw both refer to positions in this list.
    */
   private List<? extends LyricObject> lyricList;
   private float topY;
   private float bottomY;

   /**
    * Styles the shared paint for one line and draws it at linePosY, which is already in pixels
    * here. A null curLine draws nothing. nextLine's start marks when this line begins fading out,
    * and the line's own end is used when there is no next line. Three cases follow: grow in while
    * the line plays, shrink out during a window after nextBegin, otherwise hold a steady style.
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
         // The fade-out length is the current line's length capped at getDuration(); when it is 0
         // the fade-out window below is empty.
         fadeDuration = kotlin.ranges.RangesKt.coerceAtMost(fadeDuration, this.getDuration());
         long lineBegin = curLine.begintime;
         long lineEnd = curLine.getTimeLine() + lineBegin;
         if (lineBegin > curTime || lineEnd <= curTime) {
            // Fade-out: e.g. fadeDuration 300 and curTime 100 past nextBegin give fade 0.667,
            // alpha 0.667*153+102 = 204, and a size two thirds of the way from normal to selected.
            // This window test keeps delta below fadeDuration, so the division never sees 0.
            if (nextBegin <= curTime && nextBegin + fadeDuration > curTime) {
               float fade = 0.0F;
               long delta = curTime - nextBegin;
               if (delta < fadeDuration) {
                  fade = 1.0F - (float)delta / (float)fadeDuration;
               }
               float textSize = this.getTextSize() + (this.getSelectedTextSize() - this.getTextSize()) * fade;
               this.getTextPaint().setAlpha((int)((double)fade * 153.0 + 102.0));
               this.getTextPaint().setTextSize(textSize);
               Log.e("render9", "out " + curLine.lrc + "  " + mode + " ");
            } else {
               // Holding style: bright (255) and enlarged only when this is the current line and
               // its index is not 0; any other line, including the current line at index 0, is dim
               // (102, 40% opacity) at normal size. getCurrentLine() is non-null here because draw
               // returns before calling drawLine when it is null.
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
                     alpha = 102;
                  }
               } else {
                  alpha = 102;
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
               Log.d("render9", "stay " + curLine.lrc + "  " + mode + " ");
            }
         } else {
            // Fade-in while the line plays: progress is time since begin over the line length
            // capped at getDuration(). E.g. cap 300 and curTime 150 past begin give progress 0.5,
            // alpha 178 and a size halfway to selected; from 300 in, it stays at 1.
            long fadeInDuration = kotlin.ranges.RangesKt.coerceAtMost(curLine.getTimeLine(), this.getDuration());
            float currentSize = 1.0F;
            long time = curTime - curLine.begintime;
            if (time < fadeInDuration) {
               currentSize = (float)time / (float)fadeInDuration;
            }
            float textSize = this.getTextSize() + (this.getSelectedTextSize() - this.getTextSize()) * currentSize;
            this.getTextPaint().setAlpha((int)((double)currentSize * 153.0 + 102.0));
            this.getTextPaint().setTextSize(textSize);
            Log.e("render9", "in " + curLine.lrc + "  " + mode + " ");
         }

         float textY = LyricPaintUtilsKt.centerTextVertically(linePosY, this.getTextPaint());
         canvas.drawText(curLine.lrc, x, textY, this.getTextPaint());
      }
   }

   /**
    * The paint moves between these two sizes: 13dp for resting lines and 19dp for the active one.
    */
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
      // bottomY is the y fraction scaled to pixels; topY sits 74 times the float argument above
      // it, so the gap follows that argument rather than a fraction.
      this.bottomY = this.scaleWidthFraction(canvas, this.getY());
      this.topY = this.bottomY - elapsedTime * 74f;
   }

   @Override
   public void draw(Canvas canvas, long elapsedTime) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.draw(canvas, elapsedTime);
      // Passes the previous result back in each frame; a null result skips drawing entirely.
      this.setCurrentLine(LyricPaintUtilsKt.findActiveLyric(this.getCurrentLine(), this.lyricList, elapsedTime));
      Pair<Integer, LyricObject> current = this.getCurrentLine();
      if (current != null) {
         int i = current.getFirst().intValue();
         // Lines are shown in pairs; find the pair holding the current line
         LyricObject firstLine;
         LyricObject secondLine;
         LyricObject nextLine;
         if (i % 2 == 0) {
            firstLine = current.getSecond();
            secondLine = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i + 1);
            i += 2;
            nextLine = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i);
         } else {
            secondLine = current.getSecond();
            firstLine = this.lyricList.get(i - 1);
            i++;
            nextLine = LyricPaintUtilsKt.getLyricOrNull(this.lyricList, i);
         }

         // The top line fades out when the bottom line begins, and the bottom line fades out when
         // the next pair begins.
         this.drawLine(canvas, elapsedTime, firstLine, this.topY, secondLine, 0);
         this.drawLine(canvas, elapsedTime, secondLine, this.bottomY, nextLine, 1);
      }

   }

   @Override
   public int getDefaultDuration() {
      return 300;
   }

   /**
    * Keeps the lines whose text is non-empty, in their original order.
    */
   public DualLineRenderer(List<? extends LyricObject> list, String json) {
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
