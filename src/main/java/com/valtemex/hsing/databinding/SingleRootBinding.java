/*
 * Abstract binding that exposes a single ConstraintLayout, layoutRoot, which a subclass passes
 * through the protected constructor. There are no variables or bind helpers.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class SingleRootBinding extends ViewDataBinding {

  @NonNull
  public final ConstraintLayout layoutRoot;

  protected SingleRootBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout layoutRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
  }
}
