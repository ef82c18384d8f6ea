/*
 * Holds a tag input panel's views: an edit field, a close icon, four image views, five tag texts,
 * a flex box layout, a send card, and several container, spacer and divider views. A subclass
 * supplies all eighteen through the constructor in a fixed order. The subclass also decides how a
 * click listener is stored and applied, through the abstract setter.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.flexbox.FlexboxLayout;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class TagInputBinding extends ViewDataBinding {
  public final EditText etInput;

  public final ImageView ivClose;

  public final ImageView ivImage2;

  public final ImageView ivImage3;

  public final ImageView ivImage4;

  public final ImageView ivImage5;

  public final View viewDivider;

  public final LinearLayout llTags;

  public final ConstraintLayout clInput;

  public final View viewBottom;

  public final View viewSpace;

  public final FlexboxLayout flexTags;

  public final CardView cardSend;

  public final HSingTextXView tvTag1;

  public final HSingTextXView tvTag2;

  public final HSingTextXView tvTag3;

  public final HSingTextXView tvTag4;

  public final HSingTextXView tvTag5;

  /**
   * Starts null, only a subclass can assign it, and this class offers no getter for it.
   */
  protected View.OnClickListener clickListener;

  protected TagInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etInput, ImageView ivClose, ImageView ivImage2, ImageView ivImage3,
      ImageView ivImage4, ImageView ivImage5, View viewDivider, LinearLayout llTags,
      ConstraintLayout clInput, View viewBottom, View viewSpace, FlexboxLayout flexTags,
      CardView cardSend, HSingTextXView tvTag1, HSingTextXView tvTag2, HSingTextXView tvTag3,
      HSingTextXView tvTag4, HSingTextXView tvTag5) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etInput = etInput;
    this.ivClose = ivClose;
    this.ivImage2 = ivImage2;
    this.ivImage3 = ivImage3;
    this.ivImage4 = ivImage4;
    this.ivImage5 = ivImage5;
    this.viewDivider = viewDivider;
    this.llTags = llTags;
    this.clInput = clInput;
    this.viewBottom = viewBottom;
    this.viewSpace = viewSpace;
    this.flexTags = flexTags;
    this.cardSend = cardSend;
    this.tvTag1 = tvTag1;
    this.tvTag2 = tvTag2;
    this.tvTag3 = tvTag3;
    this.tvTag4 = tvTag4;
    this.tvTag5 = tvTag5;
  }

  /**
   * Abstract, so each implementation chooses which of the views receive the listener.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);
}
