/*
 * Places children in rows, wrapping when the next child would pass the view's width, and fills
 * rows from the right edge when UrlConfig.isRtlLanguage() is true. onMeasure measures the children
 * and walks them to find the height, always taking the width spec's size as its width. onLayout
 * repeats that walk with the measured sizes, so both must share one wrap rule. setSpacing requests
 * no layout and applies from the next measure pass.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavovo.hsing.utils.UrlConfig;

import kotlin.jvm.internal.Intrinsics;

// Flow layout that wraps children into rows, mirrored for right-to-left languages.
public final class AutoLayoutView extends ViewGroup {
   /**
    * Pixel gaps between neighbours on a row and, for the next field, between rows; both stay 0
    * until setSpacing.
    */
   private int horizontalSpacing;
   private int verticalSpacing;

   public AutoLayoutView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setSpacing(int horizontalSpacing, int verticalSpacing) {
      this.horizontalSpacing = horizontalSpacing;
      this.verticalSpacing = verticalSpacing;
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      int childCount = this.getChildCount();
      if (childCount != 0) {
         int maxWidth = this.getMeasuredWidth();
         View firstChild = this.getChildAt(0);
         Intrinsics.checkNotNullExpressionValue(firstChild, "getChildAt(0)");
         firstChild.getMeasuredHeight();
         firstChild = this.getChildAt(0);
         Intrinsics.checkNotNullExpressionValue(firstChild, "getChildAt(0)");
         // lastWidth is the width of the child about to be placed, set by the lookahead below.
         int lastWidth = firstChild.getMeasuredWidth();
         int left = 0;
         if (UrlConfig.isRtlLanguage()) {
            left = this.getMeasuredWidth();
         }

         int top = 0;

         for(int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            Intrinsics.checkNotNullExpressionValue(view, "view");
            int height = view.getMeasuredHeight();
            int width;
            // A child wider than the view is not placed, though the cursor still moves past it.
            if (lastWidth <= maxWidth) {
               if (UrlConfig.isRtlLanguage()) {
                  width = left - lastWidth;
                  view.layout(width, top, left, top + height);
               } else {
                  width = left + lastWidth;
                  view.layout(left, top, width, top + height);
               }
            }

            if (i + 1 == childCount) {
               break;
            }

            View nextView = this.getChildAt(i + 1);
            Intrinsics.checkNotNullExpressionValue(nextView, "nextView");
            width = nextView.getMeasuredWidth();
            // Example, LTR, width 300, spacing 10, widths 100, 100, 120: child 1 goes at 110-210,
            // then 220+120 > 300, so child 2 wraps to 0 on a new row. The RTL test left - width <
            // 0 is the same break, counted from the right edge.
            if (UrlConfig.isRtlLanguage()) {
               left -= lastWidth + this.horizontalSpacing;
               if (left - width < 0) {
                  left = this.getMeasuredWidth();
                  // Both branches advance a row by the height of the child just placed, not the
                  // row's tallest, as onMeasure does.
                  top += height + this.verticalSpacing;
               }
            } else {
               left += lastWidth + this.horizontalSpacing;
               if (left + width > maxWidth) {
                  left = 0;
                  top += height + this.verticalSpacing;
               }
            }

            lastWidth = width;
         }

      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int childCount = this.getChildCount();
      if (childCount == 0) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      } else {
         int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
         int left = 0;
         int top = 0;
         View view = this.getChildAt(0);
         this.measureChild(view, widthMeasureSpec, heightMeasureSpec);
         Intrinsics.checkNotNullExpressionValue(view, "view");
         int height = view.getMeasuredHeight();
         int lastWidth = view.getMeasuredWidth();
         int i = 0;

         // Each pass reads the height of child i, which was measured on the pass before, then
         // measures child i+1 and applies onLayout's wrap test. The final height is the last row's
         // top plus the last child's height.
         while(true) {
            View nextView;
            do {
               if (i >= childCount) {
                  this.setMeasuredDimension(maxWidth, top + height);
                  return;
               }

               nextView = this.getChildAt(i);
               Intrinsics.checkNotNullExpressionValue(nextView, "getChildAt(i)");
               height = nextView.getMeasuredHeight();
               ++i;
            } while(i == childCount);

            nextView = this.getChildAt(i);
            this.measureChild(nextView, widthMeasureSpec, heightMeasureSpec);
            Intrinsics.checkNotNullExpressionValue(nextView, "nextView");
            int width = nextView.getMeasuredWidth();
            left += lastWidth + this.horizontalSpacing;
            if (left + width > maxWidth) {
               top += this.verticalSpacing + height;
               left = 0;
            }

            lastWidth = width;
         }
      }
   }
}
