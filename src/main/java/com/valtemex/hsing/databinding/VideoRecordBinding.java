/*
 * Holds a video recording screen's views: a surface view with its mask, a playback time row with a
 * seek bar, a tab indicator and pager, a top bar with title, level and score, and several action
 * texts. Besides the 23 views passed in, three fields are second names for existing action views.
 * A protected click listener is stored by the subclass through the abstract setter and read back
 * with the getter.
 */
package com.valtemex.hsing.databinding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public abstract class VideoRecordBinding extends ViewDataBinding {
  public final FrameLayout rootLayout;

  public final LinearLayout controlRl;

  public final MagicIndicator indicator;

  public final ImageView ivBack;

  public final LinearLayout linBottom;

  public final ConstraintLayout lyContent;

  public final View mask;

  public final RelativeLayout plRecordedTimeLayout;

  public final ConstraintLayout clTopBar;

  public final SeekBar seekBar;

  public final SurfaceView surfaceView;

  public final ConstraintLayout top;

  public final View topMask;

  public final HSingTextXView tvAllTime;

  public final HSingTextXView tvInTime;

  public final HSingTextXView tvLevel;

  public final DrawableCenterTextView tvNextStep;

  public final HSingTextXView tvReRecord;

  public final HSingTextXView tvSaveBox;

  public final HSingTextXView tvScore;

  public final DrawableCenterTextView tvSelectBg;

  public final HSingTextXView tvTitle;

  public final ViewPager2 viewpager;

  public final DrawableCenterTextView tvPublish;

  public final HSingTextXView tvSave;

  public final DrawableCenterTextView tvSelectMaterial;

  /**
   * Null until a subclass's setClickListener assigns it.
   */
  protected View.OnClickListener mClickListener;

  protected VideoRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout rootLayout, LinearLayout controlRl, MagicIndicator indicator, ImageView ivBack,
      LinearLayout linBottom, ConstraintLayout lyContent, View mask,
      RelativeLayout plRecordedTimeLayout, ConstraintLayout clTopBar, SeekBar seekBar,
      SurfaceView surfaceView, ConstraintLayout top, View topMask, HSingTextXView tvAllTime,
      HSingTextXView tvInTime, HSingTextXView tvLevel, DrawableCenterTextView tvNextStep,
      HSingTextXView tvReRecord, HSingTextXView tvSaveBox, HSingTextXView tvScore,
      DrawableCenterTextView tvSelectBg, HSingTextXView tvTitle, ViewPager2 viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.controlRl = controlRl;
    this.indicator = indicator;
    this.ivBack = ivBack;
    this.linBottom = linBottom;
    this.lyContent = lyContent;
    this.mask = mask;
    this.plRecordedTimeLayout = plRecordedTimeLayout;
    this.clTopBar = clTopBar;
    this.seekBar = seekBar;
    this.surfaceView = surfaceView;
    this.top = top;
    this.topMask = topMask;
    this.tvAllTime = tvAllTime;
    this.tvInTime = tvInTime;
    this.tvLevel = tvLevel;
    this.tvNextStep = tvNextStep;
    this.tvReRecord = tvReRecord;
    this.tvSaveBox = tvSaveBox;
    this.tvScore = tvScore;
    this.tvSelectBg = tvSelectBg;
    this.tvTitle = tvTitle;
    this.viewpager = viewpager;
    // These three aliases must follow the fields they copy. tvPublish is the very object
    // tvNextStep refers to, so a listener or text set through one shows through the other; the
    // same holds for tvSave and tvSelectMaterial.
    this.tvPublish = this.tvNextStep;
    this.tvSave = this.tvSaveBox;
    this.tvSelectMaterial = this.tvSelectBg;
  }

  public abstract void setClickListener(View.OnClickListener clickListener);

  /**
   * Returns the last stored listener, or null if none was set.
   */
  public View.OnClickListener getClickListener() {
    return mClickListener;
  }
}
