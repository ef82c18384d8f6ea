/*
 * Holds the loading view, empty view, list and swipe-refresh container of
 * fragment_live_room_recommend as final fields. bind and bindWithComponent attach an inflated view
 * of that layout. Both end in ViewDataBinding.bind with the layout id, and the result is cast to
 * this type. The constructor only stores the views it is given.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class LiveRoomRecommendBinding extends ViewDataBinding {

  @NonNull
  public final LoadingDialogView loadingView;

  @NonNull
  public final NoDataView2 emptyView;

  @NonNull
  public final RecyclerView listRecommend;

  @NonNull
  public final HSingSwipeRefreshLayout refreshLayout;

  /**
   * Views are stored by position, so a subclass must pass them in the order loading, empty, list,
   * refresh.
   */
  protected LiveRoomRecommendBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingView, NoDataView2 emptyView, RecyclerView listRecommend,
      HSingSwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingView = loadingView;
    this.emptyView = emptyView;
    this.listRecommend = listRecommend;
    this.refreshLayout = refreshLayout;
  }

  /**
   * Uses the default component, which is null unless DataBindingUtil.setDefaultComponent has been
   * called.
   */
  @NonNull
  public static LiveRoomRecommendBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LiveRoomRecommendBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the library building a binding for fragment_live_room_recommend. The view
    // must be the root of that layout.
    return (LiveRoomRecommendBinding)ViewDataBinding.bind(component, view, R.layout.fragment_live_room_recommend);
  }
}
