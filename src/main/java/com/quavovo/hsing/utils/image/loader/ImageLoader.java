/*
 * Single entry point for image loading: a lazily created singleton that forwards every
 * ImageStrategy call to a GlideImageStrategy, plus convenience methods that wrap a single source
 * in an ImageRequest. Creating the instance also runs ImageDefaults.initOptions, so the preset
 * requests exist only after the first getInstance call. The show methods end in display, loadUrl
 * and loadUrlWith end in loadInto, and loadSync and loadResource end in loadBitmapSync.
 */
package com.quavovo.hsing.utils.image.loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.quavovo.hsing.utils.image.ImageDefaults;

import java.io.File;

public class ImageLoader implements ImageStrategy {

    private static ImageLoader instance;

    /**
     * Set only in init and never null afterwards, because setStrategy rejects null.
     */
    private ImageStrategy strategy;

    private ImageLoader() {
        init();
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private void init() {
        setStrategy(new GlideImageStrategy());

        ImageDefaults.initOptions();
    }

    private void setStrategy(ImageStrategy strategy) {
        if (strategy == null) {
            throw new IllegalStateException("ImageLoader Strategy cannot be null.");
        }
        this.strategy = strategy;
    }

    @Override
    public void loadBitmap(String url, int width, int height, BitmapCallback callback) {
        strategy.loadBitmap(url, width, height, callback);
    }

    @Override
    public void downloadFile(ImageRequest request, FileCallback callback) {
        strategy.downloadFile(request, callback);
    }

    @Override
    public com.bumptech.glide.request.target.CustomTarget loadInto(ImageRequest request, UrlCallback callback) {
        return strategy.loadInto(request, callback);
    }

    @Override
    public Bitmap loadBitmapSync(ImageRequest request) {
        return strategy.loadBitmapSync(request);
    }

    @Override
    public void cancel(com.bumptech.glide.request.target.CustomTarget target) {
        if (strategy != null) {
            strategy.cancel(target);
        }
    }

    @Override
    public void display(ImageView view, ImageRequest request) {
        strategy.display(view, request);
    }

    public void showResource(ImageView view, int resourceId) {
        showResourceWith(view, resourceId, null);
    }

    /**
     * resourceId is written into the request even when the caller passes one, so the caller's
     * object changes. Because buildRequest ranks uri and file above resourceId, a passed request
     * that already holds either of them still loads that source. A resourceId of zero or less is
     * not a source, so the next source set on the request is used.
     */
    public void showResourceWith(ImageView view, int resourceId, ImageRequest imageRequest) {
        if (view == null) {
            throw new IllegalStateException("ImageView is required");
        }

        if (imageRequest == null) {
            imageRequest = new ImageRequest.Builder().resourceId(resourceId).build();
        }
        imageRequest.resourceId = resourceId;

        display(view, imageRequest);
    }

    public void showBitmap(ImageView view, Bitmap bitmap) {
        showBitmapWith(view, bitmap, null);
    }

    /**
     * A bitmap ranks below uri, file, a positive resourceId and a non-empty url, so any of those
     * already on a passed request is loaded instead.
     */
    public void showBitmapWith(ImageView view, Bitmap bitmap, ImageRequest imageRequest) {
        if (view == null) {
            throw new IllegalStateException("ImageView is required");
        }

        if (imageRequest == null) {
            imageRequest = new ImageRequest.Builder().bitmap(bitmap).build();
        }
        imageRequest.bitmap = bitmap;

        display(view, imageRequest);
    }

    public void showUri(ImageView view, Uri uri) {
        showUriWith(view, uri, null);
    }

    /**
     * A uri ranks first in buildRequest, so it wins over every other source already on the passed
     * request.
     */
    public void showUriWith(ImageView view, Uri uri, ImageRequest imageRequest) {
        if (view == null) {
            throw new IllegalStateException("ImageView is required");
        }

        if (imageRequest == null) {
            imageRequest = new ImageRequest.Builder().uri(uri).build();
        }
        imageRequest.uri = uri;

        display(view, imageRequest);
    }

    public void showFile(ImageView view, File file, ImageRequest imageRequest) {
        if (view == null) {
            throw new IllegalStateException("ImageView is required");
        }

        if (imageRequest == null) {
            imageRequest = new ImageRequest.Builder().file(file).build();
        }
        imageRequest.file = file;

        display(view, imageRequest);
    }

    public void showUrl(ImageView view, String url) {
        showUrlWith(view, url, null);
    }

    /**
     * A url ranks below uri, file and a positive resourceId. For example, if request r was earlier
     * given resourceId 5 by showResourceWith, showUrlWith(view, url, r) still displays that
     * resource.
     */
    public void showUrlWith(ImageView view, String url, ImageRequest imageRequest) {
        if (view == null) {
            throw new IllegalStateException("ImageView is required");
        }

        if (imageRequest == null) {
            imageRequest = new ImageRequest.Builder().url(url).build();
        }
        imageRequest.url = url;

        display(view, imageRequest);
    }

    /**
     * Returns the target from loadInto so the caller can pass it to cancel; loadUrlWith does not
     * return it.
     */
    public com.bumptech.glide.request.target.CustomTarget loadUrl(String url, UrlCallback callback) {
        ImageRequest imageRequest = new ImageRequest.Builder().url(url).build();
        return loadInto(imageRequest, callback);
    }

    public void loadUrlWith(String url, ImageRequest imageRequest, UrlCallback callback) {
        if (imageRequest == null) {
            imageRequest = new ImageRequest.Builder().url(url).build();
        }
        imageRequest.url = url;

        loadInto(imageRequest, callback);
    }

    public void displayImage(ImageView view, String url, ImageRequest imageRequest) {
        showUrlWith(view, url, imageRequest);
    }

    /**
     * Both block the calling thread, because they end in loadBitmapSync.
     */
    public Bitmap loadSync(int resourceId) {
        return loadResource(resourceId);
    }

    public Bitmap loadResource(int resourceId) {
        ImageRequest imageRequest = new ImageRequest.Builder().resourceId(resourceId).build();
        return loadBitmapSync(imageRequest);
    }
}
