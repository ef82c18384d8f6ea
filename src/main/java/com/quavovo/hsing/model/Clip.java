/*
 * Holds the description of one clip: its duration and overlap time, its source media (image, video
 * or frame sequence with frame rates), its transition and mask resources, its animations, and
 * fifteen layout and fill fields that callers can change after construction. Fields fixed at
 * construction are final and have only getters; the fifteen mutable ones have both getters and
 * setters. The full constructor stores every argument as given. The other two constructors route
 * through it after substituting defaults, so name is the only argument that is checked for null.
 */
package com.quavovo.hsing.model;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Clip {

    /**
     * duration and clipOverlapTime are plain longs: whatever the full constructor is given, or 0
     * and 1000 when the mask path fills them in.
     */
    private final long duration;

    private final long clipOverlapTime;

    private final String name;

    /**
     * Boxed Boolean, so it is null whenever the full constructor receives null; only the mask path
     * replaces it with TRUE.
     */
    private final Boolean isUserPic;

    private final String imageRes;

    private final String videoRes;

    private final String frameRes;

    /**
     * frameFps and maskFrameFps are plain ints: they take the passed value through the full
     * constructor and 25 when the mask path fills them in.
     */
    private final int frameFps;

    private final String transType;

    private final String maskVideo;

    private final String maskFrame;

    private final int maskFrameFps;

    /**
     * Kept as the very reference passed in and returned unchanged by getAnimations, so both
     * handles see the same list; it may be null.
     */
    private final List<Animation> animations;

    private boolean fitWHRevert;

    private String backgroundColor;

    private Float corner;

    private String clipType;

    private String imageMask;

    /**
     * The position, size and ratio fields are boxed Floats that may be null, so readers must check
     * them before unboxing into float arithmetic.
     */
    private Float left;

    private Float right;

    private Float top;

    private Float bottom;

    private Float width;

    private Float height;

    private Float hwRate;

    private String fillType;

    private boolean fillAnimateEnabled;

    private ImageRect rect169;

    /**
     * Assigns every argument directly, with no range or consistency checks beyond the name check
     * below.
     */
    public Clip(long duration, long clipOverlapTime, String name,
                Boolean isUserPic, String imageRes, String videoRes,
                String frameRes, int frameFps, String transType,
                String maskVideo, String maskFrame, int maskFrameFps,
                List<Animation> animations, boolean fitWHRevert, String backgroundColor,
                Float corner, String clipType, String imageMask, Float left, Float right,
                Float top, Float bottom, Float width, Float height, Float hwRate,
                String fillType, boolean fillAnimateEnabled, ImageRect rect169) {
        // Throws before any field is set if name is null, so a constructed Clip never holds a null
        // name.
        Intrinsics.checkNotNullParameter(name, "name");
        this.duration = duration;
        this.clipOverlapTime = clipOverlapTime;
        this.name = name;
        this.isUserPic = isUserPic;
        this.imageRes = imageRes;
        this.videoRes = videoRes;
        this.frameRes = frameRes;
        this.frameFps = frameFps;
        this.transType = transType;
        this.maskVideo = maskVideo;
        this.maskFrame = maskFrame;
        this.maskFrameFps = maskFrameFps;
        this.animations = animations;
        this.fitWHRevert = fitWHRevert;
        this.backgroundColor = backgroundColor;
        this.corner = corner;
        this.clipType = clipType;
        this.imageMask = imageMask;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.hwRate = hwRate;
        this.fillType = fillType;
        this.fillAnimateEnabled = fillAnimateEnabled;
        this.rect169 = rect169;
    }

    public final List<Animation> getAnimations() {
        return animations;
    }

    public final String getBackgroundColor() {
        return backgroundColor;
    }

    public final Float getBottom() {
        return bottom;
    }

    public final long getClipOverlapTime() {
        return clipOverlapTime;
    }

    public final String getClipType() {
        return clipType;
    }

    public final Float getCorner() {
        return corner;
    }

    public final long getDuration() {
        return duration;
    }

    public final boolean getFillAnimateEnabled() {
        return fillAnimateEnabled;
    }

    public final String getFillType() {
        return fillType;
    }

    public final boolean getFitWHRevert() {
        return fitWHRevert;
    }

    public final int getFrameFps() {
        return frameFps;
    }

    public final String getFrameRes() {
        return frameRes;
    }

    public final Float getHeight() {
        return height;
    }

    public final Float getHwRate() {
        return hwRate;
    }

    public final String getImageMask() {
        return imageMask;
    }

    public final String getImageRes() {
        return imageRes;
    }

    public final Float getLeft() {
        return left;
    }

    public final String getMaskFrame() {
        return maskFrame;
    }

    public final int getMaskFrameFps() {
        return maskFrameFps;
    }

    public final String getMaskVideo() {
        return maskVideo;
    }

    public final String getName() {
        return name;
    }

    public final ImageRect getRect169() {
        return rect169;
    }

    public final Float getRight() {
        return right;
    }

    public final Float getTop() {
        return top;
    }

    public final String getTransType() {
        return transType;
    }

    public final String getVideoRes() {
        return videoRes;
    }

    public final Float getWidth() {
        return width;
    }

    /**
     * Returns a boxed Boolean that may be null; using it directly in a condition unboxes it and
     * throws NullPointerException when it is null.
     */
    public final Boolean isUserPic() {
        return isUserPic;
    }

    public final void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public final void setBottom(Float bottom) {
        this.bottom = bottom;
    }

    public final void setClipType(String clipType) {
        this.clipType = clipType;
    }

    public final void setCorner(Float corner) {
        this.corner = corner;
    }

    public final void setFillAnimateEnabled(boolean fillAnimateEnabled) {
        this.fillAnimateEnabled = fillAnimateEnabled;
    }

    public final void setFillType(String fillType) {
        this.fillType = fillType;
    }

    public final void setFitWHRevert(boolean fitWHRevert) {
        this.fitWHRevert = fitWHRevert;
    }

    public final void setHeight(Float height) {
        this.height = height;
    }

    public final void setHwRate(Float hwRate) {
        this.hwRate = hwRate;
    }

    public final void setImageMask(String imageMask) {
        this.imageMask = imageMask;
    }

    public final void setLeft(Float left) {
        this.left = left;
    }

    public final void setRect169(ImageRect rect169) {
        this.rect169 = rect169;
    }

    public final void setRight(Float right) {
        this.right = right;
    }

    public final void setTop(Float top) {
        this.top = top;
    }

    public final void setWidth(Float width) {
        this.width = width;
    }

    // Bits in mask select which arguments fall back to their defaults
    public Clip(long duration, long clipOverlapTime, String name, Boolean isUserPic, String imageRes,
                String videoRes, String frameRes, int frameFps, String transType, String maskVideo, String maskFrame,
                int maskFrameFps, List animations, boolean fitWHRevert, String backgroundColor, Float corner,
                String clipType, String imageMask, Float left, Float right, Float top,
                Float bottom, Float width, Float height, Float hwRate, String fillType,
                boolean fillAnimateEnabled, ImageRect rect169, int mask, DefaultConstructorMarker marker) {
        // Example: mask 0x82 keeps the passed duration and name but uses overlap 1000 and frameFps
        // 25. Substitution happens before the full constructor runs, so a null name with bit 4 set
        // passes its check. The marker argument is ignored.
        this((mask & 1) != 0 ? 0L : duration, (mask & 2) != 0 ? 1000L : clipOverlapTime, (mask & 4) != 0 ? "" : name,
                (mask & 8) != 0 ? Boolean.TRUE : isUserPic, (mask & 0x10) != 0 ? null : imageRes, (mask & 0x20) != 0 ? null : videoRes, (mask & 0x40) != 0 ? null : frameRes,
                (mask & 0x80) != 0 ? 25 : frameFps, (mask & 0x100) != 0 ? null : transType, (mask & 0x200) != 0 ? null : maskVideo, (mask & 0x400) != 0 ? null : maskFrame, (mask & 0x800) != 0 ? 25 : maskFrameFps,
                (mask & 0x1000) != 0 ? null : animations, (mask & 0x2000) != 0 ? false : fitWHRevert, (mask & 0x4000) != 0 ? null : backgroundColor, (mask & 0x8000) != 0 ? null : corner, (mask & 0x10000) != 0 ? null : clipType,
                (mask & 0x20000) != 0 ? null : imageMask, (mask & 0x40000) != 0 ? null : left, (mask & 0x80000) != 0 ? null : right, (mask & 0x100000) != 0 ? null : top, (mask & 0x200000) != 0 ? null : bottom,
                (mask & 0x400000) != 0 ? null : width, (mask & 0x800000) != 0 ? null : height, (mask & 0x1000000) != 0 ? null : hwRate, (mask & 0x2000000) != 0 ? null : fillType,
                (mask & 0x4000000) != 0 ? false : fillAnimateEnabled, (mask & 0x8000000) != 0 ? null : rect169);
    }

    /**
     * 268435455 is 0xFFFFFFF, which sets all 28 bits, so every placeholder here is discarded. The
     * result is duration 0, overlap 1000, name "", isUserPic TRUE, both frame rates 25, both flags
     * false and every other field null.
     */
    public Clip() {
        this(0L, 0L, null, null, null, null, null, 0, null, null, null, 0, null, false, null, null, null, null, null, null, null, null, null, null, null, null, false, null, 268435455, null);
    }
}
