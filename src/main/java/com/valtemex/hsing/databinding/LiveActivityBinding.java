/*
 * Exposes a banner image and a name text from one layout. It also declares a LiveActivityBean
 * variable that a subclass must accept through setActivity.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveActivityBean;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class LiveActivityBinding extends ViewDataBinding {
  /**
   * This is a protected slot for the bean passed to setActivity, which accepts null.
   */
  protected LiveActivityBean activity;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final HSingTextXView tvActivityName;

  protected LiveActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBanner, HSingTextXView tvActivityName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBanner = ivBanner;
    this.tvActivityName = tvActivityName;
  }

  public abstract void setActivity(@Nullable LiveActivityBean activity);
}
