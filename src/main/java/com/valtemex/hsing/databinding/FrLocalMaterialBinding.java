package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for fr_local_material under the names its users read. Each alias holds the same view as
 * the PhotoListBaseBinding field it is set from.
 */
public abstract class FrLocalMaterialBinding extends PhotoListBaseBinding {
  public final ImageView loadingIv;

  public final RecyclerView rv;

  public final HSingTextXView tvEmpty;

  protected FrLocalMaterialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, RecyclerView rvList, HSingTextXView tvEmptyHint) {
    super(_bindingComponent, _root, _localFieldCount, ivIcon, rvList, tvEmptyHint);
    this.loadingIv = ivIcon;
    this.rv = rvList;
    this.tvEmpty = tvEmptyHint;
  }
}
