/*
 * Names the guard star fragment's list rvGuardStar and adds a bind entry for a view already
 * inflated from fragment_guard_star_in. The loading view, empty view and refresh layout go to
 * GuardStarInBinding, in that order, with no alias.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.valtemex.hsing.R;

/**
 * Binding for fragment_guard_star_in under the names its users read. Each alias holds the same
 * view as the GuardStarInBinding field it is set from.
 */
public abstract class FragmentGuardStarInBinding extends GuardStarInBinding {
  public final RecyclerView rvGuardStar;

  protected FragmentGuardStarInBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingView, NoDataView2 noDataView2,
      HSingSwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount, loadingView, noDataView2, refreshLayout,
        recyclerView);
    this.rvGuardStar = recyclerView;
  }

  /**
   * Depends on the default component held by DataBindingUtil. The binding returned for the
   * fragment_guard_star_in id must be a subclass of this type, or the cast fails.
   */
  public static FragmentGuardStarInBinding bind(View view) {
    return (FragmentGuardStarInBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_guard_star_in);
  }
}
