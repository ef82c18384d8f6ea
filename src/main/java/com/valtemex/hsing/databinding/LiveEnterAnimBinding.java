/*
 * Holds the views of an entry-animation layout, an entrance view, an SVGA image view, an
 * enter-animation view and a gift display, together with two bindings for included layouts. Both
 * included bindings are registered as contained, so their rebind requests are routed through this
 * binding.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.LiveRoomEnterAnimView;
import com.quavovo.hsing.views.LiveShowGift;
import com.quavovo.hsing.views.NormalEnterBayAndCarView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public abstract class LiveEnterAnimBinding extends ViewDataBinding {
  public final EnterBayBinding viewModel;

  public final NormalEnterBayAndCarView enterView;

  public final LiveAnimBinding3 giftModel;

  public final WrapSVGAImageView svgaView;

  public final LiveRoomEnterAnimView enterAnimView;

  public final LiveShowGift showGift;

  protected LiveEnterAnimBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EnterBayBinding viewModel, NormalEnterBayAndCarView enterView, LiveAnimBinding3 giftModel,
      WrapSVGAImageView svgaView, LiveRoomEnterAnimView enterAnimView, LiveShowGift showGift) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewModel = viewModel;
    // Must follow the assignment, because the call registers the field's current value; the same
    // holds for the second included binding below.
    setContainedBinding(this.viewModel);
    this.enterView = enterView;
    this.giftModel = giftModel;
    setContainedBinding(this.giftModel);
    this.svgaView = svgaView;
    this.enterAnimView = enterAnimView;
    this.showGift = showGift;
  }

}
