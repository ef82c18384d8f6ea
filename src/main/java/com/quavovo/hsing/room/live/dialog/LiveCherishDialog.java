/*
 * Shows a bottom-anchored dialog for a live room's fan group, with a header for the group's
 * anchor, score, rank and fan count, and a lower area that shows either a join panel or the
 * member's level, progress and tabbed pages. The shared LiveCherishViewModel does the loading.
 * onViewCreated requests group info, and when LiveRoomJNI.isMyRoom() is false it also requests the
 * user's fan info; LiveData observers then route each result into bindTreasureGroup, the join or
 * settled panels, and bindFansInfo. When isMyRoom() is true, the settled panel with host controls
 * is shown at once and fan info is never requested. Each observer is created once, kept in a field
 * and removed in onDestroy, and clicks on the bound views are dispatched by view id in onClick.
 */
package com.quavovo.hsing.room.live.dialog;

import JNI.pack.LiveRoomJNI;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.CherishDialogBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.mvvm.SingleLiveEvent;
import com.quavovo.hsing.mvvm.data.Resource;
import com.quavovo.hsing.model.LRoomInfo;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.adapter.CherishFunctionAdapter;
import com.quavovo.hsing.room.live.base.LiveDialogHelper;
import com.quavovo.hsing.room.live.base.ViewModelFactoryProvider;
import com.quavovo.hsing.room.live.base.ViewModelStoreProvider;
import com.quavovo.hsing.room.live.bean.CherishFansInfo;
import com.quavovo.hsing.room.live.bean.CherishFunctionBean;
import com.quavovo.hsing.room.live.bean.TreasureGroupInfo;
import com.quavovo.hsing.room.live.ui.LiveCherishGiftFragment;
import com.quavovo.hsing.room.live.ui.LiveCherishListFragment;
import com.quavovo.hsing.room.live.ui.LiveCherishSettingFansActivity;
import com.quavovo.hsing.room.live.ui.LiveCherishSettingsHostActivity;
import com.quavovo.hsing.room.live.ui.LiveCherishTaskFragment;
import com.quavovo.hsing.room.live.viewmodel.LiveCherishViewModel;
import com.quavovo.hsing.room.live.viewmodel.LiveRoomResultViewModel;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StringFormatter;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.viewmodel.SharedViewModelHolder;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ShadowConfig;
import com.quavovo.hsing.views.ShadowLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.UserNickTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * A dialog fragment that also acts as the click listener for its bound views, the tab listener,
 * the page listener and the function-grid callback. Every view is reached through binding, which
 * is assigned in onCreateView, so no method that touches views may run before that.
 */
