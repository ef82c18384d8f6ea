/*
 * Exposes twelve views of one layout as final fields for typed access. They include a
 * MaxLengthEditText, several text views, a suggestion RecyclerView, a NestedScrollView and two
 * ConstraintLayouts. A subclass supplies every view through the constructor, which only stores
 * them after the base constructor has run.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MaxLengthEditText;

public abstract class EditMaxLengthBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clEditor;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final MaxLengthEditText etContent;

  @NonNull
  public final RecyclerView rvSuggest;

  @NonNull
  public final NestedScrollView scrollBody;

  @NonNull
  public final HSingTextXView tvAction;

  @NonNull
  public final HSingTextXView tvCounter;

  @NonNull
  public final HSingTextXView tvError;

  @NonNull
  public final HSingTextXView tvHint;

  @NonNull
  public final HSingTextXView tvPreview;

  @NonNull
  public final HSingTextXView tvSave;

  @NonNull
  public final HSingTextXView tvTitle;

  /**
   * The parameter order differs from the order in which the fields are declared. Seven
   * HSingTextXView and two ConstraintLayout parameters share types, so a subclass that swaps two
   * of them still compiles but wires the wrong views; match by name.
   */
  protected EditMaxLengthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, HSingTextXView tvTitle, MaxLengthEditText etContent,
      HSingTextXView tvCounter, RecyclerView rvSuggest, NestedScrollView scrollBody,
      HSingTextXView tvHint, HSingTextXView tvError, HSingTextXView tvAction,
      HSingTextXView tvPreview, ConstraintLayout clEditor, HSingTextXView tvSave) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRoot = clRoot;
    this.tvTitle = tvTitle;
    this.etContent = etContent;
    this.tvCounter = tvCounter;
    this.rvSuggest = rvSuggest;
    this.scrollBody = scrollBody;
    this.tvHint = tvHint;
    this.tvError = tvError;
    this.tvAction = tvAction;
    this.tvPreview = tvPreview;
    this.clEditor = clEditor;
    this.tvSave = tvSave;
  }
}
