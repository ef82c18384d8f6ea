/*
 * Gives direct access to the buy button and the item list of the fragment_dialog_live_cherish_buy
 * layout. The static methods attach an already inflated view of that layout to a binding. bind
 * takes the default component from DataBindingUtil and passes it to bindWithComponent, which gives
 * the layout id to ViewDataBinding.bind.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public abstract class CherishBuyDialogBinding extends ViewDataBinding {

  @NonNull
  public final Button buttonBuy;

  @NonNull
  public final RecyclerView listItems;

  protected CherishBuyDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonBuy, RecyclerView listItems) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonBuy = buttonBuy;
    this.listItems = listItems;
  }

  /**
   * The default component is null unless one was set with DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static CherishBuyDialogBinding bind(@NonNull View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CherishBuyDialogBinding bindWithComponent(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding to build for the view. The result is cast to
    // this type, so the view must come from fragment_dialog_live_cherish_buy.
    return (CherishBuyDialogBinding)ViewDataBinding.bind(component, view, R.layout.fragment_dialog_live_cherish_buy);
  }
}
