/*
 * Connects the views of one inflated layout to a KRoomInfoFragmentNew: the constructor looks up
 * each required view by id, checks its type, stores it in the target's field and, for the
 * clickable ones, attaches a debouncing listener that forwards the click to target.onViewClicked.
 * Each clickable view is also kept in a field here so unbind can detach its listener. After unbind
 * the target's bound fields are null and this binding holds no reference to the target or its
 * views; a second unbind call throws IllegalStateException.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.KRoomInfoItemView;
import com.quavovo.hsing.views.RoundImageView1;

public class KRoomInfoFragmentNew_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind; null here is what marks the binding
   * as already cleared.
   */
  private KRoomInfoFragmentNew target;

  /**
   * Each view field mirrors one clickable target field and exists so unbind can remove that view's
   * listener; the three views bound without a listener get no such field.
   */
  private View viewIvKroomInfoBg;

  private View viewIvKroomInfoCover;

  private View viewTvKroomInfoName;

  private View viewTvKroomInfoNumber;

  private View viewTvKroomInfoMode;

  /**
   * The four mode views (free, pk, ring, entertainment) report to the same onViewClicked, so the
   * target must tell them apart by view id.
   */
  private View viewTvModeFree;

  private View viewTvModePk;

  private View viewTvModeRing;

  private View viewTvModeEntertainment;

  /**
   * Kept as plain View because unbind only needs setOnClickListener, whatever the bound type.
   */
  private View viewKriVip;

  private View viewKriUpdate;

  private View viewKriBanned;

  private View viewKriBlock;

  private View viewKriHost;

  private View viewKriAccess;

  private View viewKriSorting;

  private View viewKriSortingLimit;

  private View viewKriIntro;

  private View viewKriAnnouncement;

  private View viewKriAdmin;

  private View viewHstChangeCover;

  private View viewKriOwner;

  private View viewKriRingSet;

  private View viewKriEntertainmentThemeLibrary;

  private View viewKriCreateClanRoom;

  /**
   * target is final so the anonymous listeners can capture it; they call the parameter, not
   * this.target, so nulling the field alone does not detach them.
   */
  public KRoomInfoFragmentNew_ViewBinding(final KRoomInfoFragmentNew target, View source) {
    this.target = target;

    // Reused for every lookup; each block assigns it before use.
    View view;
    // findRequiredView throws IllegalStateException, quoting the description string, when source
    // has no view with this id, so a layout missing any of these ids fails at bind time.
    view = Utils.findRequiredView(source, R.id.iv_kroom_info_bg, "field 'mIvKroomInfoBg' and method 'onViewClicked'");
    // castView throws if the found view is not an ImageView, again quoting the field name.
    target.mIvKroomInfoBg = Utils.castView(view, R.id.iv_kroom_info_bg, "field 'mIvKroomInfoBg'", ImageView.class);
    viewIvKroomInfoBg = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances: a click on any
    // bound view blocks further bound clicks until the flag is reset by a runnable posted to the
    // main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Runs only for clicks the debouncer lets through and passes the clicked view so the
        // target can branch on its id.
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_kroom_info_cover, "field 'mIvKroomInfoCover' and method 'onViewClicked'");
    // Bound as RoundImageView1; a view of another type under this id fails castView.
    target.mIvKroomInfoCover = Utils.castView(view, R.id.iv_kroom_info_cover, "field 'mIvKroomInfoCover'", RoundImageView1.class);
    viewIvKroomInfoCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kroom_info_name, "field 'mTvKroomInfoName' and method 'onViewClicked'");
    // Name, number and mode below are all checked as HSingTextXView.
    target.mTvKroomInfoName = Utils.castView(view, R.id.tv_kroom_info_name, "field 'mTvKroomInfoName'", HSingTextXView.class);
    viewTvKroomInfoName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kroom_info_number, "field 'mTvKroomInfoNumber' and method 'onViewClicked'");
    target.mTvKroomInfoNumber = Utils.castView(view, R.id.tv_kroom_info_number, "field 'mTvKroomInfoNumber'", HSingTextXView.class);
    viewTvKroomInfoNumber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kroom_info_mode, "field 'mTvKroomInfoMode' and method 'onViewClicked'");
    target.mTvKroomInfoMode = Utils.castView(view, R.id.tv_kroom_info_mode, "field 'mTvKroomInfoMode'", HSingTextXView.class);
    viewTvKroomInfoMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The mode options are plain TextViews, unlike the mode label above them.
    view = Utils.findRequiredView(source, R.id.tv_mode_free, "field 'mTvModeFree' and method 'onViewClicked'");
    target.mTvModeFree = Utils.castView(view, R.id.tv_mode_free, "field 'mTvModeFree'", TextView.class);
    viewTvModeFree = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mode_pk, "field 'mTvModePk' and method 'onViewClicked'");
    target.mTvModePk = Utils.castView(view, R.id.tv_mode_pk, "field 'mTvModePk'", TextView.class);
    viewTvModePk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mode_ring, "field 'mTvModeRing' and method 'onViewClicked'");
    target.mTvModeRing = Utils.castView(view, R.id.tv_mode_ring, "field 'mTvModeRing'", TextView.class);
    viewTvModeRing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mode_entertainment, "field 'mTvModeEntertainment' and method 'onViewClicked'");
    target.mTvModeEntertainment = Utils.castView(view, R.id.tv_mode_entertainment, "field 'mTvModeEntertainment'", TextView.class);
    viewTvModeEntertainment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here the item rows are checked as KRoomInfoItemView; each still gets its own listener
    // and view field.
    view = Utils.findRequiredView(source, R.id.kri_vip, "field 'mKriVip' and method 'onViewClicked'");
    target.mKriVip = Utils.castView(view, R.id.kri_vip, "field 'mKriVip'", KRoomInfoItemView.class);
    viewKriVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_update, "field 'mKriUpdate' and method 'onViewClicked'");
    target.mKriUpdate = Utils.castView(view, R.id.kri_update, "field 'mKriUpdate'", KRoomInfoItemView.class);
    viewKriUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_banned, "field 'mKriBanned' and method 'onViewClicked'");
    target.mKriBanned = Utils.castView(view, R.id.kri_banned, "field 'mKriBanned'", KRoomInfoItemView.class);
    viewKriBanned = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_block, "field 'mKriBlock' and method 'onViewClicked'");
    target.mKriBlock = Utils.castView(view, R.id.kri_block, "field 'mKriBlock'", KRoomInfoItemView.class);
    viewKriBlock = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_host, "field 'mKriHost' and method 'onViewClicked'");
    target.mKriHost = Utils.castView(view, R.id.kri_host, "field 'mKriHost'", KRoomInfoItemView.class);
    viewKriHost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_access, "field 'mKriAccess' and method 'onViewClicked'");
    target.mKriAccess = Utils.castView(view, R.id.kri_access, "field 'mKriAccess'", KRoomInfoItemView.class);
    viewKriAccess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_sorting, "field 'mKriSorting' and method 'onViewClicked'");
    target.mKriSorting = Utils.castView(view, R.id.kri_sorting, "field 'mKriSorting'", KRoomInfoItemView.class);
    viewKriSorting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_sorting_limit, "field 'mKriSortingLimit' and method 'onViewClicked'");
    target.mKriSortingLimit = Utils.castView(view, R.id.kri_sorting_limit, "field 'mKriSortingLimit'", KRoomInfoItemView.class);
    viewKriSortingLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Required and type-checked but given no listener and no view field, so unbind only clears the
    // target field.
    target.mPortraitLayout = Utils.findRequiredViewAsType(source, R.id.portrait_layout, "field 'mPortraitLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.kri_intro, "field 'mKriIntro' and method 'onViewClicked'");
    target.mKriIntro = Utils.castView(view, R.id.kri_intro, "field 'mKriIntro'", KRoomInfoItemView.class);
    viewKriIntro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_announcement, "field 'mKriAnnouncement' and method 'onViewClicked'");
    target.mKriAnnouncement = Utils.castView(view, R.id.kri_announcement, "field 'mKriAnnouncement'", KRoomInfoItemView.class);
    viewKriAnnouncement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_admin, "field 'mKriAdmin' and method 'onViewClicked'");
    target.mKriAdmin = Utils.castView(view, R.id.kri_admin, "field 'mKriAdmin'", KRoomInfoItemView.class);
    viewKriAdmin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hst_change_cover, "field 'mHstChangeCover' and method 'onViewClicked'");
    // An HSingTextXView placed among the item rows; it routes through the same onViewClicked.
    target.mHstChangeCover = Utils.castView(view, R.id.hst_change_cover, "field 'mHstChangeCover'", HSingTextXView.class);
    viewHstChangeCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_owner, "field 'mKriOwner' and method 'onViewClicked'");
    target.mKriOwner = Utils.castView(view, R.id.kri_owner, "field 'mKriOwner'", KRoomInfoItemView.class);
    viewKriOwner = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Like portrait_layout, bound for access only, with no click handling.
    target.mClKroomInfoMode = Utils.findRequiredViewAsType(source, R.id.cl_kroom_info_mode, "field 'mClKroomInfoMode'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.kri_ring_set, "field 'mKriRingSet' and method 'onViewClicked'");
    target.mKriRingSet = Utils.castView(view, R.id.kri_ring_set, "field 'mKriRingSet'", KRoomInfoItemView.class);
    viewKriRingSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kri_entertainment_theme_library, "field 'mKriEntertainmentThemeLibrary' and method 'onViewClicked'");
    target.mKriEntertainmentThemeLibrary = Utils.castView(view, R.id.kri_entertainment_theme_library, "field 'mKriEntertainmentThemeLibrary'", KRoomInfoItemView.class);
    viewKriEntertainmentThemeLibrary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Bound without a listener, so a missing mode_tip_tv still fails binding but taps on it are
    // not forwarded.
    target.modeTipTv = Utils.findRequiredViewAsType(source, R.id.mode_tip_tv, "field 'modeTipTv'", TextView.class);
    // The last of the 25 clickable bindings; with the three listener-free ones the target receives
    // 28 fields in all.
    view = Utils.findRequiredView(source, R.id.kri_create_clan_room, "field 'kriCreateClanRoom' and method 'onViewClicked'");
    target.kriCreateClanRoom = Utils.castView(view, R.id.kri_create_clan_room, "field 'kriCreateClanRoom'", KRoomInfoItemView.class);
    viewKriCreateClanRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Undoes the constructor: nulls the fragment's bound fields, then detaches every listener set
   * here.
   */
  @Override
  public void unbind() {
    // Copied to a local before the field is cleared so the rest of the method can still reach the
    // fragment.
    KRoomInfoFragmentNew target = this.target;
    // Guards against a second call, which would otherwise dereference views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so once this runs any later unbind call throws.
    this.target = null;

    // Nulls all 28 bound fields, including mPortraitLayout, mClKroomInfoMode and modeTipTv, so the
    // fragment keeps no views from the old layout.
    target.mIvKroomInfoBg = null;
    target.mIvKroomInfoCover = null;
    target.mTvKroomInfoName = null;
    target.mTvKroomInfoNumber = null;
    target.mTvKroomInfoMode = null;
    target.mTvModeFree = null;
    target.mTvModePk = null;
    target.mTvModeRing = null;
    target.mTvModeEntertainment = null;
    target.mKriVip = null;
    target.mKriUpdate = null;
    target.mKriBanned = null;
    target.mKriBlock = null;
    target.mKriHost = null;
    target.mKriAccess = null;
    target.mKriSorting = null;
    target.mKriSortingLimit = null;
    target.mPortraitLayout = null;
    target.mKriIntro = null;
    target.mKriAnnouncement = null;
    target.mKriAdmin = null;
    target.mHstChangeCover = null;
    target.mKriOwner = null;
    target.mClKroomInfoMode = null;
    target.mKriRingSet = null;
    target.mKriEntertainmentThemeLibrary = null;
    target.modeTipTv = null;
    target.kriCreateClanRoom = null;

    // Removing each listener drops the anonymous DebouncingOnClickListener, and the target it
    // captured, from the view; the field is nulled right after so this binding releases the view
    // too.
    viewIvKroomInfoBg.setOnClickListener(null);
    viewIvKroomInfoBg = null;
    viewIvKroomInfoCover.setOnClickListener(null);
    viewIvKroomInfoCover = null;
    viewTvKroomInfoName.setOnClickListener(null);
    viewTvKroomInfoName = null;
    viewTvKroomInfoNumber.setOnClickListener(null);
    viewTvKroomInfoNumber = null;
    viewTvKroomInfoMode.setOnClickListener(null);
    viewTvKroomInfoMode = null;
    viewTvModeFree.setOnClickListener(null);
    viewTvModeFree = null;
    viewTvModePk.setOnClickListener(null);
    viewTvModePk = null;
    viewTvModeRing.setOnClickListener(null);
    viewTvModeRing = null;
    viewTvModeEntertainment.setOnClickListener(null);
    viewTvModeEntertainment = null;
    // The item-row views are cleared in the same order they were bound.
    viewKriVip.setOnClickListener(null);
    viewKriVip = null;
    viewKriUpdate.setOnClickListener(null);
    viewKriUpdate = null;
    viewKriBanned.setOnClickListener(null);
    viewKriBanned = null;
    viewKriBlock.setOnClickListener(null);
    viewKriBlock = null;
    viewKriHost.setOnClickListener(null);
    viewKriHost = null;
    viewKriAccess.setOnClickListener(null);
    viewKriAccess = null;
    viewKriSorting.setOnClickListener(null);
    viewKriSorting = null;
    viewKriSortingLimit.setOnClickListener(null);
    viewKriSortingLimit = null;
    viewKriIntro.setOnClickListener(null);
    viewKriIntro = null;
    viewKriAnnouncement.setOnClickListener(null);
    viewKriAnnouncement = null;
    viewKriAdmin.setOnClickListener(null);
    viewKriAdmin = null;
    viewHstChangeCover.setOnClickListener(null);
    viewHstChangeCover = null;
    viewKriOwner.setOnClickListener(null);
    viewKriOwner = null;
    viewKriRingSet.setOnClickListener(null);
    viewKriRingSet = null;
    viewKriEntertainmentThemeLibrary.setOnClickListener(null);
    viewKriEntertainmentThemeLibrary = null;
    viewKriCreateClanRoom.setOnClickListener(null);
    // After this line neither the views nor this binding refer to the fragment.
    viewKriCreateClanRoom = null;
  }
}