public final class LiveCherishDialog extends BasicFragment
        implements CherishFunctionAdapter.Callback<CherishFunctionBean>,
        View.OnClickListener, SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * Comes from the store held by SharedViewModelHolder rather than from this fragment, so every
     * caller that asks that store for LiveCherishViewModel gets this same instance and its pending
     * events.
     */
    private final LiveCherishViewModel viewModel;
    /**
     * Created on the first getValue call from the store and factory providers passed to
     * ViewModelLazy; the join observer uses it to post the confirm dialog for the error code it
     * checks.
     */
    private final Lazy<LiveRoomResultViewModel> payViewModel;
    private CherishFunctionAdapter functionAdapter;
    /**
     * Rebuilt in initNotSettledView from functionIcons and functionNames paired by index, then
     * handed to functionAdapter.
     */
    private final List<CherishFunctionBean> functionList;
    /**
     * Must hold at least as many entries as functionNames, in the same order, because
     * initNotSettledView reads functionIcons[i] for every index of functionNames; a shorter array
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int[] functionIcons;
    private final String[] functionNames;
    /**
     * Watches the bag purchase result and dismisses the dialog when the result carries no error
     * message and its data is true.
     */
    private Observer<Resource<Boolean>> dismissObserver;
    private Observer<TreasureGroupInfo> treasureGroupObserver;
    private Observer<CherishFansInfo> fansInfoObserver;
    /**
     * Latest group info delivered by treasureGroupObserver, or null before the first delivery;
     * onClick reads it for the anchor's uid and passes it to the host settings screen.
     */
    private TreasureGroupInfo treasureGroup;
    /**
     * Latest fan info delivered by fansInfoObserver, or null before the first delivery or when no
     * fan info arrives; onClick reads it for the fan uid and the fan settings screen.
     */
    private CherishFansInfo fansInfo;
    private TabTitleAdapter tabAdapter;
    /**
     * Index of the selected page, written by both onTabSelected and onPageSelected so that a
     * rebuilt pager in initViewPager reopens on the same page.
     */
    private int currentTab;
    private Observer<Resource<Boolean>> joinObserver;
    private RtlFragmentPagerAdapter pagerAdapter;
    /**
     * Pages in display order, filled by initViewPager; this order must match the title order built
     * in initTabLayout, or tab i would show another page's content.
     */
    private ArrayList<Fragment> fragments;
    private LiveCherishTaskFragment taskFragment;
    private LiveCherishGiftFragment giftFragment;
    private LiveCherishListFragment listFragment;
    /**
     * Set once in onCreateView; every read checks it and throws
     * UninitializedPropertyAccessException, labelled "mBinding", when it has not been set yet.
     */
    private CherishDialogBinding binding;
    /**
     * Cleared by clearCachedViews when the view is destroyed; it is null until something assigns
     * it.
     */
    private HashMap cachedViews;

    /**
     * The first call creates the result view model through the lazy holder, and later calls return
     * that same object.
     */
    private LiveRoomResultViewModel getPayViewModel() {
        return payViewModel.getValue();
    }

    /**
     * Both view models are set up here, so the shared holder and the application's string lookup
     * must be ready before the fragment is constructed. The six names are read eagerly and fixed
     * for the life of the instance.
     */
    public LiveCherishDialog() {
        // ViewModelProvider.get returns the existing LiveCherishViewModel in the shared store if
        // there is one, otherwise it creates one there, so state survives across dialog instances
        // that use that store.
        ViewModel baseViewModel = new ViewModelProvider(
                SharedViewModelHolder.getInstance().getStoreHolder())
                .get(LiveCherishViewModel.class);
        Intrinsics.checkNotNullExpressionValue(baseViewModel, "ViewModelProvider(Cheris\u2026ishViewModel::class.java]");
        viewModel = (LiveCherishViewModel) baseViewModel;
        // Only the lazy wrapper is built here; no LiveRoomResultViewModel exists until
        // getPayViewModel is first called.
        payViewModel = new ViewModelLazy<>(
                Reflection.getOrCreateKotlinClass(LiveRoomResultViewModel.class), ViewModelStoreProvider.instance, ViewModelFactoryProvider.instance);
        functionList = new ArrayList<>();
        // Icon order is name, tips, gift, self gift, bubble, more, and index i of this array is
        // paired with index i of functionNames.
        functionIcons = new int[]{R.drawable.ic_cherish_function_name, R.drawable.ic_cherish_function_tips,
                R.drawable.ic_cherish_function_gift, R.drawable.ic_cherish_function_self_gift,
                R.drawable.ic_cherish_function_bubble, R.drawable.ic_cherish_function_more};
        // Each string is checked right after lookup, so a missing resource fails here in the
        // constructor with a NullPointerException rather than later in the grid.
        String[] names = new String[6];
        String name = HSingApplication.getStringById(R.string.cherish_name);
        Intrinsics.checkNotNullExpressionValue(name, "HSingApplication.getStri\u2026Id(R.string.cherish_name)");
        names[0] = name;
        name = HSingApplication.getStringById(R.string.cherish_tips);
        Intrinsics.checkNotNullExpressionValue(name, "HSingApplication.getStri\u2026Id(R.string.cherish_tips)");
        names[1] = name;
        name = HSingApplication.getStringById(R.string.cherish_gift);
        Intrinsics.checkNotNullExpressionValue(name, "HSingApplication.getStri\u2026Id(R.string.cherish_gift)");
        names[2] = name;
        name = HSingApplication.getStringById(R.string.cherish_self_gift);
        Intrinsics.checkNotNullExpressionValue(name, "HSingApplication.getStri\u2026string.cherish_self_gift)");
        names[3] = name;
        name = HSingApplication.getStringById(R.string.cherish_bubble);
        Intrinsics.checkNotNullExpressionValue(name, "HSingApplication.getStri\u2026(R.string.cherish_bubble)");
        names[4] = name;
        name = HSingApplication.getStringById(R.string.cherish_more);
        Intrinsics.checkNotNullExpressionValue(name, "HSingApplication.getStri\u2026Id(R.string.cherish_more)");
        names[5] = name;
        functionNames = names;
    }

    /**
     * Fills the header with the anchor, score, rank and fan count, and wires its click targets. A
     * null argument leaves the header untouched, so a failed load keeps whatever was shown before.
     */
    private void bindTreasureGroup(TreasureGroupInfo treasureGroupInfo) {
        if (treasureGroupInfo != null) {
            CherishDialogBinding dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            // The anchor avatar routes to onClick, which opens the anchor's user space using the
            // uid from treasureGroup.
            dialogBinding.includedTop.headCherish.setOnClickListener(this);
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            TextView textView = dialogBinding.includedTop.nickLayoutCherish;
            Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishBasicInfo.nickLayoutCherish");
            UserInfo anchorInfo = treasureGroupInfo.getAnchor_info();
            // The nickname is cleared to null when the group carries no anchor info, rather than
            // keeping an older name.
            textView.setText(anchorInfo != null ? anchorInfo.nick : null);
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            textView = dialogBinding.includedTop.tvCherishScoreValue;
            Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishB\u2026cInfo.tvCherishScoreValue");
            textView.setText(treasureGroupInfo.getIntegral());
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            textView = dialogBinding.includedTop.tvCherishListValue;
            Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishB\u2026icInfo.tvCherishListValue");
            // Rank is converted with String.valueOf before setText, so a numeric rank is shown as
            // its text and never read as a resource id.
            textView.setText(String.valueOf(treasureGroupInfo.getRank()));
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            textView = dialogBinding.includedTop.tvCherishFansValue;
            Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishB\u2026icInfo.tvCherishFansValue");
            textView.setText(treasureGroupInfo.getFans_num());
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            dialogBinding.includedTop.headCherish.setUserInfo(treasureGroupInfo.getAnchor_info());
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            // Both the super group icon and the list label lead to openCherishDetails through
            // onClick.
            dialogBinding.includedTop.ivCherishSuperGroup.setOnClickListener(this);
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            dialogBinding.includedTop.tvCherishSuperGroupList.setOnClickListener(this);
            // The host help icon appears only when isMyRoom() is true; in any other room it is set
            // to GONE, so it takes no space.
            if (LiveRoomJNI.isMyRoom()) {
                dialogBinding = this.binding;
                if (dialogBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                }
                ImageView hostHelpView = dialogBinding.includedTop.ivCherishHostHelp;
                Intrinsics.checkNotNullExpressionValue(hostHelpView, "mBinding.includeCherishBasicInfo.ivCherishHostHelp");
                hostHelpView.setVisibility(View.VISIBLE);
                dialogBinding = this.binding;
                if (dialogBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                }
                dialogBinding.includedTop.ivCherishHostHelp.setOnClickListener(this);
            } else {
                dialogBinding = this.binding;
                if (dialogBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                }
                ImageView hostHelpView = dialogBinding.includedTop.ivCherishHostHelp;
                Intrinsics.checkNotNullExpressionValue(hostHelpView, "mBinding.includeCherishBasicInfo.ivCherishHostHelp");
                hostHelpView.setVisibility(View.GONE);
            }

            // The group name must be present: checkNotNull throws NullPointerException before the
            // nameplate is bound if the server sent none.
            String groupName = treasureGroupInfo.getName();
            Intrinsics.checkNotNull(groupName);
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }
            // The header nameplate passes false and 2 as its last flags, while the member
            // nameplate in bindFansInfo passes true and 1; keep the two calls apart when changing
            // either one.
            dialogBinding.includedTop.cherishNameplate.bindNameplate(groupName, treasureGroupInfo.getFans_level(), false, treasureGroupInfo.getWinner_rank(), 2);
        }
    }

    /**
     * Creates a new gift page, keeps it in giftFragment and appends it to fragments. fragments
     * must already be assigned, which only initViewPager does, so this and the two sibling methods
     * are only valid from there.
     */
    private void addGiftFragment() {
        giftFragment = new LiveCherishGiftFragment();
        ArrayList<Fragment> fragmentList = fragments;
        Intrinsics.checkNotNull(fragmentList);
        LiveCherishGiftFragment fragment = giftFragment;
        Intrinsics.checkNotNull(fragment);
        fragmentList.add(fragment);
    }

    /**
     * Creates a new ranking page, keeps it in listFragment and appends it; initViewPager calls it
     * last, so it is always the final page.
     */
    private void addListFragment() {
        listFragment = new LiveCherishListFragment();
        ArrayList<Fragment> fragmentList = fragments;
        Intrinsics.checkNotNull(fragmentList);
        LiveCherishListFragment fragment = listFragment;
        Intrinsics.checkNotNull(fragment);
        fragmentList.add(fragment);
    }

    /**
     * Creates a new task page, keeps it in taskFragment and appends it; initViewPager calls it
     * first, so it is always page 0.
     */
    private void addTaskFragment() {
        taskFragment = new LiveCherishTaskFragment();
        ArrayList<Fragment> fragmentList = fragments;
        Intrinsics.checkNotNull(fragmentList);
        LiveCherishTaskFragment fragment = taskFragment;
        Intrinsics.checkNotNull(fragment);
        fragmentList.add(fragment);
    }

    /**
     * Fills the member panel: expiry date, monthly contribution, accompany total, avatar,
     * nickname, level progress, nameplate and guard medal. It can run again on every fan info
     * delivery, so every view it touches is set on each call.
     */
    private void bindFansInfo(CherishFansInfo fansInfo) {
        if (fansInfo != null) {
            CharSequence expireTime = fansInfo.getExpire_time();
            // The expiry line is updated only for a non-empty expire_time; otherwise the text from
            // an earlier bind, or the layout default, stays.
            if (expireTime != null && expireTime.length() > 0) {
                CherishDialogBinding dialogBinding = this.binding;
                if (dialogBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                }

                TextView fansTimeView = dialogBinding.includedBottom.tvCherishFansTime;
                Intrinsics.checkNotNullExpressionValue(fansTimeView, "mBinding.includeCherishH\u2026Settled.tvCherishFansTime");
                String format = HSingApplication.getStringById(R.string.cherish_task_finish);
                Object[] args = new Object[1];
                String expireTimeText = fansInfo.getExpire_time();
                Long expireTimeValue;
                if (expireTimeText != null) {
                    // expire_time is a string parsed with Long.parseLong and then passed to
                    // formatDateOnly; text that is not a whole number, such as "12a", throws
                    // NumberFormatException here.
                    expireTimeValue = Long.valueOf(Long.parseLong(expireTimeText));
                } else {
                    expireTimeValue = null;
                }

                Intrinsics.checkNotNull(expireTimeValue);
                args[0] = TimeFormatUtil.formatDateOnly(expireTimeValue);
                fansTimeView.setText(StringFormatter.format(format, args));
            }
        }

        CherishDialogBinding dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        TextView textView = dialogBinding.includedBottom.tvCherishMonthContribute;
        Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishH\u2026.tvCherishMonthContribute");
        // The monthly contribution is formatted even when fansInfo is null, in which case null is
        // passed as the format argument.
        String format = HSingApplication.getStringById(R.string.cherish_month_contribute);
        Object[] monthArgs = new Object[1];
        Integer monthContribution;
        if (fansInfo != null) {
            monthContribution = fansInfo.getMonth_cont();
        } else {
            monthContribution = null;
        }

        monthArgs[0] = monthContribution;
        textView.setText(StringFormatter.format(format, monthArgs));
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        textView = dialogBinding.includedBottom.tvCherishFansAccompany;
        Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishH\u2026ed.tvCherishFansAccompany");
        format = HSingApplication.getStringById(R.string.cherish_fans_accompany);
        Object[] accompanyArgs = new Object[1];
        Object accompany;
        if (fansInfo != null) {
            accompany = fansInfo.getAcc_accompany();
        } else {
            accompany = null;
        }

        accompanyArgs[0] = accompany;
        textView.setText(StringFormatter.format(format, accompanyArgs));
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        // The avatar accepts null, so a missing fans_detail clears the picture rather than
        // throwing.
        dialogBinding.includedBottom.hpCherishFans.setUserInfo(fansInfo != null ? fansInfo.getFans_detail() : null);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        UserNickTextView nickView = dialogBinding.includedBottom.fansNickText;
        UserInfo fansDetail;
        String nick;
        // Reads fans_detail once into a local so the nick comes from the same object that was
        // tested for null.
        if (fansInfo != null && (fansDetail = fansInfo.getFans_detail()) != null) {
            nick = fansDetail.nick;
        } else {
            nick = null;
        }

        UserInfo vipDetail;
        Boolean isVip;
        if (fansInfo != null && (vipDetail = fansInfo.getFans_detail()) != null) {
            isVip = vipDetail.isVip();
        } else {
            isVip = null;
        }

        // The VIP flag must not be null: when fansInfo or its fans_detail is null, checkNotNull
        // throws NullPointerException here, so a successful bind needs a populated fans_detail.
        Intrinsics.checkNotNull(isVip);
        nickView.setNickText(nick, isVip);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        SeekBar progressBar = dialogBinding.includedBottom.cherishLevelProgressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "mBinding.includeCherishH\u2026d.cherishLevelProgressBar");
        // The bar is disabled so it only displays progress and does not react to dragging.
        progressBar.setEnabled(false);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        progressBar = dialogBinding.includedBottom.cherishLevelProgressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "mBinding.includeCherishH\u2026d.cherishLevelProgressBar");
        Integer nextThreshold;
        if (fansInfo != null) {
            nextThreshold = fansInfo.getNext_threshold();
        } else {
            nextThreshold = null;
        }

        // next_threshold must be non-null, otherwise checkNotNull throws before the bar is
        // touched.
        Intrinsics.checkNotNull(nextThreshold);
        // The maximum is set before the progress because a SeekBar clamps progress to its current
        // max. For example, with next_threshold 500 and accompany 320, max becomes 500 and
        // progress 320.
        progressBar.setMax(nextThreshold.intValue());
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        progressBar = dialogBinding.includedBottom.cherishLevelProgressBar;
        Intrinsics.checkNotNullExpressionValue(progressBar, "mBinding.includeCherishH\u2026d.cherishLevelProgressBar");
        progressBar.setProgress(fansInfo.getAccompany());
        // The label lists the same two numbers in reversed order for right-to-left languages: with
        // accompany 320 and threshold 500 it shows "500/320" in RTL and "320/500" otherwise.
        if (UrlConfig.isRtlLanguage()) {
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            textView = dialogBinding.includedBottom.cherishLevelProgressTv;
            Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishH\u2026ed.cherishLevelProgressTv");
            textView.setText(fansInfo.getNext_threshold() + "/" + fansInfo.getAccompany());
        } else {
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            textView = dialogBinding.includedBottom.cherishLevelProgressTv;
            Intrinsics.checkNotNullExpressionValue(textView, "mBinding.includeCherishH\u2026ed.cherishLevelProgressTv");
            textView.setText(fansInfo.getAccompany() + "/" + fansInfo.getNext_threshold());
        }

        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        CherishNameplateView nameplateView = dialogBinding.includedBottom.cherishNameplate;
        // The group name is passed through without a null check, unlike level and winner_rank
        // below.
        String groupName = fansInfo.getGroup_name();
        Integer level;
        if (fansInfo != null) {
            level = fansInfo.getLevel();
        } else {
            level = null;
        }

        // Level and winner_rank are both required non-null; either missing throws
        // NullPointerException before the nameplate is bound.
        Intrinsics.checkNotNull(level);
        int levelValue = level;
        Integer winnerRank;
        if (fansInfo != null) {
            winnerRank = fansInfo.getWinner_rank();
        } else {
            winnerRank = null;
        }

        Intrinsics.checkNotNull(winnerRank);
        nameplateView.bindNameplate(groupName, levelValue, true, winnerRank, 1);
        // The guard type is matched against the codes of GuardStarDialog.GuardType. Platinum and
        // silver each show their own medal image, and any other value hides the medal, so a medal
        // from an earlier bind does not stay on screen.
        int guardType = fansInfo.getGuard_type();
        if (guardType == GuardStarDialog.GuardType.PLATINUM.getCode()) {
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            ImageView medalView = dialogBinding.includedBottom.ivGuardStarMedal;
            Intrinsics.checkNotNullExpressionValue(medalView, "mBinding.includeCherishHasSettled.ivGuardStarMedal");
            medalView.setVisibility(View.VISIBLE);
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            dialogBinding.includedBottom.ivGuardStarMedal.setImageResource(R.drawable.ic_guard_star_medal_platinum);
        } else if (guardType == GuardStarDialog.GuardType.SILVER.getCode()) {
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            ImageView medalView = dialogBinding.includedBottom.ivGuardStarMedal;
            Intrinsics.checkNotNullExpressionValue(medalView, "mBinding.includeCherishHasSettled.ivGuardStarMedal");
            medalView.setVisibility(View.VISIBLE);
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            dialogBinding.includedBottom.ivGuardStarMedal.setImageResource(R.drawable.ic_guard_star_medal_silver);
        } else {
            dialogBinding = this.binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            ImageView medalView = dialogBinding.includedBottom.ivGuardStarMedal;
            Intrinsics.checkNotNullExpressionValue(medalView, "mBinding.includeCherishHasSettled.ivGuardStarMedal");
            medalView.setVisibility(View.GONE);
        }

        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        // Tapping the member avatar goes through onClick, which opens the user space for
        // fansInfo's uid.
        dialogBinding.includedBottom.hpCherishFans.setOnClickListener(this);
    }

    /**
     * Asks the view model to load fan info for the current room, then attaches fansInfoObserver to
     * receive it. It is called again for retries and after a successful join, and each call starts
     * a new load.
     */
    private void observeFansInfo() {
        LiveCherishViewModel cherishViewModel = viewModel;
        // The load request uses the room id from LiveRoomJNI.getCurrentRoomInfo(), which must not
        // be null or the check throws.
        if (cherishViewModel != null) {
            LRoomInfo roomInfo = LiveRoomJNI.getCurrentRoomInfo();
            Intrinsics.checkNotNullExpressionValue(roomInfo, "LiveRoomJNI.getLRoomInfo()");
            cherishViewModel.loadFansInfo(roomInfo.getRoomId());
        }

        // The observer is created on the first call only, so later calls reuse the same instance.
        // LiveData ignores a repeat observe of one observer with the same owner, so retries do not
        // stack up callbacks.
        if (fansInfoObserver == null) {
            fansInfoObserver = new Observer<CherishFansInfo>() {
                @Override
                public final void onChanged(CherishFansInfo fansInfo) {
                    setFansInfo(LiveCherishDialog.this, fansInfo);
                    // A null result, or a uid of 0, counts as a failed load. The error view
                    // replaces the content, and tapping it calls fetchFansInfo, which requests the
                    // data again through observeFansInfo.
                    if (fansInfo == null || fansInfo.getUid() == 0) {
                        // No valid fans info: show the error view, tapping it reloads
                        ViewGroup view = getBindingOf(LiveCherishDialog.this).includedBottom.clFansOperation;
                        Intrinsics.checkNotNullExpressionValue(view, "mBinding.includeCherishHasSettled.clFansOperation");
                        view.setVisibility(View.VISIBLE);
                        // In the failure case the fan operations are shown and the host operations
                        // hidden, matching the non-host role of this branch.
                        view = getBindingOf(LiveCherishDialog.this).includedBottom.clHostOperation;
                        Intrinsics.checkNotNullExpressionValue(view, "mBinding.includeCherishHasSettled.clHostOperation");
                        view.setVisibility(View.GONE);

                        RelativeLayout errorView = getBindingOf(LiveCherishDialog.this).noDataView;
                        Intrinsics.checkNotNullExpressionValue(errorView, "mBinding.noDataCherishError");
                        errorView.setVisibility(View.VISIBLE);
                        getBindingOf(LiveCherishDialog.this).noDataView.showConnectFailed();
                        getBindingOf(LiveCherishDialog.this).noDataView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public final void onClick(View view) {
                                fetchFansInfo(LiveCherishDialog.this);
                                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            }
                        });
                    } else {
                        // A valid result first hides any error view left from an earlier failed
                        // attempt.
                        RelativeLayout errorView = getBindingOf(LiveCherishDialog.this).noDataView;
                        Intrinsics.checkNotNullExpressionValue(errorView, "mBinding.noDataCherishError");
                        errorView.setVisibility(View.GONE);
                        // in_group equal to 0 means the user has not joined, so the join panel
                        // with its function grid is shown instead of the member panel.
                        if (fansInfo != null && fansInfo.getIn_group() == 0) {
                            showNotSettled(LiveCherishDialog.this);
                        } else {
                            // Member path: fan operations are visible and host operations hidden,
                            // the help icon is wired, and the avatar is set before the full bind.
                            ViewGroup operationView = getBindingOf(LiveCherishDialog.this).includedBottom.clFansOperation;
                            Intrinsics.checkNotNullExpressionValue(operationView, "mBinding.includeCherishHasSettled.clFansOperation");
                            operationView.setVisibility(View.VISIBLE);
                            operationView = getBindingOf(LiveCherishDialog.this).includedBottom.clHostOperation;
                            Intrinsics.checkNotNullExpressionValue(operationView, "mBinding.includeCherishHasSettled.clHostOperation");
                            operationView.setVisibility(View.GONE);
                            RelativeLayout noDataView = getBindingOf(LiveCherishDialog.this).noDataView;
                            Intrinsics.checkNotNullExpressionValue(noDataView, "mBinding.noDataCherishError");
                            noDataView.setVisibility(View.GONE);
                            getBindingOf(LiveCherishDialog.this).includedBottom.ivCherishHelp.setOnClickListener(LiveCherishDialog.this);
                            getBindingOf(LiveCherishDialog.this).includedBottom.hpCherishFans.setUserInfo(fansInfo != null ? fansInfo.getFans_detail() : null);
                            // showSettled runs before showFansInfo so the settled panel, its tabs
                            // and its pager are set up before the member fields are filled;
                            // showSettled builds new page fragments every time it runs.
                            showSettled(LiveCherishDialog.this);
                            showFansInfo(LiveCherishDialog.this, fansInfo);
                        }
                    }
                }
            };
        }

        cherishViewModel = viewModel;
        if (cherishViewModel != null) {
            // The fan info event is observed with this fragment as the owner, and onDestroy also
            // removes the observer explicitly.
            SingleLiveEvent<CherishFansInfo> fansInfoEvent = cherishViewModel.getFansInfo();
            if (fansInfoEvent != null) {
                Observer<CherishFansInfo> observer = fansInfoObserver;
                Intrinsics.checkNotNull(observer);
                fansInfoEvent.observe(this, observer);
            }
        }

    }

    /**
     * Builds the pages and binds them to the pager. The task page comes first, the gift page is
     * added only when isMyRoom() is false, and the list page comes last: two pages in the user's
     * own room, three in any other room, matching the title arrays in initTabLayout.
     */
    private void initViewPager() {
        // A fresh list is assigned on every call, so rebuilding the pager never keeps pages from a
        // previous build.
        fragments = new ArrayList<>();
        addTaskFragment();
        if (!LiveRoomJNI.isMyRoom()) {
            addGiftFragment();
        }

        addListFragment();

        try {
            pagerAdapter = new RtlFragmentPagerAdapter(this.getChildFragmentManager(), fragments);
            CherishDialogBinding dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            RTLSupportViewPager viewPager = dialogBinding.includedBottom.cherishViewPager;
            if (viewPager != null) {
                ArrayList<Fragment> fragmentList = fragments;
                Intrinsics.checkNotNull(fragmentList);
                // The offscreen limit equals the page count, so with three pages all three stay
                // loaded and switching tabs never rebuilds a page.
                viewPager.setOffscreenPageLimit(fragmentList.size());
            }

            dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            viewPager = dialogBinding.includedBottom.cherishViewPager;
            if (viewPager != null) {
                // The page listener is registered before the adapter and current item are set, so
                // selecting the saved page reaches onPageSelected and updates the tab strip.
                viewPager.addOnPageChangeListener(this);
            }

            dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            viewPager = dialogBinding.includedBottom.cherishViewPager;
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
            }

            dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            viewPager = dialogBinding.includedBottom.cherishViewPager;
            if (viewPager != null) {
                // Restores the page last chosen, held in currentTab, after a rebuild; on first use
                // currentTab is 0, the task page.
                viewPager.setCurrentItem(currentTab);
            }

            dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            viewPager = dialogBinding.includedBottom.cherishViewPager;
            if (viewPager != null) {
                viewPager.setCurrentItem(currentTab);
            }
        } catch (Exception e) {
            LogUtil.logDebug("initFragments", e.getMessage());
        }

    }

    /**
     * Switches to the join panel: the middle section is shown and the member section hidden, the
     * function grid is filled, the join button is styled, and the observer for the join result is
     * registered.
     */
    private void initNotSettledView() {
        CherishDialogBinding dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ViewDataBinding includedBinding = dialogBinding.includedMiddle;
        Intrinsics.checkNotNullExpressionValue(includedBinding, "mBinding.includeCherishHasNotSettled");
        View rootView = includedBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(rootView, "mBinding.includeCherishHasNotSettled.root");
        rootView.setVisibility(View.VISIBLE);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        includedBinding = dialogBinding.includedBottom;
        Intrinsics.checkNotNullExpressionValue(includedBinding, "mBinding.includeCherishHasSettled");
        rootView = includedBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(rootView, "mBinding.includeCherishHasSettled.root");
        rootView.setVisibility(View.GONE);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        dialogBinding.includedMiddle.rvCherishFunction.setHasFixedSize(true);
        // The grid has four columns, so the six function entries fill one row of four and a second
        // row of two.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 4);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        RecyclerView functionView = dialogBinding.includedMiddle.rvCherishFunction;
        Intrinsics.checkNotNullExpressionValue(functionView, "mBinding.includeCherishH\u2026Settled.rvCherishFunction");
        functionView.setLayoutManager(layoutManager);
        functionAdapter = new CherishFunctionAdapter(this);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        functionView = dialogBinding.includedMiddle.rvCherishFunction;
        Intrinsics.checkNotNullExpressionValue(functionView, "mBinding.includeCherishH\u2026Settled.rvCherishFunction");
        CherishFunctionAdapter adapter = functionAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cherishFunctionAdapter");
        }

        functionView.setAdapter(adapter);
        // The list is cleared first because this method can run on every fan info delivery;
        // without clearing, each run would append another six entries.
        functionList.clear();
        int index = 0;

        // Builds one entry per name, taking the icon at the same index, which keeps icon and label
        // paired in display order.
        for (int count = functionNames.length; index < count; ++index) {
            CherishFunctionBean bean = new CherishFunctionBean(functionIcons[index], functionNames[index]);
            functionList.add(bean);
        }

        adapter = functionAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cherishFunctionAdapter");
        }

        adapter.setFunctions(functionList);
        BackgroundBuilder.Companion builderFactory = BackgroundBuilder.factory;
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        HSingTextXView joinButton = dialogBinding.includedMiddle.tvCherishJoinInWithCoin;
        Intrinsics.checkNotNullExpressionValue(joinButton, "mBinding.includeCherishH\u2026d.tvCherishJoinInWithCoin");
        BackgroundBuilder joinBackground = builderFactory.create(joinButton);
        // The join button gets a left-to-right two-colour gradient with 40dp on every corner,
        // giving it rounded ends.
        joinBackground.setBackground(new int[]{Color.parseColor("#FF8C61"), Color.parseColor("#FF4383")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0F, 0, 0);
        joinBackground.setCornerRadii(ScreenUtil.dpToPxFloat(40.0F),
                ScreenUtil.dpToPxFloat(40.0F),
                ScreenUtil.dpToPxFloat(40.0F),
                ScreenUtil.dpToPxFloat(40.0F));
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        TextView joinText = dialogBinding.includedMiddle.tvCherishJoinInWithCoin;
        Intrinsics.checkNotNullExpressionValue(joinText, "mBinding.includeCherishH\u2026d.tvCherishJoinInWithCoin");
        joinText.setText(HSingApplication.getStringById(R.string.cherish_join_in_with_coin));
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        // A tap on the join button goes through onClick, which sends the join request with the
        // auto-pay checkbox state.
        dialogBinding.includedMiddle.tvCherishJoinInWithCoin.setOnClickListener(this);
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        dialogBinding.includedMiddle.ivCherishHelp.setOnClickListener(this);
        // All eight radii are zero, so the shadow outline has square corners.
        float[] pulIconRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        dialogBinding = this.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ShadowLayout shadowLayout = dialogBinding.includedMiddle.shadowLayout;
        Intrinsics.checkNotNullExpressionValue(shadowLayout, "mBinding.includeCherishHasNotSettled.shadowLayout");
        // The shadow settings take effect only on commit, and only the top edge is drawn, giving a
        // line along the panel's top.
        ShadowConfig activityConfig = shadowLayout.getShadowConfig();
        activityConfig.setShadowRadius(1, 2.0F);
        activityConfig.setShadowColor(HSingApplication.getColorById(R.color.color_08000000));
        activityConfig.setShadowOffsetX(1, 0.0F);
        activityConfig.setShadowOffsetY(1, 0.0F);
        activityConfig.setShadowSpread(1, -2.0F);
        activityConfig.setCornerRadii(pulIconRadii);
        activityConfig.setLeftVisible(false);
        activityConfig.setTopVisible(true);
        activityConfig.setRightVisible(false);
        activityConfig.setBottomVisible(false);
        activityConfig.commit();
        // The join observer is created once and reused across repeated calls of this method, so
        // only one instance exists to observe and later remove.
        if (joinObserver == null) {
            joinObserver = new Observer<Resource<Boolean>>() {
                @Override
                public final void onChanged(Resource<Boolean> resource) {
                    if (resource != null) {
                        // A non-empty error message means the join failed. The one error code
                        // tested here leads to a confirm dialog through the pay view model; any
                        // other error is shown as a toast with the server's message.
                        if (!TextUtils.isEmpty(resource.errorInfo.message)) {
                            // Balance too low: offer to go to the payment page
                            if (resource.errorInfo.code == 40100) {
                                // Adapts a boolean callback to the Function1 type that postResult
                                // takes, and opens the follow-up dialog only when the user
                                // confirms.
                                final class InsufficientBalanceCallback extends Lambda implements Function1 {
                                    public final void onResult(boolean isConfirmed) {
                                        if (isConfirmed) {
                                            ActivityUtil.showDialog(LiveCherishDialog.this.getContext(), "余额不足弹窗");
                                        }
                                    }

                                    @Override
                                    public Object invoke(Object confirmed) {
                                        // The argument arrives as an Object and is cast to
                                        // Boolean, so postResult must invoke this with a Boolean;
                                        // Unit is returned to meet the Function1 contract.
                                        this.onResult((Boolean) confirmed);
                                        return Unit.INSTANCE;
                                    }

                                    InsufficientBalanceCallback() {
                                        super(1);
                                    }
                                }
                                // Posts a confirm-type request with the error text, a go-to-pay
                                // button label, true and a null argument, along with the callback
                                // to run when the user chooses.
                                getPayViewModelOf(LiveCherishDialog.this).postResult(LiveDialogHelper.typeCodes.getConfirmType(),
                                        ResourceProvider.getInstance().getString(R.string.error_10022),
                                        ResourceProvider.getInstance().getString(R.string.go_to_pay),
                                        true, null, new InsufficientBalanceCallback());
                            } else {
                                CustomToast.showPlainText(LiveCherishDialog.this.getContext(), resource.errorInfo.message);
                            }
                        } else {
                            // Without an error message, data must be non-null or checkNotNull
                            // throws. True moves to the member panel and reloads fan info; false
                            // shows the generic join failure toast.
                            Object data = resource.data;
                            Intrinsics.checkNotNull(data);
                            if ((Boolean) data) {
                                CherishDialogBinding currentBinding = getBindingOf(LiveCherishDialog.this);
                                ViewGroup view = currentBinding.includedBottom.clFansOperation;
                                Intrinsics.checkNotNullExpressionValue(view, "mBinding.includeCherishHasSettled.clFansOperation");
                                view.setVisibility(View.VISIBLE);
                                view = currentBinding.includedBottom.clHostOperation;
                                Intrinsics.checkNotNullExpressionValue(view, "mBinding.includeCherishHasSettled.clHostOperation");
                                view.setVisibility(View.GONE);
                                showSettled(LiveCherishDialog.this);
                                // Reloading after a successful join makes the member panel fill
                                // from fresh server data rather than from the earlier not-joined
                                // result.
                                fetchFansInfo(LiveCherishDialog.this);
                            } else {
                                CustomToast.showPlainText(LiveCherishDialog.this.getContext(), HSingApplication.getStringById(R.string.cherish_join_fail));
                            }
                        }
                    } else {
                        // A null resource is treated as a failed join.
                        CustomToast.showPlainText(LiveCherishDialog.this.getContext(), HSingApplication.getStringById(R.string.cherish_join_fail));
                    }
                }
            };
        }

        LiveCherishViewModel cherishViewModel = viewModel;
        if (cherishViewModel != null) {
            // The join result is observed with this fragment as the owner; onDestroy removes the
            // observer as well.
            SingleLiveEvent<Resource<Boolean>> joinResult = cherishViewModel.getAddToGroupResult();
            if (joinResult != null) {
                joinResult.observe(this, joinObserver);
            }
        }

    }

    /**
     * Switches to the member panel: the middle section is hidden and the bottom shown, its top
     * shadow is set up, then the tabs and the pager are built.
     */
    private void initSettledView() {
        CherishDialogBinding dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ViewDataBinding includedBinding = dialogBinding.includedMiddle;
        Intrinsics.checkNotNullExpressionValue(includedBinding, "mBinding.includeCherishHasNotSettled");
        View rootView = includedBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(rootView, "mBinding.includeCherishHasNotSettled.root");
        rootView.setVisibility(View.GONE);
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        includedBinding = dialogBinding.includedBottom;
        Intrinsics.checkNotNullExpressionValue(includedBinding, "mBinding.includeCherishHasSettled");
        rootView = includedBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(rootView, "mBinding.includeCherishHasSettled.root");
        rootView.setVisibility(View.VISIBLE);
        float[] pulIconRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ShadowLayout shadowLayout = dialogBinding.includedBottom.shadowLayout;
        Intrinsics.checkNotNullExpressionValue(shadowLayout, "mBinding.includeCherishHasSettled.shadowLayout");
        ShadowConfig activityConfig = shadowLayout.getShadowConfig();
        activityConfig.setShadowRadius(1, 2.0F);
        activityConfig.setShadowColor(HSingApplication.getColorById(R.color.color_08000000));
        activityConfig.setShadowOffsetX(1, 0.0F);
        activityConfig.setShadowOffsetY(1, 0.0F);
        activityConfig.setShadowSpread(1, -2.0F);
        activityConfig.setCornerRadii(pulIconRadii);
        activityConfig.setLeftVisible(false);
        activityConfig.setTopVisible(true);
        activityConfig.setRightVisible(false);
        activityConfig.setBottomVisible(false);
        activityConfig.commit();
        // Tabs are set up before the pager because the pager's page listener, added in
        // initViewPager, writes the selected index into the tab layout.
        this.initTabLayout();
        this.initViewPager();
    }

    /**
     * Styles the edit button with the same gradient and 40dp corners as the join button and routes
     * its taps to onClick, which opens the host settings with treasureGroup. It is only called
     * from the isMyRoom() branch.
     */
    private void initEditButton() {
        BackgroundBuilder.Companion builderFactory = BackgroundBuilder.factory;
        CherishDialogBinding dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        HSingTextXView editButton = dialogBinding.includedBottom.tvCherishEdit;
        Intrinsics.checkNotNullExpressionValue(editButton, "mBinding.includeCherishHasSettled.tvCherishEdit");
        BackgroundBuilder editBackground = builderFactory.create(editButton);
        editBackground.setBackground(new int[]{Color.parseColor("#FF8C61"), Color.parseColor("#FF4383")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, 0.0F, 0, 0);
        editBackground.setCornerRadii(ScreenUtil.dpToPxFloat(40.0F),
                ScreenUtil.dpToPxFloat(40.0F),
                ScreenUtil.dpToPxFloat(40.0F),
                ScreenUtil.dpToPxFloat(40.0F));
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        dialogBinding.includedBottom.tvCherishEdit.setOnClickListener(this);
    }

    /**
     * Sets the host layout for the user's own room: the inner join-panel container is made
     * visible, fan operations are hidden and host operations shown. Visibility of the middle
     * section's root is set elsewhere.
     */
    private void togglePanels() {
        CherishDialogBinding dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ViewGroup panel = dialogBinding.includedMiddle.clCherishHasNotSettled;
        Intrinsics.checkNotNullExpressionValue(panel, "mBinding.includeCherishH\u2026ed.clCherishHasNotSettled");
        panel.setVisibility(View.VISIBLE);
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        panel = dialogBinding.includedBottom.clFansOperation;
        Intrinsics.checkNotNullExpressionValue(panel, "mBinding.includeCherishHasSettled.clFansOperation");
        panel.setVisibility(View.GONE);
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        panel = dialogBinding.includedBottom.clHostOperation;
        Intrinsics.checkNotNullExpressionValue(panel, "mBinding.includeCherishHasSettled.clHostOperation");
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tab titles and styles the tab strip. There are two titles when isMyRoom() is true
     * and three otherwise, one per page added by initViewPager. Each title is paired with a false
     * flag, so each Boolean array must stay the same length as its title array.
     */
    private void initTabLayout() {
        if (LiveRoomJNI.isMyRoom()) {
            tabAdapter = new TabTitleAdapter(new String[]{ResourceProvider.getInstance().getString(R.string.cherish_love_task),
                    ResourceProvider.getInstance().getString(R.string.cherish_love_list)}, new Boolean[]{false, false},
                    R.dimen.line_15dp);
        } else {
            tabAdapter = new TabTitleAdapter(new String[]{ResourceProvider.getInstance().getString(R.string.cherish_love_task),
                    ResourceProvider.getInstance().getString(R.string.cherish_love_gift), ResourceProvider.getInstance().getString(R.string.cherish_love_list)},
                    new Boolean[]{false, false, false}, R.dimen.line_15dp);
        }

        CherishDialogBinding dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        // Each tab layout call is guarded by a null check on the view, so a layout without the tab
        // strip is skipped rather than throwing.
        SpaceTabLayout2 tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setStyle(8);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setTabTextStyle(R.style.TabTextStyleInvisible);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setTabTextSize(15);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setSelectedBold(true);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setLineResId(R.drawable.shape_bg_theme_round_red);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setAdapter(tabAdapter);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            // Tab clicks reach onTabSelected, which moves the pager to the matching page.
            tabLayout.setOnTabClickListener(this);
        }

        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        RelativeLayout tabView = dialogBinding.includedBottom.spaceTabCherish;
        Intrinsics.checkNotNullExpressionValue(tabView, "mBinding.includeCherishHasSettled.spaceTabCherish");
        // Styles the tab header and settled panel once the tabs have been laid out
        tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                RelativeLayout layoutView = LiveCherishDialog.getBindingOf(LiveCherishDialog.this).includedBottom.spaceTabCherish;
                Intrinsics.checkNotNullExpressionValue(layoutView, "mBinding.includeCherishHasSettled.spaceTabCherish");
                // The listener is removed on its first callback, so the backgrounds are applied
                // once after the first layout pass and not on every later one.
                layoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LiveCherishDialog.getBindingOf(LiveCherishDialog.this).includedBottom.spaceTabCherish.setBackground(HSingApplication.getColorById(R.color.white));
                BackgroundBuilder.Companion builderFactory = BackgroundBuilder.factory;
                ConstraintLayout settledLayout = LiveCherishDialog.getBindingOf(LiveCherishDialog.this).includedBottom.clCherishHasSettled;
                Intrinsics.checkNotNullExpressionValue(settledLayout, "mBinding.includeCherishH\u2026ttled.clCherishHasSettled");
                BackgroundBuilder settledBackground = builderFactory.create(settledLayout);
                settledBackground.setSolidColor(HSingApplication.getColorById(R.color.white), ScreenUtil.dpToPxFloat(0.0F));
                // White fill with 10dp radii on the first two corners and 0 on the last two,
                // matching the backgrounds set in onViewCreated.
                settledBackground.setCornerRadii(ScreenUtil.dpToPxFloat(10.0F),
                        ScreenUtil.dpToPxFloat(10.0F),
                        0.0F,
                        0.0F);
                builderFactory = BackgroundBuilder.factory;
                SpaceTabLayout2 tabLayout = LiveCherishDialog.getBindingOf(LiveCherishDialog.this).includedBottom.spaceTabCherish;
                Intrinsics.checkNotNullExpressionValue(tabLayout, "mBinding.includeCherishHasSettled.spaceTabCherish");
                BackgroundBuilder tabBackground = builderFactory.create(tabLayout);
                tabBackground.setSolidColor(HSingApplication.getColorById(R.color.white), ScreenUtil.dpToPxFloat(0.0F));
                tabBackground.setCornerRadii(ScreenUtil.dpToPxFloat(10.0F),
                        ScreenUtil.dpToPxFloat(10.0F),
                        0.0F,
                        0.0F);
            }

        });
    }

    /**
     * Opens the rules page in the in-app web view, using the URL held by
     * UrlConfig.treasureGroupRuleUrl.
     */
    private void openCherishRules() {
        Intent intent = new Intent(this.getActivity(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.treasureGroupRuleUrl);
        this.startActivity(intent);
    }

    /**
     * Opens the group details page in the in-app web view and passes the current room id as
     * "extra_gid"; the room info must not be null.
     */
    private void openCherishDetails() {
        Intent intent = new Intent(this.getActivity(), BaseWebViewActivity.class);
        intent.putExtra("base_webview_url", UrlConfig.treasureGroupUrl);
        LRoomInfo roomInfo = LiveRoomJNI.getCurrentRoomInfo();
        Intrinsics.checkNotNullExpressionValue(roomInfo, "LiveRoomJNI.getLRoomInfo()");
        intent.putExtra("extra_gid", roomInfo.getRoomId());
        this.startActivity(intent);
    }

    /**
     * Handles a tab click: it records the index, moves the pager and marks the tab as selected, so
     * currentTab, the pager and the strip agree.
     */
    @Override
    public void onTabSelected(int i) {
        currentTab = i;
        CherishDialogBinding dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        RTLSupportViewPager viewPager = dialogBinding.includedBottom.cherishViewPager;
        if (viewPager != null) {
            viewPager.setCurrentItem(i);
        }
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        SpaceTabLayout2 tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setCurrentItem(i);
        }
    }

    /**
     * Handles a swipe: it records the index and moves the tab strip's selection to match, so the
     * strip follows the page.
     */
    @Override
    public void onPageSelected(int i) {
        currentTab = i;
        CherishDialogBinding dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        SpaceTabLayout2 tabLayout = dialogBinding.includedBottom.spaceTabCherish;
        if (tabLayout != null) {
            tabLayout.setCurrentItem(i);
        }
    }

    /**
     * Dispatches clicks by view id. The nested checks act like one if-else chain, and a null view
     * matches none of them. Both help icons open the rules, both super group views open the
     * details page, and the analytics tracking call runs after every click, matched or not.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        Integer lastClickId = v != null ? v.getId() : null;
        if (lastClickId == null || lastClickId != R.id.hp_cherish_fans) {
            if (lastClickId == null || lastClickId != R.id.head_cherish) {
                if (lastClickId == null || lastClickId != R.id.tv_cherish_join_in_with_coin) {
                    if (lastClickId == null || lastClickId != R.id.tv_cherish_edit) {
                        if (lastClickId == null || lastClickId != R.id.iv_cherish_help) {
                            if (lastClickId == null || lastClickId != R.id.iv_cherish_host_help) {
                                if (lastClickId == null || lastClickId != R.id.tv_cherish_super_group_list) {
                                    if (lastClickId == null || lastClickId != R.id.iv_cherish_super_group) {
                                        // The fan settings screen gets the latest fansInfo, which
                                        // is null if no fan info has arrived yet.
                                        if (lastClickId != null && lastClickId == R.id.iv_cherish_fans_setting) {
                                            Intent settingIntent = new Intent(this.getContext(), LiveCherishSettingFansActivity.class);
                                            settingIntent.putExtra("fans_info", fansInfo);
                                            this.startActivity(settingIntent);
                                        }
                                    } else {
                                        openCherishDetails();
                                    }
                                } else {
                                    openCherishDetails();
                                }
                            } else {
                                this.openCherishRules();
                            }
                        } else {
                            this.openCherishRules();
                        }
                    } else {
                        // The host settings screen gets treasureGroup, which is null until group
                        // info has arrived.
                        Intent hostIntent = new Intent(this.getContext(), LiveCherishSettingsHostActivity.class);
                        hostIntent.putExtra("treasure_group", treasureGroup);
                        this.startActivity(hostIntent);
                    }
                } else {
                    CherishDialogBinding dialogBinding = binding;
                    if (dialogBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    }

                    CheckBox autoPayBox = dialogBinding.includedMiddle.cbAutoPay;
                    Intrinsics.checkNotNullExpressionValue(autoPayBox, "mBinding.includeCherishHasNotSettled.cbAutoPay");
                    // The auto-pay choice is sent as 1 when checked and 0 otherwise; the outcome
                    // arrives through joinObserver.
                    int autoPay = autoPayBox.isChecked() ? 1 : 0;
                    LiveCherishViewModel cherishViewModel = viewModel;
                    if (cherishViewModel != null) {
                        LRoomInfo roomInfo = LiveRoomJNI.getCurrentRoomInfo();
                        Intrinsics.checkNotNullExpressionValue(roomInfo, "LiveRoomJNI.getLRoomInfo()");
                        cherishViewModel.addToGroup(roomInfo.getRoomId(), autoPay);
                    }
                }
            } else {
                // The anchor's uid comes from treasureGroup; before group info arrives, or when it
                // has no anchor info, the extra is put as null.
                Intent userIntent = new Intent(this.getContext(), UserSpaceActivity.class);
                TreasureGroupInfo group = treasureGroup;
                Integer anchorUid;
                if (group != null) {
                    UserInfo anchorInfo = group.getAnchor_info();
                    if (anchorInfo != null) {
                        anchorUid = anchorInfo.uid;
                    } else {
                        anchorUid = null;
                    }
                } else {
                    anchorUid = null;
                }

                userIntent.putExtra("uid", anchorUid);
                ActivityUtil.startActivity(this.getContext(), userIntent);
            }
        } else {
            // The fan's uid comes from fansInfo and is put as null when no fan info has been
            // received.
            Intent userIntent = new Intent(this.getContext(), UserSpaceActivity.class);
            CherishFansInfo info = fansInfo;
            Integer fansUid;
            if (info != null) {
                fansUid = info.getUid();
            } else {
                fansUid = null;
            }

            userIntent.putExtra("uid", fansUid);
            ActivityUtil.startActivity(this.getContext(), userIntent);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sets the dialog style and starts watching the bag purchase result, so a purchase made while
     * the dialog is open can close it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog);
        if (dismissObserver == null) {
            dismissObserver = new Observer<Resource<Boolean>>() {
                @Override
                public final void onChanged(Resource<Boolean> resource) {
                    // Only a result with no error message and true data dismisses; errors, false
                    // data and a null resource are ignored, and the dialog stays open.
                    if (resource != null && TextUtils.isEmpty(resource.errorInfo.message)) {
                        Object data = resource.data;
                        Intrinsics.checkNotNull(data);
                        if ((Boolean) data) {
                            LiveCherishDialog.this.dismiss();
                        }
                    }
                }
            };
        }

        LiveCherishViewModel cherishViewModel = viewModel;
        if (cherishViewModel != null) {
            SingleLiveEvent<Resource<Boolean>> purchaseResult = cherishViewModel.getBagPurchaseResult();
            if (purchaseResult != null) {
                purchaseResult.observe(this, dismissObserver);
            }
        }
    }

    /**
     * Inflates the dialog layout and assigns binding. Everything from onViewCreated on depends on
     * this assignment happening first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_dialog_live_cherish, container, true);
        CherishDialogBinding inflatedBinding = CherishDialogBinding.bind(view);
        Intrinsics.checkNotNullExpressionValue(inflatedBinding, "FragmentDialogLiveCherishBinding.bind(view)");
        binding = inflatedBinding;
        return view;
    }

    /**
     * Removes each observer that was created from the event it was attached to. Observers that
     * were never created, such as fansInfoObserver when isMyRoom() is true or joinObserver when
     * the join panel never showed, are skipped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dismissObserver != null) {
            LiveCherishViewModel cherishViewModel = viewModel;
            if (cherishViewModel != null) {
                SingleLiveEvent<Resource<Boolean>> purchaseResult = cherishViewModel.getBagPurchaseResult();
                if (purchaseResult != null) {
                    purchaseResult.removeObserver(dismissObserver);
                }
            }
        }

        if (treasureGroupObserver != null) {
            LiveCherishViewModel cherishViewModel = viewModel;
            if (cherishViewModel != null) {
                SingleLiveEvent<TreasureGroupInfo> groupInfo = cherishViewModel.getGroupInfo();
                if (groupInfo != null) {
                    groupInfo.removeObserver(treasureGroupObserver);
                }
            }
        }

        if (fansInfoObserver != null) {
            LiveCherishViewModel cherishViewModel = viewModel;
            if (cherishViewModel != null) {
                SingleLiveEvent<CherishFansInfo> fansInfoEvent = cherishViewModel.getFansInfo();
                if (fansInfoEvent != null) {
                    fansInfoEvent.removeObserver(fansInfoObserver);
                }
            }
        }

        if (joinObserver != null) {
            LiveCherishViewModel cherishViewModel = viewModel;
            if (cherishViewModel != null) {
                SingleLiveEvent<Resource<Boolean>> joinResult = cherishViewModel.getAddToGroupResult();
                if (joinResult != null) {
                    joinResult.removeObserver(joinObserver);
                }
            }
        }

    }

    /**
     * Makes the dialog window span the full width with content height, gives it a transparent
     * background and pins it to the bottom of the screen. The dialog and its window are fetched
     * again before each step, so a missing dialog or window skips that step.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window;
        Dialog dialog = this.getDialog();
        WindowManager.LayoutParams attributes = null;
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }

        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }

        if (window != null) {
            // A ColorDrawable with colour 0 is fully transparent, so the rounded corners drawn on
            // the content are not covered by a default window background.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }

        if (window != null) {
            // The attributes are changed and then written back with setAttributes, because
            // changing the gravity field alone does not update the window.
            attributes = window.getAttributes();
        }

        if (attributes != null) {
            attributes.gravity = Gravity.BOTTOM;
        }

        dialog = this.getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
        } else {
            window = null;
        }

        if (window != null) {
            window.setAttributes(attributes);
        }

    }

    /**
     * Requests group info, attaches the header observer, styles the panel backgrounds, then picks
     * the layout by room ownership. When isMyRoom() is true the member panel with host controls is
     * built at once; otherwise observeFansInfo decides between the join panel and the member
     * panel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        LiveCherishViewModel cherishViewModel = viewModel;
        CherishDialogBinding dialogBinding;
        if (cherishViewModel != null) {
            LRoomInfo roomInfo = LiveRoomJNI.getCurrentRoomInfo();
            Intrinsics.checkNotNullExpressionValue(roomInfo, "LiveRoomJNI.getLRoomInfo()");
            cherishViewModel.loadGroupInfo(roomInfo.getRoomId());
        }

        if (treasureGroupObserver == null) {
            treasureGroupObserver = new Observer<TreasureGroupInfo>() {
                @Override
                public final void onChanged(TreasureGroupInfo treasureGroup) {
                    LiveCherishDialog.setTreasureGroup(LiveCherishDialog.this, treasureGroup);
                    showTreasureGroup(LiveCherishDialog.this, treasureGroup);
                }
            };
        }

        cherishViewModel = viewModel;
        if (cherishViewModel != null) {
            SingleLiveEvent<TreasureGroupInfo> groupInfo = cherishViewModel.getGroupInfo();
            if (groupInfo != null) {
                groupInfo.observe(this, treasureGroupObserver);
            }
        }

        BackgroundBuilder.Companion builderFactory = BackgroundBuilder.factory;
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ConstraintLayout settledLayout = dialogBinding.includedBottom.clCherishHasSettled;
        Intrinsics.checkNotNullExpressionValue(settledLayout, "mBinding.includeCherishH\u2026ttled.clCherishHasSettled");
        BackgroundBuilder settledBackground = builderFactory.create(settledLayout);
        // The member panel, the join panel and the error view all get a white fill with 10dp on
        // the first two corners and square last corners.
        settledBackground.setSolidColor(HSingApplication.getColorById(R.color.white), 0.0F);
        settledBackground.setCornerRadii(ScreenUtil.dpToPxFloat(10.0F),
                ScreenUtil.dpToPxFloat(10.0F),
                0.0F,
                0.0F);
        builderFactory = BackgroundBuilder.factory;
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        ConstraintLayout notSettledLayout = dialogBinding.includedMiddle.clCherishHasNotSettled;
        Intrinsics.checkNotNullExpressionValue(notSettledLayout, "mBinding.includeCherishH\u2026ed.clCherishHasNotSettled");
        BackgroundBuilder notSettledBackground = builderFactory.create(notSettledLayout);
        notSettledBackground.setSolidColor(HSingApplication.getColorById(R.color.white), 0.0F);
        notSettledBackground.setCornerRadii(ScreenUtil.dpToPxFloat(10.0F),
                ScreenUtil.dpToPxFloat(10.0F),
                0.0F,
                0.0F);
        builderFactory = BackgroundBuilder.factory;
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        NoDataView2 noDataView = dialogBinding.noDataView;
        Intrinsics.checkNotNullExpressionValue(noDataView, "mBinding.noDataCherishError");
        BackgroundBuilder noDataBackground = builderFactory.create(noDataView);
        noDataBackground.setSolidColor(HSingApplication.getColorById(R.color.white), 0.0F);
        noDataBackground.setCornerRadii(ScreenUtil.dpToPxFloat(10.0F),
                ScreenUtil.dpToPxFloat(10.0F),
                0.0F,
                0.0F);
        builderFactory = BackgroundBuilder.factory;
        dialogBinding = binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }

        HSingTextXView superGroupListView = dialogBinding.includedTop.tvCherishSuperGroupList;
        Intrinsics.checkNotNullExpressionValue(superGroupListView, "mBinding.includeCherishB\u2026o.tvCherishSuperGroupList");
        // The super group list label gets a left-to-right gradient with a 50dp radius.
        builderFactory.create(superGroupListView).setBackground(new int[]{Color.parseColor("#FB6E30"), Color.parseColor("#FFAD41")},
                GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPxFloat(50.0F), 0, 0);
        if (LiveRoomJNI.isMyRoom()) {
            dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            ViewDataBinding includedBinding = dialogBinding.includedMiddle;
            Intrinsics.checkNotNullExpressionValue(includedBinding, "mBinding.includeCherishHasNotSettled");
            View rootView = includedBinding.getRoot();
            Intrinsics.checkNotNullExpressionValue(rootView, "mBinding.includeCherishHasNotSettled.root");
            rootView.setVisibility(View.GONE);
            dialogBinding = binding;
            if (dialogBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBinding");
            }

            includedBinding = dialogBinding.includedBottom;
            Intrinsics.checkNotNullExpressionValue(includedBinding, "mBinding.includeCherishHasSettled");
            rootView = includedBinding.getRoot();
            Intrinsics.checkNotNullExpressionValue(rootView, "mBinding.includeCherishHasSettled.root");
            rootView.setVisibility(View.VISIBLE);
            // In the user's own room the member panel is built first, then togglePanels shows the
            // host operations and initEditButton wires the edit action; no fan info is requested
            // on this path.
            this.initSettledView();
            this.togglePanels();
            this.initEditButton();
        } else {
            this.observeFansInfo();
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll state changes are not used.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Callback from the function grid; it only checks that the selected entry is not null and does
     * nothing else.
     */
    @Override
    public void onFunctionSelected(CherishFunctionBean t) {
        Intrinsics.checkNotNullParameter(t, "t");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    /**
     * Empties the cached view map; when the map was never created, the call does nothing.
     */
    public void clearCachedViews() {
        HashMap views = this.cachedViews;
        if (views != null) {
            views.clear();
        }

    }

    /**
     * Static bridge that the join observer's nested callback uses to reach the private pay view
     * model getter; the first use creates the view model.
     */
    public static final LiveRoomResultViewModel getPayViewModelOf(LiveCherishDialog dialog) {
        return dialog.getPayViewModel();
    }

    /**
     * Static access to binding for the observers and layout listener; it throws
     * UninitializedPropertyAccessException if called before onCreateView assigns binding.
     */
    public static final CherishDialogBinding getBindingOf(LiveCherishDialog dialog) {
        CherishDialogBinding dialogBinding = dialog.binding;
        if (dialogBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
        }
        return dialogBinding;
    }

    public static final void showTreasureGroup(LiveCherishDialog dialog, TreasureGroupInfo info) {
        dialog.bindTreasureGroup(info);
    }

    public static final void showFansInfo(LiveCherishDialog dialog, CherishFansInfo info) {
        dialog.bindFansInfo(info);
    }

    /**
     * Starts a new fan info load by calling observeFansInfo; the existing observer is reused.
     */
    public static final void fetchFansInfo(LiveCherishDialog dialog) {
        dialog.observeFansInfo();
    }

    /**
     * Bridges the fan info observer to initNotSettledView for users who have not joined.
     */
    public static final void showNotSettled(LiveCherishDialog dialog) {
        dialog.initNotSettledView();
    }

    /**
     * Bridges the observers to initSettledView, which rebuilds the tabs and the pager each time it
     * is called.
     */
    public static final void showSettled(LiveCherishDialog dialog) {
        dialog.initSettledView();
    }

    /**
     * Lets the fan info observer store the value that onClick later passes to the fan settings
     * screen and the user space.
     */
    public static final void setFansInfo(LiveCherishDialog dialog, CherishFansInfo fansInfo) {
        dialog.fansInfo = fansInfo;
    }

    /**
     * Lets the group observer store the value that onClick later uses for the anchor link and the
     * host settings screen.
     */
    public static final void setTreasureGroup(LiveCherishDialog dialog, TreasureGroupInfo treasureGroup) {
        dialog.treasureGroup = treasureGroup;
    }
}
