package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for item_live_my_song under the names its users read. Each alias holds the same view as
 * the OptionsPanelBinding field it is set from.
 */
public abstract class ItemLiveMySongBinding extends OptionsPanelBinding {
  public final ImageView ivAnim;

  public final RelativeLayout lyState;

  public final HSingTextXView tvSinger;

  public final HSingTextXView tvSongName;

  public final HSingTextXView tvTime;

  protected ItemLiveMySongBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivIcon, ImageView ivBadge, RelativeLayout rlContainer, HSingTextXView tvFirst,
      HSingTextXView tvSecond, HSingTextXView tvThird) {
    super(_bindingComponent, _root, _localFieldCount, ivIcon, ivBadge, rlContainer, tvFirst,
        tvSecond, tvThird);
    this.ivAnim = ivIcon;
    this.lyState = rlContainer;
    this.tvSinger = tvFirst;
    this.tvSongName = tvSecond;
    this.tvTime = tvThird;
  }
}
