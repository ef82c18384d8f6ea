/*
 * Abstract binding that holds a root ConstraintLayout, a rounded avatar, a badge image, name and
 * subtitle texts and an extra LinearLayout as final fields. A subclass fills them through the
 * protected constructor. There are no variables or bind helpers.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.RoundImageView1;

public abstract class UserCardBinding extends ViewDataBinding {

  @NonNull
  public final ConstraintLayout layoutRoot;

  @NonNull
  public final RoundImageView1 imageAvatar;

  @NonNull
  public final ImageView imageBadge;

  @NonNull
  public final HSingTextXView textName;

  @NonNull
  public final HSingTextXView textSubtitle;

  @NonNull
  public final LinearLayout layoutExtra;

  /**
   * textName and textSubtitle share a type, so the compiler won't catch them passed in swapped
   * order. Each view is stored in the field of the same position.
   */
  protected UserCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutRoot, RoundImageView1 imageAvatar, ImageView imageBadge,
      HSingTextXView textName, HSingTextXView textSubtitle, LinearLayout layoutExtra) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.imageAvatar = imageAvatar;
    this.imageBadge = imageBadge;
    this.textName = textName;
    this.textSubtitle = textSubtitle;
    this.layoutExtra = layoutExtra;
  }
}
