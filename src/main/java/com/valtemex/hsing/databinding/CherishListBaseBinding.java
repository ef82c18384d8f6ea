/*
 * Holds typed references to the four views of the live cherish list screen: a loading overlay, an
 * empty-state view, a refresh container and the list. Subclasses pass the located views into the
 * constructor. The static bind methods turn an already inflated view of the
 * fragment_live_cherish_list layout into a binding, without the caller knowing the concrete
 * subclass.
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

public abstract class CherishListBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final LoadingDialogView loadingView;
  @NonNull
  public final NoDataView2 noDataView;
  @NonNull
  public final HSingSwipeRefreshLayout refreshLayout;
  @NonNull
  public final RecyclerView rvList;

  protected CherishListBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull LoadingDialogView loadingView, @NonNull NoDataView2 noDataView,
      @NonNull HSingSwipeRefreshLayout refreshLayout, @NonNull RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingView = loadingView;
    this.noDataView = noDataView;
    this.refreshLayout = refreshLayout;
    this.rvList = rvList;
  }
  /**
   * Uses the process-wide default binding component, so callers need not supply one.
   */
  public static CherishListBaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static CherishListBaseBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
    // The cast assumes that the binding registered for this layout extends this class.
    return (CherishListBaseBinding)ViewDataBinding.bind(_bindingComponent, view, R.layout.fragment_live_cherish_list);
  }
}
