// Replacement for MagicIndicator's (net.lucode.hackware.magicindicator) selection marker under the tabs. The
// navigator hands it the tab title views after each layout and forwards the pager's events.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<View> titleViews);
}
