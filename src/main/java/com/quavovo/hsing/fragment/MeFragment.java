/*
 * Drives the signed-in user's profile tab: it inflates the page, binds every row and badge to one
 * click handler, and fills them from the cached self `UserInfo` once the host activity exists.
 * Whenever the page becomes visible or resumes while visible, `refreshUserData` asks several
 * managers for fresh data. Results come back either through the self-info callback, which replaces
 * `userInfo` and redraws everything in `updateUserInfoViews`, or as `EventBus` messages that
 * `onEvent` applies to single views. Sign-in state, VIP progress, noble badges, guide masks and a
 * once-only profile-brief tip are all derived from that shared `userInfo` and the event payloads.
 * Views must be bound by `initViews` before any update or event handler touches them.
 */
package com.quavovo.hsing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.AdmireActivity;
import com.quavovo.hsing.activity.AlbumGridActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.BindPhoneActivity2;
import com.quavovo.hsing.activity.BindPhoneResultActivity;
import com.quavovo.hsing.activity.EarningCenterActivity;
import com.quavovo.hsing.activity.FansListActivity;
import com.quavovo.hsing.activity.FeedbackIdeaActivity;
import com.quavovo.hsing.activity.LocalRecordActivity;
import com.quavovo.hsing.activity.MedalActivity;
import com.quavovo.hsing.activity.MyGiftActivity;
import com.quavovo.hsing.activity.MyPackActivity;
import com.quavovo.hsing.activity.OnlineRecordActivity;
import com.quavovo.hsing.activity.SettingActivity;
import com.quavovo.hsing.activity.UserInfoActivity;
import com.quavovo.hsing.activity.UserSpaceActivity;
import com.quavovo.hsing.activity.WealthActivity;
import com.quavovo.hsing.callback.ObjectCallback;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.mvp.view.SignInDialog;
import com.quavovo.hsing.model.KolUserStatus;
import com.quavovo.hsing.model.LeftTaskBean;
import com.quavovo.hsing.model.ListenerItem;
import com.quavovo.hsing.model.Medal;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.ui.CherishJoinedActivity;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.CollectSongManager;
import com.quavovo.hsing.utils.GiftManager;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.ListenHisManager;
import com.quavovo.hsing.utils.PageCountUtil;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SignInManager;
import com.quavovo.hsing.utils.SmsLoginLauncher;
import com.quavovo.hsing.utils.StoreApi;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.UserStatusRequester;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.utils.image.loader.ImageRequest;
import com.quavovo.hsing.utils.image.loader.SimpleUrlCallback;
import com.quavovo.hsing.views.AdjustImageView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.TipBindPhoneDialog;
import com.quavovo.hsing.views.UidView;
import com.quavovo.hsing.views.mask.GuideMask;
import com.quavovo.hsing.views.mask.GuideMaskQueue;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment for the current user's own page. It handles row taps, bus events and listen-history
 * callbacks, and it keeps the latest self `UserInfo` in a field that the event and click paths
 * also read.
 */
