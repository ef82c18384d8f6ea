/*
 * Holds the root layout, the live lyric view and the tip text of a lyric panel, with lyric as a
 * second name for the lyric view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LyricViewLive;

public abstract class LyricBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ConstraintLayout layoutRoot;
  @NonNull
  public final LyricViewLive lyricView;
  @NonNull
  public final HSingTextXView tvTip;
  public final LyricViewLive lyric;

  protected LyricBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ConstraintLayout layoutRoot,
      @NonNull LyricViewLive lyricView, @NonNull HSingTextXView tvTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRoot = layoutRoot;
    this.lyricView = lyricView;
    this.tvTip = tvTip;
    // Copies lyricView after it is assigned, so both fields always hold the same view.
    this.lyric = this.lyricView;
  }
}
