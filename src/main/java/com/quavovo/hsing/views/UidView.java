/*
 * Shows a user id in one of two styled text views from the inflated layout: normal_uid_tv holds a
 * formatted id string, and good_uid_tv holds a positive special id. The constructor reads a style
 * for each from XML attributes into fields. showUid picks the branch, hides the other view and
 * applies that branch's stored style. The setters update the normal style, and findCachedView
 * memoizes view lookups. setLive must run before showUid, since only showUid reads the flag.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;

import java.util.HashMap;
import java.util.Locale;

/**
 * Description: 展示uid
 */
public final class UidView extends ConstraintLayout {
    /**
     * Pixel values read in the constructor and applied to normal_uid_tv each time showUid takes
     * the normal branch.
     */
    private float normalWidth, normalHeight, normalTextSize, normalPaddingStart, normalPaddingEnd;
    private int normalTextColor;
    private Drawable normalBackground;

    /**
     * Style for good_uid_tv; of the dimensions, showUid applies only width, height and text size.
     */
    private float goodWidth, goodHeight, goodTextSize, goodPaddingStart, goodPaddingEnd;
    private int goodTextColor;
    private Drawable goodBackground;

    /**
     * Read only in showUid's normal branch, so changing it restyles nothing until the next showUid
     * call.
     */
    private boolean live = false;

    public UidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default colors set first, so they remain if no attributes can be read.
        normalTextColor = getContext().getResources().getColor(R.color.black11);
        goodTextColor = getContext().getResources().getColor(R.color.color_ee4a2f);
        // Attaching to this layout makes normal_uid_tv and good_uid_tv children of this view,
        // which findCachedView relies on.
        LayoutInflater.from(context).inflate(R.layout.layout_uid_view, this, true);

        // A missing dimension reads as 0, which showUid treats as "keep the layout's value" for
        // width, height, text size and normal padding.
        TypedArray typedArray = context == null ? null : context.obtainStyledAttributes(attrs, R.styleable.UidView);
        if (typedArray != null) {
            normalWidth = typedArray.getDimension(R.styleable.UidView_normal_width, 0f);
            normalHeight = typedArray.getDimension(R.styleable.UidView_normal_height, 0f);
            normalTextSize = typedArray.getDimension(R.styleable.UidView_normal_text_size, 0f);
            normalTextColor = typedArray.getColor(R.styleable.UidView_normal_text_color, context.getResources().getColor(R.color.black11));
            normalPaddingStart = typedArray.getDimension(R.styleable.UidView_normal_padding_start, 0f);
            normalPaddingEnd = typedArray.getDimension(R.styleable.UidView_normal_padding_end, 0f);
            // Null when the attribute is absent, and showUid then sets a null background,
            // replacing any background from the layout.
            normalBackground = typedArray.getDrawable(R.styleable.UidView_normal_background);

            goodWidth = typedArray.getDimension(R.styleable.UidView_good_width, 0f);
            goodHeight = typedArray.getDimension(R.styleable.UidView_good_height, 0f);
            goodTextSize = typedArray.getDimension(R.styleable.UidView_good_text_size, 0f);
            goodTextColor = typedArray.getColor(R.styleable.UidView_good_text_color, context.getResources().getColor(R.color.color_ee4a2f));
            goodPaddingStart = typedArray.getDimension(R.styleable.UidView_good_padding_start, 0f);
            goodPaddingEnd = typedArray.getDimension(R.styleable.UidView_good_padding_end, 0f);
            goodBackground = typedArray.getDrawable(R.styleable.UidView_good_background);
        }
        if (typedArray != null) {
            // Releases the TypedArray once all attributes are copied into fields.
            typedArray.recycle();
        }
    }

    public final void setNormalAlpha(float alpha) {
        ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setAlpha(alpha);
    }

    /**
     * Stored as well as applied, so a later showUid call re-applies this background instead of the
     * XML one.
     */
    public final void setNormalBackground(Drawable background) {
        normalBackground = background;
        ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setBackground(background);
    }

    public final void setNormalTextColor(int color) {
        normalTextColor = color;
        ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setTextColor(color);
    }

    // A positive spec_uid replaces the normal uid and is shown in the "good" style
    public final void showUid(int uid, int spec_uid) {
        // For example, showUid(1234, 0) shows the normal view with 1234 formatted into the string,
        // while showUid(1234, 888) shows only "888" in the good view.
        boolean isGood = spec_uid > 0;
        uid = isGood ? spec_uid : uid;
        if (isGood) {
            ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setVisibility(View.GONE);
            ((HSingTextXView) findCachedView(R.id.good_uid_tv)).setVisibility(View.VISIBLE);

            // The int cast truncates, so 40.7px becomes 40.
            if (goodWidth > 0) {
                ((HSingTextXView) findCachedView(R.id.good_uid_tv)).getLayoutParams().width = (int) goodWidth;
            }
            if (goodHeight > 0) {
                ((HSingTextXView) findCachedView(R.id.good_uid_tv)).getLayoutParams().height = (int) goodHeight;
            }
            // getDimension already returned pixels, so the size is set in px and not in sp.
            if (goodTextSize > 0) {
                ((HSingTextXView) findCachedView(R.id.good_uid_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, goodTextSize);
            }
            ((HSingTextXView) findCachedView(R.id.good_uid_tv)).setTextColor(goodTextColor);
            ((HSingTextXView) findCachedView(R.id.good_uid_tv)).setBackground(goodBackground);
            ((HSingTextXView) findCachedView(R.id.good_uid_tv)).setText(String.valueOf(uid));  // 如果是靓号，显示靓号id
        } else {
            ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setVisibility(View.VISIBLE);
            ((HSingTextXView) findCachedView(R.id.good_uid_tv)).setVisibility(View.GONE);
            if (normalWidth > 0) {
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).getLayoutParams().width = (int) normalWidth;
            }
            if (normalHeight > 0) {
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).getLayoutParams().height = (int) normalHeight;
            }
            if (normalTextSize > 0) {
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            }
            ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setTextColor(normalTextColor);
            // Padding is replaced only when both sides are positive, and top and bottom are then
            // set to 0.
            if (normalPaddingStart > 0 && normalPaddingEnd > 0) {
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setPadding((int) normalPaddingStart, 0, (int) normalPaddingEnd, 0);
            }
            ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setBackground(normalBackground);
            ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setText(String.format(Locale.US, HSingApplication.getResString(R.string.uid_d_1), uid));
            // In live mode the color just applied is overridden by translucent white, with a soft
            // dark shadow for contrast.
            if (live) {
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setTextColor(HSingApplication.getResColor(R.color.pure_white_80));
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setShadowLayer(3f, 0, 0, HSingApplication.getResColor(R.color.black_40));
            } else {
                ((HSingTextXView) findCachedView(R.id.normal_uid_tv)).setShadowLayer(0f, 0, 0, 0);
            }
        }
    }

    public final void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Raw map from Integer view id to View, created on first lookup.
     */
    private HashMap viewCache;

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A missing view is stored as null, and get returns null for it, so later calls search
        // again.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
