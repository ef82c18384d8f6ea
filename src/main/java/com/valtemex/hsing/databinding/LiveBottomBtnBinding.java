/*
 * Declares the fields of a live bottom button binding: an icon and a label view, plus three bound
 * values for subclasses to hold. Subclass setters store the button data, the click listener and
 * the position in the protected fields below.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveBottomBtnBean;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class LiveBottomBtnBinding extends ViewDataBinding {
  /**
   * Written by setBtnBean in a subclass. It is null until that setter runs.
   */
  protected LiveBottomBtnBean mBtnBean;

  protected View.OnClickListener mClickListener;

  /**
   * A boxed Integer, so it can be null before setPosition is called.
   */
  protected Integer mPosition;

  protected LiveBottomBtnBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, HSingTextXView label) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.label = label;
  }

  public final ImageView icon;

  public final HSingTextXView label;

  public abstract void setBtnBean(LiveBottomBtnBean btnBean);

  public abstract void setClickListener(View.OnClickListener clickListener);

  public abstract void setPosition(Integer position);
}
