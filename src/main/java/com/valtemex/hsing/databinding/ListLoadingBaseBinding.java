/*
 * Abstract base that holds the views of a list screen (root, loading view, empty-state view,
 * RecyclerView, ScrollView, title and divider) in final fields. Each field is set once in the
 * constructor after the ViewDataBinding setup.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class ListLoadingBaseBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final LoadingDialogView loadingView;

  public final NoDataView2 noDataView;

  public final RecyclerView recyclerView;

  public final ScrollView scrollView;

  public final HSingTextXView titleText;

  public final View dividerView;

  /**
   * This is not a view of its own: the constructor points it at the same object as dividerView.
   */
  public final View viewMaskSwitchZone;

  /**
   * Takes seven views; the eighth field, viewMaskSwitchZone, is derived from dividerView.
   */
  protected ListLoadingBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, LoadingDialogView loadingView, NoDataView2 noDataView,
      RecyclerView recyclerView, ScrollView scrollView, HSingTextXView titleText,
      View dividerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.loadingView = loadingView;
    this.noDataView = noDataView;
    this.recyclerView = recyclerView;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.dividerView = dividerView;
    this.viewMaskSwitchZone = this.dividerView;
  }
}
