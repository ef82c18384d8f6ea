/*
 * Keeps the page's views in final public fields that the protected constructor sets once, so
 * callers read them straight off the binding; only a subclass can create one.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for fr_rec_material, the recommended-material page: its list, loading image and empty
 * text.
 */
public abstract class MaterialRecBinding extends ViewDataBinding {
  public final ImageView loadingIv;

  public final RecyclerView rv;

  public final TextView tvEmpty;

  protected MaterialRecBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView loadingIv, RecyclerView rv, TextView tvEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each field keeps the view exactly as passed, so a null argument stays null.
    this.loadingIv = loadingIv;
    this.rv = rv;
    this.tvEmpty = tvEmpty;
  }
}
