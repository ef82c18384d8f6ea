/*
 * Holds typed references to an icon, a list and a hint text for a list-with-tip layout. A subclass
 * locates the three views and passes them to the constructor, which stores them as final fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class RecyclerTipBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ImageView ivIcon;
  @NonNull
  public final RecyclerView rvList;
  @NonNull
  public final HSingTextXView tvHint;

  protected RecyclerTipBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ImageView ivIcon, @NonNull RecyclerView rvList,
      @NonNull HSingTextXView tvHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.rvList = rvList;
    this.tvHint = tvHint;
  }
}
