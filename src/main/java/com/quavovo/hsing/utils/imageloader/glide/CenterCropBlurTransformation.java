/*
 * A Glide transformation that centre-crops the bitmap to the requested size, using the bitmap
 * pool, then hands the crop to BlurTransformation's own transform to blur it. radius and sampling
 * are also kept here because equals, hashCode and the disk cache key are built from them. Glide
 * can then reuse cached results made with the same settings and keep them apart from others.
 */
package com.quavovo.hsing.utils.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Crops the image to the target size around its centre, then blurs it.
 */
public class CenterCropBlurTransformation extends BlurTransformation {

    private static final String ID = "com.quavovo.hsing.CenterCropBlurTransformation";
    private final int radius;
    private final int sampling;

    public CenterCropBlurTransformation(Context context, int radius, int sampling) {
        super(radius, sampling);
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        // The blur then works on a bitmap already outWidth by outHeight, not on the full source.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return super.transform(context, pool, cropped, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropBlurTransformation
                && ((CenterCropBlurTransformation) o).radius == radius
                && ((CenterCropBlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        // Example: radius 25 and sampling 3 add 25030 to the ID's hash.
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The same settings give the same bytes, so Glide's disk cache finds earlier results.
        messageDigest.update((ID + radius + sampling).getBytes(CHARSET));
    }
}
