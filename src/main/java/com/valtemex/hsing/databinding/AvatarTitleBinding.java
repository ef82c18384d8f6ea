/*
 * Holds direct references to an avatar image and two text views from one layout, so callers reach
 * them without view lookups. A subclass supplies all three views through the constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class AvatarTitleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final HSingTextXView tvDesc;

  @NonNull
  public final HSingTextXView tvName;

  /**
   * The arguments come name first, then description, which is not the order the fields are
   * declared in, so match them by name when extending.
   */
  protected AvatarTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAvatar, HSingTextXView tvName, HSingTextXView tvDesc) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.tvName = tvName;
    this.tvDesc = tvDesc;
  }
}
