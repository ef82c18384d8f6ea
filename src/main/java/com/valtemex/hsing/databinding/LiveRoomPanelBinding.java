/*
 * Holds the views of a live-room panel: four constraint layouts for the top, input, gift and chat
 * areas, a length-limited message field with a send control, a gift poll view, a gift selector,
 * five guidelines, and several text and image views. It also holds two included bindings. The
 * constructor stores each view unchanged and registers both included bindings as contained, so
 * their rebind requests are routed through this binding. A protected enabled value is declared
 * alongside the views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.room.kroom.GiftPollView;
import com.quavovo.hsing.room.live.views.LiveSelectGiftView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MaxLengthEditText;
import com.quavovo.hsing.views.RepeatSend;

public abstract class LiveRoomPanelBinding extends ViewDataBinding {
  public final ConstraintLayout topLayout;

  public final ConstraintLayout inputLayout;

  public final ConstraintLayout giftLayout;

  public final ConstraintLayout chatLayout;

  public final MaxLengthEditText messageInput;

  public final GiftBottomBinding chatModel;

  public final RepeatSend sendButton;

  public final GiftPollView giftPollView;

  public final UserCardBinding roomModel;

  public final Guideline topGuideline;

  public final Guideline bottomGuideline;

  public final Guideline startGuideline;

  public final Guideline endGuideline;

  public final Guideline centerGuideline;

  public final HSingTextXView hintText;

  public final ImageView emojiImage;

  public final LiveSelectGiftView selectGiftView;

  public final HSingTextXView balanceText;

  public final HSingTextXView extraText;

  /**
   * A boxed Boolean, so null is a possible state distinct from true and false.
   */
  protected Boolean enabled;

  protected LiveRoomPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout topLayout, ConstraintLayout inputLayout, ConstraintLayout giftLayout,
      ConstraintLayout chatLayout, MaxLengthEditText messageInput, GiftBottomBinding chatModel,
      RepeatSend sendButton, GiftPollView giftPollView, UserCardBinding roomModel,
      Guideline topGuideline, Guideline bottomGuideline, Guideline startGuideline,
      Guideline endGuideline, Guideline centerGuideline, HSingTextXView hintText, ImageView emojiImage,
      LiveSelectGiftView selectGiftView, HSingTextXView balanceText, HSingTextXView extraText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.topLayout = topLayout;
    this.inputLayout = inputLayout;
    this.giftLayout = giftLayout;
    this.chatLayout = chatLayout;
    this.messageInput = messageInput;
    this.chatModel = chatModel;
    // Follows the assignment, because setContainedBinding registers the field's current value.
    setContainedBinding(this.chatModel);
    this.sendButton = sendButton;
    this.giftPollView = giftPollView;
    this.roomModel = roomModel;
    // The second included binding is registered the same way, also after its assignment.
    setContainedBinding(this.roomModel);
    this.topGuideline = topGuideline;
    this.bottomGuideline = bottomGuideline;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.centerGuideline = centerGuideline;
    this.hintText = hintText;
    this.emojiImage = emojiImage;
    this.selectGiftView = selectGiftView;
    this.balanceText = balanceText;
    this.extraText = extraText;
  }

}
