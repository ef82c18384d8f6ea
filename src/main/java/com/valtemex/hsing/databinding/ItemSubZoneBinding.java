package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.valtemex.hsing.R;

/**
 * Binding for item_sub_zone under the names its users read. Each alias holds the same view as the
 * SubZoneItemBinding field it is set from.
 */
public abstract class ItemSubZoneBinding extends SubZoneItemBinding {
  public final HSingTextXView tvZoneName;

  protected ItemSubZoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView zoneNameText) {
    super(_bindingComponent, _root, _localFieldCount, zoneNameText);
    this.tvZoneName = zoneNameText;
  }

  public static ItemSubZoneBinding bind(View view) {
    return (ItemSubZoneBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_sub_zone);
  }
}
