/*
 * Holds typed references to the views of one list row (an avatar, a nickname area, nickname and
 * subtitle texts and a divider) and attaches such a holder to a view that is already inflated.
 * Subclasses pass the views in through the constructor, and the static bind methods look up or
 * create the binding for the item_cherish_list layout.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public abstract class CherishListItemBinding extends ViewDataBinding {
  public final HeadPortraitView headPortrait;

  public final NickLayout nickLayout;

  public final HSingTextXView tvNick;

  public final HSingTextXView tvSubtitle;

  public final View divider;

  protected CherishListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView headPortrait, NickLayout nickLayout, HSingTextXView tvNick,
      HSingTextXView tvSubtitle, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headPortrait = headPortrait;
    this.nickLayout = nickLayout;
    this.tvNick = tvNick;
    this.tvSubtitle = tvSubtitle;
    this.divider = divider;
  }

  public static CherishListItemBinding bind(View view) {
    // Uses the app-wide default binding component, which is null if none was ever set.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CherishListItemBinding bind(View view, Object component) {
    return (CherishListItemBinding)ViewDataBinding.bind(component, view, R.layout.item_cherish_list);
  }
}
