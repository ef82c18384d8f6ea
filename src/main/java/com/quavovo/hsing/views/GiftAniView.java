package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the gift animation on the prop details page.
 */
public class GiftAniView extends FrameLayout {

    public GiftAniView(Context context) {
        super(context);
    }

    public GiftAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
