/*
 * Holds every option for one image load: the source, placeholders, size, scaling, caching, blur
 * and corner settings. Instances come only from Builder, whose build copies each field once. After
 * that, the package-private fields are read by GlideImageStrategy and written by ImageLoader and
 * buildRequest, so one request object can change between loads. Unset values stay at zero, null or
 * false, which buildRequest treats as not set; the exception is scaleType, which the Builder
 * starts at FIT_CENTER.
 */
package com.quavovo.hsing.utils.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Priority;

import java.io.File;

public class ImageRequest {

    Bitmap bitmap;

    Uri uri;

    File file;

    String url;

    Drawable drawable;

    /**
     * Counts as a source only when above zero.
     */
    int resourceId;

    int width;

    int height;

    /**
     * Passed to Glide as the error drawable, shown when the load fails.
     */
    int placeholderRes;

    /**
     * Passed to Glide as the fallback, shown when the model is null.
     */
    int errorRes;

    Drawable fallbackDrawable;

    /**
     * Shown as Glide's placeholder while loading, or loaded as the thumbnail when thumbnail is
     * set; fallbackDrawable does the same for a drawable.
     */
    int fallbackRes;

    /**
     * A positive radius adds CenterCrop followed by a corner transformation.
     */
    int radius;

    ImageView.ScaleType scaleType;

    /**
     * Passed to Glide as the load priority.
     */
    Priority listener;

    boolean skipMemoryCache;

    int blurRadius;

    int blurSampling;

    /**
     * True selects DiskCacheStrategy.ALL and false selects DATA; buildRequest also sets it to true
     * for file, resource, bitmap and drawable sources.
     */
    boolean localSource;

    boolean roundCorners;

    boolean blur;

    /**
     * Cross-fade length in milliseconds; zero or less means no cross-fade.
     */
    int timeout;

    /**
     * A positive value selects margin-based corners. Otherwise radius rounds every corner and
     * roundCorners crops to a circle.
     */
    int cornerMargin;

    int cornerType;

    /**
     * Replaces the loading placeholder with a thumbnail request built from fallbackRes or
     * fallbackDrawable.
     */
    boolean thumbnail;

    com.bumptech.glide.load.DecodeFormat signature;

    /**
     * Copies every Builder field, so later Builder calls do not change a request that is already
     * built.
     */
    private ImageRequest(ImageRequest.Builder builder) {
        bitmap = builder.bitmap;
        uri = builder.uri;
        file = builder.file;
        url = builder.url;
        drawable = builder.drawable;
        resourceId = builder.resourceId;
        width = builder.width;
        height = builder.height;
        placeholderRes = builder.placeholderRes;
        errorRes = builder.errorRes;
        fallbackRes = builder.fallbackRes;
        fallbackDrawable = builder.fallbackDrawable;
        radius = builder.radius;
        skipMemoryCache = builder.skipMemoryCache;
        localSource = builder.localSource;
        roundCorners = builder.roundCorners;
        blur = builder.blur;
        blurRadius = builder.blurRadius;
        blurSampling = builder.blurSampling;
        timeout = builder.timeout;
        scaleType = builder.scaleType;
        listener = builder.listener;
        cornerMargin = builder.cornerMargin;
        cornerType = builder.cornerType;
        signature = builder.signature;
        thumbnail = builder.thumbnail;
    }

    public static final class Builder {
        Bitmap bitmap;
        private Uri uri;
        private File file;
        private String url;
        Drawable drawable;
        private int resourceId;
        private int width;
        private int height;
        private int placeholderRes;
        private int errorRes;
        private Drawable fallbackDrawable;
        private int fallbackRes;
        private int radius;
        /**
         * The only default that is not zero, null or false: unless it is changed, requests get
         * fitCenter.
         */
        private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
        private Priority listener;
        private boolean skipMemoryCache;
        private int blurRadius;
        private int blurSampling;
        private boolean localSource;
        private boolean roundCorners;
        private boolean blur;
        private int timeout;
        private int cornerMargin;
        private int cornerType;
        boolean thumbnail;
        com.bumptech.glide.load.DecodeFormat signature;

        public Builder resourceId(int val) {
            resourceId = val;
            return this;
        }

        public ImageRequest.Builder placeholder(int val) {
            placeholderRes = val;
            return this;
        }

        public ImageRequest.Builder timeout(int val) {
            timeout = val;
            return this;
        }

        public ImageRequest.Builder errorRes(int val) {
            errorRes = val;
            return this;
        }

        public ImageRequest.Builder file(File val) {
            file = val;
            return this;
        }

        public ImageRequest.Builder signature(com.bumptech.glide.load.DecodeFormat val) {
            signature = val;
            return this;
        }

        public ImageRequest.Builder fallbackRes(int val) {
            fallbackRes = val;
            return this;
        }

        public ImageRequest.Builder fallbackDrawable(Drawable val) {
            fallbackDrawable = val;
            return this;
        }

        /**
         * Takes effect only when both values are positive.
         */
        public ImageRequest.Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageRequest.Builder radius(int val) {
            radius = val;
            return this;
        }

        /**
         * Sets only the corner values and does not turn on roundCorners, so the values are used
         * only with a positive radius or with enableRoundCorners.
         */
        public ImageRequest.Builder cornerStyle(int cornerMargin, int cornerType) {
            this.cornerMargin = cornerMargin;
            this.cornerType = cornerType;
            return this;
        }

        public ImageRequest.Builder scaleType(ImageView.ScaleType val) {
            scaleType = val;
            return this;
        }

        public ImageRequest.Builder localSource(boolean val) {
            localSource = val;
            return this;
        }

        /**
         * For example, roundCornersWith(8, t) adds RoundCorners(8, t), while roundCornersWith(0,
         * t) gives a circle crop and ignores t.
         */
        public ImageRequest.Builder roundCornersWith(int cornerMargin, int cornerType) {
            this.roundCorners = true;
            this.cornerMargin = cornerMargin;
            this.cornerType = cornerType;
            return this;
        }

        public ImageRequest.Builder skipMemoryCache(boolean val) {
            skipMemoryCache = val;
            return this;
        }

        public ImageRequest.Builder thumbnail(boolean val) {
            thumbnail = val;
            return this;
        }

        public ImageRequest.Builder uri(Uri val) {
            uri = val;
            return this;
        }

        public ImageRequest.Builder url(String val) {
            url = val;
            return this;
        }

        public ImageRequest.Builder bitmap(Bitmap val) {
            bitmap = val;
            return this;
        }

        /**
         * Turns blur on; the radius and sampling go unchanged to the blur transformation.
         */
        public ImageRequest.Builder blur(int blurRadius, int blurSampling) {
            this.blur = true;
            this.blurRadius = blurRadius;
            this.blurSampling = blurSampling;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }

        /**
         * Without a positive cornerMargin this gives a circle crop.
         */
        public ImageRequest.Builder enableRoundCorners() {
            this.roundCorners = true;
            return this;
        }
    }
}
