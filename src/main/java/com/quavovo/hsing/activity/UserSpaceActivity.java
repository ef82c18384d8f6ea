/*
 * Shows one user's profile page: a header with avatar, name badges, tags, fan and charm counts, a
 * follow button and a room or live banner, above a three-page pager of works, achievements and
 * album. onCreate binds the views, registers for a fixed set of event-bus ids and calls
 * loadUserData. For the logged-in user that method uses the cached self info at once; for anyone
 * else it uses cached info or waits for onGetUserInfoCallback. Once userInfo is set,
 * refreshUserViews fills the header and showTab builds the pages on first use. Follow, unfollow,
 * blacklist, avatar and profile-edit results then arrive through onEvent, which patches the shared
 * userInfo, focusState and views, while onOffsetChanged restyles the toolbar as the app bar
 * collapses or expands.
 */
package com.quavovo.hsing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.async.AvatarLoader;
import com.quavovo.hsing.async.UpdateBaseInfoTask;
import com.quavovo.hsing.dialog.OnItemSelectListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.fragment.AchieveFragment;
import com.quavovo.hsing.fragment.UserAlbumFragment;
import com.quavovo.hsing.fragment.UserWorksFragment;
import com.quavovo.hsing.model.EditParam;
import com.quavovo.hsing.model.UserInfo;
import com.quavovo.hsing.room.live.bean.LiveUserStatus;
import com.quavovo.hsing.room.live.control.LiveRoomEntry;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.DialogManager;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.RelationManager;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.utils.TextUtil;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.utils.UserInfoManager;
import com.quavovo.hsing.utils.UserStatusRequester;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.ConfirmDialog;
import com.quavovo.hsing.views.CountdownDialog;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.DialogHandle;
import com.quavovo.hsing.views.FlowLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.ListDialogs;
import com.quavovo.hsing.views.LoadingDialog;
import com.quavovo.hsing.views.NickLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.UidView;
import com.quavovo.hsing.views.WrapSVGAImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 个人主页
 */
