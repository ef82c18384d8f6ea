/*
 * Looks up each view field of AchieveFragment in a given view hierarchy by resource ID and assigns
 * it, then clears those same fields when unbind is called. The constructor does every lookup at
 * once through Butter Knife's Utils.findRequiredViewAsType, which fails if an ID is absent from
 * the layout or the view found there is not of the requested class. The binding holds the fragment
 * only until unbind, and unbind may run once; a second call throws.
 */
package com.quavovo.hsing.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

/**
 * Implements Butter Knife's Unbinder, so the owner can release all bound views with one call once
 * the view hierarchy is gone.
 */
public class AchieveFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields were filled; it becomes null in unbind, and that null is how a
     * repeated unbind is detected.
     */
    private AchieveFragment target;

    /**
     * source must be the inflated layout that holds every ID below. Fields are assigned in order,
     * so a failure part-way leaves the earlier fields set and the later ones untouched.
     */
    public AchieveFragment_ViewBinding(AchieveFragment target, View source) {
        this.target = target;
        // Each call passes a field description that goes into the error message when the view is
        // missing or has another type, so a failure names the field that could not be bound.
        target.mClAdmire = Utils.findRequiredViewAsType(source, R.id.cl_admire, "field 'mClAdmire'", LinearLayout.class);
        // These four lookups bind a text view, two image views and a RelativeLayout for the
        // singer_sign group of IDs. The level, wealth and host groups that follow also end with a
        // RelativeLayout, though their mix of text and image views differs.
        target.mSingerSignTv = Utils.findRequiredViewAsType(source, R.id.singer_sign_tv, "field 'mSingerSignTv'", HSingTextXView.class);
        target.mSingerSignIv = Utils.findRequiredViewAsType(source, R.id.singer_sign_iv, "field 'mSingerSignIv'", ImageView.class);
        target.mNextIv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'mNextIv'", ImageView.class);
        target.mSingerSignRlayout = Utils.findRequiredViewAsType(source, R.id.singer_sign_rlayout, "field 'mSingerSignRlayout'", RelativeLayout.class);
        target.mTvSingerLevel2 = Utils.findRequiredViewAsType(source, R.id.tv_singer_level2, "field 'mTvSingerLevel2'", HSingTextXView.class);
        target.mHsingLevelIv = Utils.findRequiredViewAsType(source, R.id.hsing_level_iv, "field 'mHsingLevelIv'", ImageView.class);
        target.mNextIv2 = Utils.findRequiredViewAsType(source, R.id.next_iv2, "field 'mNextIv2'", ImageView.class);
        target.mHsingLevelRlayout = Utils.findRequiredViewAsType(source, R.id.hsing_level_rlayout, "field 'mHsingLevelRlayout'", RelativeLayout.class);
        target.mTvRichLevel = Utils.findRequiredViewAsType(source, R.id.tv_rich_level, "field 'mTvRichLevel'", HSingTextXView.class);
        target.mHsingWealthTv = Utils.findRequiredViewAsType(source, R.id.hsing_wealth_tv, "field 'mHsingWealthTv'", HSingTextXView.class);
        target.mHsingWealthIv = Utils.findRequiredViewAsType(source, R.id.hsing_wealth_iv, "field 'mHsingWealthIv'", ImageView.class);
        target.mNextIv3 = Utils.findRequiredViewAsType(source, R.id.next_iv3, "field 'mNextIv3'", ImageView.class);
        target.mHsingWealthRlayout = Utils.findRequiredViewAsType(source, R.id.hsing_wealth_rlayout, "field 'mHsingWealthRlayout'", RelativeLayout.class);
        target.mTvHost = Utils.findRequiredViewAsType(source, R.id.tv_host, "field 'mTvHost'", HSingTextXView.class);
        target.mHsingHostTv = Utils.findRequiredViewAsType(source, R.id.hsing_host_tv, "field 'mHsingHostTv'", HSingTextXView.class);
        target.mNextIvHost = Utils.findRequiredViewAsType(source, R.id.next_iv_host, "field 'mNextIvHost'", ImageView.class);
        target.mHsingHostRlayout = Utils.findRequiredViewAsType(source, R.id.hsing_host_rlayout, "field 'mHsingHostRlayout'", RelativeLayout.class);
        // The admire group's containers break the pattern: admire_llayout must be a FrameLayout
        // and admire_rlayout a LinearLayout. The class passed here, not the field name, is what
        // the layout has to match.
        target.mTvAdmireRank = Utils.findRequiredViewAsType(source, R.id.tv_admire_rank, "field 'mTvAdmireRank'", HSingTextXView.class);
        target.mTvUserSpaceAdmireNumber = Utils.findRequiredViewAsType(source, R.id.tv_user_space_admire_number, "field 'mTvUserSpaceAdmireNumber'", HSingTextXView.class);
        target.mNextAdmire = Utils.findRequiredViewAsType(source, R.id.next_admire, "field 'mNextAdmire'", ImageView.class);
        target.mAdmireLlayout = Utils.findRequiredViewAsType(source, R.id.admire_llayout, "field 'mAdmireLlayout'", FrameLayout.class);
        target.mAdmireRlayout = Utils.findRequiredViewAsType(source, R.id.admire_rlayout, "field 'mAdmireRlayout'", LinearLayout.class);
        // In the gift group the content container is a RelativeLayout. The medal and car groups
        // below use a LinearLayout for theirs.
        target.mWhoGift = Utils.findRequiredViewAsType(source, R.id.who_gift, "field 'mWhoGift'", HSingTextXView.class);
        target.mNextGift = Utils.findRequiredViewAsType(source, R.id.next_gift, "field 'mNextGift'", ImageView.class);
        target.mGiftRlayout = Utils.findRequiredViewAsType(source, R.id.gift_rlayout, "field 'mGiftRlayout'", RelativeLayout.class);
        target.mGiftContentRlayout = Utils.findRequiredViewAsType(source, R.id.gift_content_rlayout, "field 'mGiftContentRlayout'", RelativeLayout.class);
        target.mWhoMedal = Utils.findRequiredViewAsType(source, R.id.who_medal, "field 'mWhoMedal'", HSingTextXView.class);
        target.mNextMedal = Utils.findRequiredViewAsType(source, R.id.next_medal, "field 'mNextMedal'", ImageView.class);
        target.mMedalRlayout = Utils.findRequiredViewAsType(source, R.id.medal_rlayout, "field 'mMedalRlayout'", RelativeLayout.class);
        target.mMedalContentLlayout = Utils.findRequiredViewAsType(source, R.id.medal_content_llayout, "field 'mMedalContentLlayout'", LinearLayout.class);
        // The car group binds its content twice: as a LinearLayout and, under car_content_hsv, as
        // a HorizontalScrollView.
        target.mTvActivatedCar = Utils.findRequiredViewAsType(source, R.id.tv_activated_car, "field 'mTvActivatedCar'", HSingTextXView.class);
        target.mNextCar = Utils.findRequiredViewAsType(source, R.id.next_car, "field 'mNextCar'", ImageView.class);
        target.mCarRlayout = Utils.findRequiredViewAsType(source, R.id.car_rlayout, "field 'mCarRlayout'", RelativeLayout.class);
        target.mCarContentLlayout = Utils.findRequiredViewAsType(source, R.id.car_content_llayout, "field 'mCarContentLlayout'", LinearLayout.class);
        target.mCarContentHsv = Utils.findRequiredViewAsType(source, R.id.car_content_hsv, "field 'mCarContentHsv'", HorizontalScrollView.class);
        // The last four lookups bind the loading view, the empty-state view and the two outer
        // containers. main_layout must be the androidx NestedScrollView, not the platform
        // ScrollView.
        target.mAchieveLoadingView = Utils.findRequiredViewAsType(source, R.id.achieve_loading_view, "field 'mAchieveLoadingView'", LoadingDialogView.class);
        target.mNoDataView = Utils.findRequiredViewAsType(source, R.id.no_data_view, "field 'mNoDataView'", NoDataView2.class);
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
        target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mMainLayout'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        // Read into a local so the fields can still be cleared after the binding drops its own
        // reference.
        AchieveFragment target = this.target;
        // Unbind is single-use: after the first call target is null, so any later call throws
        // IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the binding no longer references the fragment once this
        // returns.
        this.target = null;
        // Nulling every field drops the fragment's references to the old views, so a fragment that
        // outlives its view does not keep that hierarchy alive. Code that reads these fields after
        // unbind gets null.
        target.mClAdmire = null;
        target.mSingerSignTv = null;
        target.mSingerSignIv = null;
        target.mNextIv = null;
        target.mSingerSignRlayout = null;
        target.mTvSingerLevel2 = null;
        target.mHsingLevelIv = null;
        target.mNextIv2 = null;
        target.mHsingLevelRlayout = null;
        target.mTvRichLevel = null;
        target.mHsingWealthTv = null;
        target.mHsingWealthIv = null;
        target.mNextIv3 = null;
        target.mHsingWealthRlayout = null;
        target.mTvHost = null;
        target.mHsingHostTv = null;
        target.mNextIvHost = null;
        target.mHsingHostRlayout = null;
        target.mTvAdmireRank = null;
        target.mTvUserSpaceAdmireNumber = null;
        target.mNextAdmire = null;
        target.mAdmireLlayout = null;
        target.mAdmireRlayout = null;
        target.mWhoGift = null;
        target.mNextGift = null;
        target.mGiftRlayout = null;
        target.mGiftContentRlayout = null;
        target.mWhoMedal = null;
        target.mNextMedal = null;
        target.mMedalRlayout = null;
        target.mMedalContentLlayout = null;
        target.mTvActivatedCar = null;
        target.mNextCar = null;
        target.mCarRlayout = null;
        target.mCarContentLlayout = null;
        target.mCarContentHsv = null;
        target.mAchieveLoadingView = null;
        target.mNoDataView = null;
        target.mContentLayout = null;
        target.mMainLayout = null;
    }
}
