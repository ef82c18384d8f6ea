// Replacement for MagicIndicator's (net.lucode.hackware.magicindicator) tab title with two text colours:
// the text colour normally and the clip colour when selected. Its text size is in pixels.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.util.TypedValue;

public class ClipPagerTitleView extends SimplePagerTitleView {
    public ClipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void setTextColor(int color) {
        setNormalColor(color);
    }

    public void setClipColor(int color) {
        setSelectedColor(color);
    }

    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
