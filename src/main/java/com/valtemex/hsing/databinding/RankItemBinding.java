/*
 * Gives typed access to the five views of one row layout: two nested ConstraintLayouts, an icon
 * and two text views, all set once by a subclass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class RankItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final HSingTextXView tvLabel;

  @NonNull
  public final HSingTextXView tvValue;

  /**
   * clRoot and clContent share a type, as do tvLabel and tvValue, so swapping either pair in a
   * call still compiles.
   */
  protected RankItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, ConstraintLayout clContent, ImageView ivIcon,
      HSingTextXView tvLabel, HSingTextXView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.clContent = clContent;
    this.ivIcon = ivIcon;
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
  }
}
