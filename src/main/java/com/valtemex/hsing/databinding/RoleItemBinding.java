/*
 * Abstract holder for three views of a role item, a HeadPortraitView, an ImageView and a
 * NickLayout, each stored once in a final field by the protected constructor that a subclass
 * calls.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public abstract class RoleItemBinding extends ViewDataBinding {
  public final HeadPortraitView hpRole;

  public final ImageView ivDeleteRole;

  public final NickLayout nickLayoutRole;

  protected RoleItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeadPortraitView hpRole, ImageView ivDeleteRole, NickLayout nickLayoutRole) {
    super(_bindingComponent, _root, _localFieldCount);
    this.hpRole = hpRole;
    this.ivDeleteRole = ivDeleteRole;
    this.nickLayoutRole = nickLayoutRole;
  }
}
