/*
 * Binds the views in UserSpaceActivity's layout to its fields, and clears them again. The
 * constructor looks up each view by id in source, casts it to the field's type and stores it on
 * the target. For six clickable views it also installs a DebouncingOnClickListener that forwards
 * to the target's single onViewClicked, which must tell the views apart by v.getId(). unbind nulls
 * every field and detaches those listeners. It may be called only once per binding.
 */
package com.quavovo.hsing.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.FlowLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class UserSpaceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private UserSpaceActivity target;

  /**
   * The six view fields are kept only so that unbind can remove the click listeners it added, even
   * after the target's own fields are nulled.
   */
  private View viewPortraitIv;

  private View viewTvUserSpaceFocus;

  private View viewIvUserSpaceChat;

  private View viewTvUserSpaceDesc;

  private View viewFullImageLayout;

  private View viewClKIng;

  public UserSpaceActivity_ViewBinding(final UserSpaceActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class. The quoted string only names the field in that error message.
    target.mCollapsingLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_layout, "field 'mCollapsingLayout'", CollapsingToolbarLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mClUserInfoAvatarFocus = Utils.findRequiredViewAsType(source, R.id.cl_user_info_avatar_focus, "field 'mClUserInfoAvatarFocus'", ConstraintLayout.class);
    // For click targets the view is looked up first and cast afterwards, so the same View can hold
    // both the field and the listener.
    view = Utils.findRequiredView(source, R.id.portrait_iv, "field 'mPortraitIv' and method 'onViewClicked'");
    target.mPortraitIv = Utils.castView(view, R.id.portrait_iv, "field 'mPortraitIv'", HeadPortraitView.class);
    viewPortraitIv = view;
    // The anonymous listener captures target, so the view keeps the activity reachable until
    // unbind clears it. Debouncing in ButterKnife shares one enabled flag across all such
    // listeners, so a second click on any bound view is ignored until the main thread resets it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_space_focus, "field 'mTvUserSpaceFocus' and method 'onViewClicked'");
    target.mTvUserSpaceFocus = Utils.castView(view, R.id.tv_user_space_focus, "field 'mTvUserSpaceFocus'", TextView.class);
    viewTvUserSpaceFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_user_space_chat, "field 'mIvUserSpaceChat' and method 'onViewClicked'");
    target.mIvUserSpaceChat = Utils.castView(view, R.id.iv_user_space_chat, "field 'mIvUserSpaceChat'", ImageView.class);
    viewIvUserSpaceChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_user_space_desc, "field 'mTvUserSpaceDesc' and method 'onViewClicked'");
    target.mTvUserSpaceDesc = Utils.castView(view, R.id.tv_user_space_desc, "field 'mTvUserSpaceDesc'", TextView.class);
    viewTvUserSpaceDesc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRealToolBar = Utils.findRequiredViewAsType(source, R.id.real_tool_bar, "field 'mRealToolBar'", Toolbar.class);
    target.mActivityUserSpaceTabLayout = Utils.findRequiredViewAsType(source, R.id.activity_user_space_tab_layout, "field 'mActivityUserSpaceTabLayout'", SpaceTabLayout2.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", RTLSupportViewPager.class);
    // The field and id names are spelled "iamge" in both the layout and the activity; renaming
    // either alone breaks the lookup.
    target.mFullIamge = Utils.findRequiredViewAsType(source, R.id.full_iamge, "field 'mFullIamge'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.full_image_layout, "field 'mFullImageLayout' and method 'onViewClicked'");
    target.mFullImageLayout = Utils.castView(view, R.id.full_image_layout, "field 'mFullImageLayout'", LinearLayout.class);
    viewFullImageLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvKIngRoomNumber = Utils.findRequiredViewAsType(source, R.id.tv_k_ing_room_number, "field 'mTvKIngRoomNumber'", TextView.class);
    target.mFlUserInfo = Utils.findRequiredViewAsType(source, R.id.fl_user_info, "field 'mFlUserInfo'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.cl_k_ing, "field 'mClKIng' and method 'onViewClicked'");
    target.mClKIng = Utils.castView(view, R.id.cl_k_ing, "field 'mClKIng'", ConstraintLayout.class);
    viewClKIng = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mFlowLayoutTag = Utils.findRequiredViewAsType(source, R.id.flow_layout_tag, "field 'mFlowLayoutTag'", FlowLayout.class);
    target.tvFansNum = Utils.findRequiredViewAsType(source, R.id.tv_fans_num, "field 'tvFansNum'", HSingTextXView.class);
    target.tvFansTitle = Utils.findRequiredViewAsType(source, R.id.tv_fans_title, "field 'tvFansTitle'", HSingTextXView.class);
    target.tvCharmNum = Utils.findRequiredViewAsType(source, R.id.tv_charm_num, "field 'tvCharmNum'", HSingTextXView.class);
    target.tvCharmTitle = Utils.findRequiredViewAsType(source, R.id.tv_charm_title, "field 'tvCharmTitle'", HSingTextXView.class);
    target.mSvgaKIng = Utils.findRequiredViewAsType(source, R.id.svga_k_ing, "field 'mSvgaKIng'", WrapSVGAImageView.class);
    target.nickLayout = Utils.findRequiredViewAsType(source, R.id.nick_layout, "field 'nickLayout'", NickLayout.class);
  }

  /**
   * Must run at most once; a second call finds target null and throws IllegalStateException.
   */
  @Override
  public void unbind() {
    UserSpaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the others so the binding no longer refers to the activity even
    // if a later step throws.
    this.target = null;

    target.mCollapsingLayout = null;
    target.mAppBarLayout = null;
    target.mClUserInfoAvatarFocus = null;
    target.mPortraitIv = null;
    target.mTvUserSpaceFocus = null;
    target.mIvUserSpaceChat = null;
    target.mTvUserSpaceDesc = null;
    target.mRealToolBar = null;
    target.mActivityUserSpaceTabLayout = null;
    target.mViewPager = null;
    target.mFullIamge = null;
    target.mFullImageLayout = null;
    target.mTvKIngRoomNumber = null;
    target.mFlUserInfo = null;
    target.mClKIng = null;
    target.mFlowLayoutTag = null;
    target.tvFansNum = null;
    target.tvFansTitle = null;
    target.tvCharmNum = null;
    target.tvCharmTitle = null;
    target.mSvgaKIng = null;
    target.nickLayout = null;

    // Removing the listeners drops the anonymous classes that hold target, which nulling the
    // fields alone would leave in place.
    viewPortraitIv.setOnClickListener(null);
    viewPortraitIv = null;
    viewTvUserSpaceFocus.setOnClickListener(null);
    viewTvUserSpaceFocus = null;
    viewIvUserSpaceChat.setOnClickListener(null);
    viewIvUserSpaceChat = null;
    viewTvUserSpaceDesc.setOnClickListener(null);
    viewTvUserSpaceDesc = null;
    viewFullImageLayout.setOnClickListener(null);
    viewFullImageLayout = null;
    viewClKIng.setOnClickListener(null);
    viewClKIng = null;
  }
}
