/*
 * Wires the views of a prop details screen to fields of PropDetailsActivity and detaches them
 * again. The constructor looks up each view by resource id under the given source view and stores
 * it on the target. Four of those views (preview, use, buy and bean) also get a debounced click
 * listener that forwards to the target's single onViewClicked(View) method. These four are also
 * kept in this object so unbind can remove their listeners. unbind may run at most once after
 * construction; it nulls every target field and listener so the binding no longer links the
 * activity and its views.
 */
package com.quavovo.hsing.activity.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.ClanNameplateView;
import com.quavovo.hsing.views.ClanTagView;
import com.quavovo.hsing.views.GiftAniView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.RoundImageView1;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class PropDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set in the constructor and cleared by unbind, which treats
   * null here as a sign that unbinding already happened.
   */
  private PropDetailsActivity target;

  /**
   * Kept only so unbind can remove the click listener from the bean view. The three View fields
   * below do the same for the use, preview and buy views.
   */
  private View beanView;

  private View propUseView;

  private View previewView;

  private View buyView;

  /**
   * Every lookup is required. If an id is absent under source, or the view found is not of the
   * stated class, Utils throws an IllegalStateException whose message includes the quoted field
   * text. The layout must therefore contain all of these ids. The target's fields are assigned
   * directly from this class, so none of them can be private.
   */
  public PropDetailsActivity_ViewBinding(final PropDetailsActivity target, View source) {
    this.target = target;

    // Reused for each clickable view so one plain View reference can be cast into the typed field
    // and also kept for listener removal.
    View view;
    // If any lookup throws, the fields assigned before it stay set on the target and the later
    // ones keep their old values. No listener is attached past that point.
    target.mIvCar = Utils.findRequiredViewAsType(source, R.id.iv_car, "field 'mIvCar'", ImageView.class);
    target.mTvDescCar = Utils.findRequiredViewAsType(source, R.id.tv_desc_car, "field 'mTvDescCar'", HSingTextXView.class);
    // Fetched untyped first and then cast, because the same instance is needed both as the
    // HSingTextXView field and as the listener holder stored in previewView.
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'mTvPreview' and method 'onViewClicked'");
    target.mTvPreview = Utils.castView(view, R.id.tv_preview, "field 'mTvPreview'", HSingTextXView.class);
    previewView = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other debounced view, until
    // the main thread has run its posted re-enable. A quick double tap therefore produces a single
    // onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All four listeners call this same method and pass the clicked view. Telling the views
        // apart is left to the target.
        target.onViewClicked(v);
      }
    });
    target.mSvgaTire = Utils.findRequiredViewAsType(source, R.id.svga_tire, "field 'mSvgaTire'", WrapSVGAImageView.class);
    target.mTvDescTire = Utils.findRequiredViewAsType(source, R.id.tv_desc_tire, "field 'mTvDescTire'", HSingTextXView.class);
    target.mIvPropCardBg = Utils.findRequiredViewAsType(source, R.id.iv_prop_card_bg, "field 'mIvPropCardBg'", ImageView.class);
    // Bound as a plain View because no cast type is requested. viewLine1 and viewLine2 further
    // down are handled the same way.
    target.mViewMaskPropCardBg = Utils.findRequiredView(source, R.id.view_mask_prop_card_bg, "field 'mViewMaskPropCardBg'");
    target.mIvCardInfoBgSvga = Utils.findRequiredViewAsType(source, R.id.iv_card_info_bg_svga, "field 'mIvCardInfoBgSvga'", WrapSVGAImageView.class);
    target.mNickLayout = Utils.findRequiredViewAsType(source, R.id.nick_layout, "field 'mNickLayout'", NickLayout.class);
    target.mKroomCardUidTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_uid_tv, "field 'mKroomCardUidTv'", HSingTextXView.class);
    target.mKroomCardClanTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_clan_tv, "field 'mKroomCardClanTv'", HSingTextXView.class);
    target.mKroomCardClan = Utils.findRequiredViewAsType(source, R.id.kroom_card_clan, "field 'mKroomCardClan'", ClanTagView.class);
    target.mKroomCardClanNameplate = Utils.findRequiredViewAsType(source, R.id.kroom_card_clan_nameplate, "field 'mKroomCardClanNameplate'", ClanNameplateView.class);
    target.mKroomCardDescTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_desc_tv, "field 'mKroomCardDescTv'", HSingTextXView.class);
    target.mKroomCardFansTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_fans_tv, "field 'mKroomCardFansTv'", HSingTextXView.class);
    target.mKroomCardFansTagTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_fans_tag_tv, "field 'mKroomCardFansTagTv'", HSingTextXView.class);
    target.mKroomCardWorksTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_works_tv, "field 'mKroomCardWorksTv'", HSingTextXView.class);
    target.mKroomCardWorksTagTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_works_tag_tv, "field 'mKroomCardWorksTagTv'", HSingTextXView.class);
    target.mKroomCardBottomLlayout = Utils.findRequiredViewAsType(source, R.id.kroom_card_bottom_Llayout, "field 'mKroomCardBottomLlayout'", LinearLayout.class);
    target.mIvCardInfo = Utils.findRequiredViewAsType(source, R.id.iv_card_info, "field 'mIvCardInfo'", ConstraintLayout.class);
    target.mIvPropThemeBg = Utils.findRequiredViewAsType(source, R.id.iv_prop_theme_bg, "field 'mIvPropThemeBg'", ImageView.class);
    target.mIvPropThemeRoomSvga = Utils.findRequiredViewAsType(source, R.id.iv_prop_theme_room_svga, "field 'mIvPropThemeRoomSvga'", WrapSVGAImageView.class);
    target.mIvPropThemeRoom = Utils.findRequiredViewAsType(source, R.id.iv_prop_theme_room, "field 'mIvPropThemeRoom'", RoundImageView1.class);
    target.mTvDescTheme = Utils.findRequiredViewAsType(source, R.id.tv_desc_theme, "field 'mTvDescTheme'", HSingTextXView.class);
    target.mIvExpression = Utils.findRequiredViewAsType(source, R.id.iv_expression, "field 'mIvExpression'", ImageView.class);
    target.mRvExpression = Utils.findRequiredViewAsType(source, R.id.rv_expression, "field 'mRvExpression'", RecyclerView.class);
    // Same find-then-cast pattern as the preview view. The instance is kept in propUseView for
    // unbind.
    view = Utils.findRequiredView(source, R.id.tv_prop_use, "field 'mTvPropUse' and method 'onViewClicked'");
    target.mTvPropUse = Utils.castView(view, R.id.tv_prop_use, "field 'mTvPropUse'", HSingTextXView.class);
    propUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // From here to the buy area, only references are stored. This binding attaches no listeners to
    // the buy option list or to the SwitchButton.
    target.mTvBuyTitle = Utils.findRequiredViewAsType(source, R.id.tv_buy_title, "field 'mTvBuyTitle'", HSingTextXView.class);
    target.mRvBuyOptions = Utils.findRequiredViewAsType(source, R.id.rv_buy_options, "field 'mRvBuyOptions'", RecyclerView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", HSingTextXView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mTvPrice'", HSingTextXView.class);
    target.mSbUseBean = Utils.findRequiredViewAsType(source, R.id.sb_use_bean, "field 'mSbUseBean'", SwitchButton.class);
    target.mLlPropBuy = Utils.findRequiredViewAsType(source, R.id.ll_prop_buy, "field 'mLlPropBuy'", LinearLayout.class);
    target.mIvCoin = Utils.findRequiredViewAsType(source, R.id.iv_coin, "field 'mIvCoin'", ImageView.class);
    target.mTvBuy = Utils.findRequiredViewAsType(source, R.id.tv_buy, "field 'mTvBuy'", HSingTextXView.class);
    // The buy target is a ConstraintLayout, not a text view, so a tap anywhere in that container
    // reaches onViewClicked.
    view = Utils.findRequiredView(source, R.id.cl_buy, "field 'mClBuy' and method 'onViewClicked'");
    target.mClBuy = Utils.castView(view, R.id.cl_buy, "field 'mClBuy'", ConstraintLayout.class);
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mClPropDetailBottom = Utils.findRequiredViewAsType(source, R.id.cl_prop_detail_bottom, "field 'mClPropDetailBottom'", ConstraintLayout.class);
    target.mFlCarPreview = Utils.findRequiredViewAsType(source, R.id.fl_car_preview, "field 'mFlCarPreview'", FrameLayout.class);
    target.mClPropDetails = Utils.findRequiredViewAsType(source, R.id.cl_prop_details, "field 'mClPropDetails'", ConstraintLayout.class);
    // Fields from here on lack the m prefix but are bound in exactly the same required way.
    target.tvTipsBean = Utils.findRequiredViewAsType(source, R.id.tv_tips_bean, "field 'tvTipsBean'", HSingTextXView.class);
    target.tvDescExpression = Utils.findRequiredViewAsType(source, R.id.tv_desc_expression, "field 'tvDescExpression'", HSingTextXView.class);
    target.tvDescCard = Utils.findRequiredViewAsType(source, R.id.tv_desc_card, "field 'tvDescCard'", HSingTextXView.class);
    target.rivAvatarTire = Utils.findRequiredViewAsType(source, R.id.riv_avatar_tire, "field 'rivAvatarTire'", RoundImageView1.class);
    target.rivAvatarCard = Utils.findRequiredViewAsType(source, R.id.riv_avatar_card, "field 'rivAvatarCard'", RoundImageView1.class);
    target.kroomCardCommentTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_comment_tv, "field 'kroomCardCommentTv'", HSingTextXView.class);
    target.kroomCardHomeIv = Utils.findRequiredViewAsType(source, R.id.kroom_card_home_iv, "field 'kroomCardHomeIv'", ImageView.class);
    target.kroomCardHomeTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_home_tv, "field 'kroomCardHomeTv'", HSingTextXView.class);
    target.kroomCardFocusIv = Utils.findRequiredViewAsType(source, R.id.kroom_card_focus_iv, "field 'kroomCardFocusIv'", ImageView.class);
    target.kroomCardFocusTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_focus_tv, "field 'kroomCardFocusTv'", HSingTextXView.class);
    target.llClan = Utils.findRequiredViewAsType(source, R.id.ll_clan, "field 'llClan'", LinearLayout.class);
    target.layoutTv = Utils.findRequiredViewAsType(source, R.id.layout_tv, "field 'layoutTv'", LinearLayout.class);
    target.kroomCardAreaIv = Utils.findRequiredViewAsType(source, R.id.kroom_card_area_iv, "field 'kroomCardAreaIv'", ImageView.class);
    target.kroomCardAreaTv = Utils.findRequiredViewAsType(source, R.id.kroom_card_area_tv, "field 'kroomCardAreaTv'", HSingTextXView.class);
    target.llArea = Utils.findRequiredViewAsType(source, R.id.ll_area, "field 'llArea'", LinearLayout.class);
    // The bean row is the fourth and last clickable view. Its listener also forwards to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.ll_bean, "field 'llBean' and method 'onViewClicked'");
    target.llBean = Utils.castView(view, R.id.ll_bean, "field 'llBean'", RelativeLayout.class);
    beanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.giftAniView = Utils.findRequiredViewAsType(source, R.id.giftAniView, "field 'giftAniView'", GiftAniView.class);
    target.flZipAni = Utils.findRequiredViewAsType(source, R.id.fl_zip_ani, "field 'flZipAni'", FrameLayout.class);
    target.ivPropClanBg = Utils.findRequiredViewAsType(source, R.id.iv_prop_clan_bg, "field 'ivPropClanBg'", ImageView.class);
    target.ivPropClanRoomSvga = Utils.findRequiredViewAsType(source, R.id.iv_prop_clan_room_svga, "field 'ivPropClanRoomSvga'", WrapSVGAImageView.class);
    target.ivPropClanRoom = Utils.findRequiredViewAsType(source, R.id.iv_prop_clan_room, "field 'ivPropClanRoom'", ImageView.class);
    target.tvDescClan = Utils.findRequiredViewAsType(source, R.id.tv_desc_clan, "field 'tvDescClan'", HSingTextXView.class);
    target.tvCurrentClan = Utils.findRequiredViewAsType(source, R.id.tv_current_clan, "field 'tvCurrentClan'", HSingTextXView.class);
    target.flPropDetailBottom = Utils.findRequiredViewAsType(source, R.id.fl_prop_detail_bottom, "field 'flPropDetailBottom'", FrameLayout.class);
    target.viewLine1 = Utils.findRequiredView(source, R.id.view_line_1, "field 'viewLine1'");
    target.viewLine2 = Utils.findRequiredView(source, R.id.view_line_2, "field 'viewLine2'");
    target.kroomCardCommentIv = Utils.findRequiredViewAsType(source, R.id.kroom_card_comment_iv, "field 'kroomCardCommentIv'", ImageView.class);
  }

  /**
   * Reads target into a local and clears the field before any other work. A second call then finds
   * null and throws instead of clearing twice.
   */
  @Override
  public void unbind() {
    PropDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field lets the views be collected while the activity object still exists. Any
    // later use of these fields fails with a NullPointerException instead of touching detached
    // views.
    target.mIvCar = null;
    target.mTvDescCar = null;
    target.mTvPreview = null;
    target.mSvgaTire = null;
    target.mTvDescTire = null;
    target.mIvPropCardBg = null;
    target.mViewMaskPropCardBg = null;
    target.mIvCardInfoBgSvga = null;
    target.mNickLayout = null;
    target.mKroomCardUidTv = null;
    target.mKroomCardClanTv = null;
    target.mKroomCardClan = null;
    target.mKroomCardClanNameplate = null;
    target.mKroomCardDescTv = null;
    target.mKroomCardFansTv = null;
    target.mKroomCardFansTagTv = null;
    target.mKroomCardWorksTv = null;
    target.mKroomCardWorksTagTv = null;
    target.mKroomCardBottomLlayout = null;
    target.mIvCardInfo = null;
    target.mIvPropThemeBg = null;
    target.mIvPropThemeRoomSvga = null;
    target.mIvPropThemeRoom = null;
    target.mTvDescTheme = null;
    target.mIvExpression = null;
    target.mRvExpression = null;
    target.mTvPropUse = null;
    target.mTvBuyTitle = null;
    target.mRvBuyOptions = null;
    target.mTvTips = null;
    target.mTvPrice = null;
    target.mSbUseBean = null;
    target.mLlPropBuy = null;
    target.mIvCoin = null;
    target.mTvBuy = null;
    target.mClBuy = null;
    target.mClPropDetailBottom = null;
    target.mFlCarPreview = null;
    target.mClPropDetails = null;
    target.tvTipsBean = null;
    target.tvDescExpression = null;
    target.tvDescCard = null;
    target.rivAvatarTire = null;
    target.rivAvatarCard = null;
    target.kroomCardCommentTv = null;
    target.kroomCardHomeIv = null;
    target.kroomCardHomeTv = null;
    target.kroomCardFocusIv = null;
    target.kroomCardFocusTv = null;
    target.llClan = null;
    target.layoutTv = null;
    target.kroomCardAreaIv = null;
    target.kroomCardAreaTv = null;
    target.llArea = null;
    target.llBean = null;
    target.giftAniView = null;
    target.flZipAni = null;
    target.ivPropClanBg = null;
    target.ivPropClanRoomSvga = null;
    target.ivPropClanRoom = null;
    target.tvDescClan = null;
    target.tvCurrentClan = null;
    target.flPropDetailBottom = null;
    target.viewLine1 = null;
    target.viewLine2 = null;
    target.kroomCardCommentIv = null;

    // Each anonymous listener captured the activity, so without this step the views would keep the
    // activity reachable. All four stored views are non-null here, because the constructor assigns
    // them before it returns and a constructor that throws leaves no binding to unbind.
    previewView.setOnClickListener(null);
    previewView = null;
    propUseView.setOnClickListener(null);
    propUseView = null;
    buyView.setOnClickListener(null);
    buyView = null;
    beanView.setOnClickListener(null);
    beanView = null;
  }
}
