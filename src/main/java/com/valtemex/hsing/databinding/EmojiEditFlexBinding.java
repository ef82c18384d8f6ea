/*
 * Gives typed access to twenty views of one layout as final fields. They include two different
 * text inputs (a plain EditText and a ContainsEmojiEditText), a FlexboxLayout, a CheckBox, a
 * RecyclerView, a NestedScrollView, eight HSingTextXViews and several containers. The constructor
 * only records what a subclass passes; the class holds no other state and binds no data.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.quavovo.hsing.views.ContainsEmojiEditText;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class EmojiEditFlexBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clContent;

  @NonNull
  public final ConstraintLayout clInput;

  @NonNull
  public final CheckBox cbAnonymous;

  /**
   * This is a separate field from etInputText; the two inputs are distinct views of the layout.
   */
  @NonNull
  public final ContainsEmojiEditText etEmojiInput;

  @NonNull
  public final EditText etInputText;

  @NonNull
  public final FlexboxLayout flexTags;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final LinearLayout llActions;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final RelativeLayout rlTopBar;

  @NonNull
  public final HSingTextXView tvCount;

  @NonNull
  public final HSingTextXView tvEmpty;

  @NonNull
  public final HSingTextXView tvFooter;

  @NonNull
  public final HSingTextXView tvHint;

  @NonNull
  public final HSingTextXView tvSend;

  @NonNull
  public final HSingTextXView tvSubtitle;

  @NonNull
  public final HSingTextXView tvTagHint;

  @NonNull
  public final HSingTextXView tvTitle;

  @NonNull
  public final View vDivider;

  /**
   * The twenty view parameters are positional and many share a type, such as eight HSingTextXViews
   * and two ConstraintLayouts. Passing them out of this order still compiles but wires the wrong
   * views. This order also differs from the field declarations.
   */
  protected EmojiEditFlexBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HSingTextXView tvTitle, HSingTextXView tvSubtitle, ImageView ivAvatar, HSingTextXView tvCount,
      ConstraintLayout clContent, FlexboxLayout flexTags, HSingTextXView tvTagHint,
      LinearLayout llActions, ConstraintLayout clInput, EditText etInputText, CheckBox cbAnonymous,
      HSingTextXView tvSend, ContainsEmojiEditText etEmojiInput, HSingTextXView tvFooter,
      NestedScrollView scrollContent, HSingTextXView tvEmpty, RelativeLayout rlTopBar, View vDivider,
      HSingTextXView tvHint, RecyclerView rvList) {
    // The base class must be initialized first; the assignments after it only copy the passed
    // references.
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.ivAvatar = ivAvatar;
    this.tvCount = tvCount;
    this.clContent = clContent;
    this.flexTags = flexTags;
    this.tvTagHint = tvTagHint;
    this.llActions = llActions;
    this.clInput = clInput;
    this.etInputText = etInputText;
    this.cbAnonymous = cbAnonymous;
    this.tvSend = tvSend;
    this.etEmojiInput = etEmojiInput;
    this.tvFooter = tvFooter;
    this.scrollContent = scrollContent;
    this.tvEmpty = tvEmpty;
    this.rlTopBar = rlTopBar;
    this.vDivider = vDivider;
    this.tvHint = tvHint;
    this.rvList = rvList;
  }
}
