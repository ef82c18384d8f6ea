/*
 * Binds the title, seat grid, divider line and cancel view of a KRoomSelectSeatDialog to its
 * fields, and sends cancel clicks to the dialog's no-argument onViewClicked. The dialog creates it
 * through ButterKnife.bind in onCreateView and clears it with unbind in onDestroyView.
 */
package com.quavovo.hsing.room.kroom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavovo.hsing.views.HSingTextXView;

public class KRoomSelectSeatDialog_ViewBinding implements Unbinder {
  private KRoomSelectSeatDialog target;

  private View cancelView;

  public KRoomSelectSeatDialog_ViewBinding(final KRoomSelectSeatDialog target, View source) {
    this.target = target;

    View view;
    // The app's resource ids are written out in full because the short name R refers to the
    // butterknife R class imported above.
    target.mTitle = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.title, "field 'mTitle'", HSingTextXView.class);
    target.mRvSeats = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.rv_seats, "field 'mRvSeats'", RecyclerView.class);
    target.mLine = Utils.findRequiredView(source, com.valtemex.hsing.R.id.line, "field 'mLine'");
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.cancel, "field 'mCancel' and method 'onViewClicked'");
    target.mCancel = Utils.castView(view, com.valtemex.hsing.R.id.cancel, "field 'mCancel'", HSingTextXView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    KRoomSelectSeatDialog target = this.target;
    // A second unbind throws, which is why the dialog nulls its unbinder after calling it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRvSeats = null;
    target.mLine = null;
    target.mCancel = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
