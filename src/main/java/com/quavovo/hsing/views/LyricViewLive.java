/*
 * A LyricView that renders into a hardware layer. Each size update also sets the drawer to a
 * uniform text size after its bounds and dimensions are set.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LyricViewLive extends LyricView {

    public LyricViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void init(final Context context) {
        super.init(context);
        setLayerType(View.LAYER_TYPE_HARDWARE,null);
    }

    @Override protected boolean updateDrawerSize() {
        if (drawer != null) {
            drawer.setViewBounds(new Rect(0,0,getWidth(),getHeight()));
            drawer.setViewWidth(getWidth());
            drawer.setViewHeight(getHeight());
            drawer.setUniformTextSize();
            return true;
        }
        return false;
    }
}
