package com.quavovo.hsing.utils.imageloader.glide;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

/**
 * Crops the image to a circle, as CircleCrop does, and draws a ring of the given width in the
 * given colour along its edge.
 */
public class RoundCorners extends CropCircleWithBorderTransformation {

    public RoundCorners(int borderWidth, int borderColor) {
        super(borderWidth, borderColor);
    }
}
