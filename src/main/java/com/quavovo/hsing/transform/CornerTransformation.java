package com.quavovo.hsing.transform;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Glide transformation that rounds an image's corners with the given radius and margin. The
 * corner type is an int (CornerType below) as the image requests carry it; a value that names no
 * corner type rounds all corners.
 */
public class CornerTransformation extends RoundedCornersTransformation {

    /**
     * The corner types by number, in the order of RoundedCornersTransformation.CornerType.
     */
    public static final class CornerType {
        public static final int ALL = 0;
        public static final int TOP_LEFT = 1;
        public static final int TOP_RIGHT = 2;
        public static final int BOTTOM_LEFT = 3;
        public static final int BOTTOM_RIGHT = 4;
        public static final int TOP = 5;
        public static final int BOTTOM = 6;
        public static final int LEFT = 7;
        public static final int RIGHT = 8;
    }

    public CornerTransformation(int radius, int margin, int cornerType) {
        super(radius, margin, toCornerType(cornerType));
    }

    private static RoundedCornersTransformation.CornerType toCornerType(int cornerType) {
        RoundedCornersTransformation.CornerType[] types = RoundedCornersTransformation.CornerType.values();
        return cornerType >= 0 && cornerType < types.length ? types[cornerType] : types[CornerType.ALL];
    }
}
