/*
 * Exposes the cherish list fragment's empty view and list under screen-specific names and supplies
 * a bind entry for an inflated fragment_live_cherish_list view. The loading view and refresh
 * layout are passed to CherishListBaseBinding without an alias.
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
 * Binding for fragment_live_cherish_list under the names its users read. Each alias holds the same
 * view as the CherishListBaseBinding field it is set from.
 */
public abstract class FragmentLiveCherishListBinding extends CherishListBaseBinding {
  public final NoDataView2 emptyView;

  public final RecyclerView rvCherishList;

  protected FragmentLiveCherishListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingView, NoDataView2 noDataView, HSingSwipeRefreshLayout refreshLayout,
      RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount, loadingView, noDataView, refreshLayout,
        rvList);
    // noDataView is stored twice, here as emptyView and in the superclass, so either field reaches
    // the same view object.
    this.emptyView = noDataView;
    this.rvCherishList = rvList;
  }

  public static FragmentLiveCherishListBinding bind(View view) {
    return (FragmentLiveCherishListBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_live_cherish_list);
  }
}
