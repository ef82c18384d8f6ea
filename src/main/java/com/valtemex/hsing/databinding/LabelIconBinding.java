/*
 * Holds an image view and a text view for a label-and-icon layout. The constructor assigns them
 * once from the references a subclass supplies.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class LabelIconBinding extends ViewDataBinding {
  public final ImageView iconImage;

  public final HSingTextXView labelText;

  protected LabelIconBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconImage, HSingTextXView labelText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconImage = iconImage;
    this.labelText = labelText;
  }
}
