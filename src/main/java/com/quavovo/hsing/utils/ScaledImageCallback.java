/*
 * Shows a loaded bitmap in an image view at a fixed 15 dp height, with the width scaled to keep
 * the bitmap's aspect ratio.
 */
package com.quavovo.hsing.utils;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavovo.hsing.utils.image.loader.ImageStrategy;

/**
 * 设置的图片高不变，宽为高的倍数
 */
public class ScaledImageCallback implements ImageStrategy.UrlCallback {
    private ImageView imageView;

    public ScaledImageCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onSuccess(Bitmap bitmap, String s) {
        int dstHeight = ScreenUtil.dpToPx(15.f);
        // Worked case: a 90x30 bitmap gives scale 3.0, so a 45 px height yields a 135 px width;
        // the int cast drops any fraction.
        float scale = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        int dstWidth = (int) (dstHeight  * scale);
        // The view must already have layout params, since they are changed in place and reapplied.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = dstWidth;
        layoutParams.height = dstHeight;
        imageView.setLayoutParams(layoutParams);
        // FIT_XY fills the resized view exactly without distortion, because the view now has the
        // bitmap's ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadError(String s) {

    }

    @Override
    public void onStart(String s) {

    }
}
