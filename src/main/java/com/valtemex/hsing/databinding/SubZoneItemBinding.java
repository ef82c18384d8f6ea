/*
 * Exposes the single zone-name text view of the item_sub_zone layout. bind and bindWithComponent
 * obtain the binding for that layout id through ViewDataBinding.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class SubZoneItemBinding extends ViewDataBinding {
  public final HSingTextXView zoneNameText;

  protected SubZoneItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView zoneNameText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.zoneNameText = zoneNameText;
  }

  public static SubZoneItemBinding bind(final View view) {
    return bindWithComponent(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SubZoneItemBinding bindWithComponent(final View view,
      final Object component) {
    // The cast holds only for a view inflated from item_sub_zone, because the binding class is
    // chosen by that layout id.
    return (SubZoneItemBinding)ViewDataBinding.bind(component, view, R.layout.item_sub_zone);
  }

}
