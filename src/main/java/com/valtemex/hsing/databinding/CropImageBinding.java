/*
 * Holds the crop image view and the mask view of a crop screen.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.CropImageView;

public abstract class CropImageBinding extends ViewDataBinding {
  public final CropImageView cropImage;

  public final View maskView;

  public final CropImageView ivCrop;

  protected CropImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CropImageView cropImage, View maskView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cropImage = cropImage;
    this.maskView = maskView;
    // ivCrop is the same object as cropImage, not a second view, so anything done through either
    // name affects one view.
    this.ivCrop = this.cropImage;
  }
}
