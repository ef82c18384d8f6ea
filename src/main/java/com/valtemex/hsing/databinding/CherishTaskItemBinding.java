/*
 * Abstract holder for six views of a task item: a root ConstraintLayout, an ImageView and four
 * text views, each stored once in a final field by the protected constructor that a subclass
 * calls.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class CherishTaskItemBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final ImageView taskIcon;

  public final HSingTextXView taskCompanyOrFinish;

  public final HSingTextXView taskDesc;

  public final HSingTextXView taskName;

  public final HSingTextXView taskActionButton;

  /**
   * The four text views share one type, so a subclass that swaps two of them still compiles but
   * puts each view under the wrong field.
   */
  protected CherishTaskItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView taskIcon, HSingTextXView taskCompanyOrFinish,
      HSingTextXView taskDesc, HSingTextXView taskName, HSingTextXView taskActionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.taskIcon = taskIcon;
    this.taskCompanyOrFinish = taskCompanyOrFinish;
    this.taskDesc = taskDesc;
    this.taskName = taskName;
    this.taskActionButton = taskActionButton;
  }
}
