/*
 * Abstract base that holds one EditText, a divider view and a title for a subclass to supply
 * through the constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class InputBaseBinding extends ViewDataBinding {
  public final EditText inputEdit;

  public final View dividerView;

  public final HSingTextXView titleText;

  /**
   * This is not a separate view: the constructor sets it to the same EditText as inputEdit, so
   * both names reach one widget.
   */
  public final EditText etInput;

  protected InputBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText inputEdit, View dividerView, HSingTextXView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputEdit = inputEdit;
    this.dividerView = dividerView;
    this.titleText = titleText;
    this.etInput = this.inputEdit;
  }
}
