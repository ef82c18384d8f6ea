/*
 * Holds a check view and a photo image view for a photo picker item, plus a protected click
 * listener field that stays null until a subclass assigns it; nothing here sets or reads it.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.ui.photopicker.views.CheckView;

public abstract class PhotoCheckItemBinding extends ViewDataBinding {
  public final CheckView checkView;

  public final ImageView photoImage;

  protected View.OnClickListener clickListener;

  protected PhotoCheckItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckView checkView, ImageView photoImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkView = checkView;
    this.photoImage = photoImage;
  }
}
