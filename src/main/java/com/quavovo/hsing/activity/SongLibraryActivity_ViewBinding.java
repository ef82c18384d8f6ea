/*
 * Connects SongLibraryActivity's fields to views in the inflated layout and routes taps on five
 * views to its onViewClicked. The constructor looks up each view by id, casting it to the field's
 * type, and keeps each clickable view in its own field so unbind can detach that listener later.
 * unbind nulls the target's view fields, then clears each listener and reference; it may run once,
 * and a second call throws IllegalStateException.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.BannerCirclePageIndicator;
import com.quavovo.hsing.views.HSingTextXView;

public class SongLibraryActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the unbound flag: null once unbind has run.
   */
  private SongLibraryActivity target;

  /**
   * These view references exist only so unbind can remove the listener from the same view it was
   * set on.
   */
  private View rlPublicVideoView;

  private View rlSingSingleView;

  private View rlSingSelectedView;

  private View rlSingLocalView;

  private View searchView;

  /**
   * Every lookup is required, so the source layout must contain all these ids, or binding fails
   * with a message naming the field or method.
   */
  public SongLibraryActivity_ViewBinding(final SongLibraryActivity target, View source) {
    this.target = target;

    View view;
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.mLinearLayout, "field 'mLinearLayout'", LinearLayout.class);
    target.tvPublicVideo = Utils.findRequiredViewAsType(source, R.id.tv_public_video, "field 'tvPublicVideo'", HSingTextXView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", HorizontalScrollView.class);
    target.rvConfig = Utils.findRequiredViewAsType(source, R.id.rv_config, "field 'rvConfig'", RecyclerView.class);
    // The message names both the field and the method because this view supplies both.
    view = Utils.findRequiredView(source, R.id.rl_public_video, "field 'rlPublicVideo' and method 'onViewClicked'");
    target.rlPublicVideo = Utils.castView(view, R.id.rl_public_video, "field 'rlPublicVideo'", CardView.class);
    rlPublicVideoView = view;
    // Each listener forwards to the same onViewClicked, which switches on the view id;
    // DebouncingOnClickListener suppresses rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.vpSongLibrary = Utils.findRequiredViewAsType(source, R.id.vp_song_library, "field 'vpSongLibrary'", AutoScrollViewPager.class);
    view = Utils.findRequiredView(source, R.id.rl_sing_single, "field 'rlSingSingle' and method 'onViewClicked'");
    target.rlSingSingle = Utils.castView(view, R.id.rl_sing_single, "field 'rlSingSingle'", CardView.class);
    rlSingSingleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivSingSelected = Utils.findRequiredViewAsType(source, R.id.iv_sing_selected, "field 'ivSingSelected'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_sing_selected, "field 'rlSingSelected' and method 'onViewClicked'");
    target.rlSingSelected = Utils.castView(view, R.id.rl_sing_selected, "field 'rlSingSelected'", CardView.class);
    rlSingSelectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivSingLocal = Utils.findRequiredViewAsType(source, R.id.iv_sing_local, "field 'ivSingLocal'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_sing_local, "field 'rlSingLocal' and method 'onViewClicked'");
    target.rlSingLocal = Utils.castView(view, R.id.rl_sing_local, "field 'rlSingLocal'", CardView.class);
    rlSingLocalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.ivSingSingle = Utils.findRequiredViewAsType(source, R.id.iv_sing_single, "field 'ivSingSingle'", ImageView.class);
    target.tvSingSingle = Utils.findRequiredViewAsType(source, R.id.tv_sing_single, "field 'tvSingSingle'", TextView.class);
    target.tvSingSelected = Utils.findRequiredViewAsType(source, R.id.tv_sing_selected, "field 'tvSingSelected'", TextView.class);
    target.tvSingLocal = Utils.findRequiredViewAsType(source, R.id.tv_sing_local, "field 'tvSingLocal'", TextView.class);
    target.bannerSongLibrary = Utils.findRequiredViewAsType(source, R.id.banner_song_library, "field 'bannerSongLibrary'", FrameLayout.class);
    target.indicatorSongLibrary = Utils.findRequiredViewAsType(source, R.id.indicator_song_library, "field 'indicatorSongLibrary'", BannerCirclePageIndicator.class);
    // The search bar has a click handler but no field, so its view is kept only in searchView.
    view = Utils.findRequiredView(source, R.id.tv_search_song_singer, "method 'onViewClicked'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes any later call hit the exception.
    SongLibraryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields stops the activity from holding views after unbinding.
    target.mLinearLayout = null;
    target.tvPublicVideo = null;
    target.mScrollView = null;
    target.rvConfig = null;
    target.rlPublicVideo = null;
    target.vpSongLibrary = null;
    target.rlSingSingle = null;
    target.ivSingSelected = null;
    target.rlSingSelected = null;
    target.ivSingLocal = null;
    target.rlSingLocal = null;
    target.ivSingSingle = null;
    target.tvSingSingle = null;
    target.tvSingSelected = null;
    target.tvSingLocal = null;
    target.bannerSongLibrary = null;
    target.indicatorSongLibrary = null;

    // Removing the listeners cuts the path from the views back to the activity.
    rlPublicVideoView.setOnClickListener(null);
    rlPublicVideoView = null;
    rlSingSingleView.setOnClickListener(null);
    rlSingSingleView = null;
    rlSingSelectedView.setOnClickListener(null);
    rlSingSelectedView = null;
    rlSingLocalView.setOnClickListener(null);
    rlSingLocalView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
