package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import com.quavovo.hsing.room.live.bean.LiveBottomBtnBean;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_item_live_bottom_view under the names its users read. Each alias holds the
 * same view as the LiveBottomBtnBinding field it is set from.
 */
public abstract class LayoutItemLiveBottomViewBinding extends LiveBottomBtnBinding {
  public final ImageView img;

  public final HSingTextXView tvUnreadCount;

  protected LayoutItemLiveBottomViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, HSingTextXView label) {
    super(_bindingComponent, _root, _localFieldCount, icon, label);
    this.img = icon;
    this.tvUnreadCount = label;
  }

  public LiveBottomBtnBean getBtnBean() {
    return mBtnBean;
  }

  public View.OnClickListener getClickListener() {
    return mClickListener;
  }

  public Integer getPosition() {
    return mPosition;
  }
}
