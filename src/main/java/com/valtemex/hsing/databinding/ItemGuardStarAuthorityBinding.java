package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_guard_star_authority under the names its users read. Each alias holds the same
 * view as the AvatarTitleBinding field it is set from.
 */
public abstract class ItemGuardStarAuthorityBinding extends AvatarTitleBinding {
  public final HSingTextXView tvGuardAuthDesc;

  public final HSingTextXView tvGuardAuthTitle;

  protected ItemGuardStarAuthorityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar, HSingTextXView tvName, HSingTextXView tvDesc) {
    super(_bindingComponent, _root, _localFieldCount, ivAvatar, tvName, tvDesc);
    this.tvGuardAuthDesc = tvName;
    this.tvGuardAuthTitle = tvDesc;
  }
}
