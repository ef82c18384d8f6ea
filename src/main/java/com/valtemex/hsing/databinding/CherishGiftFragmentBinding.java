/*
 * Exposes four views of the cherish gift fragment layout as public final fields, so callers reach
 * them without view lookups. The static bind methods attach a binding to a view that is already
 * inflated. Each field is assigned once in the constructor from views that a subclass supplies.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class CherishGiftFragmentBinding extends ViewDataBinding {
  public final LoadingDialogView loadingView;

  public final NoDataView2 noDataView;

  public final RecyclerView giftList;

  public final HSingTextXView descText;

  protected CherishGiftFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingView, NoDataView2 noDataView, RecyclerView giftList,
      HSingTextXView descText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingView = loadingView;
    this.noDataView = noDataView;
    this.giftList = giftList;
    this.descText = descText;
  }

  /**
   * Passes the default binding component to the deprecated overload, which does the actual
   * binding.
   */
  public static CherishGiftFragmentBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CherishGiftFragmentBinding bind(View view, Object component) {
    return (CherishGiftFragmentBinding)ViewDataBinding.bind(component, view, R.layout.fragment_live_cherish_gift);
  }
}
