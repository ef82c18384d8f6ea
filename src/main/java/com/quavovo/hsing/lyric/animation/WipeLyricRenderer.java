/*
 * Draws only the current lyric line at one position, fading it in after the line begins and out
 * before it ends. draw refreshes the current line with findActiveLyric, scales the x and y
 * fractions to pixels, and sets the paint alpha through two clamping helpers.
 */
package com.quavovo.hsing.lyric.animation;

import android.graphics.Canvas;

import com.quavovo.hsing.model.LyricObject;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class WipeLyricRenderer extends BaseLyricTemplate {
   private final List<LyricObject> lyricList;

   @Override
   public void draw(Canvas canvas, long elapsedTime) {
      Intrinsics.checkNotNullParameter(canvas, "canvas");
      super.draw(canvas, elapsedTime);
      // Defaults are 0.05 and 0.8 (getDefaultX, getDefaultY) before scaling.
      float x = this.scaleHeightFraction(canvas, this.getX());
      float y = this.scaleWidthFraction(canvas, this.getY());
      this.setCurrentLine(LyricPaintUtilsKt.findActiveLyric(this.getCurrentLine(), this.lyricList, elapsedTime));
      Pair<Integer, LyricObject> current = this.getCurrentLine();
      if (current != null) {
         LyricObject lyric = current.getSecond();
         long time = lyric.begintime;
         long each = time + lyric.getTimeLine();
         int duration = this.getDuration();
         // The fade may take at most a third of the line
         duration = duration * 3 > lyric.getTimeLine() ? (int)(lyric.getTimeLine() / 3L) : duration;
         // Alpha rises 0→255 in the first duration after begin (100 in of 200 gives 127), falls
         // 255→0 in the last duration before the end, and is 255 otherwise. After the end the
         // remaining time is negative, so the out-progress exceeds 1 and clamps to alpha 0.
         this.getTextPaint().setAlpha(0L <= elapsedTime - time && (long)duration >= elapsedTime - time ? this.clampToAlphaIn((float)(elapsedTime - time) / (float)duration) : (each - elapsedTime <= (long)duration ? this.clampToAlphaOut(1.0F - (float)(each - elapsedTime) / (float)duration) : 255));
         float textY = LyricPaintUtilsKt.centerTextVertically(y, this.getTextPaint());
         canvas.drawText(lyric.lrc, x, textY, this.getTextPaint());
      }

   }

   /**
    * Clamps progress to [0, 1] and scales it to 0–255, truncating.
    */
   private final int clampToAlphaIn(float progress) {
      if (progress > 1f) {
         progress = 1.0F;
      } else if (progress < 0f) {
         progress = 0.0F;
      }

      return (int)(0f + progress * 255.0F);
   }

   /**
    * The mirror of clampToAlphaIn: progress 0 gives 255 and progress 1 gives 0.
    */
   private final int clampToAlphaOut(float progress) {
      if (progress > 1f) {
         progress = 1.0F;
      } else if (progress < 0f) {
         progress = 0.0F;
      }

      return (int)(255f - progress * 255f);
   }

   @Override
   public float getDefaultX() {
      return 0.05F;
   }

   @Override
   public float getDefaultY() {
      return 0.8F;
   }

   @SuppressWarnings("unchecked")
   public WipeLyricRenderer(List<? extends LyricObject> lyricList, String json) {
      super(json);
      Intrinsics.checkNotNullParameter(lyricList, "lyricList");
      Intrinsics.checkNotNullParameter(json, "json");
      // Unlike the other renderers, empty lines are kept; the cast only changes the static type,
      // so the caller's list object is stored.
      this.lyricList = (List<LyricObject>) lyricList;
   }
}
