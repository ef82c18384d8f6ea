package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.NoDataView2;
import com.valtemex.hsing.R;

/**
 * Binding for fragment_live_black under the names its users read. Each alias holds the same view
 * as the LiveBlackListBinding field it is set from.
 */
public abstract class FragmentLiveBlackBinding extends LiveBlackListBinding {
  public final NoDataView2 nodata;

  public final RecyclerView recyclerView;

  protected FragmentLiveBlackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NoDataView2 noDataView, RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount, noDataView, rvList);
    this.nodata = noDataView;
    this.recyclerView = rvList;
  }

  public static FragmentLiveBlackBinding bind(View view) {
    return (FragmentLiveBlackBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_live_black);
  }
}
