/*
 * Declares the image operations that ImageLoader forwards and the callbacks they report through:
 * FileCallback for downloads, UrlCallback for asynchronous loads with a start, success and error
 * step, and BitmapCallback for a single bitmap or null.
 */
package com.quavovo.hsing.utils.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * 图片加载策略
 */
public interface ImageStrategy {

    void loadBitmap(String url, int width, int height,final BitmapCallback callback);

    void downloadFile(ImageRequest request, FileCallback callback);

    /**
     * Returns the Glide target used, which cancel accepts.
     */
    com.bumptech.glide.request.target.CustomTarget loadInto(ImageRequest request, UrlCallback callback);

    Bitmap loadBitmapSync(ImageRequest request);

    void cancel(com.bumptech.glide.request.target.CustomTarget target);

    void display(ImageView view, ImageRequest request);

    interface FileCallback {
        void onDownloaded(File file);

        void onFailed();
    }

    interface UrlCallback {
        void onStart(String url);

        void onSuccess(Bitmap bitmap, String url);

        void onLoadError(String url);
    }

    interface BitmapCallback {
        void onLoaded(final Bitmap bitmap);
    }
}
