/*
 * Holds the icon, badge, container and three texts of an options panel, plus a click listener.
 * Subclasses store the listener through the abstract setter, and callers read it back with the
 * getter.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class OptionsPanelBinding extends ViewDataBinding {
  public final ImageView ivIcon;

  public final ImageView ivBadge;

  public final RelativeLayout rlContainer;

  public final HSingTextXView tvFirst;

  public final HSingTextXView tvSecond;

  public final HSingTextXView tvThird;

  /**
   * Null until a subclass's setClickListener assigns it; getClickListener returns whatever was
   * last stored, without checks.
   */
  protected View.OnClickListener clickListener;

  protected OptionsPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, ImageView ivBadge, RelativeLayout rlContainer, HSingTextXView tvFirst,
      HSingTextXView tvSecond, HSingTextXView tvThird) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.ivBadge = ivBadge;
    this.rlContainer = rlContainer;
    this.tvFirst = tvFirst;
    this.tvSecond = tvSecond;
    this.tvThird = tvThird;
  }

  /**
   * Abstract, so each implementation decides how the listener reaches the panel's views.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);

  public View.OnClickListener getClickListener() {
    return clickListener;
  }
}
