/*
 * Connects the fragment's annotated fields to views looked up by id in the given root view, and
 * routes clicks on the cancel view to the fragment's onViewClicked. The unbind method reverses
 * both, clearing the fields and the listener.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RecordRoomRedEnvelopeFragment_ViewBinding implements Unbinder {
  private RecordRoomRedEnvelopeFragment target;

  private View cancelView;

  public RecordRoomRedEnvelopeFragment_ViewBinding(final RecordRoomRedEnvelopeFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from the layout or the view has a
    // different type, so a layout change surfaces at bind time.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleNums = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.title_nums, "field 'mTitleNums'", TextView.class);
    target.mNums = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.nums, "field 'mNums'", TextView.class);
    target.mDetailRecyclerView = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.detail_recycler_view, "field 'mDetailRecyclerView'", RecyclerView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, com.valtemex.hsing.R.id.container, "field 'mContainer'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, com.valtemex.hsing.R.id.cancel, "method 'onViewClicked'");
    // Kept so unbind can remove the click listener.
    cancelView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RecordRoomRedEnvelopeFragment target = this.target;
    // Unbinding is one-shot: a second call throws, because the target reference has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTitleNums = null;
    target.mNums = null;
    target.mDetailRecyclerView = null;
    target.mContainer = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
