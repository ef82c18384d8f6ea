/*
 * Holds the views of an input bar: an edit field, two texts and two dividers, each stored once by
 * the constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class InputBarBinding extends ViewDataBinding {
  public final EditText inputField;

  public final HSingTextXView leftText;

  public final HSingTextXView rightText;

  public final View dividerTop;

  public final View dividerBottom;

  public final EditText editInput;

  protected InputBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText inputField, HSingTextXView leftText, HSingTextXView rightText, View dividerTop,
      View dividerBottom) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputField = inputField;
    this.leftText = leftText;
    this.rightText = rightText;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    // editInput is the same EditText as inputField, so text or listeners set through either name
    // reach one widget.
    this.editInput = this.inputField;
  }
}
