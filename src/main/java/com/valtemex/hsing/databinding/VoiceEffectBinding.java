/*
 * Abstract holder for the views of a panel with two buttons, two seek bars, three text views, a
 * MoveVoiceProgressView and several layouts, plus one click listener variable. The constructor
 * stores twelve views. secondLabel is then set as a second name for textSecond, so both fields
 * refer to one text view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MoveVoiceProgressView;

public abstract class VoiceEffectBinding extends ViewDataBinding {
  public final Button firstButton;

  public final Button secondButton;

  public final RelativeLayout mPannel1;

  public final LinearLayout mPanelLayout;

  public final RelativeLayout mPannel3;

  public final MoveVoiceProgressView voiceProgress;

  public final RelativeLayout mPannel4;

  public final SeekBar seekBarFirst;

  public final SeekBar seekBarSecond;

  public final HSingTextXView textFirst;

  public final HSingTextXView textSecond;

  public final HSingTextXView textThird;

  public final HSingTextXView secondLabel;

  /**
   * Stays null in this class; the abstract setClickListener gives subclasses the place to fill it,
   * and no getter here reads it.
   */
  protected View.OnClickListener mClickListener;

  protected VoiceEffectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button firstButton, Button secondButton, RelativeLayout mPannel1, LinearLayout mPanelLayout,
      RelativeLayout mPannel3, MoveVoiceProgressView voiceProgress, RelativeLayout mPannel4,
      SeekBar seekBarFirst, SeekBar seekBarSecond, HSingTextXView textFirst,
      HSingTextXView textSecond, HSingTextXView textThird) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.mPannel1 = mPannel1;
    this.mPanelLayout = mPanelLayout;
    this.mPannel3 = mPannel3;
    this.voiceProgress = voiceProgress;
    this.mPannel4 = mPannel4;
    this.seekBarFirst = seekBarFirst;
    this.seekBarSecond = seekBarSecond;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
    this.textThird = textThird;
    this.secondLabel = this.textSecond;
  }

  /**
   * Implemented by subclasses; this class neither stores nor applies the listener itself.
   */
  public abstract void setClickListener(View.OnClickListener clickListener);
}
