/*
 * Exposes nine of layout_start_live's views under start-live names over TagInputBinding, and
 * returns the inherited click listener through a getter. The constructor forwards eighteen views
 * unchanged and aliases half of them. The rest, such as ivClose, cardSend and the other tag texts,
 * get no alias.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.quavovo.hsing.views.HSingTextXView;

/**
 * Binding for layout_start_live under the names its users read. Each alias holds the same view as
 * the TagInputBinding field it is set from.
 */
public abstract class LayoutStartLiveBinding extends TagInputBinding {
  public final EditText etLiveTitle;

  public final HSingTextXView tvUpdateCover;

  public final FlexboxLayout shareGroup;

  public final HSingTextXView tvShowLocation;

  public final LinearLayout lyLocation;

  public final View mask;

  public final View maskBottom;

  public final ImageView ivPreviewCancel;

  public final HSingTextXView tvProtocol;

  protected LayoutStartLiveBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etInput, ImageView ivClose, ImageView ivImage2, ImageView ivImage3,
      ImageView ivImage4, ImageView ivImage5, View viewDivider, LinearLayout llTags,
      ConstraintLayout clInput, View viewBottom, View viewSpace, FlexboxLayout flexTags,
      CardView cardSend, HSingTextXView tvTag1, HSingTextXView tvTag2, HSingTextXView tvTag3,
      HSingTextXView tvTag4, HSingTextXView tvTag5) {
    super(_bindingComponent, _root, _localFieldCount, etInput, ivClose, ivImage2, ivImage3,
        ivImage4, ivImage5, viewDivider, llTags, clInput, viewBottom, viewSpace, flexTags, cardSend,
        tvTag1, tvTag2, tvTag3, tvTag4, tvTag5);
    // Aliases are matched by position, not by name: tvUpdateCover is tvTag5, tvShowLocation is
    // tvTag3 and tvProtocol is tvTag1. The two mask views are viewBottom and viewSpace.
    this.etLiveTitle = etInput;
    this.tvUpdateCover = tvTag5;
    this.shareGroup = flexTags;
    this.tvShowLocation = tvTag3;
    this.lyLocation = llTags;
    this.mask = viewBottom;
    this.maskBottom = viewSpace;
    this.ivPreviewCancel = ivImage3;
    this.tvProtocol = tvTag1;
  }

  /**
   * Reads the clickListener field inherited from TagInputBinding as it stands; nothing in this
   * class sets it.
   */
  public View.OnClickListener getClickListener() {
    return clickListener;
  }
}
