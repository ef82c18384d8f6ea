/*
 * Abstract binding for an item with three images and a label, plus a bindable Template model.
 * ivDownload and ivMask are second names for imageStart and imageCenter, set in the constructor
 * after those fields.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.model.Template;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class TemplateItemBinding extends ViewDataBinding {

  @NonNull
  public final ImageView imageStart;

  @NonNull
  public final ImageView imageCenter;

  @NonNull
  public final ImageView imageEnd;

  @NonNull
  public final HSingTextXView textLabel;

  public final ImageView ivDownload;

  public final ImageView ivMask;

  /**
   * Protected with no accessor declared here, so only subclasses and this package can read or set
   * it.
   */
  @Bindable
  protected Template mTemplate;

  protected TemplateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageStart, ImageView imageCenter, ImageView imageEnd, HSingTextXView textLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageStart = imageStart;
    this.imageCenter = imageCenter;
    this.imageEnd = imageEnd;
    this.textLabel = textLabel;
    // Copies the stored fields, so these two lines must follow the assignments above.
    this.ivDownload = this.imageStart;
    this.ivMask = this.imageCenter;
  }
}