public class UserSpaceActivity extends BasicUmengReportActivity implements SpaceTabLayout2.OnTabSelectedListener,
        EventBus.EventListener, Handler.Callback, UserInfoManager.UserInfoCallback2, ViewPager.OnPageChangeListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Uid of the profile shown, read from the "uid" intent extra with 0 as the default. Most event
     * handlers drop messages whose uid differs from it, and owner-only behaviour compares it with
     * the login uid.
     */
    public int spaceUid;
    /**
     * Profile being displayed; null until loadUserData or onGetUserInfoCallback supplies it.
     * refreshKtvStatus, onGetUserInfoCallback and the onActivityResult refresh replace it
     * outright, and several onEvent cases patch single fields such as fansNum, sex, zone or
     * birthday.
     */
    public UserInfo userInfo;
    /**
     * Set only in loadUserData and read only by onActivityResult; the other owner checks compare
     * spaceUid with the login uid directly.
     */
    public boolean isSelf = false;

    /**
     * The views below are injected by ButterKnife.bind in onCreate, so none of them may be touched
     * before that call.
     */
    @BindView(R.id.iv_user_space_chat)
    ImageView mIvUserSpaceChat;
    @BindView(R.id.tv_user_space_focus)
    TextView mTvUserSpaceFocus;
    @BindView(R.id.cl_user_info_avatar_focus)
    ConstraintLayout mClUserInfoAvatarFocus;
    @BindView(R.id.fl_user_info)
    FrameLayout mFlUserInfo;
    @BindView(R.id.op_portrait_iv)
    HeadPortraitView mPortraitIv;
    @BindView(R.id.tv_user_space_desc)
    TextView mTvUserSpaceDesc;
    @BindView(R.id.ftl_user_info_tag)
    FlowLayout mFlowLayoutTag;
    @BindView(R.id.activity_user_space_tab_layout)
    SpaceTabLayout2 mActivityUserSpaceTabLayout;
    @BindView(R.id.vp_user_space)
    RTLSupportViewPager mViewPager;
    @BindView(R.id.real_tool_bar)
    Toolbar mRealToolBar;
    @BindView(R.id.appbar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.clp_layout)
    CollapsingToolbarLayout mCollapsingLayout;
    /**
     * Enlarged avatar shown inside mFullImageLayout, which acts as a full-screen overlay opened by
     * tapping the portrait and closed by tapping it or pressing back.
     */
    @BindView(R.id.full_image)
    ImageView mFullIamge;
    @BindView(R.id.full_image_layout)
    LinearLayout mFullImageLayout;
    /**
     * Banner made visible by refreshKtvStatus or by event 413; tapping it routes to a room in
     * onViewClicked.
     */
    @BindView(R.id.cl_k_ing)
    ConstraintLayout mClKIng;
    @BindView(R.id.svga_k_ing)
    WrapSVGAImageView mSvgaKIng;
    @BindView(R.id.tv_k_ing_room_number)
    TextView mTvKIngRoomNumber;
    @BindView(R.id.tv_fansTitle)
    HSingTextXView tvFansTitle;
    @BindView(R.id.tv_fansNum)
    HSingTextXView tvFansNum;
    @BindView(R.id.tv_charmTitle)
    HSingTextXView tvCharmTitle;
    @BindView(R.id.tv_charmNum)
    HSingTextXView tvCharmNum;
    @BindView(R.id.nick_layout)
    NickLayout nickLayout;

    private Unbinder unbinder;
    private TabTitleAdapter tabAdapter;
    /**
     * Created lazily by initFragments on the first showTab. Index 0 is works, 1 achievements and 2
     * album, the same order as the tab titles, because tab positions and pager indexes are used
     * interchangeably.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Created only when viewing another user; shown while that user's info is being fetched and
     * dismissed in onGetUserInfoCallback or onDestroy.
     */
    private LoadingDialog loadingDialog15;
    /**
     * Built on the first showMoreMenu and reused afterwards; only its second row is swapped
     * between shows.
     */
    private CountdownDialog moreMenuPopup;
    private ConfirmDialog addBlackDialog;
    private ConfirmDialog cancelFocusDialog;
    /**
     * Page requested through the "tab" extra, then updated by tab clicks; it is used when the
     * pages are first shown after the profile loads, and it is passed to the first two pages as
     * "current_index".
     */
    private int tabIndex = 0;
    // 1: 未拉黑, 2: 已拉黑
    private int focusState = 1;
    /**
     * Alternatives for row 1 of the more menu. Both carry id 1, so the click handler chooses
     * between adding and removing by focusState rather than by which row is displayed.
     */
    private ListDialogs.ListItem addBlackItem;
    private ListDialogs.ListItem removeBlackItem;
    /**
     * Kept from onCreateOptionsMenu so onOffsetChanged can recolour items 0 and 1; it stays null
     * until the menu is created, which is why that method checks it.
     */
    private Menu optionsMenu;
    /**
     * Decides what tapping the portrait shows: the network head image when true, a fixed
     * placeholder when false. Events 103 and 104 set it.
     */
    private boolean avatarLoaded = false;
    /**
     * Last status delivered by event 413; a banner tap enters the live room only when its status
     * is 1.
     */
    private LiveUserStatus liveUserStatus;

    /**
     * Views must be bound before initViews styles them. The bus is registered before loadUserData
     * runs, so events produced by the requests that method sends find this listener already
     * registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_space);
        unbinder = ButterKnife.bind(this);
        initViews();

        // These eleven ids correspond one for one to the eleven cases in onEvent; keep the two
        // lists in step.
        EventBus.getInstance().register(this, 6828, 3103, 3203, 103, 104, 401, 3105, 3301, 3302, 408, 413);

        loadUserData();
    }

    /**
     * Starts in the expanded look: a transparent toolbar, a white back icon and light status-bar
     * text. onOffsetChanged swaps these for dark versions while the bar is collapsed.
     */
    private void initViews() {
        setSupportActionBar(getToolbar());
        StatusBarUtils.setStatusBarDarkFont(this, false);

        ToolbarHelper.setTitleWithIcon(getToolbar(), this, "", getResources().getDrawable(R.drawable.selector_back_btn_white),
                clickListener);
        getToolbar().setBackgroundColor(0);
        // Gives the avatar and follow panel 16dp rounded top corners and square bottom corners on
        // a fixed light fill.
        BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(mClUserInfoAvatarFocus);
        builder.setSolidColor(HSingApplication.getResColor(R.color.color_fafafa), 0);
        builder.setCornerRadii2(ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(16), 0, 0);
        mActivityUserSpaceTabLayout.setTabLayoutBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));

        // The title order must stay the same as the fragment order in initFragments, since
        // onTabSelected passes the tab position straight to the pager.
        tabAdapter = new TabTitleAdapter(new String[]{
                ResourceHelper.getInstance().getString(R.string.works),// My works
                ResourceHelper.getInstance().getString(R.string.achievement),
                ResourceHelper.getInstance().getString(R.string.album2),
        }, R.dimen.line_172px);
        mActivityUserSpaceTabLayout.setStyle(6);
        mActivityUserSpaceTabLayout.setSelectedBold(true);
        mActivityUserSpaceTabLayout.setTabTextSize(ScreenUtil.dpToPx(15));
        mActivityUserSpaceTabLayout.setTabTextStyle(R.style.TabTextStyle6);
        mActivityUserSpaceTabLayout.setAdapter(tabAdapter);
        mActivityUserSpaceTabLayout.setOnTabClickListener(this);
        mActivityUserSpaceTabLayout.removeLineView();
        // Drives the collapsed and expanded toolbar styling in onOffsetChanged.
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * Both the works and achievement pages share one Bundle that holds tabIndex as it was at
     * creation time; the album page gets no arguments.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putInt("current_index", tabIndex);
        UserWorksFragment userWorksFragment = new UserWorksFragment();//我的作品
        userWorksFragment.setArguments(bundle);
        fragments.add(userWorksFragment);

        AchieveFragment achieveFragment = new AchieveFragment();
        achieveFragment.setArguments(bundle);
        fragments.add(achieveFragment);

        UserAlbumFragment userAlbumFragment = new UserAlbumFragment();
        fragments.add(userAlbumFragment);

        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The limit equals the page count (3), so once created all three pages are kept alive
        // while the user swipes between them.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Fetches room status for the profile. The callback applies the result only when it belongs to
     * spaceUid and carries KTV info, and in that case it replaces userInfo with the fetched
     * object.
     */
    private void refreshKtvStatus() {
        UserInfoManager.getInstance().fetchKtvStatus(userInfo, new UserInfoManager.KtvStatusCallback() {
            @Override
            public void onResult(UserInfo selfUserInfo) {
                if (selfUserInfo != null && spaceUid == selfUserInfo.uid) {
                    UserInfo.KTVInfo ktvInfo = selfUserInfo.mKTVInfo;
                    if (ktvInfo != null) {

                        userInfo = selfUserInfo;
                        UserInfo.RadioInfo radioInfo = userInfo.mRadioInfo;
                        int mRoomStatus = selfUserInfo.mRoomStatus;
                        // Status 0 or 3 hides the banner. Statuses 1, 2, 4 and 5 show it with an
                        // animation and text, for example 4 fills the radio_topic_s format with
                        // radioInfo.title, while 5 shows only the room id. Any other value shows
                        // the banner without setting its animation or text.
                        if (mRoomStatus != 0 && mRoomStatus != 3) {
                            mClKIng.setVisibility(View.VISIBLE);
                            BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(mClKIng);
                            builder.setBackground(new int[]{
                                            Color.parseColor("#863DFF"),
                                            Color.parseColor("#CB4FFF")},
                                    GradientDrawable.Orientation.LEFT_RIGHT,
                                    0,
                                    ScreenUtil.dpToPx(8),
                                    0,
                                    0);
                            switch (selfUserInfo.mRoomStatus) {
                                case 1:
                                    mSvgaKIng.loadSvgaWithRtl("k_song_ing2.svga");
                                    mTvKIngRoomNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.room_msg_1),
                                            ktvInfo.mRname, ktvInfo.mRid));
                                    break;
                                case 2:
                                    mSvgaKIng.loadSvgaWithRtl("k_live_ing2.svga");
                                    mTvKIngRoomNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.room_msg_1),
                                            ktvInfo.mRname, ktvInfo.mRid));
                                    break;
                                case 4:
                                    mSvgaKIng.loadSvgaWithRtl("k_live_ing2.svga");
                                    mTvKIngRoomNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.radio_topic_s),
                                            radioInfo.title));
                                    break;
                                case 5:
                                    mSvgaKIng.loadSvgaWithRtl("k_live_ing2.svga");
                                    mTvKIngRoomNumber.setText(String.format(Locale.US, ResourceHelper.getInstance().getString(R.string.room_msg_d_1),
                                            ktvInfo.mRid));
                                    break;
                            }
                        } else {
                            mClKIng.setVisibility(View.GONE);
                        }
                    }
                }
                // Issued on every callback, whether or not the room fields above were applied, so
                // the live status is requested even when the room status did not match.
                UserStatusRequester.getInstance().requestLiveUserStatus(userInfo.uid);
            }
        });
    }

    /**
     * Reads the follow state from the RelationManager cache, so it must run after that cache
     * changes. Own profile hides the button; otherwise a followed friend gets a grey "each
     * focused" label, a one-way follow gets grey "has focused", and no follow gets the gradient
     * "add focus".
     */
    private void updateFocusButton() {
        if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
            mTvUserSpaceFocus.setVisibility(View.GONE);
        } else {
            mTvUserSpaceFocus.setVisibility(View.VISIBLE);
            if (RelationManager.getInstance().isFocused(spaceUid)) {
                BackgroundBuilder.ShapeBuilder.with(mTvUserSpaceFocus)
                        .setSolidColor(HSingApplication.getResColor(R.color.d8d8d8), ScreenUtil.dpToPxFloat(21));
                if (RelationManager.getInstance().isFriend(spaceUid)) {
                    mTvUserSpaceFocus.setText(ResourceHelper.getInstance().getString(R.string.each_focused));// 互相关注
                } else {
                    mTvUserSpaceFocus.setText(ResourceHelper.getInstance().getString(R.string.has_focused));// 已关注
                }
            } else {
                BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(mTvUserSpaceFocus);
                builder.setBackground(new int[]{
                                HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                                HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        0,
                        ScreenUtil.dpToPxFloat(21),
                        0,
                        0);
                mTvUserSpaceFocus.setText(ResourceHelper.getInstance().getString(R.string.add_focus));// 关注
            }
        }
    }

    /**
     * Empty text and the literal string "null" both count as no signature; the owner sees the
     * no_sign_1 prompt while visitors see no_sign.
     */
    private void updateSignText(String sign) {
        if (TextUtils.isEmpty(sign) || sign.equals("null")) {
            if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
                mTvUserSpaceDesc.setText(ResourceHelper.getInstance().getString(R.string.no_sign_1));
            } else {
                mTvUserSpaceDesc.setText(ResourceHelper.getInstance().getString(R.string.no_sign));
            }
        } else {
            mTvUserSpaceDesc.setText(TextUtil.replaceLineBreaks(sign));
        }
    }

    /**
     * 更新用户Tag信息
     */
    private void updateUserTags() {
        // Every caller rebuilds the row from scratch; without clearing first, each event would
        // append a duplicate set of tags.
        mFlowLayoutTag.removeAllViews();
        addUidTag(userInfo.uid, userInfo.aliasUid);
        // 更新性别、星座
        int genderImageId;
        if (userInfo.sex == 0) {
            mFlUserInfo.setBackgroundResource(R.drawable.ic_bg_boy);
            genderImageId = R.drawable.ic_user_spcae_boy;
        } else {
            mFlUserInfo.setBackgroundResource(R.drawable.ic_bg_girl);
            genderImageId = R.drawable.ic_user_space_girl;
        }
        // The constellation is computed from the birthday and joins the gender icon only when it
        // is non-empty and the build flavor enables it; otherwise the icon appears alone.
        String constellation = userInfo.getConstellationByBirthday(userInfo.birthday);
        if (TextUtils.isEmpty(constellation)) {
            addIconTag(genderImageId);
        } else {
            if (BuildFlavor.isConstellationEnabled()) {
                addTag(constellation, genderImageId);
            } else {
                addIconTag(genderImageId);
            }
        }
        // 更新地区
        if (!TextUtils.isEmpty(userInfo.zone) && !userInfo.zone.equals("null")) {
            addZoneTag(userInfo.zone);
        } else {
            // A missing zone or the literal "null" falls back to default_zone, so the row always
            // ends with a zone tag.
            addZoneTag(ResourceHelper.getInstance().getString(R.string.default_zone));
        }

        tvFansNum.setText(String.valueOf(userInfo.fansNum));
        tvCharmNum.setText(String.valueOf(userInfo.charmValue));
    }

    /**
     * Does nothing once the activity is finishing, and creates the pages on its first call. The
     * tab strip and the pager are set separately; the pager change also reaches onPageSelected.
     */
    private void showTab(int index) {
        if (isFinishing()) {
            return;
        }
        if (fragments == null) {
            initFragments();
        }
        mActivityUserSpaceTabLayout.setCurrentItem(index);
        mViewPager.setCurrentItem(index);
    }

    /**
     * Owner only, and only once: the "fill_brief_space" flag defaults to true and is written false
     * right after the hint is shown. The hint sits 5dp in from the end edge, directly below the
     * toolbar's bottom on screen. It is called from onWindowFocusChanged because on-screen
     * location and measured height are zero before layout.
     */
    private void showFillBriefGuide() {
        if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
            boolean showGuide = AppPrefs.getInstance3().getBoolean("fill_brief_space", true);
            if (showGuide) {
                ViewGroup toolbar = getToolbar();
                int position[] = new int[2];
                toolbar.getLocationOnScreen(position);
                int x = ScreenUtil.dpToPx(5.0F);
                int y = position[1] + toolbar.getMeasuredHeight();
                DialogManager.getInstance().show(this, Gravity.TOP | Gravity.END, x, y, 5,
                        ResourceHelper.getInstance().getString(R.string.fill_brief));
                AppPrefs.getInstance3().putBoolean("fill_brief_space", false);
            }
        }
    }

    /**
     * Row ids are 0 for report, 1 for blacklist and 2 for cancel, and the click handler dispatches
     * on the id, not the position.
     */
    private void showMoreMenu() {
        if (moreMenuPopup == null) {

            List<ListDialogs.ListItem> listItems = new ArrayList<>();
            listItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.report_complain_user), false, 0, 0));// 举报投诉
            addBlackItem = new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.add_black), false, 0, 1);
            removeBlackItem = new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.remove_black), false, 0, 1);
            listItems.add(addBlackItem);// 加入黑名单
            listItems.add(new ListDialogs.ListItem(ResourceHelper.getInstance().getString(R.string.cancel), false, -1, 2));// 取消
            moreMenuPopup = ListDialogs.showList(this, listItems, new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (moreMenuPopup != null)
                        moreMenuPopup.dismiss();
                    // Id 2 (cancel) has no case; the popup was already dismissed above.
                    switch ((int) id) {
                        case 0:// 举报投诉
                            Intent i = new Intent(UserSpaceActivity.this, BaseWebViewActivity.class);
                            i.putExtra("actionbar_title", ResourceHelper.getInstance().getString(R.string.report_complain));
                            i.putExtra("base_webview_url", UrlConfig.reportUrl);
                            i.putExtra("extra_uid", spaceUid);
                            startActivity(i);
                            break;
                        case 1:// 加入或移除黑名单
                            // A focusState of 1 asks for confirmation before blacklisting, while 2
                            // removes the user from the blacklist at once without a dialog.
                            if (focusState == 1) {
                                showAddBlackDialog();
                            } else {
                                RelationManager.getInstance().requestDelBlack(spaceUid);
                            }
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);

                }
            });
        }

        // Slot 1 is refreshed on each show. For example, after event 3301 sets focusState to 2,
        // the next opening lists remove_black in place of add_black.
        List<ListDialogs.ListItem> listItems = ListDialogs.getItems(moreMenuPopup);
        if (focusState == 1) {
            listItems.remove(1);
            listItems.add(1, addBlackItem);
        } else {
            listItems.remove(1);
            listItems.add(1, removeBlackItem);
        }
        ListDialogs.replaceItems(listItems, moreMenuPopup);
        moreMenuPopup.show();
    }

    /**
     * Created once and reused. The positive button only sends the add-black request; its outcome
     * is not handled here.
     */
    protected void showAddBlackDialog() {
        if (addBlackDialog == null) {
            addBlackDialog = new ConfirmDialog(this);
            addBlackDialog.setTitle(ResourceHelper.getInstance().getString(R.string.confirm_add_black));// 确认加入黑名单？
            addBlackDialog.setMessage(ResourceHelper.getInstance().getString(R.string.add_black_tip));
            addBlackDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.ok), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle handle, int which) {
                    RelationManager.getInstance().requestAddBlack(spaceUid);
                }
            });
            addBlackDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.cancel), new OnItemSelectListener() {
                @Override
                public void onItemSelected(DialogHandle handle, int which) {
                    handle.cancel();
                }
            });
        }
        addBlackDialog.show();
    }

    /**
     * Redraws the whole header from userInfo, so userInfo must be non-null. It ends the tag,
     * avatar, sign and follow updates with refreshKtvStatus, so each call, including the one from
     * event 6828, starts another status fetch that may replace userInfo.
     */
    private void refreshUserViews() {
        updateUserTags();
        new AvatarLoader(userInfo.uid, userInfo.getMiddleHeadImg()).load();
        mPortraitIv.setSupportVip(false);
        // A 2-wide border in opaque white (ARGB 0xffffffff) around the portrait.
        mPortraitIv.setHeadBorder(2, 0xffffffff);
        mPortraitIv.setUserInfoWithUrlType(userInfo, 1);
        updateSignText(userInfo.sign);
        updateFocusButton();
        refreshKtvStatus();

        nickLayout.setVerticalLeft(ScreenUtil.dpToPx(7));
        nickLayout.setUserSpaceIdentity(userInfo);
        nickLayout.setTvColor(userInfo);
        nickLayout.setNobleIcon(userInfo.isNoble(), userInfo.nb_type);
        nickLayout.setVipTag(userInfo.isVip(), userInfo.mVipLevel);
        nickLayout.setClan(userInfo);
        nickLayout.setSingerLevel(userInfo.singerLv);
        nickLayout.setSingerTitle(userInfo.singerTitleLv);
        nickLayout.setRecentMadel(userInfo.recentMedals);
        nickLayout.setNickBold();
        nickLayout.getNickTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        nickLayout.setRichLv(userInfo.richLv);
        // When the identity label is shown, its start margin is cleared so it sits flush with the
        // preceding nickname content.
        TextView tvIdentity = nickLayout.getIdentityTextView();
        if (tvIdentity.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvIdentity.getLayoutParams();
            lp.setMarginStart(0);
            tvIdentity.setLayoutParams(lp);
        }
    }

    /**
     * 添加带文字和/或图标的标签
     */
    private LinearLayout addTag(String text, int imageResId) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.item_user_space_tag, mFlowLayoutTag, false);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvTag = layout.findViewById(R.id.tv_user_space_tag);
        tvTag.setTextColor(HSingApplication.getResColor(R.color.font_gray));
        if (!TextUtils.isEmpty(text)) {
            tvTag.setText(text);
            tvTag.setVisibility(View.VISIBLE);
        } else {
            tvTag.setVisibility(View.GONE);
        }

        ImageView ivTag = layout.findViewById(R.id.iv_user_space_tag);
        if (imageResId != -1) {
            ivTag.setImageResource(imageResId);
            ivTag.setVisibility(View.VISIBLE);
        } else {
            ivTag.setVisibility(View.GONE);
        }
        BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(layout);
        builder.setSolidColor(HSingApplication.getResColor(R.color.color_ededed), ScreenUtil.dpToPx(2));
        mFlowLayoutTag.addView(layout);
        return layout;
    }

    /**
     * Icon-only tag: null text hides the label.
     */
    private void addIconTag(int imageResId) {
        addTag(null, imageResId);
    }

    /**
     * 添加带背景的文本标签
     */
    private void addZoneTag(String text) {
        addTag(text, -1);
    }

    /**
     * The uid tag uses its own layout and UidView, which displays both the uid and the alias uid;
     * it is added to the row before its values are set.
     */
    private void addUidTag(int uid, int aliasUid) {
        UidView layout = (UidView) LayoutInflater.from(this)
                .inflate(R.layout.item_user_space_tag_uid, mFlowLayoutTag, false);
        mFlowLayoutTag.addView(layout);
        layout.showUid(uid, aliasUid);
    }


    /**
     * Plays the shrink animation, clears the black backdrop and hides the overlay. It is used by
     * both overlay taps and the back key.
     */
    private void hideFullImage() {
        ScaleAnimation animation = createScaleAnimation(false);
        mFullImageLayout.startAnimation(animation);
        mFullImageLayout.setBackgroundResource(android.R.color.transparent);
        mFullImageLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the dialog in cancelFocusDialog as well as returning it. "Yes" closes it and sends
     * the unfollow request with 3203, the id that the 3203 case in onEvent handles for this uid.
     */
    private ConfirmDialog createCancelFocusDialog(Context context) {
        cancelFocusDialog = new ConfirmDialog(this);
        cancelFocusDialog.setMessageGravity(Gravity.CENTER);
        cancelFocusDialog.setMessage(ResourceHelper.getInstance().getString(R.string.cancel_focus_tip));
        cancelFocusDialog.setNegativeButton(ResourceHelper.getInstance().getString(R.string.no), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int which) {
                handle.cancel();
            }
        });
        cancelFocusDialog.setPositiveButton(ResourceHelper.getInstance().getString(R.string.yes), new OnItemSelectListener() {
            @Override
            public void onItemSelected(DialogHandle handle, int which) {
                cancelFocusDialog.cancel();
                RelationManager.getInstance().unfocusUser(spaceUid, 3203);
            }
        });
        return cancelFocusDialog;
    }

    /**
     * Scales from nothing to full size, or the reverse, over 300 ms about a point 15% down the
     * view. Horizontally the point is 10% across, or 90% for RTL languages; on a 1000px-wide
     * overlay that is x=100 for left-to-right and x=900 for RTL.
     */
    private ScaleAnimation createScaleAnimation(boolean show) {
        ScaleAnimation myAnimation;
        float pivotX = 0.1F;
        if (UrlConfig.isRtlLanguage()) {
            pivotX = 0.9F;
        }
        if (show) {
            myAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.15F);
        } else {
            myAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.15F);
        }
        myAnimation.setDuration(300);//动画时间
        return myAnimation;
    }

    /**
     * Own profile: the cached self info is used at once and the pages appear immediately. Another
     * user: cached info is used when available, otherwise the loading dialog shows until
     * onGetUserInfoCallback delivers the data. This assumes getSelfUserInfo returns a non-null
     * object.
     */
    private void loadUserData() {
        spaceUid = getIntent().getIntExtra("uid", 0);
        tabIndex = getIntent().getIntExtra("tab", 0);
        UserInfo selfUserInfo = UserInfoManager.getInstance().getSelfUserInfo();
        if (spaceUid == selfUserInfo.uid) {
            isSelf = true;
            userInfo = selfUserInfo;
            refreshUserViews();
            showTab(tabIndex);
            mIvUserSpaceChat.setVisibility(View.GONE);//自己不显示私聊
            mTvUserSpaceFocus.setVisibility(View.GONE);//自己不显示关注
        } else {
            isSelf = false;
            loadingDialog15 = new LoadingDialog(this);
            // Passing this registers the activity as the UserInfoCallback2 whose
            // onGetUserInfoCallback receives the fetched profile.
            UserInfo info = UserInfoManager.getInstance().getUserInfo(spaceUid, this, null, false, true);
            if (info != null) {
                userInfo = info;
                refreshUserViews();
                showTab(tabIndex);
            } else {
                loadingDialog15.show();// show loading
            }

            // Visitors see chat and follow; updateFocusButton later sets the follow label and
            // colour.
            mIvUserSpaceChat.setVisibility(View.VISIBLE);
            mTvUserSpaceFocus.setVisibility(View.VISIBLE);
        }
        // A cached blacklist entry sets focusState to 2 at once; otherwise a check is requested
        // and focusState stays 1 until a reply changes it.
        if (RelationManager.getInstance().isBlack(spaceUid)) {
            focusState = 2;
        } else {
            UserStatusRequester.getInstance().requestBlackListCheck(spaceUid);
        }
    }

    /**
     * Does nothing when the user is null, which can be the case before the profile loads.
     */
    private void openPrivateChat(UserInfo user) {
        if (user != null) {
            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("opposite_uid", user.uid);
            intent.putExtra("opposite_nick", user.nick);
            ActivityLauncher.start(this, intent);
        }
    }

    /**
     * Edits the logged-in user's signature within 0 to 60 bytes. The saved value goes through
     * SignSaveCallback with type 4, and event id 401 matches the 401 case in onEvent, whose type 4
     * branch redraws the sign.
     */
    private void openSignEdit() {
        Intent intent = new Intent(this, EditActivity.class);
        EditParam param = new EditParam();
        param.mContent = (UserInfoManager.getInstance().getSelfUserInfo().sign);//个人资料
        param.mHint = ResourceHelper.getInstance().getString(R.string.no_sign);
        param.mMaxByteLength = 60;
        param.mMinByteLength = 0;
        param.mTitle = ResourceHelper.getInstance().getString(R.string.sign);//签名

        param.mOnSaveListener = new SignSaveCallback();
        param.mEventId = 401;
        intent.putExtra("edit_param", param);
        ActivityLauncher.start(this, intent);
    }

    /**
     * The index is remembered even before the profile loads, so the later showTab from loading
     * opens the chosen page.
     */
    @Override
    public void onTabSelected(int position) {
        tabIndex = position;
        if (userInfo == null) { // 数据没有加载完成
            return;
        }
        showTab(position);
    }

    /**
     * Created lazily and not shown again while it is already visible, so repeated taps open only
     * one dialog.
     */
    public void showCancelFocusDialog() {
        if (cancelFocusDialog == null) {
            cancelFocusDialog = createCancelFocusDialog(this);
        }
        if (!cancelFocusDialog.isShowing()) {
            cancelFocusDialog.show();
        }
    }

    /**
     * Events are ignored once the activity is finishing. Each case filters on its own uid field,
     * which varies between arg2, arg, extra and fid, before touching views.
     */
    @Override
    public void onEvent(final EventBus.EventMessage event) {
        if (isFinishing()) {
            return;
        }
        switch (event.eventId) {
            case 3103:
                // arg2 is the target uid. The toast and count update happen only when result carries
                // the followed user's new fans count.
                if ((int) event.arg2 != spaceUid) {
                    return;
                }
                if (event.isError()) {
                    return;
                }
                if (event.success) {
                    // updateFocusButton re-reads the relation cache; the fans count and the toast
                    // apply only when result holds an Integer.
                    updateFocusButton();
                    Integer focusNum = (Integer) event.result;
                    if (focusNum != null) {
                        userInfo.fansNum = focusNum;
                        updateUserTags();
                        BackgroundBuilder builder1 = BackgroundBuilder.ShapeBuilder.with(mTvUserSpaceFocus);
                        builder1.setSolidColor(HSingApplication.getResColor(R.color.d8d8d8), ScreenUtil.dpToPxFloat(21));
                        CustomToast.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.already_focus));// 已关注
                    }
                }
                break;
            case 401:
                // Profile edits apply only on the owner's page. event.id carries the edit type and
                // event.data the new value: 1 nick, 2 sex, 3 zone, 4 sign, 5 birthday. A birthday
                // change rebuilds the tags because the constellation tag derives from it.
                if (spaceUid != HSingApplication.getInstance().getLoginUid()) {
                    return;
                }
                if (event.success) {
                    Object editType = event.id;
                    if (editType == null) {
                        return;
                    }
                    // 资料修改类型
                    switch ((int) editType) {
                        case 4:
                            updateSignText(event.data.toString());
                            break;
                        case 2:
                            Integer sex = (Integer) event.data;
                            if (sex != null) {
                                userInfo.sex = sex;
                                updateUserTags();
                            }
                            break;
                        case 1:
                            nickLayout.setNickText(event.data.toString(), userInfo.isVip());
                            break;
                        case 3:
                            userInfo.zone = event.data.toString();
                            updateUserTags();
                            break;
                        case 5:
                            userInfo.birthday = event.data.toString();
                            updateUserTags();
                            break;
                    }
                }
                break;
            case 3203:
                // Reply to the unfollow sent by the cancel dialog. The gradient "add focus" look
                // is restored directly here rather than through updateFocusButton.
                if ((int) event.arg2 != spaceUid) {
                    return;
                }
                if (event.isError()) {
                    return;
                }
                if (event.success) {
                    BackgroundBuilder builder2 = BackgroundBuilder.ShapeBuilder.with(mTvUserSpaceFocus);
                    builder2.setBackground(new int[]{
                                    HSingApplication.getResColor(R.color.zhuti_jianbian_start),
                                    HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            0,
                            ScreenUtil.dpToPxFloat(21),
                            0,
                            0);
                    mTvUserSpaceFocus.setText(ResourceHelper.getInstance().getString(R.string.add_focus));
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.cancel_focus_success));// 取消关注成功
                    updateUserTags();
                }
                break;
            case 3105:
                // On success for this uid the button takes the followed look, a toast is shown
                // and, when result carries an Integer, fansNum is replaced by it and the counts
                // are redrawn.
                LogUtil.debug("focus works play", "event.success=" + event.success + ",event.result2=" + event.arg2 + ",mUid=" + spaceUid);
                if (event.success && ((int) event.arg2) == spaceUid) {
                    updateFocusButton();
                    BackgroundBuilder builder3 = BackgroundBuilder.ShapeBuilder.with(mTvUserSpaceFocus);
                    builder3.setSolidColor(HSingApplication.getResColor(R.color.d8d8d8), ScreenUtil.dpToPxFloat(21));
                    CustomToast.showPlainText(this, ResourceHelper.getInstance().getString(R.string.focus_success));// 关注成功
                    Integer fansNum = (Integer) event.result;
                    if (fansNum != null) {
                        userInfo.fansNum = fansNum;
                        updateUserTags();
                    }
                }
                break;
            case 104:
                // Owner only: the bitmap in data is drawn into the portrait, and avatarLoaded is
                // set so tapping the portrait loads the head image.
                if (spaceUid != HSingApplication.getInstance().getLoginUid()) {
                    return;
                }
                if (event.success) {
                    avatarLoaded = true;
                    mPortraitIv.loadBitmap((Bitmap) event.data);
                }
                break;
            case 103:
                // This event carries the uid in arg, not arg2, and records only whether a bitmap
                // arrived, which decides what tapping the portrait shows.
                if ((int) event.arg != spaceUid) {
                    return;
                }
                if (!event.success) {
                    return;
                }
                Bitmap bitmap = (Bitmap) event.data;
                avatarLoaded = false;
                if (bitmap != null) {
                    avatarLoaded = true;
                }
                break;
            case 3301:
                // Marks the user as blacklisted so the next menu offers removal, asks
                // UserInfoManager to adjust the stored fans count, and redisplays
                // userInfo.fansNum.
                focusState = 2;
                UserInfoManager.getInstance().updateFansCount(spaceUid, false);
                tvFansNum.setText(String.valueOf(userInfo.fansNum));
                CustomToast.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.add_black_success));// 加入黑名单成功
                updateUserTags();
                break;
            case 3302:
                focusState = 1;
                CustomToast.showPlainText(getApplicationContext(), ResourceHelper.getInstance().getString(R.string.remove_black_success));// 移除黑名单成功
                break;
            case 408:
                // The uid travels in extra and the result in data as a boolean: true gives
                // focusState 2, false gives 1.
                int uid = (int) event.extra;
                if (uid != spaceUid) {
                    return;
                }
                if (!event.success) {
                    return;
                }
                focusState = (boolean) event.data ? 2 : 1;
                break;
            case 413:
                if (!event.success) {
                    return;
                }
                liveUserStatus = (LiveUserStatus) event.data;
                if (liveUserStatus == null) {
                    return;
                }
                // Only status 1 changes the banner, showing it with the live animation and the
                // anchor's live title; other statuses leave it as it was.
                if (liveUserStatus.getStatus() == 1) {
                    mClKIng.setVisibility(View.VISIBLE);
                    BackgroundBuilder builder = BackgroundBuilder.ShapeBuilder.with(mClKIng);
                    builder.setBackground(new int[]{
                                    Color.parseColor("#863DFF"),
                                    Color.parseColor("#CB4FFF")},
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            0,
                            ScreenUtil.dpToPx(8),
                            0,
                            0);
                    mSvgaKIng.loadSvgaWithRtl("k_live_ing2.svga");
                    mTvKIngRoomNumber.setText(liveUserStatus.getAnchor_info().getLive_title());
                }
                break;
            case 6828:
                String familyName = (String) event.payload;
                // Applies only when fid matches the shown user's fid; the new family alias is
                // stored and the whole header redrawn.
                int fid = (int) event.fid;
                if (fid != userInfo.fid) {
                    return;
                }
                userInfo.setFamilyAlias(familyName);
                refreshUserViews();
                break;
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return true;
        }
        return true;
    }

    @Override
    public void onGetUserInfoCallback(boolean success, UserInfo info, Object arg) {
        if (isFinishing()) {
            return;
        }
        // Failures, null results and replies for any uid other than spaceUid are dropped, and the
        // loading dialog stays up for them.
        if (!success || info == null || info.uid != spaceUid) {
            return;
        }
        if (loadingDialog15 != null) {
            loadingDialog15.dismiss();
        }
        userInfo = info;
        refreshUserViews();
        showTab(tabIndex);
    }

    /**
     * The owner gets the edit menu and visitors the room menu. onOffsetChanged relies on each
     * having at least two items, with search at index 0.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        //为个人页添加ToolBarMenu
        if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
            // inflate toolbar menu
            getMenuInflater().inflate(R.menu.menu_edit_info2, optionsMenu);
        } else {
            // inflate toolbar menu
            getMenuInflater().inflate(R.menu.menu_kroom, optionsMenu);

        }
        return true;
    }

    // 0: 展开, 1: 折叠
    private int isCollapsed = 0;

    /**
     * AppBarLayout reports 0 when fully expanded and growing negative offsets as it collapses;
     * past 234 pixels the bar counts as collapsed. isCollapsed makes the restyling run only on
     * crossing: -100 does nothing, -240 applies the collapsed look once, -300 repeats nothing, and
     * -200 restores the expanded look.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (Math.abs(verticalOffset) > 234) {
            if (isCollapsed == 0) {
                isCollapsed = 1;
                StatusBarUtils.setStatusBarDarkFont(this, true);
                // Uses userInfo.nick, so userInfo must be loaded before the bar can be collapsed.
                ToolbarHelper.setTitleText(getToolbar(), userInfo.nick);
                getToolbar().setNavigationIcon(R.drawable.ic_user_space_back_black);
                if (optionsMenu != null) {
                    optionsMenu.getItem(0).setIcon(R.drawable.ic_user_space_search_black);
                    if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
                        optionsMenu.getItem(1).setIcon(R.drawable.edit_info2_black);
                    } else {
                        optionsMenu.getItem(1).setIcon(R.drawable.ic_user_space_more_black);
                    }
                }
                getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.color_fafafa));
            }
        } else {
            if (isCollapsed == 1) {
                isCollapsed = 0;
                StatusBarUtils.setStatusBarDarkFont(this, false);
                ToolbarHelper.setTitleText(getToolbar(), "");
                if (optionsMenu != null) {
                    optionsMenu.getItem(0).setIcon(R.drawable.ic_user_space_search_white);
                    if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
                        optionsMenu.getItem(1).setIcon(R.drawable.edit_info2);
                    } else {
                        optionsMenu.getItem(1).setIcon(R.drawable.ic_user_space_more_white);
                    }
                }
                getToolbar().setNavigationIcon(R.drawable.selector_back_btn_white);
                getToolbar().setBackgroundColor(HSingApplication.getResColor(R.color.transparent));


            }
        }
    }

    /**
     * Page lifecycle hooks of the base activity; this page adds nothing to them.
     */
    @Override
    protected void onPageResumed() {

    }

    @Override
    protected void onPagePaused() {

    }

    /**
     * The room-info item opens the more menu, search opens SearchWorksActivity for this uid with a
     * fade and a report event, and menu_edit_info or any other id opens UserInfoActivity. The
     * super call and the menu tracking run for every item.
     */
    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_kroom_info) {
            showMoreMenu();
        } else if (item.getItemId() == R.id.menu_search) {
            Intent intent = new Intent(this, SearchWorksActivity.class);
            intent.putExtra("uid", spaceUid);
            ActivityLauncher.start(this, intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "个人主页-点击搜索作品");
            ReportUtil.trackAppClick(map);

        } else if (item.getItemId() == R.id.menu_edit_info) {
            ActivityLauncher.start(this, new Intent(this, UserInfoActivity.class));
        } else {
            ActivityLauncher.start(this, new Intent(this, UserInfoActivity.class));
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @OnClick({
            R.id.tv_user_space_focus,
            R.id.iv_user_space_chat,
            R.id.portrait_iv,
            R.id.tv_user_space_desc,
            R.id.full_image_layout,
            R.id.cl_k_ing
    })
    public void onViewClicked(View view) {
        // Ids are bound by @OnClick; the portrait grows the full-screen overlay, the sign opens
        // the editor only for the owner, and the overlay itself closes on tap.
        switch (view.getId()) {
            case R.id.portrait_iv:
                ScaleAnimation animation = createScaleAnimation(true);
                if (avatarLoaded) {
                    ImageLoader.getInstance().showUrlWith(mFullIamge, userInfo.headImg, ImageDefaults.loginOptions);
                } else {
                    mFullIamge.setImageResource(R.drawable.login_ic_hp_nor);
                }

                mFullImageLayout.startAnimation(animation);
                mFullImageLayout.setBackgroundResource(android.R.color.black);
                mFullImageLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_user_space_desc:
                if (spaceUid == HSingApplication.getInstance().getLoginUid()) {
                    openSignEdit();
                }
                break;
            case R.id.full_image_layout:
                hideFullImage();
                break;
            case R.id.tv_user_space_focus:
                // A followed user gets the unfollow confirmation; otherwise the follow request is
                // sent with 3103, the id handled by the 3103 case in onEvent.
                if (RelationManager.getInstance().isFocused(spaceUid)) {
                    showCancelFocusDialog();
                } else {
                    ReportUtil.setViewClickContent(view, "个人主页-点击关注");
                    RelationManager.getInstance().focusUser(spaceUid, 3103);
                }
                break;
            case R.id.iv_user_space_chat:
                // With the "finish_activity" extra set, the chat button just closes this page
                // instead of opening a new chat screen.
                boolean finishActivity = getIntent().getBooleanExtra("finish_activity", false);
                if (finishActivity) {
                    finish();
                    return;
                }
                ReportUtil.setViewClickContent(view, "个人主页-点击私讯");
                openPrivateChat(userInfo);
                break;
            case R.id.cl_k_ing:
                // Both actions can run: a nonzero room id posts event 6601 carrying the room id
                // and name, and a live status of 1 also enters the anchor's live room.
                UserInfo.KTVInfo ktvInfo = userInfo.mKTVInfo;
                if (ktvInfo != null && ktvInfo.mRid != 0) {
                    Bundle data = new Bundle();
                    data.putInt("extra_kroom_id", ktvInfo.mRid);
                    data.putString("extra_kroom_name", ktvInfo.mRname);
                    EventBus.EventMessage eventMessage = new EventBus.EventMessage(6601);
                    eventMessage.extra = data;
                    EventBus.getInstance().post(eventMessage);
                }
                if (liveUserStatus != null) {
                    Integer status = liveUserStatus.getStatus();
                    if (status == 1) {
                        LiveRoomEntry.Companion.getInstance().enterRoomByAnchor(userInfo, 3);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus gain, but the stored flag in showFillBriefGuide limits the hint to
        // one appearance.
        if (hasFocus) {
            showFillBriefGuide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 on the owner's page refetches the self profile and redraws the header when
        // it returns non-null.
        if (requestCode == 101 && isSelf) {
            // 更新资料
            UserInfoManager.getInstance().fetchMyselfInfo(new UserInfoManager.MyselfInfoCallback() {
                @Override
                public void onResult(UserInfo selfUserInfo) {
                    if (selfUserInfo != null) {
                        userInfo = selfUserInfo;
                        refreshUserViews();
                    }
                }
            });
        }
        // Every result, whatever its request code, is also forwarded to the works page at index 0.
        fragments.get(0).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the enlarged avatar first and leaves the page only when the overlay is
        // hidden.
        if (mFullImageLayout.getVisibility() == View.VISIBLE) {
            hideFullImage();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events reaching this destroyed activity; the dialogs are
        // dismissed so none stays on screen after it.
        EventBus.getInstance().unregister(this);
        if (loadingDialog15 != null)
            loadingDialog15.dismiss();
        if (cancelFocusDialog != null) {
            cancelFocusDialog.dismiss();
            cancelFocusDialog = null;
        }
        unbinder = null;
        if (mSvgaKIng != null) {
            // Stops the banner animation started by loadSvgaWithRtl.
            mSvgaKIng.stopAnimation();
        }
    }


    /**
     * Only page selection matters to this page; scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Scroll state changes are not used either.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step with swipes, and reports a click event for the achievement
        // page (1) and the album page (2) but not for works (0).
        mActivityUserSpaceTabLayout.setCurrentItem(position);
        if (position == 1) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "个人主页-点击成就");
            ReportUtil.trackAppClick(map);
        } else if (position == 2) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "个人主页-点击相簿");
            ReportUtil.trackAppClick(map);
        }
    }

    /**
     * Static, so it holds no reference to this activity while it travels inside the intent's
     * EditParam.
     */
    private static class SignSaveCallback extends EditActivity.SaveCallback {

        @Override
        public void onSave(String newValue) {
            // Line breaks are replaced as in updateSignText before the new value is sent as field
            // "sign" with type 4, the type the 401 handler maps to the signature.
            new UpdateBaseInfoTask(4, "sign", TextUtil.replaceLineBreaks(newValue), null).update();
        }
    }

}
