/*
 * Base binding that stores a tab strip, a toolbar view and a view pager; CherishTabBinding
 * supplies them from its mapped slots.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.SpaceTabLayout2;

public abstract class SpaceTabCherishBinding extends ViewDataBinding {
    public final SpaceTabLayout2 spaceTabCherish;
    public final View toolBar;
    public final RTLSupportViewPager viewPagerCherish;
    /**
     * Parameter order matters to CherishTabBinding, which passes its views in exactly this order.
     */
    protected SpaceTabCherishBinding(Object bindingComponent, View root, int localFieldCount, SpaceTabLayout2 SpaceTabCherish, View ToolBar, RTLSupportViewPager ViewPagerCherish) {
        super(bindingComponent, root, localFieldCount);
        this.spaceTabCherish = SpaceTabCherish;
        this.toolBar = ToolBar;
        this.viewPagerCherish = ViewPagerCherish;
    }

}
