/*
 * Binds a recording screen's layout of 23 view slots into PlayerPagerBinding, covering a
 * SurfaceView, lyric view, seek bar, indicator and ViewPager2 among others. Its single variable, a
 * click listener with id 2, is shared by five views: imageCover, constraintMain, tvNextStep,
 * tvReRecord and tvSave. The handler therefore tells them apart from the View argument it
 * receives. setClickListener sets dirty bit 0x1 and invalidateAll sets 0x2; executeBindings
 * attaches the listener for either bit and fills the three button labels only on 0x2.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LyricView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class RecordActivityBinding extends PlayerPagerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  /**
   * Declared after the id table but still initialised per instance; it starts at all ones and
   * becomes 0x2 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1L;
  
  static {
    // These ids fill slots 6 to 22; slots 1 to 5 are the views carrying bound values, and slot 0
    // is the FrameLayout root.
    sViewsWithIds.put(R.id.lyContent, 6);
    sViewsWithIds.put(R.id.surface_view, 7);
    sViewsWithIds.put(R.id.mask, 8);
    sViewsWithIds.put(R.id.pl_recorded_time_layout, 9);
    sViewsWithIds.put(R.id.tvInTime, 10);
    sViewsWithIds.put(R.id.tvAllTime, 11);
    sViewsWithIds.put(R.id.seekBar, 12);
    sViewsWithIds.put(R.id.lyric_view, 13);
    sViewsWithIds.put(R.id.control_rl, 14);
    sViewsWithIds.put(R.id.indicator, 15);
    sViewsWithIds.put(R.id.viewpager, 16);
    sViewsWithIds.put(R.id.lin_bottom, 17);
    sViewsWithIds.put(R.id.topMask, 18);
    sViewsWithIds.put(R.id.top, 19);
    sViewsWithIds.put(R.id.tvTitle, 20);
    sViewsWithIds.put(R.id.tvLevel, 21);
    sViewsWithIds.put(R.id.tvScore, 22);
  }
  
  public RecordActivityBinding(DataBindingComponent bindingComponent, View root) {
    // The count 23 is one more than the highest slot, 22, used in the id table and the private
    // constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled;
    // Id 2 is the only variable; other ids return false.
    if (2 == variableId) {
      setClickListener((View.OnClickListener)variable);
      handled = true;
    } else {
      handled = false;
    }
    return handled;
  }
  
  @Override
  public void setClickListener(View.OnClickListener clickListener) {
    this.mClickListener = clickListener;
    synchronized (this) {
      this.mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized (this) {
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    } 
    View.OnClickListener onClickListener = this.mClickListener;
    // Worked case: a listener set before the first pass leaves the snapshot at 0x2 | 0x1 = 0x3 and
    // is attached to all five views at once. A later change gives 0x1 and reattaches it without
    // touching the labels.
    if ((0x3L & dirtyFlags) != 0L) {
      this.imageCover.setOnClickListener(onClickListener);
      this.constraintMain.setOnClickListener(onClickListener);
      this.tvNextStep.setOnClickListener(onClickListener);
      this.tvReRecord.setOnClickListener(onClickListener);
      this.tvSave.setOnClickListener(onClickListener);
    } 
    // The labels are written through setTextRes only on a full rebind, so any text set on these
    // three views elsewhere stays until invalidateAll runs.
    if ((dirtyFlags & 0x2L) != 0L) {
      ViewBindingAdapters.setTextRes(this.tvNextStep, R.string.next_step1);
      ViewBindingAdapters.setTextRes(this.tvReRecord, R.string.re_recorded2);
      ViewBindingAdapters.setTextRes(this.tvSave, R.string.save_box);
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      boolean pending;
      if (this.mDirtyFlags != 0L) {
        pending = true;
      } else {
        pending = false;
      } 
      return pending;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 2L;
    } 
    requestRebind();
  }
  
  private RecordActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout)bindings[0], (LinearLayout)bindings[14], (MagicIndicator)bindings[15], (ImageView)bindings[2], (LinearLayout)bindings[17], (ConstraintLayout)bindings[6], (LyricView)bindings[13], (View)bindings[8], (RelativeLayout)bindings[9], (ConstraintLayout)bindings[1], (SeekBar)bindings[12], (SurfaceView)bindings[7], (ConstraintLayout)bindings[19], (View)bindings[18], (HSingTextXView)bindings[11], (HSingTextXView)bindings[10], (HSingTextXView)bindings[21], (DrawableCenterTextView)bindings[4], (HSingTextXView)bindings[5], (HSingTextXView)bindings[3], (HSingTextXView)bindings[22], (HSingTextXView)bindings[20], (ViewPager2)bindings[16]);
    this.rootLayout.setTag(null);
    this.imageCover.setTag(null);
    this.constraintMain.setTag(null);
    this.tvNextStep.setTag(null);
    this.tvReRecord.setTag(null);
    this.tvSave.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}
