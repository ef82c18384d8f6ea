/*
 * Exposes the four views of the fragment_cherish_joined layout, an empty-state view, a loading
 * view, a swipe-refresh container and a recycler list, and offers static bind entry points. bind
 * supplies the library's default component and forwards to bindWithComponent, which asks
 * ViewDataBinding for the binding registered for that layout id and casts the result.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class CherishJoinedFragmentBinding extends ViewDataBinding {
  public final NoDataView2 emptyView;

  public final LoadingDialogView loadingView;

  public final HSingSwipeRefreshLayout refreshLayout;

  public final RecyclerView recyclerView;

  protected CherishJoinedFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NoDataView2 emptyView, LoadingDialogView loadingView,
      HSingSwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  public static CherishJoinedFragmentBinding bind(final View view) {
    // The default component is the one set through DataBindingUtil.setDefaultComponent, or null if
    // none was set.
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CherishJoinedFragmentBinding bindWithComponent(final View view,
      final Object component) {
    // ViewDataBinding.bind chooses the binding class by layout id, so the cast holds only for a
    // view inflated from fragment_cherish_joined.
    return (CherishJoinedFragmentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_cherish_joined);
  }

}
