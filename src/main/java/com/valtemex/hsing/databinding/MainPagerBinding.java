/*
 * Holds the views of a paged screen with a toolbar, a tab indicator, a list and a ViewPager2, plus
 * a click handler variable. The constructor stores eight views, then publishes six of them again
 * under second names, so both names reach one view. The handler setter is abstract, so applying it
 * is left to a subclass. The getter only reads the field.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.quavovo.hsing.views.HSingTextXView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class MainPagerBinding extends ViewDataBinding {
  public final HSingTextXView titleView;

  public final MagicIndicator tabIndicator;

  public final ConstraintLayout leftLayout;

  public final ConstraintLayout rightLayout;

  public final Toolbar toolbar;

  public final RecyclerView recyclerView;

  public final HSingTextXView subtitleText;

  public final ViewPager2 viewPager;

  public final HSingTextXView btnComplete;

  public final MagicIndicator indicator;

  public final ConstraintLayout lyBottom;

  public final RecyclerView rv;

  public final HSingTextXView tvMaxSelect;

  public final ViewPager2 viewpager;

  protected View.OnClickListener mClickHandler;

  protected MainPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView titleView, MagicIndicator tabIndicator, ConstraintLayout leftLayout,
      ConstraintLayout rightLayout, Toolbar toolbar, RecyclerView recyclerView,
      HSingTextXView subtitleText, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.tabIndicator = tabIndicator;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.subtitleText = subtitleText;
    this.viewPager = viewPager;
    // Aliases: btnComplete is titleView, indicator is tabIndicator, lyBottom is leftLayout, rv is
    // recyclerView, tvMaxSelect is subtitleText and viewpager is viewPager. rightLayout and
    // toolbar have no second name.
    this.btnComplete = this.titleView;
    this.indicator = this.tabIndicator;
    this.lyBottom = this.leftLayout;
    this.rv = this.recyclerView;
    this.tvMaxSelect = this.subtitleText;
    this.viewpager = this.viewPager;
  }

  public abstract void setClickHandler(View.OnClickListener clickHandler);

  /**
   * Returns the stored handler, which is null while nothing has assigned it.
   */
  public View.OnClickListener getClickHandler() {
    return mClickHandler;
  }
}
