/*
 * Abstract holder for the views of an input panel with an emoji pager and search edit, plus one
 * Boolean variable. The constructor stores twelve views and then fills five more fields as second
 * names for five of them. Subclasses supply the views and implement setSelected, while getSelected
 * reads back whatever they put in mSelected.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.EditItem;
import com.quavovo.hsing.views.EmojiEditText;
import com.quavovo.hsing.views.EmojiLayout;
import com.quavovo.hsing.views.PointerLayout;

public abstract class EmojiPanelBinding extends ViewDataBinding {
  public final HorizontalScrollView emojiHScroll;

  public final LinearLayout emojiLayouts;

  public final ImageView emojiLess;

  public final RTLSupportViewPager emojiPager;

  public final PointerLayout pageIndicator;

  public final ConstraintLayout rltInput;

  public final EditItem smartSearchItem;

  public final Button smartSearchSend;

  public final EmojiLayout smileLayout;

  public final EmojiEditText sticketSearchEdit;

  public final ConstraintLayout stickerDialogLayout;

  public final View stickerMainDialog;

  public final ConstraintLayout bottomLayout;

  public final ImageView chatAction;

  public final EditItem chatEdit;

  public final EmojiLayout emojiLayout;

  public final Button sendButton;

  /**
   * Null until a subclass's setSelected stores a value here. getSelected returns it as is, so
   * callers must handle null.
   */
  protected Boolean mSelected;

  protected EmojiPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HorizontalScrollView emojiHScroll, LinearLayout emojiLayouts, ImageView emojiLess,
      RTLSupportViewPager emojiPager, PointerLayout pageIndicator, ConstraintLayout rltInput,
      EditItem smartSearchItem, Button smartSearchSend, EmojiLayout smileLayout,
      EmojiEditText sticketSearchEdit, ConstraintLayout stickerDialogLayout, View stickerMainDialog) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emojiHScroll = emojiHScroll;
    this.emojiLayouts = emojiLayouts;
    this.emojiLess = emojiLess;
    this.emojiPager = emojiPager;
    this.pageIndicator = pageIndicator;
    this.rltInput = rltInput;
    this.smartSearchItem = smartSearchItem;
    this.smartSearchSend = smartSearchSend;
    this.smileLayout = smileLayout;
    this.sticketSearchEdit = sticketSearchEdit;
    this.stickerDialogLayout = stickerDialogLayout;
    this.stickerMainDialog = stickerMainDialog;
    // These five assignments read fields set just above, so they must stay after them. Each alias
    // and its source, such as sendButton and smartSearchSend, are one Button, so a listener set
    // through either name applies to both.
    this.bottomLayout = this.stickerDialogLayout;
    this.chatAction = this.emojiLess;
    this.chatEdit = this.smartSearchItem;
    this.emojiLayout = this.smileLayout;
    this.sendButton = this.smartSearchSend;
  }

  /**
   * Subclasses decide how the value is kept and bound. getSelected reflects it only if they write
   * it to mSelected.
   */
  public abstract void setSelected(Boolean selected);

  public Boolean getSelected() {
    return mSelected;
  }
}