public class MeFragment extends BasicUmengReportFragment implements View.OnClickListener, EventBus.EventListener,
        ListenHisManager.ListenHisListener, ViewTreeObserver.OnPreDrawListener {
    // UI
    private HeadPortraitView headPortrait;
    /**
     * Nickname widget. The noble style, colour, size and identity tag are reapplied on every full
     * refresh, and event 401 can also change the nick text.
     */
    private NickLayout nickLayout;
    private UidView uidView;
    private TextView collectionCount;
    private TextView collectionTitle;
    private TextView focusCount;
    private TextView focusTitle;
    private TextView fansCount;
    private TextView fansTitle;
    private TextView walletText;
    private TextView richTextView;
    private TextView beanCount;
    private TextView ticketCount;
    private TextView checkinButton;
    /**
     * Package-private, like the other VIP-center widgets below; they are bound in `initViews` and
     * rewritten on each `updateUserInfoViews` pass.
     */
    TextView vipRightsText;
    private TextView packText;//背包
    private ImageView mallNewIcon;//商城新图标
    private ImageView bagNewIcon;//背包新图标

    // UI Layout
    private ConstraintLayout infoLayout;
    private LinearLayout collectionLayout;
    private LinearLayout bishangLayout;
    private LinearLayout focusLayout;
    private LinearLayout fansLayout;
    private FrameLayout walletLayout;
    private LinearLayout recordLayout;
    private LinearLayout albumLayout;
    private LinearLayout beanLayout;
    private ViewGroup admireLayout;
    private LinearLayout nobleLayout;
    private LinearLayout settingLayout;
    private LinearLayout ticketLayout;
    private LinearLayout paymentLayout;
    private RelativeLayout titleBgTop;
    private ImageView titleBgBottom;
    private LinearLayout contractLayout;
    private LinearLayout earningsLayout;
    private LinearLayout giftLayout;
    private FrameLayout mallLayout;
    private LinearLayout medalLayout;
    private FrameLayout medalIconLayout;
    private LinearLayout singerSignLayout;
    private LinearLayout singerLevelLayout;
    private LinearLayout richLevelLayout;
    private FrameLayout cherishLayout;//守护明星
    private FrameLayout packLayout;//背包

    // Image
    private ImageView nobleIcon;// 贵族徽章
    private AdjustImageView vipIcon;// VIP Icon
    private ImageView richLevelIcon;// 财富等级
    private ImageView singerSignIcon;// 歌手称号
    private ImageView singerLevelIcon;// 歌手等级
    private ImageView singerSignImage;// 歌手称号
    private ImageView singerLevelImage;// 歌手等级
    private ImageView nobleTypeIcon;// 贵族类型

    private ConstraintLayout vipCenterLayout;
    private ConstraintLayout vipMemberCenterLayout;//会员中心
    /**
     * Shows progress from the current VIP level toward the next as a 0–100 value computed in
     * `updateUserInfoViews`.
     */
    ProgressBar vipProgress;
    TextView curLevelText;
    TextView needPointText;
    TextView maxLevelText;
    TextView growPointText;
    // Data
    private UserInfo userInfo;// 用户信息类
    /**
     * Passed as an extra to `MedalActivity` when a medal row is tapped. This class assigns neither
     * list, so it forwards whatever the fields hold at that moment.
     */
    private ArrayList<Medal> ownedMedals; //已拥有的勋章图片列表
    private ArrayList<Medal> notOwnedMedals;//未拥有的勋章图片列表
    /**
     * Last value reported to `onVisibleChanged`. `onResume` reads it to choose between a full data
     * refresh and a knapsack check only.
     */
    private boolean isVisibleToUser;
    /**
     * Created on the first qualifying call and then reused, so its listener is attached only once.
     */
    private TipBindPhoneDialog tipBindPhoneDialog;
    /**
     * Optional observer set through `setCallback`. It is handed each self `UserInfo` that passes
     * the lifecycle guard in `refreshUserData`.
     */
    private ObjectCallback callback;
    /**
     * Sixteen VIP badge drawables indexed by VIP level 0 to 15. That upper bound matches the
     * `Math.min(15, …)` cap on the next level in `updateUserInfoViews`.
     */
    private int[] vipIcons = {R.drawable.vip0, R.drawable.vip1, R.drawable.vip2, R.drawable.vip3, R.drawable.vip4,
            R.drawable.vip5, R.drawable.vip6, R.drawable.vip7, R.drawable.vip8, R.drawable.vip9, R.drawable.vip10,
            R.drawable.vip11, R.drawable.vip12, R.drawable.vip13, R.drawable.vip14, R.drawable.vip15};

    /**
     * Shows the bind-phone prompt at most once per calendar day. It must be called before
     * `userInfo` is replaced, because it compares the new info against the previous snapshot.
     */
    private void showBindPhoneTip(UserInfo info) {
        // Exits when the info is missing or the account already has a mobile number, so only
        // unbound accounts go further.
        if (info == null || !TextUtils.isEmpty(info.mobile)) {
            return;
        }

        // Goes on only if the new info belongs to the same uid as the cached snapshot and its
        // balance has grown. For example, a cached balance of 50 and a new balance of 80 passes;
        // an equal balance, or a first load with a null snapshot, returns.
        if (info == null || !(userInfo != null && info.uid == userInfo.uid && info.balance > userInfo.balance)) {
            return;
        }

        // The timestamp of the last showing is kept under a preference key; 0 is the default when
        // the tip has never appeared.
        long lastShow = AppPrefs.getInstance().readLong("key_tip_bind_phone", 0L);
        // A showing earlier the same day suppresses this one, so repeated refreshes within a day
        // show the dialog once.
        if (TimeFormatUtil.isSameDay(lastShow)) {
            return;
        }

        // Built lazily and kept, so later calls reuse the same dialog and listener.
        if (tipBindPhoneDialog == null) {
            tipBindPhoneDialog = new TipBindPhoneDialog(getContext());
            tipBindPhoneDialog.setBindPhoneListener(new TipBindPhoneDialog.OnBindPhoneListener() {
                @Override
                public void onConfirm() {
                    // Confirming opens the SMS login flow with mode 3 on the host activity.
                    // Cancelling does nothing, and the dialog still counts as shown for the day.
                    SmsLoginLauncher.startSmsLogin(getActivity(), 3);
                }

                @Override
                public void onCancel() {
                }
            });
        }

        // The time is stored only after `show()` is called, which starts the once-per-day window
        // from this showing.
        tipBindPhoneDialog.show();
        AppPrefs.getInstance().writeLong("key_tip_bind_phone", System.currentTimeMillis());
    }

    /**
     * Asks the listen-history manager for a new listen count with argument 1. The answer arrives
     * asynchronously through `onNewListenNum`.
     */
    private void refreshAccountState() {
        // The result is delivered to this fragment only because `onActivityCreated` registered it
        // as a listener.
        ListenHisManager.getInstance().requestNewListenNum(1);
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
    }

    /**
     * Stores the visibility flag for `onResume`. Becoming visible triggers a full refresh and a
     * store new-item check, and every change, shown or hidden, re-evaluates the coins-merchant row
     * from the remote config.
     */
    @Override
    public void onVisibleChanged(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            refreshUserData();
            StoreApi.getInstance().hasNewItem();
        }
        bishangLayout.setVisibility(ReportUtil.getConfig().coinsMerchant ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes on resume only when the page is the one on screen; otherwise it only rechecks the
     * knapsack, so tabs in the background do not issue the full set of user requests.
     */
    @Override
    public void onResume() {
        super.onResume();


        // Relies on the flag from `onVisibleChanged`, which stays false until that callback first
        // reports the page as visible.
        if (isVisibleToUser) {
            refreshUserData();
            StoreApi.getInstance().hasNewItem();
        } else {
            // Hidden pages still run the knapsack check.
            GiftManager.getInstance().checkKnapsack();
        }
    }

    /**
     * Builds two guide overlays, one for the mall entry and one for the gift entry, and queues
     * them so they play in insertion order: mall first, then gift.
     */
    private void showGuideMasks() {
        GuideMask.GuideMaskBuilder builderFirst = new GuideMask.GuideMaskBuilder(getContext());
        builderFirst.setActivity(getActivity());
        builderFirst.setLayout(R.layout.layout_mask_mall);
        builderFirst.setTarget(mallLayout);
        builderFirst.setShape(1);
        builderFirst.setGuideline(R.id.guide_line);
        builderFirst.setBackgroundColor(Color.parseColor("#80000000"));
        builderFirst.setClickViewId(R.id.tv_close_mall);
        // The hole corner radius is an eighth of the screen width. For a 1080 px wide screen that
        // is 1080 / 4 / 2 = 135 px.
        builderFirst.setCornerRadius(ScreenUtil.getScreenWidth() / 4 / 2);
        GuideMask guideMaskFirst = builderFirst.build();

        GuideMask.GuideMaskBuilder builderSecond = new GuideMask.GuideMaskBuilder(getContext());
        builderSecond.setActivity(getActivity());
        builderSecond.setLayout(R.layout.layout_mask_gift);
        builderSecond.setTarget(giftLayout);
        builderSecond.setShape(0);
        builderSecond.setGuideline(R.id.guide_line);
        builderSecond.setBackgroundColor(Color.parseColor("#80000000"));
        builderSecond.setClickViewId(R.id.tv_close_gift);
        GuideMask guideMaskSecond = builderSecond.build();

        // The queue owns the order; each mask names its own close-button view id, which the mask
        // uses to close.
        GuideMaskQueue guideMaskQueue = new GuideMaskQueue();
        guideMaskQueue.add(guideMaskFirst);
        guideMaskQueue.add(guideMaskSecond);

        // Called only from the event 8002 branch when that event reports success.
        guideMaskQueue.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Binds every view field, sets localized labels, applies flavor and config visibility rules
     * and attaches this fragment as the click handler. It reads `getView()`, so it can only run
     * after `onCreateView` has returned a view; it is called from `onActivityCreated`.
     */
    private void initViews() {
        mallNewIcon = (ImageView) this.getView().findViewById(R.id.iv_mall_new);
        bagNewIcon = (ImageView) this.getView().findViewById(R.id.iv_bag_new);

        vipCenterLayout = this.getView().findViewById(R.id.cl_vip_center);
        vipMemberCenterLayout = this.getView().findViewById(R.id.cl_vip_member_center);
        giftLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_gift_ll);
        giftLayout.setOnClickListener(this);
        ((TextView) this.getView().findViewById(R.id.tv_vip_title)).setText(HSingApplication.getResString(R.string.vip_center));
        ((TextView) this.getView().findViewById(R.id.tv_vip_tips)).setText(HSingApplication.getResString(R.string.vip_center_tips));
        ((TextView) this.getView().findViewById(R.id.tvOpenMember)).setText(HSingApplication.getResString(R.string.open_member_immediately));
        growPointText = (TextView) this.getView().findViewById(R.id.tvGrowPoint);
        vipRightsText = (TextView) this.getView().findViewById(R.id.tvViewVipRights);
        vipRightsText.setText(HSingApplication.getResString(R.string.vip_view_rights));
        vipProgress = (ProgressBar) this.getView().findViewById(R.id.pbVip);
        curLevelText = (TextView) this.getView().findViewById(R.id.tvCurLevel);
        needPointText = (TextView) this.getView().findViewById(R.id.tvNeedPoint);
        maxLevelText = (TextView) this.getView().findViewById(R.id.tvMaxLevel);


        titleBgTop = (RelativeLayout) this.getView().findViewById(R.id.fragment_me_title_ll);
        titleBgBottom = (ImageView) this.getView().findViewById(R.id.fragment_me_title_iv);
        ((TextView) this.getView().findViewById(R.id.tv_bishang)).setText(R.string.bishang);
        ((TextView) this.getView().findViewById(R.id.tv_my_gift)).setText(ResourceHelper.getInstance().getString(R.string.my_gift));
        ((TextView) this.getView().findViewById(R.id.tv_local_record)).setText(ResourceHelper.getInstance().getString(R.string.local_record));
        ((TextView) this.getView().findViewById(R.id.tv_album)).setText(ResourceHelper.getInstance().getString(R.string.album));
        ((TextView) this.getView().findViewById(R.id.tv_get_bean)).setText(ResourceHelper.getInstance().getString(R.string.get_bean));
        ((TextView) this.getView().findViewById(R.id.tv_live_payment)).setText(ResourceHelper.getInstance().getString(R.string.live_payment));
        ((TextView) this.getView().findViewById(R.id.tv_ticket)).setText(ResourceHelper.getInstance().getString(R.string.ticket));
        ((TextView) this.getView().findViewById(R.id.tv_singer_sign)).setText(ResourceHelper.getInstance().getString(R.string.singer_sign));
        ((TextView) this.getView().findViewById(R.id.tv_singer_level2)).setText(ResourceHelper.getInstance().getString(R.string.singer_level2));
        ((TextView) this.getView().findViewById(R.id.tv_rich_level)).setText(ResourceHelper.getInstance().getString(R.string.rich_level));
        ((TextView) this.getView().findViewById(R.id.fragment_me_admire_tv)).setText(ResourceHelper.getInstance().getString(R.string.admire_rank));
        ((TextView) this.getView().findViewById(R.id.tv_mall)).setText(ResourceHelper.getInstance().getString(R.string.personality_all));
        ((TextView) this.getView().findViewById(R.id.tv_my_cherish)).setText(ResourceHelper.getInstance().getString(R.string.guard_star_cherish));
        ((TextView) this.getView().findViewById(R.id.tv_my_medal)).setText(ResourceHelper.getInstance().getString(R.string.my_medal));
        ((TextView) this.getView().findViewById(R.id.tv_noble_center)).setText(ResourceHelper.getInstance().getString(R.string.noble_privilege));
        ((TextView) this.getView().findViewById(R.id.tv_medal_center)).setText(ResourceHelper.getInstance().getString(R.string.my_medal));
        packText = (TextView) this.getView().findViewById(R.id.tv_pack);
        packText.setText(ResourceHelper.getInstance().getString(R.string.pack));

        TextView title = (TextView) getView().findViewById(R.id.fragment_me_title);
        title.setTextColor(HSingApplication.getResColor(R.color.color_0c0c0c));
        title.setText(ResourceHelper.getInstance().getString(R.string.mine));
        ((TextView) this.getView().findViewById(R.id.tv_freedback)).setText(ResourceHelper.getInstance().getString(R.string.feedback));

        headPortrait = (HeadPortraitView) this.getView().findViewById(R.id.fragment_me_icon);
        nickLayout = (NickLayout) this.getView().findViewById(R.id.nick_layout);
        uidView = (UidView) this.getView().findViewById(R.id.fragment_me_id);
        collectionCount = (TextView) this.getView().findViewById(R.id.fragment_me_collection);
        collectionTitle = (TextView) this.getView().findViewById(R.id.fragment_me_collection_title);
        focusCount = (TextView) this.getView().findViewById(R.id.fragment_me_focus);
        focusTitle = (TextView) this.getView().findViewById(R.id.fragment_me_focus_title);
        fansCount = (TextView) this.getView().findViewById(R.id.fragment_me_fans);
        fansTitle = (TextView) this.getView().findViewById(R.id.fragment_me_fans_title);

        nobleIcon = (ImageView) this.getView().findViewById(R.id.fragment_me_noble);
        vipIcon = (AdjustImageView) this.getView().findViewById(R.id.fragment_me_vip_icon);
        singerSignIcon = (ImageView) this.getView().findViewById(R.id.fragment_me_singer_sign_icon);
        singerLevelIcon = (ImageView) this.getView().findViewById(R.id.fragment_me_singer_level_icon);

        singerSignImage = (ImageView) this.getView().findViewById(R.id.fragment_me_singer_sign);
        singerLevelImage = (ImageView) this.getView().findViewById(R.id.fragment_me_singer_level);
        nobleTypeIcon = (ImageView) this.getView().findViewById(R.id.iv_noble_type);
        richLevelIcon = (ImageView) this.getView().findViewById(R.id.fragment_me_rich_level);
        richTextView = (TextView) this.getView().findViewById(R.id.fragment_me_rich_tv);
        richTextView.setText(ResourceHelper.getInstance().getString(R.string.still_none));

        checkinButton = (TextView) this.getView().findViewById(R.id.fragment_me_checkin);
        checkinButton.setOnClickListener(this);
        // Starts in the not-signed state, which marks the button selected. A tap before any
        // sign-in event therefore goes straight to `signIn` instead of opening the dialog.
        setSignButtonState(false);
        // Requests the sign-in task with a null callback; in this class, sign-in state only comes
        // back through events 10107 and 10108.
        SignInManager.getInstance().getSignInTask(null);

        walletText = (TextView) this.getView().findViewById(R.id.tv_wallet);
        beanCount = (TextView) this.getView().findViewById(R.id.fragment_me_bean);
        ticketCount = (TextView) this.getView().findViewById(R.id.fragment_me_ticket);

        infoLayout = (ConstraintLayout) this.getView().findViewById(R.id.fragment_me_info);
        collectionLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_collection_ll);
        bishangLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_bishang_ll);
        focusLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_focus_ll);
        fansLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_fans_ll);
        walletLayout = (FrameLayout) this.getView().findViewById(R.id.fragment_me_wallet);
        recordLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_record_ll);
        albumLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_album_ll);
        beanLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_bean_ll);
        nobleLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_noble_ll);
        contractLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_contract_ll);
        earningsLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_earnings_ll);
        singerSignLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_singer_sign_ll);
        singerLevelLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_singer_level_ll);
        richLevelLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_rich_level_ll);
        admireLayout = (ViewGroup) this.getView().findViewById(R.id.fragment_me_admire_ll);
        mallLayout = (FrameLayout) this.getView().findViewById(R.id.fragment_me_mall_ll);
        medalIconLayout = (FrameLayout) this.getView().findViewById(R.id.fragment_me_medal_icon_ll);
        medalLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_medal_ll);
        packLayout = (FrameLayout) this.getView().findViewById(R.id.fragment_me_pack);

        cherishLayout = (FrameLayout) this.getView().findViewById(R.id.fragment_me_cherish_ll);
        // The cherish row and the list-style medal row appear only for the flavors this check
        // matches; other flavors show the icon-style medal entry instead, so exactly one medal
        // entry is visible.
        if (BuildFlavor.isSingnowOrIndia()) {
            cherishLayout.setVisibility(View.VISIBLE);
            medalIconLayout.setVisibility(View.GONE);
            medalLayout.setVisibility(View.VISIBLE);
        } else {
            cherishLayout.setVisibility(View.GONE);
            medalIconLayout.setVisibility(View.VISIBLE);
            medalLayout.setVisibility(View.GONE);
        }

        settingLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_set_ll);
        ((TextView) this.getView().findViewById(R.id.tv_setting)).setText(ResourceHelper.getInstance().getString(R.string.setting));
        ((TextView) this.getView().findViewById(R.id.tv_contract)).setText(HSingApplication.getResString(R.string.contract));
        ((TextView) this.getView().findViewById(R.id.tv_earnings)).setText(HSingApplication.getResString(R.string.earnings));

        ticketLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_ticket_ll);

        // The ticket row is only ever hidden here, never re-shown, so the config value read at
        // bind time decides it for the life of the view.
        if (!ReportUtil.getConfig().showTicket) {
            ticketLayout.setVisibility(View.GONE);
        }
        // The wealth-level row is hidden when `UrlConfig.isNotHsing()` returns false.
        if (!UrlConfig.isNotHsing()) {
            richLevelLayout.setVisibility(View.GONE);
        }

        paymentLayout = (LinearLayout) this.getView().findViewById(R.id.fragment_me_payment_ll);

        // Every tappable element routes to `onClick`, which dispatches on view id. A new entry
        // needs both a listener here and a case there.
        infoLayout.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        bishangLayout.setOnClickListener(this);
        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        beanLayout.setOnClickListener(this);
        nobleLayout.setOnClickListener(this);
        contractLayout.setOnClickListener(this);
        earningsLayout.setOnClickListener(this);
        singerSignLayout.setOnClickListener(this);
        singerLevelLayout.setOnClickListener(this);
        vipIcon.setOnClickListener(this);

        vipCenterLayout.setOnClickListener(this);
        vipMemberCenterLayout.setOnClickListener(this);
        nobleIcon.setOnClickListener(this);

        singerSignIcon.setOnClickListener(this);
        singerLevelIcon.setOnClickListener(this);
        richLevelLayout.setOnClickListener(this);
        admireLayout.setOnClickListener(this);
        mallLayout.setOnClickListener(this);
        medalIconLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        ticketLayout.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        packLayout.setOnClickListener(this);
        cherishLayout.setOnClickListener(this);

        // The feedback row is not kept in a field; only its listener is set.
        this.getView().findViewById(R.id.fragment_me_freedback_ll).setOnClickListener(this);
    }

    /**
     * Inflates the page layout without attaching it to the container; view binding is done later,
     * in `initViews`.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me2, container, false);
        return view;
    }

    /**
     * Subscribes to the listed bus codes and to listen-history callbacks, binds the views, then
     * paints from the cached self info. The order matters, because `updateUserInfoViews`
     * dereferences both the views and `userInfo`.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each code listed here has a branch in `onEvent`. A code dropped from this list is never
        // delivered, even though its branch still exists.
        EventBus.getInstance().register(this, 104, 401, 3901, 6701, 10107, 10108, 6203, 10113, 8001, 8002, 407, 412);
        ListenHisManager.getInstance().addListener(this);
        // Must run before `updateUserInfoViews`, or the view fields it writes are still null.
        initViews();

        // Uses whatever self info the manager already holds, so the first paint is immediate and a
        // network refresh follows when the page becomes visible.
        userInfo = UserInfoManager.getInstance().getSelfUserInfo();
        updateUserInfoViews();
    }

    /**
     * Chains the phone-binding screens. Result 99 carries SMS verification data that is forwarded
     * to `BindPhoneActivity2`, which is started for result 98. Result 98 then carries the bound
     * number, which opens the result page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop the chain at whichever step they happen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A result with no data intent is ignored, because the phone number extra cannot be read.
        if (requestCode == 98) {
            if (data == null) {
                return;
            }
            String phoneNum = data.getStringExtra("phone_num");
            Intent intent = new Intent(getContext(), BindPhoneResultActivity.class);
            intent.putExtra("phone_num", phoneNum);
            startActivity(intent);
        } else if (requestCode == 99) {
            if (data == null) {
                return;
            }
            // Token, mobile and zone code from the SMS step are renamed to the extras
            // `BindPhoneActivity2` reads: phone_num, token and code.
            String token = data.getStringExtra("result_sms_token");
            String mobile = data.getStringExtra("result_sms_mobile");
            String zoneCode = data.getStringExtra("result_sms_zone_code");
            Intent intent = new Intent(getContext(), BindPhoneActivity2.class);
            intent.putExtra("phone_num", mobile);
            intent.putExtra("token", token);
            intent.putExtra("code", zoneCode);
            // Request code 98 brings the next result back into the first branch of this method.
            startActivityForResult(intent, 98);
        }
    }

    /**
     * Undoes the registrations made in `onActivityCreated`, so the bus and the listen-history
     * manager stop calling this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        ListenHisManager.getInstance().removeListener(this);
    }

    /**
     * Left empty on purpose so this page sends no page-in or page-out reports through the base
     * class.
     */
    @Override
    protected void reportPageOut() {
    }

    @Override
    protected void reportPageIn() {
    }

    /**
     * Fires the user-info, status, listen-count and self-info requests in that order, rechecks the
     * knapsack, then sets the contract and earnings rows according to the build flavor.
     */
    private void refreshUserData() {
        UserInfoManager.getInstance().requestUserInfo(HSingApplication.getInstance().getUid(), null, null, true, true);
        UserStatusRequester.getInstance().refreshStatus();
        refreshAccountState();
        // The callback may arrive after the page has gone, so the views are touched only while a
        // live, unfinished activity is attached.
        UserInfoManager.getInstance().requestSelfUserInfo(new UserInfoManager.MyselfInfoCallback() {
            @Override
            public void onResult(UserInfo info) {
                if (info != null && getActivity() != null && !getActivity().isFinishing() && !isDetached()) {
                    // Runs before the field is overwritten so the balance comparison inside sees
                    // the old snapshot.
                    showBindPhoneTip(info);

                    // From here on, click handlers such as the admire and medal rows use the new
                    // info.
                    userInfo = info;
                    if (callback != null) {
                        callback.onResult(userInfo);
                    }
                    updateUserInfoViews();
                }
            }
        });

        // Runs on every refresh, not only while the page is hidden, so a visible page also updates
        // its knapsack state.
        GiftManager.getInstance().checkKnapsack();
        // In flavors without sharing, both rows are forced hidden and no KOL status is requested.
        // Otherwise they stay as they are until the 407 branch of `onEvent` changes them.
        if (!BuildFlavor.allowsSharing()) {
            contractLayout.setVisibility(View.GONE);
            earningsLayout.setVisibility(View.GONE);
        } else {
            UserStatusRequester.getInstance().requestKolStatus();
        }
    }

    /**
     * Dispatches by view id. Rows that share a destination are stacked as fall-through cases, and
     * every tap, matched or not, is passed to the tracking helper at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Web-backed entries open `BaseWebViewActivity` with the target address under
        // base_webview_url; native screens are started directly or through `ActivityLauncher`.
        switch (v.getId()) {
            case R.id.fragment_me_singer_sign_icon:
            case R.id.fragment_me_singer_sign_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.honorTitleUrl);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击歌手称号");
                break;
            }
            case R.id.cl_vip_center:
            case R.id.cl_vip_member_center:
            case R.id.fragment_me_vip_icon: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.memberUrl);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击会员中心");
                break;
            }
            case R.id.fragment_me_singer_level_icon:
            case R.id.fragment_me_singer_level_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.rankUrl);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击欢歌等级");
                break;
            }
            case R.id.fragment_me_pack: {
                startActivity(new Intent(getActivity(), MyPackActivity.class));
                ReportUtil.setViewClickContent(v, "我-点击背包");
                break;
            }
            case R.id.fragment_me_gift_ll: {
                startActivity(new Intent(getActivity(), MyGiftActivity.class));
                ReportUtil.setViewClickContent(v, "我-点击我的礼物");
                break;
            }
            case R.id.fragment_me_admire_ll: {
                Intent intent = new Intent(getActivity(), AdmireActivity.class);
                // The admire screen gets the current snapshot as an extra, which can be older than
                // the server copy if a refresh is still in flight.
                intent.putExtra("userInfo", userInfo);
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击爱慕榜");
                break;
            }
            case R.id.fragment_me_noble:
            case R.id.fragment_me_noble_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.nobilityUrl);
                // The noble entry also passes menu type 1 to the web view; other web entries send
                // no menu type.
                intent.putExtra("extra_menu_type", 1);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击贵族特权");
                break;
            }
            case R.id.fragment_me_info: {
                Intent intent = new Intent(getActivity(), UserSpaceActivity.class);
                intent.putExtra("uid", HSingApplication.getInstance().getUid());
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击进入主页");
                break;
            }
            case R.id.fragment_me_collection_ll: {
                Intent intent = new Intent(getActivity(), OnlineRecordActivity.class);
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击收藏");
                break;
            }
            case R.id.fragment_me_bishang_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.coinsMerchantUrl);

                startActivity(intent);
                break;
            }
            case R.id.fragment_me_cherish_ll: {
                startActivity(new Intent(getContext(), CherishJoinedActivity.class));
                break;
            }
            case R.id.fragment_me_focus_ll: {
                Intent intent = new Intent(getActivity(), FansListActivity.class);
                // Focus and fans share one list screen, told apart by the query type extra: 1 for
                // focus, 2 for fans.
                intent.putExtra("extra_query_type", 1);
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击关注");
                break;
            }
            case R.id.fragment_me_fans_ll: {
                Intent intent = new Intent(getActivity(), FansListActivity.class);
                intent.putExtra("extra_query_type", 2);
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击粉丝");
                break;
            }
            case R.id.fragment_me_mall_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.storeUrl);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击個性商城");
                break;
            }
            case R.id.fragment_me_medal_icon_ll:
            case R.id.fragment_me_medal_ll: {
                Intent intent = new Intent(getActivity(), MedalActivity.class);
                // Reads `userInfo.uid`, so it relies on `userInfo` having been set in
                // `onActivityCreated`.
                intent.putExtra("extra_uid", userInfo.uid);
                intent.putExtra("extra_medal_own", ownedMedals);
                intent.putExtra("extra_medal_not_own", notOwnedMedals);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击徽章");
                break;
            }
            case R.id.fragment_me_wallet: {
                ActivityLauncher.openWallet(getActivity(), "钱包");
                ReportUtil.setViewClickContent(v, "我-点击储值");
                break;
            }
            case R.id.fragment_me_record_ll: {
                Intent intent = new Intent(getActivity(), LocalRecordActivity.class);
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击本地录音");
                break;
            }
            case R.id.fragment_me_album_ll: {
                Intent intent = new Intent(getActivity(), AlbumGridActivity.class);
                ActivityLauncher.launch(getActivity(), intent);
                ReportUtil.setViewClickContent(v, "我-点击相簿");
                break;
            }
            case R.id.fragment_me_bean_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.taskUrl);
                startActivity(intent);
                ReportUtil.setViewClickContent(v, "我-点击赚豆任务");
                break;
            }
            case R.id.fragment_me_set_ll: {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                ActivityLauncher.launch(getActivity(), intent);
                break;
            }
            case R.id.fragment_me_ticket_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.musicTicketUrl);
                startActivity(intent);

                break;
            }
            case R.id.fragment_me_contract_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.signingUrl);
                startActivity(intent);
                break;
            }
            case R.id.fragment_me_earnings_ll: {
                Intent intent = new Intent(getActivity(), EarningCenterActivity.class);
                startActivity(intent);
                break;
            }
            // The selected state set by `setSignButtonState` decides the action: selected (not
            // signed) signs in at once, and unselected (already signed) opens the sign-in dialog.
            case R.id.fragment_me_checkin: {
                if (checkinButton.isSelected()) {
                    SignInManager.getInstance().signIn(null);
                } else {
                    showSignInDialog();
                }
                ReportUtil.setViewClickContent(v, "我-点击签到");
                break;
            }
            case R.id.fragment_me_rich_level_ll: {
                Intent intent = new Intent(getActivity(), WealthActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.fragment_me_payment_ll: {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", UrlConfig.paymentUrl);
                startActivity(intent);
                break;
            }
            case R.id.fragment_me_freedback_ll: {
                Intent intent = new Intent(getActivity(), FeedbackIdeaActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
        // Runs after the switch so the tracking helper records the click whichever case ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Opens the sign-in dialog only while the host activity is usable, so a sign-in event that
     * arrives during teardown cannot show a dialog on a dead window.
     */
    private void showSignInDialog() {
        FragmentActivity activity = getActivity();
        if (ActivityLauncher.isActivityInvalid(activity)) {
            return;
        }
        SignInDialog dialog = new SignInDialog(activity, null);
        dialog.show();
    }

    /**
     * Receives the listen-count result requested by `refreshAccountState`. It only checks that the
     * host activity is alive, so the count is not shown anywhere on this page.
     */
    @Override
    public void onNewListenNum(boolean success, int ret, int num) {
        if (getActivity() == null)
            return;
        if (getActivity().isFinishing())
            return;
    }

    @Override
    public void onBuyResult(boolean success, boolean result, int creditLeft, int arg) {
    }

    @Override
    public void onMyListenHis(int ret, int from, boolean owner, long uid, ArrayList<ListenerItem> ids) {
    }

    @Override
    public void onLocalListenHis(boolean result, int ret, int type, ArrayList<ListenerItem> ids) {
    }

    @Override
    public void onSongListenHis(int ret, int from, int type, boolean owner, long songId, ArrayList<ListenerItem> ids) {

    }

    /**
     * Maps sign-in state onto the button. Signed gives an unselected button with the finished
     * label; not signed gives a selected button with the go-to-sign label. `onClick` reads the
     * selected flag back.
     */
    private void setSignButtonState(boolean isSigned) {
        if (isSigned) {
            checkinButton.setSelected(false);
            checkinButton.setText(HSingApplication.getResString(R.string.go_to_sign_finished));
        } else {
            checkinButton.setSelected(true);
            checkinButton.setText(HSingApplication.getResString(R.string.go_to_sign));
        }
    }

    /**
     * Replaces any earlier observer; passing null stops the notifications.
     */
    public void setCallback(ObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * Returning true lets the pending frame draw.
     */
    @Override
    public boolean onPreDraw() {
        return true;
    }

    /**
     * Applies bus messages to single views. It returns at once when no activity is attached, so
     * messages that arrive while detached are dropped, not queued.
     */
    @Override
    public void onEvent(EventBus.EventMessage event) {
        // This guard is also what keeps the view fields safe to use in the branches below.
        if (getActivity() == null)
            return;
        switch (event.code) {
            // A successful 104 carries a `Bitmap` payload that replaces the head portrait image.
            case 104:
                if (event.success) {
                    headPortrait.loadBitmap((Bitmap) event.data);
                }
                break;
            case 401:
                // Only messages with id 1 update the nick. The size set here, 15.33 dip, differs
                // from the 17.33 dip used in a full refresh, so whichever runs last decides the
                // size.
                if (event.success && event.id == 1) {
                    nickLayout.setNick(event.data.toString());
                    nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.33f);
                }
                break;
            // Failure hides both the contract and earnings rows. On success a ret of 0 shows each
            // row whose flag is set, while a false flag leaves that row's visibility as it was,
            // and any other ret hides both.
            case 407:
                if (!event.success) {
                    contractLayout.setVisibility(View.GONE);
                    earningsLayout.setVisibility(View.GONE);
                    break;
                }
                // A successful 407 payload is cast to `KolUserStatus` here; any other payload type
                // would throw a `ClassCastException`.
                KolUserStatus st = (KolUserStatus) event.data;
                if (st.getRet() == 0) {
                    if (st.isContract()) {
                        contractLayout.setVisibility(View.VISIBLE);
                    }
                    if (st.isEarning()) {
                        earningsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    contractLayout.setVisibility(View.GONE);
                    earningsLayout.setVisibility(View.GONE);
                }
                break;
            case 412:
                // A successful payload with ret 0 fills the bean text from a format string.
                // `Locale.US` keeps the digits Western whatever the device locale is.
                if (event.success) {
                    LeftTaskBean bean = (LeftTaskBean) event.data;
                    if (bean.getRet() == 0) {
                        beanCount.setText(String.format(Locale.US, HSingApplication.getResString(R.string.beans_be_get_d),
                                Integer.valueOf(bean.getBean())));
                    }
                }
                break;
            case 3901:
                if (event.success) {
                    collectionCount.setText(String.valueOf(event.data));
                }
                break;
            case 6203:
                // The payload's `value` field must hold a `Boolean`; true shows the bag's new-item
                // marker and false hides it.
                if (event.success) {
                    bagNewIcon.setVisibility((Boolean) event.value ? View.VISIBLE : View.GONE);
                }
                break;
            case 10113:
                if (event.success) {
                    GuidePageHandler.CheckGavePointResult result = (GuidePageHandler.CheckGavePointResult) event.payload;
                }
                break;
            case 8001:
                if (event.success) {
                    mallNewIcon.setVisibility(View.VISIBLE);
                } else {
                    mallNewIcon.setVisibility(View.GONE);
                }
                break;
            case 8002:
                if (event.success) {
                    showGuideMasks();
                }
                break;
            // Always applies the reported state. It then opens the dialog whenever the page is
            // marked user-visible, whether the user has signed or not, unlike the 10108 branch
            // below.
            case 10107:
                setSignButtonState(event.signedIn);
                // Uses the fragment's user-visible hint, not the `isVisibleToUser` field kept by
                // `onVisibleChanged`.
                if (getUserVisibleHint()) {
                    showSignInDialog();
                }
                break;
            case 10108:
                // 10108 needs refresh. It shows the dialog only if the user has not signed yet and
                // the page is visible.
                if (event.refresh) {
                    boolean isSigned = event.signedIn;
                    setSignButtonState(isSigned);
                    if (getUserVisibleHint() && !isSigned) {
                        showSignInDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Repaints the whole page from `userInfo`. It requires that field to be non-null and the views
     * already bound, and it is safe to call repeatedly because every view it touches is set on
     * each pass.
     */
    private void updateUserInfoViews() {
        // First sets the focus count from the relation manager's local list; the server's
        // `focusNum` overwrites it further down in the same pass.
        int size = RelationManager.getInstance().getFocusUidList().size();
        focusCount.setText("" + size);

        headPortrait.setSupportVip(false);
        headPortrait.setUserInfo(userInfo);

        // Requests the medium head image at 250×133. Both outcomes call `updateHeadBackground`
        // only while the activity is alive and the fragment attached.
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.url(userInfo.getMiddleHeadImg());
        int width = 250;
        int height = 133;
        builder.size(width, height);
        ImageRequest request = builder.build();
        // Loading is asynchronous, so the callbacks can arrive after the rest of this method has
        // finished.
        ImageLoader.getInstance().loadInto(request, new SimpleUrlCallback() {
            public void onError(String s) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                getResources().getDrawable(R.drawable.fragment_me_bg);
                updateHeadBackground();
            }

            @Override
            public void onSuccess(Bitmap bitmap, String s) {
                if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                    return;
                }
                updateHeadBackground();
            }
        });

        // VIP thresholds grow as level × (level − 1) × 150. Level 2 starts at 300 and level 3 at
        // 900, so a user at level 2 with 600 points gets (600 − 300) × 100 / (900 − 300) = 50
        // percent and needs 300 more.
        int vipLevel = userInfo.mVipLevel;
        // Caps the next level at 15. At level 15 both thresholds equal 31500, the gap is zero, and
        // the fallback branch below reports 100 percent.
        int nextVipLevel = Math.min(15, vipLevel + 1);

        // Despite its name, this holds the experience needed to reach the next level, not the
        // minimum for the current one.
        int minExp = (nextVipLevel - 1) * nextVipLevel * 150;
        int curStartExp = (vipLevel - 1) * vipLevel * 150;
        int curExp = userInfo.mVipExp;
        int progress;
        // Out-of-range experience or a zero-width band skips the division. At the top level the
        // bar is full; at any other level it is empty. Level 0 takes this route too, because both
        // thresholds come out as 0.
        if (curExp < curStartExp || curExp > minExp || minExp - curStartExp <= 0) {
            if (vipLevel == nextVipLevel) {
                progress = 100;
            } else {
                progress = 0;
            }
        } else {
            // Integer division truncates, so 599 points at level 2 gives 299 × 100 / 600 = 49, not
            // 49.8.
            progress = (curExp - curStartExp) * 100 / (minExp - curStartExp);
        }
        growPointText.setText(String.format(HSingApplication.getResString(R.string.vip_grow_point), "10"));
        vipProgress.setProgress(progress);
        curLevelText.setText("V" + vipLevel);
        // The remaining-points text is blank only at the capped level. Otherwise it shows the next
        // threshold minus the current experience, which can be negative when experience runs past
        // the threshold.
        needPointText.setText(vipLevel < nextVipLevel ? String.format(HSingApplication.getResString(R.string.vip_need_point), (minExp - curExp) + "") : "");
        maxLevelText.setText("V" + nextVipLevel);

        nickLayout.setNick(userInfo.nick);
        nickLayout.setNickNobleStyle(userInfo.isNoble(), userInfo.nb_type);
        nickLayout.getNickTextView().setTextColor(getResources().getColor(R.color.font_black));
        // Applies a pixel size; the 17.33 dip size set a few steps later overwrites it in the same
        // pass.
        nickLayout.getNickTextView().setTextSize(ScreenUtil.dpToPx(16.0F));
        //our V icons
        if (userInfo.mIsVip == 1) {
            // Only members with `mIsVip` equal to 1 get a level-specific badge, the red nick and
            // the special title backgrounds, and only they see the member-center card instead of
            // the plain VIP card.
            int masterIndex = userInfo.mVipLevel;
            // The bounds check skips an out-of-table level, leaving the previous badge in place,
            // instead of throwing.
            if (masterIndex >= 0 && masterIndex < vipIcons.length) {
                vipIcon.setBackgroundResource(vipIcons[masterIndex]);
            }
            nickLayout.getNickTextView().setTextColor(getResources().getColor(R.color.red));
            titleBgTop.setBackgroundResource(R.drawable.bg_user_center_member_special_top);
            titleBgBottom.setBackgroundResource(R.drawable.bg_user_center_member_special_bottom);

            vipMemberCenterLayout.setVisibility(View.VISIBLE);
            vipCenterLayout.setVisibility(View.GONE);
        } else if (userInfo.mIsVip == 2) {
            // Value 2 and every other value render the same way: badge 0, cleared title
            // backgrounds and the plain VIP center card.
            vipIcon.setBackgroundResource(vipIcons[0]);
            titleBgTop.setBackgroundResource(0);
            titleBgBottom.setBackgroundResource(0);

            vipMemberCenterLayout.setVisibility(View.GONE);
            vipCenterLayout.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setBackgroundResource(vipIcons[0]);
            titleBgTop.setBackgroundResource(0);
            titleBgBottom.setBackgroundResource(0);

            vipMemberCenterLayout.setVisibility(View.GONE);
            vipCenterLayout.setVisibility(View.VISIBLE);
        }

        // This is the nick size that stays after a full refresh.
        nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.33f);
        //Activity Identity
        nickLayout.setIdentity(userInfo.mTagImg);
        // Both the numeric uid and the alias are passed; `UidView` decides which to display.
        uidView.showUid(userInfo.uid, userInfo.aliasUid);
        focusCount.setText(String.valueOf(userInfo.focusNum));
        focusTitle.setText(ResourceHelper.getInstance().getString(R.string.focus));
        fansCount.setText(String.valueOf(userInfo.fansNum));
        fansTitle.setText(ResourceHelper.getInstance().getString(R.string.fans));
        collectionCount.setText(String.valueOf(CollectSongManager.getInstance().getCollectCount()));
        collectionTitle.setText(ResourceHelper.getInstance().getString(R.string.collects));
        walletText.setText(ResourceHelper.getInstance().getString(R.string.wallet));

        // Drawable names are built from the singer title level and looked up by name at runtime.
        // `getIdentifier` returns 0 when no drawable has that name, so a level without artwork
        // yields no image.
        singerSignImage.setImageResource(getResources().getIdentifier("song_friends_" + userInfo.singerTitleLv, "drawable",
                HSingApplication.getInstance().getPackageName()));
        singerLevelImage.setImageResource(getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(userInfo.singerLv), "drawable",
                HSingApplication.getInstance().getPackageName()));

        singerSignIcon.setImageResource(getResources().getIdentifier("song_friends_" + userInfo.singerTitleLv, "drawable",
                HSingApplication.getInstance().getPackageName()));
        singerLevelIcon.setImageResource(getResources().getIdentifier("song_friends_o" + PageCountUtil.getPageCount(userInfo.singerLv), "drawable",
                HSingApplication.getInstance().getPackageName()));

        // A wealth level of 0 or less shows the "still none" text; any positive level swaps in the
        // icon from `getRichLvResIdS`.
        if (userInfo.richLv > 0) {
            richTextView.setVisibility(View.GONE);
            richLevelIcon.setVisibility(View.VISIBLE);
            richLevelIcon.setImageResource(UserInfo.getRichLvResIdS(userInfo.richLv));
        } else {
            richTextView.setVisibility(View.VISIBLE);
            richLevelIcon.setVisibility(View.GONE);
        }

        // The ticket count is followed directly by the localized unit string, with no separator.
        ticketCount.setText(userInfo.mMusicTicketNum + ResourceHelper.getInstance().getString(R.string.zhang));

        if (userInfo.mAnchor == 1) {// anchors see the payment entry
            paymentLayout.setVisibility(View.VISIBLE);
        } else {
            paymentLayout.setVisibility(View.GONE);
        }

        // Noble users get the type badge shown and both noble images set from `nb_type` in steps
        // of 100 from 100 to 600. Non-noble users get the badge hidden and the plain icon.
        if (userInfo.isNoble()) {
            nobleTypeIcon.setVisibility(View.VISIBLE);
            // Each recognised type sets the same drawable on both views so the header badge and
            // the row icon always match.
            switch (userInfo.nb_type) {
                case 100:
                    nobleIcon.setImageResource(R.drawable.nanjue);
                    nobleTypeIcon.setImageResource(R.drawable.nanjue);
                    break;
                case 200:
                    nobleIcon.setImageResource(R.drawable.zijue);
                    nobleTypeIcon.setImageResource(R.drawable.zijue);
                    break;
                case 300:
                    nobleIcon.setImageResource(R.drawable.bojue);
                    nobleTypeIcon.setImageResource(R.drawable.bojue);
                    break;
                case 400:
                    nobleIcon.setImageResource(R.drawable.houjue);
                    nobleTypeIcon.setImageResource(R.drawable.houjue);
                    break;
                case 500:
                    nobleIcon.setImageResource(R.drawable.gongjue);
                    nobleTypeIcon.setImageResource(R.drawable.gongjue);
                    break;
                case 600:
                    nobleIcon.setImageResource(R.drawable.huangdi);
                    nobleTypeIcon.setImageResource(R.drawable.huangdi);
                    break;

                // A noble flag with an unlisted type falls back to the "none" drawable while
                // keeping the type badge visible.
                default:
                    nobleIcon.setImageResource(R.drawable.me_noble_none);
                    nobleTypeIcon.setImageResource(R.drawable.me_noble_none);
                    break;
            }
        } else {
            nobleTypeIcon.setVisibility(View.GONE);
            nobleIcon.setImageResource(R.drawable.me_noble_none);
        }

        // The brief tip is considered only while this preference is still true, its default. It is
        // written false right after the first pass, so the tip can appear at most once even if the
        // user never taps it.
        if (AppPrefs.getInstance().readBoolean("fill_brief_me", true)) {
            if (TextUtils.isEmpty(userInfo.sign)) {
                // Shown only when the profile sign text is empty. Closing hides the tip; tapping
                // its text hides it and opens the profile editor.
                final View tipLayout = getView().findViewById(R.id.fill_brief_tip_layout);
                tipLayout.setVisibility(View.VISIBLE);
                ImageView closeIv = tipLayout.findViewById(R.id.fill_brief_tip_close_iv);
                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        tipLayout.setVisibility(View.GONE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                TextView tipTv = (TextView) tipLayout.findViewById(R.id.fill_brief_tip_tv);
                tipTv.setText(HSingApplication.getResString(R.string.fill_brief));
                tipTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        tipLayout.setVisibility(View.GONE);
                        startActivity(new Intent(getActivity(), UserInfoActivity.class));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
            // Cleared whether or not the tip was shown, so a user who already had a sign when the
            // page first loaded never sees it later.
            AppPrefs.getInstance().writeBoolean("fill_brief_me", false);
        }
    }

    /**
     * Called from both image-load callbacks after the lifecycle check.
     */
    private void updateHeadBackground() {
    }

    /**
     * Permission results are accepted and ignored on this page.
     */
    @Override
    public void onPermissionChecked(boolean success, boolean grantOrPunish, int ret, int uid) {
    }
}
