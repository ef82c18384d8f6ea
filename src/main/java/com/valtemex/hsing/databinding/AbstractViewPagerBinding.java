/*
 * Abstract data-binding base for a layout with a background view, an indicator, two
 * ConstraintLayouts, a SeekBar, a divider, a title text view and a ViewPager2. The constructor
 * stores the eight views a subclass passes in. It then gives four of them second names, so
 * defaultPoint, lySmooth, tvValue and viewpager are the same objects as bgView, panelLayout,
 * titleView and pager. Subclasses implement setClickListener and may keep the listener in
 * mClickListener.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.quavovo.hsing.views.CustomIndicator;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class AbstractViewPagerBinding extends ViewDataBinding {

    public final android.view.View bgView;

    public final CustomIndicator indicator;

    public final ConstraintLayout contentLayout;

    public final ConstraintLayout panelLayout;

    public final SeekBar seekBar;

    public final android.view.View divider;

    public final HSingTextXView titleView;

    public final ViewPager2 pager;

    public final android.view.View defaultPoint;

    public final ConstraintLayout lySmooth;

    public final HSingTextXView tvValue;

    public final ViewPager2 viewpager;

    protected AbstractViewPagerBinding(Object _bindingComponent
            , View _root
            , int _localFieldCount
            , android.view.View bgView
            , CustomIndicator indicator
            , ConstraintLayout contentLayout
            , ConstraintLayout panelLayout
            , SeekBar seekBar
            , android.view.View divider
            , com.quavovo.hsing.views.HSingTextXView titleView
            , ViewPager2 pager
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bgView = bgView;
        this.indicator = indicator;
        this.contentLayout = contentLayout;
        this.panelLayout = panelLayout;
        this.seekBar = seekBar;
        this.divider = divider;
        this.titleView = titleView;
        this.pager = pager;
        // The aliases read the fields assigned just above, so they must stay after those
        // assignments.
        this.defaultPoint = this.bgView;
        this.lySmooth = this.panelLayout;
        this.tvValue = this.titleView;
        this.viewpager = this.pager;
    }

    public abstract void setClickListener(android.view.View.OnClickListener clickListener);

    protected android.view.View.OnClickListener mClickListener;
}
