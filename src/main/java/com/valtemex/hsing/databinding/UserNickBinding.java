/*
 * Exposes a head portrait, a back image, a nick text, a NickLayout and an included title-bar
 * binding from one layout. The constructor links the included binding as contained in this one. It
 * also points focusIv at the same ImageView as ivBack.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public abstract class UserNickBinding extends ViewDataBinding {
  @NonNull
  public final HeadPortraitView avatarView;

  @NonNull
  public final ImageView ivBack;

  /**
   * This is the only view marked nullable, so check it before use.
   */
  @Nullable
  public final NickLayout nickLayout;

  @NonNull
  public final IncludeSongClanBinding titleBar;

  @NonNull
  public final HSingTextXView tvNick;

  public final ImageView focusIv;

  protected UserNickBinding(Object _bindingComponent, View _root, int _localFieldCount,
      IncludeSongClanBinding titleBar, ImageView ivBack, NickLayout nickLayout,
      HeadPortraitView avatarView, HSingTextXView tvNick) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleBar = titleBar;
    // Registers the include as contained in this binding immediately after the field is set.
    setContainedBinding(this.titleBar);
    this.ivBack = ivBack;
    this.nickLayout = nickLayout;
    this.avatarView = avatarView;
    this.tvNick = tvNick;
    // focusIv is not a separate view; both fields reference the ivBack argument.
    this.focusIv = this.ivBack;
  }
}
