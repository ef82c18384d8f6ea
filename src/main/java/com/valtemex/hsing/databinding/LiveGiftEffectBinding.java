/*
 * Holds an SVGA view and an icon for a gift effect layout, plus a protected LiveViewModel slot
 * that subclasses fill through setEffectBean and callers read back through getEffectBean.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.live.viewmodel.LiveViewModel;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class LiveGiftEffectBinding extends ViewDataBinding {
  public final WrapSVGAImageView svgaView;

  public final ImageView effectIcon;

  protected LiveViewModel effectBean;

  protected LiveGiftEffectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WrapSVGAImageView svgaView, ImageView effectIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.svgaView = svgaView;
    this.effectIcon = effectIcon;
  }

  public abstract void setEffectBean(LiveViewModel effectBean);

  /**
   * Returns null until the field has been assigned.
   */
  public LiveViewModel getEffectBean() {
    return effectBean;
  }
}
