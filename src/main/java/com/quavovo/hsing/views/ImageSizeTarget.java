package com.quavovo.hsing.views;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Image view target that reports the size of the given size source instead of its own.
 */
public class ImageSizeTarget extends ImageViewAware {

    /**
     * Both reported dimensions come from this object; the wrapped view's own size is never
     * consulted.
     */
    private ImageSize sizeSource;

    public ImageSizeTarget(ImageView imageView, ImageSize sizeSource) {
        super(imageView);
        this.sizeSource = sizeSource;
    }

    @Override
    public int getHeight() {
        return sizeSource.getHeight();
    }

    @Override
    public int getWidth() {
        return sizeSource.getWidth();
    }
}
