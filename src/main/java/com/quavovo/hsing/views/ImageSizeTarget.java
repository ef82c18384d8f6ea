package com.quavovo.hsing.views;

import android.widget.ImageView;

import j.n.a.b.j.e;
import j.n.a.b.n.b;

/**
 * Image view target that reports the size of the given size source instead of its own.
 */
public class ImageSizeTarget extends b {

    /**
     * Both reported dimensions come from this object; the wrapped view's own size is never
     * consulted.
     */
    private e sizeSource;

    public ImageSizeTarget(ImageView imageView, e sizeSource) {
        super(imageView);
        this.sizeSource = sizeSource;
    }

    @Override
    public int getHeight() {
        return sizeSource.a();
    }

    @Override
    public int getWidth() {
        return sizeSource.b();
    }
}
