/*
 * ImageView whose measured width follows its background drawable's aspect ratio at the given
 * height; without a background it measures like a plain image view.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustImageView extends AppCompatImageView {
   public AdjustImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   // Keeps the height and scales the width to the background's aspect ratio.
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      Drawable background = this.getBackground();
      if (background != null) {
         // Only the size of the height spec is read; its mode and the whole width spec are
         // ignored.
         int size = View.MeasureSpec.getSize(heightMeasureSpec);
         // Width is rounded up: a 100px height with a 300x200 background gives ceil(100*300/200) =
         // 150px. If both intrinsic sizes are -1, as for drawables without a fixed size, the ratio
         // is 1 and the view is square.
         this.setMeasuredDimension((int)Math.ceil((double)((float)size * (float)background.getIntrinsicWidth() / (float)background.getIntrinsicHeight())), size);
      } else {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

   }
}
