package com.quavovo.hsing.utils.imageloader.glide;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Rounds the chosen corners (cornerType: the index of RoundedCornersTransformation.CornerType)
 * with the given radius.
 */
public class RoundCorners extends RoundedCornersTransformation {

    public RoundCorners(int radius, int cornerType) {
        super(radius, 0, CornerType.values()[cornerType]);
    }
}
