/*
 * Keeps the dialog's lists and scroll view in final public fields, set once by the protected
 * constructor; only a subclass can create one.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for layout_dialog_live_more_func: the activity row, the function grid and a horizontal
 * scroll view.
 */
public abstract class ScrollLayoutBase extends ViewDataBinding {
  public final RecyclerView rvActivity;

  public final RecyclerView rvFunc;

  public final HorizontalScrollView scrollView;

  protected ScrollLayoutBase(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvActivity, RecyclerView rvFunc, HorizontalScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Both lists share one type, so the argument order alone decides which becomes rvActivity and
    // which becomes rvFunc.
    this.rvActivity = rvActivity;
    this.rvFunc = rvFunc;
    this.scrollView = scrollView;
  }
}
