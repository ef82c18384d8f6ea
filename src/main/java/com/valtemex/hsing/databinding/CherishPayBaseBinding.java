/*
 * Declares the typed view fields for a pay panel layout and fills them once from views a subclass
 * has already found; it does no binding work of its own. The constructor stores nineteen views,
 * then points sixteen more fields at those same objects, so each of those views can be reached
 * under two names. The first nineteen fields must be assigned before the second group, because the
 * second group copies its references from them.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ShadowLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.UserNickTextView;

/**
 * A subclass hands every view to the protected constructor; this class adds no bind or inflate
 * helpers, so instances only come from subclasses.
 */
public abstract class CherishPayBaseBinding extends ViewDataBinding {

    /**
     * These nineteen fields are set straight from the constructor arguments and are the only ones
     * that receive views directly.
     */
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final HSingTextXView tvAutoPay;
    @NonNull
    public final CherishNameplateView nameplateView;
    @NonNull
    public final ConstraintLayout clPayRoot;
    @NonNull
    public final ConstraintLayout clPayRule;
    @NonNull
    public final ConstraintLayout clJoinIn;
    @NonNull
    public final HeadPortraitView headPortrait;
    @NonNull
    public final ImageView ivHelp;
    @NonNull
    public final ImageView ivArrow;
    /**
     * shadowLayout, tvDesc and divider are the three fields in this group that get no second name
     * below.
     */
    @NonNull
    public final ShadowLayout shadowLayout;
    @NonNull
    public final SpaceTabLayout2 tabLayout;
    @NonNull
    public final HSingTextXView tvJoinIn;
    @NonNull
    public final HSingTextXView tvJoinInCoin;
    @NonNull
    public final UserNickTextView nickText;
    @NonNull
    public final HSingTextXView tvStar;
    @NonNull
    public final HSingTextXView tvGuardName;
    /**
     * tvDesc has no alias below, so code that looks for it among the second group of names will
     * not find it.
     */
    @NonNull
    public final HSingTextXView tvDesc;
    @NonNull
    public final View divider;
    @NonNull
    public final RTLSupportViewPager viewPager;
    public final SeekBar cherishLevelProgressBar;
    public final HSingTextXView cherishLevelProgressTv;
    public final CherishNameplateView cherishNameplate;
    public final RTLSupportViewPager cherishViewPager;
    public final ConstraintLayout clCherishHasSettled;
    public final ConstraintLayout clFansOperation;
    public final ConstraintLayout clHostOperation;
    public final UserNickTextView fansNickText;
    public final HeadPortraitView hpCherishFans;
    public final ImageView ivCherishHelp;
    public final ImageView ivGuardStarMedal;
    public final SpaceTabLayout2 spaceTabCherish;
    public final HSingTextXView tvCherishEdit;
    public final HSingTextXView tvCherishFansAccompany;
    public final HSingTextXView tvCherishFansTime;
    public final HSingTextXView tvCherishMonthContribute;

    /**
     * The arguments come in the same order as the first group of fields. The observable field
     * count goes to the base class unchanged.
     */
    protected CherishPayBaseBinding(Object component, View view, int localFieldCount, SeekBar seekBar, HSingTextXView tvAutoPay, CherishNameplateView nameplateView, ConstraintLayout clPayRoot, ConstraintLayout clPayRule, ConstraintLayout clJoinIn, HeadPortraitView headPortrait, ImageView ivHelp, ImageView ivArrow, ShadowLayout shadowLayout, SpaceTabLayout2 tabLayout, HSingTextXView tvJoinIn, HSingTextXView tvJoinInCoin, UserNickTextView nickText, HSingTextXView tvStar, HSingTextXView tvGuardName, HSingTextXView tvDesc, View divider, RTLSupportViewPager viewPager) {
        // The base class keeps the root view and sets up tracking for localFieldCount observable
        // fields, so it has to run before any field is assigned.
        super(component, view, localFieldCount);
        this.seekBar = seekBar;
        this.tvAutoPay = tvAutoPay;
        this.nameplateView = nameplateView;
        this.clPayRoot = clPayRoot;
        this.clPayRule = clPayRule;
        this.clJoinIn = clJoinIn;
        this.headPortrait = headPortrait;
        this.ivHelp = ivHelp;
        this.ivArrow = ivArrow;
        this.shadowLayout = shadowLayout;
        this.tabLayout = tabLayout;
        this.tvJoinIn = tvJoinIn;
        this.tvJoinInCoin = tvJoinInCoin;
        this.nickText = nickText;
        this.tvStar = tvStar;
        this.tvGuardName = tvGuardName;
        this.tvDesc = tvDesc;
        this.divider = divider;
        this.viewPager = viewPager;
        // Sixteen assignments copy the fields above rather than the arguments, so they have to
        // come after lines that set those fields. For example cherishLevelProgressBar and seekBar
        // end up naming the same SeekBar.
        this.cherishLevelProgressBar = this.seekBar;
        this.cherishLevelProgressTv = this.tvAutoPay;
        this.cherishNameplate = this.nameplateView;
        this.cherishViewPager = this.viewPager;
        this.clCherishHasSettled = this.clPayRoot;
        this.clFansOperation = this.clPayRule;
        this.clHostOperation = this.clJoinIn;
        this.fansNickText = this.nickText;
        this.hpCherishFans = this.headPortrait;
        this.ivCherishHelp = this.ivHelp;
        this.ivGuardStarMedal = this.ivArrow;
        this.spaceTabCherish = this.tabLayout;
        this.tvCherishEdit = this.tvJoinIn;
        this.tvCherishFansAccompany = this.tvJoinInCoin;
        this.tvCherishFansTime = this.tvStar;
        this.tvCherishMonthContribute = this.tvGuardName;
    }

}
