/*
 * Holds typed references to a head portrait view and a tip text view. The constructor stores the
 * two views a subclass locates and passes the remaining arguments to ViewDataBinding.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public abstract class PortraitTipBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final HeadPortraitView ivPortrait;
  @NonNull
  public final HSingTextXView tvTip;

  protected PortraitTipBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull HeadPortraitView ivPortrait, @NonNull HSingTextXView tvTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPortrait = ivPortrait;
    this.tvTip = tvTip;
  }
}
