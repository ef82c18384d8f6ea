/*
 * Holds the values one ShadowLayout reads for its padding and drawing: colour, blur, spread,
 * offsets, corner radii and the visible sides. The fields are package-private so the layout reads
 * them directly. Setters only store values; nothing changes on screen until commit() asks the
 * layout to recompute its padding and redraw. The duplicate setter names forward to a single
 * setter, so each value is stored in one place.
 */
package com.quavovo.hsing.views;

import android.util.TypedValue;

/**
 * The shadow settings of a ShadowLayout. Sizes come with their TypedValue unit (1 = dp); commit()
 * applies them to the layout.
 */
public class ShadowConfig {
    /**
     * The owning layout: its display metrics are used for unit conversion, and commit() calls back
     * into it.
     */
    private final ShadowLayout layout;
    /**
     * The default is 0, and ShadowLayout skips drawing the shadow while the colour is 0.
     */
    int shadowColor;
    float blurRadius;
    float spread;
    float offsetX;
    float offsetY;
    /**
     * Eight zeros give square corners; ShadowLayout hands this array to Path.addRoundRect as is.
     */
    float[] cornerRadii = new float[8];
    boolean showLeft = true;
    boolean showTop = true;
    boolean showRight = true;
    boolean showBottom = true;

    ShadowConfig(ShadowLayout layout) {
        this.layout = layout;
    }

    /**
     * With COMPLEX_UNIT_DIP (1), a value of 10 on a density-3 screen gives 30 pixels.
     */
    private float toPx(int unit, float value) {
        return TypedValue.applyDimension(unit, value, layout.getResources().getDisplayMetrics());
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /** Eight radii, two per corner, clockwise from the top left, in pixels. */
    public void setCornerRadii(float[] radii) {
        // Unlike the other sizes, radii are not converted from units. The caller's array is kept
        // rather than copied, so later edits to that array show up on the next draw.
        cornerRadii = radii;
    }

    public void setShadowRadius(int unit, float radius) {
        blurRadius = toPx(unit, radius);
    }

    public void setBlurRadius(int unit, float radius) {
        setShadowRadius(unit, radius);
    }

    /** How far the shadow's shape reaches beyond the content; negative keeps it inside. */
    public void setShadowSpread(int unit, float spread) {
        // Stored in pixels and added to the blur when the layout sizes its padding; a negative
        // spread shrinks the drawn shape inward.
        this.spread = toPx(unit, spread);
    }

    public void setSpread(int unit, float spread) {
        setShadowSpread(unit, spread);
    }

    public void setShadowOffsetX(int unit, float offset) {
        offsetX = toPx(unit, offset);
    }

    public void setOffsetX(int unit, float offset) {
        setShadowOffsetX(unit, offset);
    }

    public void setShadowOffsetY(int unit, float offset) {
        offsetY = toPx(unit, offset);
    }

    public void setOffsetY(int unit, float offset) {
        setShadowOffsetY(unit, offset);
    }

    public void setLeftVisible(boolean visible) {
        showLeft = visible;
    }

    public void setTopVisible(boolean visible) {
        showTop = visible;
    }

    public void setRightVisible(boolean visible) {
        showRight = visible;
    }

    public void setBottomVisible(boolean visible) {
        showBottom = visible;
    }

    public void setLeftShadow(boolean visible) {
        setLeftVisible(visible);
    }

    public void setTopShadow(boolean visible) {
        setTopVisible(visible);
    }

    public void setRightShadow(boolean visible) {
        setRightVisible(visible);
    }

    public void setBottomShadow(boolean visible) {
        setBottomVisible(visible);
    }

    public void setShowLeft(boolean visible) {
        setLeftVisible(visible);
    }

    public void setShowTop(boolean visible) {
        setTopVisible(visible);
    }

    public void setShowRight(boolean visible) {
        setRightVisible(visible);
    }

    public void setShowBottom(boolean visible) {
        setBottomVisible(visible);
    }

    /**
     * Call after changing any value; setters alone change neither the padding nor the drawing.
     */
    public void commit() {
        layout.applyShadow();
    }
}
