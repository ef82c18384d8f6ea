/*
 * Adds two aliases, for the nickname and subtitle texts of item_cherish_list, on top of
 * CherishListItemBinding, plus a static bind for a view that is already inflated.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.valtemex.hsing.R;

/**
 * Binding for item_cherish_list under the names its users read. Each alias holds the same view as
 * the CherishListItemBinding field it is set from.
 */
public abstract class ItemCherishListBinding extends CherishListItemBinding {
  public final HSingTextXView tvCherishFansAccompany;

  public final HSingTextXView tvCherishMonthContribute;

  protected ItemCherishListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView headPortrait, NickLayout nickLayout, HSingTextXView tvNick,
      HSingTextXView tvSubtitle, View divider) {
    super(_bindingComponent, _root, _localFieldCount, headPortrait, nickLayout, tvNick,
        tvSubtitle, divider);
    // After the parent call, the two aliases are pinned to tvNick and tvSubtitle. headPortrait,
    // nickLayout and divider go to the parent with no alias here.
    this.tvCherishFansAccompany = tvNick;
    this.tvCherishMonthContribute = tvSubtitle;
  }

  public static ItemCherishListBinding bind(View view) {
    return (ItemCherishListBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.item_cherish_list);
  }
}
