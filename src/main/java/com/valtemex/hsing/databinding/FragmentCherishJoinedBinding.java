/*
 * Gives the list in the cherish joined fragment a screen-specific name and provides a bind entry
 * for a view that is already inflated. The empty view, loading view and refresh layout pass
 * straight to CherishJoinedFragmentBinding without an alias.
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
 * Binding for fragment_cherish_joined under the names its users read. Each alias holds the same
 * view as the CherishJoinedFragmentBinding field it is set from.
 */
public abstract class FragmentCherishJoinedBinding extends CherishJoinedFragmentBinding {
  public final RecyclerView rvCherishJoined;

  protected FragmentCherishJoinedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NoDataView2 emptyView, LoadingDialogView loadingView, HSingSwipeRefreshLayout refreshLayout,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount, emptyView, loadingView, refreshLayout,
        recyclerView);
    this.rvCherishJoined = recyclerView;
  }

  /**
   * Uses the default binding component and the fragment_cherish_joined layout id. The cast
   * succeeds only if the binding returned for that layout is a subclass of this type.
   */
  public static FragmentCherishJoinedBinding bind(View view) {
    return (FragmentCherishJoinedBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_cherish_joined);
  }
}
