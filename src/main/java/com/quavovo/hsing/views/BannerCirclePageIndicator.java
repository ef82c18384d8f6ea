/*
 * Banner variant of CirclePageIndicator that changes only its look: after inflation it sets the
 * selected offsets, given in dp and converted to pixels, and recolours the fill and page paints
 * from colour resources.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.utils.ScreenUtil;

import kotlin.jvm.internal.Intrinsics;

public final class BannerCirclePageIndicator extends CirclePageIndicator {
   public BannerCirclePageIndicator(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onFinishInflate() {
      // Runs first, so the parent's inflation work is done before these overrides are applied.
      super.onFinishInflate();
      this.setSelectedOffset(ScreenUtil.dpToPxFloat(2.5F), ScreenUtil.dpToPxFloat(15.0F));
      Paint paint = this.fillPaint;
      Intrinsics.checkNotNullExpressionValue(paint, "mPaintFill");
      paint.setColor(HSingApplication.getResColor(R.color.pure_white_60));
      paint = this.pagePaint;
      Intrinsics.checkNotNullExpressionValue(paint, "mPaintPageFill");
      paint.setColor(HSingApplication.getResColor(R.color.pure_white));
   }
}
