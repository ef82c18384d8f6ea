/*
 * Holds typed references to a loading indicator view and a recycler list from one layout; a
 * subclass constructor sets both once, and they are never reassigned.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.LoadingDialogView;

public abstract class LoadingListBinding2 extends ViewDataBinding {
  public final LoadingDialogView loadingDialog;

  public final RecyclerView recyclerView;

  protected LoadingListBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingDialogView loadingDialog, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingDialog = loadingDialog;
    this.recyclerView = recyclerView;
  }
}
