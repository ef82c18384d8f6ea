/*
 * Exposes the loading view, empty-state view, recycler list and swipe-refresh container of the
 * fragment_live_room_focus layout, with static bind entry points. bind supplies the default
 * component to bindWithComponent, which asks ViewDataBinding for the binding of that layout id and
 * casts it.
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

public abstract class LiveRoomFocusFragmentBinding extends ViewDataBinding {
  public final LoadingDialogView loadingView;

  public final NoDataView2 emptyView;

  public final RecyclerView recyclerView;

  public final HSingSwipeRefreshLayout refreshLayout;

  protected LiveRoomFocusFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingView, NoDataView2 emptyView, RecyclerView recyclerView,
      HSingSwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingView = loadingView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
  }

  public static LiveRoomFocusFragmentBinding bind(final View view) {
    // The default component is the one set through DataBindingUtil.setDefaultComponent, or null if
    // none was set.
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LiveRoomFocusFragmentBinding bindWithComponent(final View view,
      final Object component) {
    // The cast holds only for a view inflated from fragment_live_room_focus, because the binding
    // class is chosen by that layout id.
    return (LiveRoomFocusFragmentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_live_room_focus);
  }

}
