/*
 * Abstract binding that holds three images and a label for an icon-and-text item, plus a bindable
 * click listener. ivIcon is a second name for imageEnd, not a separate view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class IconTextItemBinding extends ViewDataBinding {

  @NonNull
  public final ImageView imageStart;

  @NonNull
  public final ImageView imageCenter;

  @NonNull
  public final ImageView imageEnd;

  @NonNull
  public final HSingTextXView textLabel;

  public final ImageView ivIcon;

  /**
   * Protected with no accessor here, so only subclasses and this package can read or set it.
   */
  @Bindable
  protected OnClickListener mClickListener;

  protected IconTextItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageStart, ImageView imageCenter, ImageView imageEnd, HSingTextXView textLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageStart = imageStart;
    this.imageCenter = imageCenter;
    this.imageEnd = imageEnd;
    this.textLabel = textLabel;
    // Set after imageEnd so it copies the stored view. Work done through ivIcon or imageEnd
    // affects the same ImageView.
    this.ivIcon = this.imageEnd;
  }
}
