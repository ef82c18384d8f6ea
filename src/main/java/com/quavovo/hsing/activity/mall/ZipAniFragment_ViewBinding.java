/*
 * Binds the three views ZipAniFragment needs and clears them again. Each lookup throws
 * IllegalStateException if its id is missing or the view is of another type.
 */
package com.quavovo.hsing.activity.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;

public class ZipAniFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind.
   */
  private ZipAniFragment target;

  public ZipAniFragment_ViewBinding(ZipAniFragment target, View source) {
    this.target = target;

    target.kroomSpineRl = Utils.findRequiredViewAsType(source, R.id.kroom_spine_rl, "field 'kroomSpineRl'", RelativeLayout.class);
    target.spineLl = Utils.findRequiredViewAsType(source, R.id.spine_ll, "field 'spineLl'", LinearLayout.class);
    target.flMaskZipAni = Utils.findRequiredViewAsType(source, R.id.fl_mask_zip_ani, "field 'flMaskZipAni'", FrameLayout.class);
  }

  /**
   * A second call finds target null and throws, because the field is cleared before the views are.
   */
  @Override
  public void unbind() {
    ZipAniFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.kroomSpineRl = null;
    target.spineLl = null;
    target.flMaskZipAni = null;

  }
}
