/*
 * Turns the buttons inside a radio group into one segmented control. For each child it builds a
 * text color list and a checked/unchecked background from two shape drawables, with the group's
 * stroke width and tint and with corners rounded only at the outer ends of the row or column,
 * mirrored for right-to-left languages. Every child except the last gets a negative trailing
 * margin equal to the stroke width, so that neighbouring borders overlap into a single line.
 * Styling runs in onFinishInflate and again in updateBackground, so setTintColor takes effect only
 * after one of those.
 */
package com.quavovo.hsing.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.UrlConfig;

public class SegmentedGroup extends RadioGroup {
    private Resources resources;
    private int tintColor;
    private int checkedTextColor;
    private int uncheckedTextColor;
    /**
     * Corner radius in pixels; it is read from the attributes before CornerHelper is built from
     * it.
     */
    private Float cornerRadius;
    private int strokeWidth;
    private CornerHelper cornerHelper;

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        // Resource defaults are set first, and readAttributes then overrides them with values from
        // the layout.
        tintColor = resources.getColor(R.color.radio_button_medal_tint);
        checkedTextColor = resources.getColor(R.color.orange);
        uncheckedTextColor = resources.getColor(R.color.font_dark_gray);
        strokeWidth = (int) getResources()
                .getDimension(R.dimen.radio_button_stroke_border);
        cornerRadius = getResources().getDimension(
                R.dimen.radio_button_conner_radius);
        readAttributes(attrs);
        // Built after readAttributes so it gets the radius from the layout attributes.
        cornerHelper = new CornerHelper(cornerRadius);
    }

    private void readAttributes(AttributeSet attrs) {
        // Values are read from the SegmentedGroup attribute set by index, each falling back to its
        // resource default.
        TypedArray array = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.SegmentedGroup, 0, 0);
        try {
            strokeWidth = (int) array.getDimension(
                    0, getResources()
                            .getDimension(
                                    R.dimen.radio_button_stroke_border));
            cornerRadius = array.getDimension(
                    2,
                    getResources().getDimension(
                            R.dimen.radio_button_conner_radius));
            tintColor = array.getColor(3,
                    getResources().getColor(R.color.radio_button_medal_tint));
            checkedTextColor = array.getColor(1,
                    getResources().getColor(R.color.orange));
            uncheckedTextColor = array.getColor(3,
                    getResources().getColor(R.color.font_dark_gray));
        } finally {
            // The TypedArray is recycled even if reading throws.
            array.recycle();
        }
    }

    @SuppressLint("NewApi")
    private void styleButton(View v) {
        int unchecked = cornerHelper.uncheckedResId();
        int checked = cornerHelper.checkedResId();
        final int DEFAULT_TEXT_COLOR = Color.GRAY;

        // ColorStateList uses the first matching entry, so the pressed entry (gray) wins over both
        // checked and unchecked.
        int[][] states = new int[][]{{android.R.attr.state_pressed},
                {-android.R.attr.state_pressed, -android.R.attr.state_checked},
                {-android.R.attr.state_pressed, android.R.attr.state_checked}
        };

        int[] colors = new int[]{DEFAULT_TEXT_COLOR, uncheckedTextColor,
                checkedTextColor};

        ColorStateList csl = new ColorStateList(states, colors);

        ((Button) v).setTextColor(csl);

        // The child must be a Button and both resources must be GradientDrawable shapes, since
        // they are cast to those types below.
        Drawable checkedDrawable = resources.getDrawable(checked);
        Drawable uncheckedDrawable = resources.getDrawable(unchecked);
        // mutate gives this child its own drawable state, so the stroke and corners set here do
        // not change other uses of the same resource.
        checkedDrawable = checkedDrawable.mutate();
        uncheckedDrawable = uncheckedDrawable.mutate();

        ((GradientDrawable) checkedDrawable).setStroke(strokeWidth, tintColor);
        ((GradientDrawable) uncheckedDrawable).setStroke(strokeWidth,
                tintColor);

        ((GradientDrawable) checkedDrawable).setCornerRadii(cornerHelper
                .cornersFor(v));
        ((GradientDrawable) uncheckedDrawable).setCornerRadii(cornerHelper
                .cornersFor(v));

        // Both states get the same corner array, so a segment keeps its shape when checked; the
        // StateListDrawable switches between them on state_checked.
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        d.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);

        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public void styleChildren() {
        int count = super.getChildCount();

        for (int index = 0; index < count; index++) {
            View v = getChildAt(index);

            styleButton(v);

            // The last child keeps its layout params, so no margin extends past the group's end.
            if (index == (count - 1))
                break;

            LayoutParams lp = (LayoutParams) v.getLayoutParams();

            // The new params copy only width, height and weight, so any other margins or gravity
            // set on the child are replaced.
            LayoutParams newLp = new LayoutParams(lp.width, lp.height,
                    lp.weight);

            if (getOrientation() == HORIZONTAL) {
                // The overlap goes on the trailing side: the left margin in right-to-left layouts,
                // the right margin otherwise, and the bottom margin in a vertical group. With a 2
                // px stroke, each following segment is pulled back 2 px so its border covers the
                // previous one's.
                if (UrlConfig.isRtlLanguage()) {
                    newLp.setMargins(-strokeWidth, 0, 0, 0);
                } else {
                    newLp.setMargins(0, 0, -strokeWidth, 0);
                }
            } else {
                newLp.setMargins(0, 0, 0, -strokeWidth);
            }

            v.setLayoutParams(newLp);

        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        styleChildren();
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Chooses a child's corner radii from its index among the group's children, and names the
     * drawable resources for the two states.
     */
    private class CornerHelper {
        private final float[] leftCorners;
        private int checkedDrawable = R.drawable.radio_checked;
        private int uncheckedDrawable = R.drawable.radio_unchecked;
        private final float[] rightCorners;
        private final float[] noCorners;
        private final float[] allCorners;
        private final float[] topCorners;
        private final float[] bottomCorners;
        private float radius;
        private float[] cornerRadii;
        private int cachedChildCount = -1;
        private int cachedIndex = -1;

        public CornerHelper(float radius) {
            this.radius = radius;

            // Each array holds x and y radii for the top-left, top-right, bottom-right and
            // bottom-left corners, the order GradientDrawable.setCornerRadii uses; leftCorners
            // rounds only the two left corners.
            leftCorners = new float[]{radius, radius, 0, 0, 0, 0, radius,
                    radius};
            rightCorners = new float[]{0, 0, radius, radius, radius, radius,
                    0, 0};
            noCorners = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            allCorners = new float[]{radius, radius, radius, radius, radius,
                    radius, radius, radius};
            topCorners = new float[]{radius, radius, radius, radius, 0, 0, 0,
                    0};
            bottomCorners = new float[]{0, 0, 0, 0, radius, radius, radius,
                    radius};
        }

        private int indexOfView(View v) {
            return indexOfChild(v);
        }

        private int childCount() {
            return getChildCount();
        }

        private void updateCorners(int childCount, int index) {
            // Returns early when count and index repeat; styleButton asks twice for each child, so
            // the second call ends here.
            if (cachedChildCount == childCount && cachedIndex == index)
                return;

            cachedChildCount = childCount;
            cachedIndex = index;

            if (childCount == 1)
                cornerRadii = allCorners;
            else {
                // For three horizontal children in left-to-right text, the first gets leftCorners,
                // the middle noCorners and the last rightCorners; in right-to-left text the ends
                // swap.
                if (index == 0)
                    if (getOrientation() == HORIZONTAL) {
                        if (UrlConfig.isRtlLanguage()) {
                            cornerRadii = rightCorners;
                        } else {
                            cornerRadii = leftCorners;
                        }
                    } else
                        cornerRadii = topCorners;
                else if (index == (childCount - 1))
                    if (getOrientation() == HORIZONTAL) {
                        if (UrlConfig.isRtlLanguage()) {
                            cornerRadii = leftCorners;
                        } else {
                            cornerRadii = rightCorners;
                        }
                    } else
                        cornerRadii = bottomCorners;
                else
                    cornerRadii = noCorners;
            }
        }

        public float[] cornersFor(View v) {
            updateCorners(childCount(), indexOfView(v));
            // The same array object is handed to every child that gets that shape.
            return cornerRadii;
        }

        public int checkedResId() {
            return checkedDrawable;
        }

        public int uncheckedResId() {
            return uncheckedDrawable;
        }
    }

    /**
     * Runs the styling again, for example after setTintColor.
     */
    public void updateBackground() {
        styleChildren();
    }
}
