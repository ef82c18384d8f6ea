package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

/**
 * Binding for item_live_role under the names its users read. Each alias holds the same view as the
 * RoleItemBinding field it is set from.
 */
public abstract class ItemLiveRoleBinding extends RoleItemBinding {
  public final HeadPortraitView avatar;

  public final NickLayout nickLayout;

  protected ItemLiveRoleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView hpRole, ImageView ivDeleteRole, NickLayout nickLayoutRole) {
    super(_bindingComponent, _root, _localFieldCount, hpRole, ivDeleteRole, nickLayoutRole);
    this.avatar = hpRole;
    this.nickLayout = nickLayoutRole;
  }
}
