/*
 * Holds the title, icon and value views of a red packet item, together with the
 * LiveAnchorRedPacket bean they show. The bean field starts null, and subclasses implement setBean
 * to store a new bean.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.bean.LiveAnchorRedPacket;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class RedPacketBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final HSingTextXView tvTitle;
  @NonNull
  public final ImageView ivIcon;
  @NonNull
  public final HSingTextXView tvValue;
  // variables
  @Nullable
  protected LiveAnchorRedPacket bean;

  protected RedPacketBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull HSingTextXView tvTitle, @NonNull ImageView ivIcon,
      @NonNull HSingTextXView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.ivIcon = ivIcon;
    this.tvValue = tvValue;
  }
  public abstract void setBean(@Nullable LiveAnchorRedPacket Bean);
}
