/*
 * Wires the album screen's views into the activity. The constructor finds each view by id in the
 * source view, stores it in the activity's field and attaches a debounced click listener that
 * forwards to onViewClicked. unbind detaches those listeners and clears the fields, and the
 * private view fields exist so unbind can reach the clicked views again.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

public class AlbumGridActivity_ViewBinding implements Unbinder {
  private AlbumGridActivity target;

  private View viewIvDeletePic;

  private View viewActivityAlbumLayout;

  private View viewActivityAlbumNoData;

  private View viewNoDataRootLayout;

  public AlbumGridActivity_ViewBinding(final AlbumGridActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error raised when the id is not found in source.
    target.mActivityAlbumRv = Utils.findRequiredViewAsType(source, R.id.activity_album_rv, "field 'mActivityAlbumRv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete_pic, "field 'mIvDeletePic' and method 'onViewClicked'");
    target.mIvDeletePic = Utils.castView(view, R.id.iv_delete_pic, "field 'mIvDeletePic'", ImageView.class);
    viewIvDeletePic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_album_layout, "field 'mActivityAlbumLayout' and method 'onViewClicked'");
    target.mActivityAlbumLayout = Utils.castView(view, R.id.activity_album_layout, "field 'mActivityAlbumLayout'", ConstraintLayout.class);
    viewActivityAlbumLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_album_no_data, "field 'mActivityAlbumNoData' and method 'onViewClicked'");
    target.mActivityAlbumNoData = Utils.castView(view, R.id.activity_album_no_data, "field 'mActivityAlbumNoData'", NoDataView2.class);
    viewActivityAlbumNoData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view only gets a click listener; the activity has no field for it, and onViewClicked
    // tells it apart by its id.
    view = Utils.findRequiredView(source, R.id.no_data_root_layout, "method 'onViewClicked'");
    viewNoDataRootLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumGridActivity target = this.target;
    // A second call fails instead of silently doing nothing; target is cleared first, so the
    // bindings count as released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActivityAlbumRv = null;
    target.mIvDeletePic = null;
    target.mActivityAlbumLayout = null;
    target.mActivityAlbumNoData = null;

    // Listeners are removed from the stored views so they no longer reach the activity after
    // unbinding.
    viewIvDeletePic.setOnClickListener(null);
    viewIvDeletePic = null;
    viewActivityAlbumLayout.setOnClickListener(null);
    viewActivityAlbumLayout = null;
    viewActivityAlbumNoData.setOnClickListener(null);
    viewActivityAlbumNoData = null;
    viewNoDataRootLayout.setOnClickListener(null);
    viewNoDataRootLayout = null;
  }
}
