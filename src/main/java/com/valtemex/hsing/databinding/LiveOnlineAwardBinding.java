/*
 * Holds an online award view and an award text view as public final fields, plus a protected
 * LiveActivityBean that subclasses receive through setActivityBean. No getter is declared, so the
 * bean is reachable only from subclasses and from this package.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveActivityBean;
import com.quavovo.hsing.room.live.views.LiveOnlineAwardView;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class LiveOnlineAwardBinding extends ViewDataBinding {
  public final LiveOnlineAwardView onlineAwardView;

  public final HSingTextXView awardText;

  protected LiveActivityBean activityBean;

  protected LiveOnlineAwardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LiveOnlineAwardView onlineAwardView, HSingTextXView awardText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.onlineAwardView = onlineAwardView;
    this.awardText = awardText;
  }

  public abstract void setActivityBean(LiveActivityBean activityBean);
}
