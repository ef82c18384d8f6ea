/*
 * Renames the two containers, the icon and the two texts of layout_live_full_scale_announcement
 * over RankItemBinding. No static bind is declared.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_live_full_scale_announcement under the names its users read. Each alias holds
 * the same view as the RankItemBinding field it is set from.
 */
public abstract class LayoutLiveFullScaleAnnouncementBinding extends RankItemBinding {
  public final ConstraintLayout clIconAndContent;

  public final ConstraintLayout clLiveFullAnnouncement;

  public final ImageView ivFullAnnounce;

  public final HSingTextXView tvLiveFullAnnounce;

  public final HSingTextXView tvLiveFullAnnounceAgain;

  protected LayoutLiveFullScaleAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRoot, ConstraintLayout clContent, ImageView ivIcon,
      HSingTextXView tvLabel, HSingTextXView tvValue) {
    super(_bindingComponent, _root, _localFieldCount, clRoot, clContent, ivIcon, tvLabel,
        tvValue);
    // clIconAndContent is the view passed as clRoot, and clLiveFullAnnouncement is the one passed
    // as clContent. tvLiveFullAnnounceAgain holds tvValue, a different view from
    // tvLiveFullAnnounce, which holds tvLabel.
    this.clIconAndContent = clRoot;
    this.clLiveFullAnnouncement = clContent;
    this.ivFullAnnounce = ivIcon;
    this.tvLiveFullAnnounce = tvLabel;
    this.tvLiveFullAnnounceAgain = tvValue;
  }
}
