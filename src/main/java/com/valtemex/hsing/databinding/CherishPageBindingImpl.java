/*
 * Binds the cherish page layout by finding its views once, handing them to the base binding's
 * fields, and filling two text views from fixed string resources on a binding pass. The
 * constructor maps the view tree, clears the tags used for mapping, then calls invalidateAll,
 * which sets the single dirty bit and schedules a pass. executeBindings consumes that bit under
 * the lock and applies the texts. onFieldChange reports no change and setVariable stores nothing,
 * so the texts are reapplied only after another invalidateAll.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ShadowLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.UserNickTextView;

public class CherishPageBindingImpl extends CherishPayBaseBinding {
  private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

  /**
   * Maps layout view ids to slots in the array that mapBindings fills. Slots 0, 1 and 2 are not
   * listed here, so those views are found through their binding tags instead, with slot 0 being
   * the root.
   */
  private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

  /**
   * Starts with every bit set. The constructor's invalidateAll narrows it to 0x1, and any nonzero
   * value means a binding pass is still owed.
   */
  private long dirtyFlags = -1L;

  static {
    VIEWS_WITH_IDS.put(R.id.space_tab_cherish, 3);
    VIEWS_WITH_IDS.put(R.id.view_pager_cherish, 4);
    VIEWS_WITH_IDS.put(com.km.wekara.R.id.shadow_layout, 5);
    VIEWS_WITH_IDS.put(R.id.cl_host_operation, 6);
    VIEWS_WITH_IDS.put(R.id.cl_fans_operation, 7);
    VIEWS_WITH_IDS.put(R.id.hp_cherish_fans, 8);
    VIEWS_WITH_IDS.put(R.id.tv_cherish_fans_nick, 9);
    VIEWS_WITH_IDS.put(R.id.cherish_nameplate_view, 10);
    VIEWS_WITH_IDS.put(R.id.iv_guard_star_medal, 11);
    VIEWS_WITH_IDS.put(R.id.tv_cherish_fans_time, 12);
    VIEWS_WITH_IDS.put(R.id.cherish_level_progress_bar, 13);
    VIEWS_WITH_IDS.put(R.id.cherish_level_progress_tv, 14);
    VIEWS_WITH_IDS.put(R.id.tv_cherish_month_contribute, 15);
    VIEWS_WITH_IDS.put(R.id.view_line_contribute_accompany, 16);
    VIEWS_WITH_IDS.put(R.id.tv_cherish_fans_accompany, 17);
    VIEWS_WITH_IDS.put(R.id.iv_cherish_fans_setting, 18);
  }

  public CherishPageBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The array length of 19 is one more than 18, the highest slot used in the table.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, INCLUDES, VIEWS_WITH_IDS));
  }

  private CherishPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each slot is cast to the type the base constructor expects. The arguments follow the base's
    // parameter order, not slot order, so slot 13 is passed first and the root in slot 0 is
    // fourth.
    super(bindingComponent, root, 0
        , (SeekBar) bindings[13]
        , (HSingTextXView) bindings[14]
        , (CherishNameplateView) bindings[10]
        , (ConstraintLayout) bindings[0]
        , (ConstraintLayout) bindings[7]
        , (ConstraintLayout) bindings[6]
        , (HeadPortraitView) bindings[8]
        , (ImageView) bindings[18]
        , (ImageView) bindings[11]
        , (ShadowLayout) bindings[5]
        , (SpaceTabLayout2) bindings[3]
        , (HSingTextXView) bindings[2]
        , (HSingTextXView) bindings[17]
        , (UserNickTextView) bindings[9]
        , (HSingTextXView) bindings[12]
        , (HSingTextXView) bindings[15]
        , (HSingTextXView) bindings[1]
        , (View) bindings[16]
        , (RTLSupportViewPager) bindings[4]
        );
    // Clears the tags mapBindings used to locate these three views, which leaves the view tag free
    // for other code.
    this.clPayRoot.setTag(null);
    this.tvJoinIn.setTag(null);
    this.tvDesc.setTag(null);
    setRootTag(root);
    // Schedules the first pass, so the static texts appear without any outside call.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, because 0x1 is the only bit this binding reads.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // A set bit means executeBindings has not run since the last invalidation.
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing the flags in one locked step means an invalidateAll that arrives during
    // a pass leaves its bit for the next pass instead of being lost.
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
        // setTextRes applies a string resource to the view. This branch runs only while bit 0x1 is
        // set, so the texts are set once per invalidation, not on every pass.
        ViewBindingAdapters.setTextRes(this.tvJoinIn, R.string.cherish_edit);
        ViewBindingAdapters.setTextRes(this.tvDesc, R.string.cherish_host_setting_desc);
    }
  }
}
