/*
 * Names the cherish task fragment's list and text view for screen code and provides a bind entry
 * for an inflated fragment_live_cherish_task view. The loading and empty views go to
 * CherishTaskBaseBinding with no alias.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.valtemex.hsing.R;

/**
 * Binding for fragment_live_cherish_task under the names its users read. Each alias holds the same
 * view as the CherishTaskBaseBinding field it is set from.
 */
public abstract class FragmentLiveCherishTaskBinding extends CherishTaskBaseBinding {
  public final RecyclerView rvCherishTask;

  public final HSingTextXView tvCherishTaskDesc;

  protected FragmentLiveCherishTaskBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingView, NoDataView2 noDataView, RecyclerView rvTasks,
      HSingTextXView tvTaskTitle) {
    super(_bindingComponent, _root, _localFieldCount, loadingView, noDataView, rvTasks,
        tvTaskTitle);
    this.rvCherishTask = rvTasks;
    // The parameter named tvTaskTitle becomes the description alias. Both names refer to one view,
    // so text set through either one appears in the same place.
    this.tvCherishTaskDesc = tvTaskTitle;
  }

  public static FragmentLiveCherishTaskBinding bind(View view) {
    return (FragmentLiveCherishTaskBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_live_cherish_task);
  }
}
