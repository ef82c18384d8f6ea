package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.valtemex.hsing.R;

/**
 * Binding for item_switch_zone under the names its users read. Each alias holds the same view as
 * the SwitchZoneBinding field it is set from.
 */
public abstract class ItemSwitchZoneBinding extends SwitchZoneBinding {
  public final HSingTextXView tvZoneTitle;

  protected ItemSwitchZoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, HSingTextXView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount, recyclerView, tvTitle);
    this.tvZoneTitle = tvTitle;
  }

  public static ItemSwitchZoneBinding bind(View view) {
    return (ItemSwitchZoneBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_switch_zone);
  }
}
