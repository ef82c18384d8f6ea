/*
 * Gives typed access to the views of the live-finished summary screen: background and avatar
 * images, two info rows, and text views for count, duration, audience, fans, income, the back
 * action and the finished title. It also holds the click listener that concrete subclasses attach.
 * Subclasses must implement setClickListener so that the listener reaches the views on the next
 * binding pass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class LiveFinishedBaseBinding extends ViewDataBinding {
  // views
  @NonNull
  public final ImageView ivAvatar;
  @NonNull
  public final ImageView ivBg;
  @NonNull
  public final LinearLayout liveFinishedInfoRow1;
  @NonNull
  public final LinearLayout liveFinishedInfoRow2;
  @NonNull
  public final HSingTextXView tvAudience;
  @NonNull
  public final HSingTextXView tvCount;
  @NonNull
  public final HSingTextXView tvDuration;
  @NonNull
  public final HSingTextXView tvFans;
  @NonNull
  public final HSingTextXView tvGoBack;
  @NonNull
  public final HSingTextXView tvIncome;
  @NonNull
  public final HSingTextXView tvLiveFinished;
  /**
   * Second name for tvLiveFinished, assigned last in the constructor.
   */
  public final HSingTextXView tvTitle;
  // listeners
  @Nullable
  protected View.OnClickListener clickListener;

  protected LiveFinishedBaseBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ImageView ivAvatar, @NonNull ImageView ivBg,
      @NonNull LinearLayout liveFinishedInfoRow1, @NonNull LinearLayout liveFinishedInfoRow2,
      @NonNull HSingTextXView tvAudience, @NonNull HSingTextXView tvCount,
      @NonNull HSingTextXView tvDuration, @NonNull HSingTextXView tvFans,
      @NonNull HSingTextXView tvGoBack, @NonNull HSingTextXView tvIncome,
      @NonNull HSingTextXView tvLiveFinished) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAvatar = ivAvatar;
    this.ivBg = ivBg;
    this.liveFinishedInfoRow1 = liveFinishedInfoRow1;
    this.liveFinishedInfoRow2 = liveFinishedInfoRow2;
    this.tvAudience = tvAudience;
    this.tvCount = tvCount;
    this.tvDuration = tvDuration;
    this.tvFans = tvFans;
    this.tvGoBack = tvGoBack;
    this.tvIncome = tvIncome;
    this.tvLiveFinished = tvLiveFinished;
    this.tvTitle = this.tvLiveFinished;
  }
  /**
   * The shown implementation stores the listener and schedules a rebind rather than touching the
   * views directly.
   */
  public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
}
