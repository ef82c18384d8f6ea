/*
 * Holds the views of a live message list layout: a list, a title text and a notification view. The
 * constructor only stores the views it receives, and this binding declares no variables.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.room.live.views.LiveMsgSimpleNotifyView;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class LiveMsgListBinding extends ViewDataBinding {
  /**
   * The views arrive already located by a subclass, and each is stored in a final field.
   */
  protected LiveMsgListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView list, HSingTextXView titleText, LiveMsgSimpleNotifyView notifyView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.titleText = titleText;
    this.notifyView = notifyView;
  }

  public final RecyclerView list;

  public final HSingTextXView titleText;

  public final LiveMsgSimpleNotifyView notifyView;
}
