/*
 * Holds typed references for a profile-style screen built from a collapsing app bar, a
 * coordinator, two recycler lists, a scroll view, an empty-state view and top action icons. Two of
 * its members are bindings of included layouts rather than views. The constructor ties those two
 * to this binding so they are rebound together with it. Subclasses supply every reference through
 * the constructor, and the fields never change afterwards.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quavovo.hsing.views.BottomTab;
import com.quavovo.hsing.views.InterceptRelativeLayout;
import com.quavovo.hsing.views.NoDataView2;

public abstract class CollapsingProfileBinding extends ViewDataBinding {
  public final RelativeLayout rootLayout;

  public final AppBarLayout appBar;

  public final BottomTab bottomTab;

  public final View statusBarView;

  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * This is the binding of an included layout, not a view; its own fields reach the views inside
   * that layout.
   */
  public final RadiusCardBinding headerLayout;

  public final CoordinatorLayout coordinator;

  public final View bottomDivider;

  public final ImageView ivBack;

  public final ImageView ivShare;

  public final View emptyView;

  public final InterceptRelativeLayout interceptLayout;

  public final ImageView ivMore;

  public final SimpleRowBinding headerInfo;

  public final NoDataView2 noDataView;

  public final RecyclerView rvList;

  public final RecyclerView rvSecond;

  public final NestedScrollView scrollView;

  public final View bottomView;

  protected CollapsingProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootLayout, AppBarLayout appBar, BottomTab bottomTab, View statusBarView,
      CollapsingToolbarLayout collapsingToolbar, RadiusCardBinding headerLayout,
      CoordinatorLayout coordinator, View bottomDivider, ImageView ivBack, ImageView ivShare,
      View emptyView, InterceptRelativeLayout interceptLayout, ImageView ivMore,
      SimpleRowBinding headerInfo, NoDataView2 noDataView, RecyclerView rvList,
      RecyclerView rvSecond, NestedScrollView scrollView, View bottomView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.appBar = appBar;
    this.bottomTab = bottomTab;
    this.statusBarView = statusBarView;
    this.collapsingToolbar = collapsingToolbar;
    this.headerLayout = headerLayout;
    // Registers the included binding as contained by this one, so its rebind requests go through
    // this binding; it reads the field, so it must come after the assignment above.
    setContainedBinding(this.headerLayout);
    this.coordinator = coordinator;
    this.bottomDivider = bottomDivider;
    this.ivBack = ivBack;
    this.ivShare = ivShare;
    this.emptyView = emptyView;
    this.interceptLayout = interceptLayout;
    this.ivMore = ivMore;
    this.headerInfo = headerInfo;
    // The same registration for the second included binding; without it, that layout would
    // schedule its rebinds on its own.
    setContainedBinding(this.headerInfo);
    this.noDataView = noDataView;
    this.rvList = rvList;
    this.rvSecond = rvSecond;
    this.scrollView = scrollView;
    this.bottomView = bottomView;
  }
}
