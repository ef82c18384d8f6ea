/*
 * Abstract holder for five views of a row: two text views, two LinearLayouts and a plain View,
 * each stored once in a final field by the protected constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class SimpleRowBinding extends ViewDataBinding {
  public final HSingTextXView titleText;

  public final View divider;

  public final LinearLayout secondLayout;

  public final LinearLayout firstLayout;

  public final HSingTextXView summaryText;

  /**
   * The two LinearLayouts are adjacent parameters, secondLayout before firstLayout, so a subclass
   * that swaps them still compiles.
   */
  protected SimpleRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView titleText, View divider, LinearLayout secondLayout, LinearLayout firstLayout,
      HSingTextXView summaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.divider = divider;
    this.secondLayout = secondLayout;
    this.firstLayout = firstLayout;
    this.summaryText = summaryText;
  }
}
