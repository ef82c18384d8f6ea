/*
 * Binds the six views of the arena result layout to ArenaResultDialog's `@BindView` fields and
 * nulls them again on `unbind`. Each lookup throws if its id is missing or has a different view
 * type.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HeadPortraitView;

public class ArenaResultDialog_ViewBinding implements Unbinder {
  private ArenaResultDialog target;

  /**
   * The lookup order does not matter. Each field depends only on its own id in `source`.
   */
  public ArenaResultDialog_ViewBinding(ArenaResultDialog target, View source) {
    this.target = target;

    target.mWinImg = Utils.findRequiredViewAsType(source, R.id.win_img, "field 'mWinImg'", HeadPortraitView.class);
    target.mWinName = Utils.findRequiredViewAsType(source, R.id.win_name, "field 'mWinName'", TextView.class);
    target.mLoserName = Utils.findRequiredViewAsType(source, R.id.faile_name, "field 'mLoserName'", TextView.class);
    target.mLoserImg = Utils.findRequiredViewAsType(source, R.id.faile_img, "field 'mLoserImg'", HeadPortraitView.class);
    target.mKo = Utils.findRequiredViewAsType(source, R.id.ko, "field 'mKo'", ImageView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ArenaResultDialog target = this.target;
    // The target is nulled before the fields are cleared, so calling `unbind` twice throws instead
    // of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWinImg = null;
    target.mWinName = null;
    target.mLoserName = null;
    target.mLoserImg = null;
    target.mKo = null;
    target.mContainer = null;
  }
}
