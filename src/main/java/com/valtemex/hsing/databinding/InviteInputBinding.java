/*
 * Declares the view fields and variable setters shared by bindings of the invite input layout: a
 * root, an edit field, a send button and two text views. The constructor takes the views already
 * located by a subclass and stores them in final fields. Subclasses implement the two setters and
 * decide how the stored click listener reaches the views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class InviteInputBinding extends ViewDataBinding {
  /**
   * Set by a subclass's setClickListener and read by its binding pass, not by this class.
   */
  protected View.OnClickListener mClickListener;

  protected InviteInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, EditText contentEdit, HSingTextXView sendButton,
      HSingTextXView titleText, HSingTextXView textCountText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.contentEdit = contentEdit;
    this.sendButton = sendButton;
    this.titleText = titleText;
    this.textCountText = textCountText;
  }

  public final ConstraintLayout rootLayout;

  public final EditText contentEdit;

  public final HSingTextXView sendButton;

  public final HSingTextXView titleText;

  public final HSingTextXView textCountText;

  /**
   * Subclasses decide whether and how the content reaches the edit field.
   */
  public abstract void setContent(String content);

  public abstract void setClickListener(View.OnClickListener clickListener);
}
