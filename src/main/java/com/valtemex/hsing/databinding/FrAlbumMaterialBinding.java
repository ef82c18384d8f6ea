package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for fr_album_material under the names its users read. Each alias holds the same view as
 * the RecyclerTipBaseBinding field it is set from.
 */
public abstract class FrAlbumMaterialBinding extends RecyclerTipBaseBinding {
  public final ImageView loadingIv;

  public final RecyclerView rv;

  protected FrAlbumMaterialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, RecyclerView rvList, HSingTextXView tvHint) {
    super(_bindingComponent, _root, _localFieldCount, ivIcon, rvList, tvHint);
    this.loadingIv = ivIcon;
    this.rv = rvList;
  }
}
