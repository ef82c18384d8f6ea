/*
 * Loads an image URL into an ImageView and crops it from the top so that, scaled to the view's
 * width, it is no taller than the view. The work waits for a global layout pass, when the view has
 * its size. It then fetches the full bitmap with Glide, trims rows from the bottom and hands the
 * cropped bitmap back to Glide for display.
 */
package com.quavovo.hsing.utils;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.math.BigDecimal;

public class AspectRatioImageLoader {

    public static void loadAspectImage(final ImageView imageView, final String url) {
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Glide.with(imageView.getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition transition) {
                        BigDecimal srcHeight = new BigDecimal(resource.getHeight());
                        BigDecimal srcWidth = new BigDecimal(resource.getWidth());
                        BigDecimal dstWidth = new BigDecimal(imageView.getWidth());
                        BigDecimal dstHeight = new BigDecimal(imageView.getHeight());
                        // A view that is still zero-sized on either axis gives no target ratio, so
                        // the bitmap is shown uncropped.
                        if (dstWidth.signum() == 0 || dstHeight.signum() == 0) {
                            Glide.with(imageView.getContext()).asBitmap().load(resource).into(imageView);
                            return;
                        }
                        // Example: a 1000x2000 bitmap in a 500x600 view gives rate 0.500, width
                        // (the scaled height) 1000.000 and widthRate 0.600, so srcHeight becomes
                        // 1200. A widthRate above 1 means the scaled image is shorter than the
                        // view, and the full height is kept.
                        BigDecimal rate = dstWidth.divide(srcWidth, 3, BigDecimal.ROUND_HALF_UP);
                        BigDecimal width = rate.multiply(srcHeight);
                        BigDecimal widthRate = dstHeight.divide(width, 3, BigDecimal.ROUND_HALF_UP);
                        if (!(widthRate.floatValue() > 1)) {
                            srcHeight = widthRate.multiply(srcHeight);
                        }
                        LogUtil.logDebug("图片控件比例", rate + "-" + width + "-" + widthRate + "-" + srcHeight);
                        // Keeps the full width and the top srcHeight rows; intValue drops any
                        // fraction.
                        Bitmap newBitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), srcHeight.intValue());
                        Glide.with(imageView.getContext()).asBitmap().load(newBitmap).into(imageView);
                    }
                });
                // Removing the listener right after starting the load keeps later layout passes
                // from issuing more requests.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
