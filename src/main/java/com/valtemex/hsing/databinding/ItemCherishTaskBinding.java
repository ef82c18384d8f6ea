/*
 * Gives the four text views of item_cherish_task task-specific names over CherishTaskItemBinding.
 * Unlike some neighbouring bindings, it declares no static bind of its own.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_cherish_task under the names its users read. Each alias holds the same view as
 * the CherishTaskItemBinding field it is set from.
 */
public abstract class ItemCherishTaskBinding extends CherishTaskItemBinding {
  public final HSingTextXView tvCherishTaskCompanyOrFinish;

  public final HSingTextXView tvCherishTaskDesc;

  public final HSingTextXView tvCherishTaskName;

  public final HSingTextXView tvCherishToAccompanyOrSend;

  protected ItemCherishTaskBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, ImageView taskIcon, HSingTextXView taskCompanyOrFinish,
      HSingTextXView taskDesc, HSingTextXView taskName, HSingTextXView taskActionButton) {
    super(_bindingComponent, _root, _localFieldCount, rootLayout, taskIcon, taskCompanyOrFinish,
        taskDesc, taskName, taskActionButton);
    // Each alias takes its parameter one to one, and tvCherishToAccompanyOrSend is the view passed
    // as taskActionButton. rootLayout and taskIcon are handed to the parent without an alias.
    this.tvCherishTaskCompanyOrFinish = taskCompanyOrFinish;
    this.tvCherishTaskDesc = taskDesc;
    this.tvCherishTaskName = taskName;
    this.tvCherishToAccompanyOrSend = taskActionButton;
  }
}
