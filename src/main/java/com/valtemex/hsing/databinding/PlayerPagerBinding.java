/*
 * Abstract binding for a layout with a ViewPager2, a MagicIndicator tab strip, a SurfaceView, a
 * LyricView, a seek bar and several text rows. It holds 23 views passed to its constructor and a
 * bindable click listener whose setter a concrete subclass supplies. The fields from rootLayout to
 * viewpager add no views. Each is set in the constructor to one of the 23, so work done through
 * either name affects the same widget.
 */
package com.valtemex.hsing.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LyricView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class PlayerPagerBinding extends ViewDataBinding {

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final LinearLayout linearTabs;

  @NonNull
  public final MagicIndicator indicator;

  @NonNull
  public final ImageView imageCover;

  @NonNull
  public final LinearLayout linearBottom;

  @NonNull
  public final ConstraintLayout constraintTop;

  @NonNull
  public final LyricView lyricView;

  @NonNull
  public final View bgView;

  @NonNull
  public final RelativeLayout relativeOverlay;

  @NonNull
  public final ConstraintLayout constraintMain;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final ConstraintLayout constraintControls;

  @NonNull
  public final View dividerView;

  @NonNull
  public final HSingTextXView textTitle;

  @NonNull
  public final HSingTextXView textSubtitle;

  @NonNull
  public final HSingTextXView textStatus;

  @NonNull
  public final DrawableCenterTextView centerTextView;

  @NonNull
  public final HSingTextXView textItemOne;

  @NonNull
  public final HSingTextXView textItemTwo;

  @NonNull
  public final HSingTextXView textItemThree;

  @NonNull
  public final HSingTextXView textItemFour;

  @NonNull
  public final ViewPager2 pager;

  public final FrameLayout rootLayout;

  public final ImageView ivPause;

  public final ConstraintLayout lyContent;

  public final View mask;

  public final ConstraintLayout top;

  public final View topMask;

  public final HSingTextXView tvAllTime;

  public final HSingTextXView tvInTime;

  public final HSingTextXView tvLevel;

  public final HSingTextXView tvNextStep;

  public final HSingTextXView tvPublish;

  public final DrawableCenterTextView tvReRecord;

  public final HSingTextXView tvSave;

  public final HSingTextXView tvScore;

  public final HSingTextXView tvTitle;

  public final ViewPager2 viewpager;

  /**
   * Protected, so subclasses and this package can set it. Read through getClickListener.
   */
  @Bindable
  protected OnClickListener mClickListener;

  /**
   * Views are stored by position. Fifteen of them share HSingTextXView, ConstraintLayout or View
   * types, so a swapped pair still compiles but fills the wrong fields.
   */
  protected PlayerPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frameContainer, LinearLayout linearTabs, MagicIndicator indicator,
      ImageView imageCover, LinearLayout linearBottom, ConstraintLayout constraintTop,
      LyricView lyricView, View bgView, RelativeLayout relativeOverlay,
      ConstraintLayout constraintMain, SeekBar seekBar, SurfaceView surfaceView,
      ConstraintLayout constraintControls, View dividerView, HSingTextXView textTitle,
      HSingTextXView textSubtitle, HSingTextXView textStatus,
      DrawableCenterTextView centerTextView, HSingTextXView textItemOne,
      HSingTextXView textItemTwo, HSingTextXView textItemThree, HSingTextXView textItemFour,
      ViewPager2 pager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameContainer = frameContainer;
    this.linearTabs = linearTabs;
    this.indicator = indicator;
    this.imageCover = imageCover;
    this.linearBottom = linearBottom;
    this.constraintTop = constraintTop;
    this.lyricView = lyricView;
    this.bgView = bgView;
    this.relativeOverlay = relativeOverlay;
    this.constraintMain = constraintMain;
    this.seekBar = seekBar;
    this.surfaceView = surfaceView;
    this.constraintControls = constraintControls;
    this.dividerView = dividerView;
    this.textTitle = textTitle;
    this.textSubtitle = textSubtitle;
    this.textStatus = textStatus;
    this.centerTextView = centerTextView;
    this.textItemOne = textItemOne;
    this.textItemTwo = textItemTwo;
    this.textItemThree = textItemThree;
    this.textItemFour = textItemFour;
    this.pager = pager;
    // Each line copies a field assigned above, so these lines depend on coming after those
    // assignments.
    this.rootLayout = this.frameContainer;
    this.ivPause = this.imageCover;
    this.lyContent = this.constraintTop;
    this.mask = this.bgView;
    this.top = this.constraintControls;
    this.topMask = this.dividerView;
    this.tvAllTime = this.textTitle;
    this.tvInTime = this.textSubtitle;
    this.tvLevel = this.textStatus;
    // tvNextStep and tvPublish both refer to textItemTwo.
    this.tvNextStep = this.textItemTwo;
    this.tvPublish = this.textItemTwo;
    this.tvReRecord = this.centerTextView;
    this.tvSave = this.textItemOne;
    this.tvScore = this.textItemThree;
    this.tvTitle = this.textItemFour;
    this.viewpager = this.pager;
  }

  /**
   * Declared only; the concrete subclass provides the implementation.
   */
  public abstract void setClickListener(@Nullable OnClickListener clickListener);

  /**
   * Returns mClickListener as is, which is null if no listener has been stored.
   */
  public OnClickListener getClickListener() {
    return mClickListener;
  }
}
