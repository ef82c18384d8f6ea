/*
 * Implements every UrlCallback method as a no-op, so a subclass overrides only the steps it needs.
 */
package com.quavovo.hsing.utils.image.loader;

import android.graphics.Bitmap;

/**
 * 适配类
 */
public abstract class SimpleUrlCallback implements ImageStrategy.UrlCallback {
    @Override
    public void onStart(String url) {

    }

    @Override
    public void onSuccess(Bitmap bitmap, String url) {

    }

    @Override
    public void onLoadError(String url) {

    }
}
