/*
 * Binds TopicActivity's view fields from a source view using ButterKnife's Utils helpers and sends
 * back-button clicks to onViewClicked through a debouncing listener. unbind nulls every bound
 * field and removes that listener, so it can run only once per binding.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.RoundImageView1;

public class TopicActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private TopicActivity target;

  /**
   * Kept only so that unbind can remove the click listener set in the constructor.
   */
  private View backView;

  public TopicActivity_ViewBinding(final TopicActivity target, View source) {
    this.target = target;

    View view;
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
    // The required lookups throw if the layout has no view with the id, naming the field in the
    // message.
    view = Utils.findRequiredView(source, R.id.back, "field 'mBack' and method 'onViewClicked'");
    target.mBack = Utils.castView(view, R.id.back, "field 'mBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mHeadImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'mHeadImg'", RoundImageView1.class);
    target.mTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'mTitle'", TextView.class);
    target.mAmount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'mAmount'", TextView.class);
    target.tvSongNum = Utils.findRequiredViewAsType(source, R.id.tvSongNum, "field 'tvSongNum'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TopicActivity target = this.target;
    // A second call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.mBack = null;
    target.mHeadImg = null;
    target.mTitle = null;
    target.mAmount = null;
    target.tvSongNum = null;
    target.mRecyclerView = null;

    // Removing the listener drops the anonymous listener's reference to the target activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
