/*
 * Provides typed access to an empty-state view and a RecyclerView for the fragment_live_black
 * layout. Static helpers bind an already inflated view of that layout: bind takes the default
 * component and delegates to bindWithComponent, which calls ViewDataBinding.bind and casts the
 * result.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

public abstract class LiveBlackListBinding extends ViewDataBinding {
  @NonNull
  public final NoDataView2 noDataView;

  @NonNull
  public final RecyclerView rvList;

  protected LiveBlackListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NoDataView2 noDataView, RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noDataView = noDataView;
    this.rvList = rvList;
  }

  @Deprecated
  @NonNull
  public static LiveBlackListBinding bindWithComponent(@NonNull View root,
      @Nullable Object component) {
    // The cast throws ClassCastException if the binding returned is of another type.
    return (LiveBlackListBinding)ViewDataBinding.bind(component, root, R.layout.fragment_live_black);
  }

  @NonNull
  public static LiveBlackListBinding bind(@NonNull View root) {
    // This is the non-deprecated entry point; it uses the default component from DataBindingUtil.
    return bindWithComponent(root, DataBindingUtil.getDefaultComponent());
  }
}
