/*
 * Builds the clan home tab, which holds an auto-scrolling banner carousel, a card for the user's
 * own clan or a prompt to create one, a ranking strip fed by CharmRankManager, and three ranking
 * pages in a pager under a tab header. Data arrives asynchronously through EventBus codes and
 * CharmRankManager callbacks, which are registered in onActivityCreated and removed in onDestroy.
 * The handlers write straight into views built by initViews. Pull-to-refresh, resuming and
 * becoming visible all trigger reloads; the last two are gated by a five-minute timestamp kept in
 * SettingsStore. Swipes and tab clicks keep the pager and header in step, and currentRankPage
 * follows the shown page.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.activity.BaseWebViewActivity;
import com.quavovo.hsing.activity.ClanSpaceActivity;
import com.quavovo.hsing.activity.SearchClanActivity;
import com.quavovo.hsing.adapter.BannerPagerAdapter;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.model.KTVCharmItem;
import com.quavovo.hsing.utils.ActivityUtil;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.CharmRankManager;
import com.quavovo.hsing.utils.ClickableSpanMovementMethod;
import com.quavovo.hsing.utils.FamilyRequests;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.SettingsStore;
import com.quavovo.hsing.utils.http.NetworkUtils;
import com.quavovo.hsing.utils.image.ImageDefaults;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.ScrollLinearLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ClanFragment extends BasicLazyLoadFragment implements EventBus.EventListener, SwipeRefreshLayout.OnRefreshListener,AppBarLayout.OnOffsetChangedListener, View.OnClickListener,CharmRankManager.CharmRankListener,SpaceTabLayout2.OnTabSelectedListener {

    private HSingSwipeRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private ConstraintLayout createRoomLayout;
    private ConstraintLayout createClanLayout;
    private HSingTextXView notInClanText;
    private View myClanLayout;
    private ImageView myClanAvatar;
    private TextView myClanName;
    private TextView myClanLevel;
    private TextView myClanDesc;
    private ImageView weekStarFrame;

    private ScrollLinearLayout scrollLayout;

    private SpaceTabLayout2 tabLayout;
    private TabTitleAdapter tabAdapter;
    /**
     * Filled by initRankTabs in tab order; refreshRankData indexes it by the pager's current item,
     * so its order must match the pager's pages.
     */
    private ArrayList<Fragment> rankFragments = new ArrayList();
    private int currentRankPage;
    private View adsBannerLayout;
    private AutoScrollViewPager adsPager;
    private CirclePageIndicator adsIndicator;
    private TextView newDataTag;

    private BannerPagerAdapter bannerAdapter;
    /**
     * Replaced once in initAdsBanner and afterwards only cleared and refilled in place by onEvent,
     * so the click listener reads the same list the adapter was built with.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    /**
     * Set on every banner reply; onRefresh clears it before asking for new data.
     */
    private boolean bannersLoaded;
    private Clan clan;
    /**
     * Newest song id from the last clan info reply; saved as the seen id when the user taps their
     * clan card.
     */
    private int lastSongId = 0;
    /**
     * Once the user has opened their clan, refreshRankData stops re-requesting the clan info;
     * onResume still requests it.
     */
    private boolean clanEntered;
    /**
     * Zero means no display period is running; startDisplayTimer sets it and reportDisplayDuration
     * resets it.
     */
    private long enterTimeMillis = 0;

    private Handler uiHandler;

    public ClanFragment() {
    }

    /**
     * 缓存5分钟(主页刷新)
     */
    private void refreshIfExpired() {
        long lastPageTime = SettingsStore.getInstance().getLong2("key_timestamp_family_page", 0L);
        long now = System.currentTimeMillis();
        // Threshold is 5 × 60 × 1000 = 300000 ms. Example: a stored time 200000 ms ago does
        // nothing, while 300000 ms or more reloads the ranks; a stored 0 passes on any current
        // clock.
        long oneMinuteMillis = 5 * 60 * 1000;
        if (now - lastPageTime >= oneMinuteMillis) {
            refreshRankData();
            // The timestamp is written only when a reload is started, so skipped checks do not
            // push the next reload further out.
            SettingsStore.getInstance().putLong2("key_timestamp_family_page", now);
        }
    }

    private void initAdsBanner() {
        adsBannerLayout = getView().findViewById(R.id.new_ads_banner_layout);

        adsPager = (AutoScrollViewPager) getView().findViewById(R.id.ads_viewpager);
        // Posted so the layout params are changed after the pager is attached. The ratio is
        // width:height with height = (screen width − 24dp) / 3; for example, a 1080 px screen
        // where 24dp is 72 px gives "1080.0:336.0".
        adsPager.post(()->{
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) adsPager.getLayoutParams();
            param.dimensionRatio = (float) ScreenUtil.getScreenWidth() + ":" + (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(24.0F)) / 3.0f;
            adsPager.setLayoutParams(param);
        });
        adsIndicator = (CirclePageIndicator) getView().findViewById(R.id.ads_viewpagerindicator);
        banners = new ArrayList<>();
        bannerAdapter = new BannerPagerAdapter(banners, false);
        adsPager.setAdapter(bannerAdapter);
        adsIndicator.setViewPager(adsPager);

        adsPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager autoScrollViewPager, int pos) {
                Banner banner = banners.get(pos);
                // When goToAppUrl returns false the banner opens as a web page titled with its
                // name; the click report below is sent in both cases.
                if (!banner.goToAppUrl()) {
                    Intent intent = new Intent(getContext(), ActivityWebActivity.class);
                    intent.putExtra("extra_object", banner);
                    intent.putExtra("actionbar_title", banner.mName);
                    intent.putExtra("base_webview_url", banner.mLink);
                    intent.putExtra("isNoShowBottomTool", true);
                    ActivityUtil.startActivity(ClanFragment.this.getContext(), intent);
                }

                //报表
                HashMap<String, String> params = new HashMap<>();
                params.put("homepage_banner_id", "" + banner.mId);
                params.put("homepage_banner_name", banner.mName);
                params.put("click_content", "LIVE家族-点击banner");
                ReportUtil.trackAppClick(params);
            }
        });
        // Restarted with the same 5000 in onEvent after new banners load.
        adsPager.startAutoScroll(5000);
    }

    private void initRankTabs() {
        getView().findViewById(R.id.question_iv).setOnClickListener(this);
        String[] mTitles = new String[3];
        mTitles[0] = HSingApplication.getResString(R.string.rank_week);
        mTitles[1] = HSingApplication.getResString(R.string.rank_month);
        mTitles[2] = HSingApplication.getResString(R.string.new_song_list);
        tabAdapter = new TabTitleAdapter(mTitles, R.dimen.line_172px);
        tabLayout = (SpaceTabLayout2) getView().findViewById(R.id.tab_layout);
        tabLayout.setStyle(3);
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setOnTabClickListener(this);

        //one rank fragment per tab
        Fragment clanRankFragment;
        Bundle clanRankBundle;
        // Rank types 1, 2 and 3 pair with the week, month and new-song titles by list position, so
        // this order must match the title array.
        clanRankFragment = new ClanRankFragment();
        clanRankBundle = new Bundle();
        clanRankBundle.putInt("extra_rank_type", 1);
        clanRankFragment.setArguments(clanRankBundle);
        rankFragments.add(clanRankFragment);
        clanRankFragment = new ClanRankFragment();
        clanRankBundle = new Bundle();
        clanRankBundle.putInt("extra_rank_type", 2);
        clanRankFragment.setArguments(clanRankBundle);
        rankFragments.add(clanRankFragment);
        clanRankFragment = new ClanRankFragment();
        clanRankBundle = new Bundle();
        clanRankBundle.putInt("extra_rank_type", 3);
        clanRankFragment.setArguments(clanRankBundle);
        rankFragments.add(clanRankFragment);


        RtlFragmentPagerAdapter fragmentPagerAdapter = new RtlFragmentPagerAdapter(getChildFragmentManager(), rankFragments);
        mViewPager = (RTLSupportViewPager) getView().findViewById(R.id.clan_view_pager);
        mViewPager.setAdapter(fragmentPagerAdapter);
        mViewPager.setCurrentItem(0);
        // A limit equal to the page count (3) keeps all three rank pages alive between swipes.
        mViewPager.setOffscreenPageLimit(rankFragments.size());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentRankPage = mViewPager.getCurrentItem();
                tabLayout.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the page is recorded when a drag
                // begins as well as when a new page settles.
                if (i == 1) {
                    currentRankPage = mViewPager.getCurrentItem();
                }
            }
        });
    }

    private void initMyClanViews() {
        TextView myClanView = (TextView) getView().findViewById(R.id.my_clan);
        myClanView.setText(ResourceHelper.getInstance().getString(R.string.my_clan));

        myClanLayout = getView().findViewById(R.id.my_clan_layout);
        myClanAvatar = (ImageView) getView().findViewById(R.id.my_clan_avatar);
        myClanName = (TextView) getView().findViewById(R.id.my_clan_name);
        myClanLevel = (TextView) getView().findViewById(R.id.my_clan_level);
        myClanDesc = (TextView) getView().findViewById(R.id.my_clan_desc);
        newDataTag = (TextView) getView().findViewById(R.id.new_data_tag);
        newDataTag.setText(ResourceHelper.getInstance().getString(R.string.new_data));

        myClanLayout.setOnClickListener(this);
        weekStarFrame = (ImageView) getView().findViewById(R.id.week_star_kroom_frame);
        createRoomLayout = (ConstraintLayout) getView().findViewById(R.id.layout_live_create_clan_room);
        notInClanText = (HSingTextXView) getView().findViewById(R.id.tv_has_not_clan);
        createClanLayout = (ConstraintLayout) getView().findViewById(R.id.cl_to_create_clan);
    }

    private void initViews() {
        appBarLayout = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);


        TextView mSearchTextView = (TextView) getView().findViewById(R.id.tv_search_clan);
        mSearchTextView.setText(ResourceHelper.getInstance().getString(R.string.search_clan));
        mSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ReportUtil.setViewClickContent(v, "LIVE家族-点击搜索");
                Intent intent = new Intent(getActivity(), SearchClanActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        scrollLayout = (ScrollLinearLayout) getView().findViewById(R.id.scroll_rl);
        scrollLayout.setSingleMode(true,"clan");
        // The banner, clan card and rank views and mViewPager are set up here; onEvent,
        // refreshRankData and onTabSelected all use these fields.
        initAdsBanner();
        initMyClanViews();
        initRankTabs();
        initExtraData();
    }

    @Override
    public void onTabSelected(int idx) {
        // The bounds check ignores tab indexes past the adapter's page count; switching without
        // animation still fires onPageSelected, which updates currentRankPage.
        if (idx < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(idx, false);
        }
    }

    @Override
    public void onRefresh() {
        // Cleared before reloading; the next banner reply sets it again and stops the spinner.
        bannersLoaded = false;
        refreshRankData();
    }

    public void refreshRankData() {
        if (rankFragments == null) {
            return;
        }
        // Only the rank page currently shown is reloaded; the other two keep their data.
        ClanRankFragment fragment = (ClanRankFragment)rankFragments.get(mViewPager.getCurrentItem());
        fragment.loadData(true, true);

        if (NetworkUtils.isNetworkConnected()) {
            // 主页刷新，重新加载房间排行
            CharmRankManager.getInstance().requestRankTop();

            FamilyRequests.getInstance().getActivityList(); // 主页刷新，重新加载banner
            if (!clanEntered) {
                FamilyRequests.getInstance().getUidFamily(); // 主页刷新，重新加载我的家族数据
            }

            if (refreshLayout != null && !NetworkUtils.isNetworkConnected()) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            ToastUtil.showStringById(HSingApplication.getAppContext(), R.string.net_is_invalid_tip);
            // With no connection nothing is requested and no reply will come, so the spinner is
            // stopped here.
            refreshLayout.setRefreshing(false);
        }
    }

    public void reportDisplayDuration() {
        if (enterTimeMillis != 0) {
            HashMap<String, Object> params = new HashMap<>();
            // Duration is sent as a string of milliseconds. Example: a timer started at 1000 and
            // reported at 61000 gives "60000".
            params.put("$event_duration", "" + (System.currentTimeMillis() - enterTimeMillis));
            params.put("type", "家族展示");
            ReportUtil.trackSensors("LiveDisplay", params);

            // Resetting means a second report without a new startDisplayTimer sends nothing.
            enterTimeMillis = 0;
        }
    }

    public void startDisplayTimer() {
        enterTimeMillis = System.currentTimeMillis();
    }

    public void stopAutoScroll() {
        if (null != scrollLayout) {
            // Scrolling starts only while the strip is visible; onVisibleChanged hides it when the
            // hotFamilyWeekly config is off, so then nothing scrolls.
            if (scrollLayout.getVisibility() == View.VISIBLE) {
                scrollLayout.startScroll();
            }
        }
    }

    @Override
    public void onEvent(final EventBus.EventMessage event) {
        switch (event.code) {
            // banner list
            case 6805: {
                // Set before the success check, so the spinner below is stopped after every banner
                // reply, whether it succeeded or failed.
                bannersLoaded = true;
                if (event.success) {
                    // Refilled in place so the click listener keeps sharing this list with the
                    // adapter.
                    banners.clear();
                    banners.addAll((ArrayList<Banner>)event.data);
                    if (banners.isEmpty()) {
                        adsBannerLayout.setVisibility(View.GONE);
                    } else {
                        adsBannerLayout.setVisibility(View.VISIBLE);
                        // Setting the adapter again makes the pager rebuild its pages for the new
                        // list, and the indicator is rebound to that pager.
                        adsPager.setAdapter(bannerAdapter);
                        adsIndicator.setViewPager(adsPager);
                        adsIndicator.requestLayout();

                        // With a single banner there is no other page to return from, so the jump
                        // to the first page is done only for two or more.
                        if (bannerAdapter.getCount() > 1) {
                            adsPager.setCurrentItem(0, false);
                        }
                        adsPager.startAutoScroll(5000);
                    }
                }

                if (!event.success) {
                    ToastUtil.showStringById(getActivity(), R.string.net_is_invalid_tip);
                }

                if (bannersLoaded) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
            // my clan info
            case 6801: {
                if (event.success) {
                    // The field is overwritten even with a null reply; onClick ignores taps on the
                    // card while it is null.
                    Clan clanInfo = (Clan) event.param;
                    clan = clanInfo;
                    // A null clan or fid 0 means the user has no clan, so the create prompt is
                    // shown and the clan card hidden.
                    if (clanInfo == null || clanInfo.fid == 0) {
                        BackgroundBuilder.ShapeBuilder.with(createClanLayout).setSolidColorRadius(HSingApplication.getResColor(R.color.pure_white), ScreenUtil.dpToPx(9.0F));

                        createRoomLayout.setVisibility(View.VISIBLE);
                        myClanLayout.setVisibility(View.GONE);

                        SpannableString spannableString = new SpannableString(HSingApplication.getResString(R.string.has_not_clan));
                        final ClickableSpan clickableSpan = new ClickableSpan() {

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View widget) {
                                Intent intent;
                                intent = new Intent(getActivity(), BaseWebViewActivity.class);
                                intent.putExtra("base_webview_url", ApiConfig.createFamilyUrl);
                                startActivity(intent);
                                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getActivity().getResources().getColor(R.color.color_1349FD));
                                ds.setUnderlineText(true);
                            }
                        };
                        // The link covers the last N characters of the text, with N taken from the
                        // has_not_clan_span integer resource. Example: a 30-character string with
                        // N = 6 gets the span over characters 24 to 29.
                        spannableString.setSpan(clickableSpan, spannableString.length() - ResourceHelper.getInstance().getInteger(R.integer.has_not_clan_span),
                                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A transparent highlight hides the tap flash on the link; the movement
                        // method is what makes the span respond to clicks.
                        notInClanText.setHighlightColor(Color.TRANSPARENT);
                        notInClanText.setText(spannableString);
                        notInClanText.setMovementMethod(ClickableSpanMovementMethod.getInstance());
                    } else {
                        ImageLoader.getInstance().showUrlWith(myClanAvatar, clanInfo.avatar, ImageDefaults.clanAvatarOptions);
                        myClanName.setText(clanInfo.familyName);
                        // Locale.US keeps the level digits in ASCII whatever the device locale is.
                        myClanLevel.setText(String.format(Locale.US, ResourceHelper.getInstance().getString((R.string.clan_lv_d)), clanInfo.levelInfo.level));

                        if (TextUtils.isEmpty(clanInfo.description)) {
                            myClanDesc.setText(ResourceHelper.getInstance().getString(R.string.clan_no_desc));
                        } else {
                            myClanDesc.setText(clanInfo.description);
                        }
                        createRoomLayout.setVisibility(View.GONE);
                        myClanLayout.setVisibility(View.VISIBLE);

                        int localSongId = SettingsStore.getInstance().getInt2("key_my_clan_newest_song_id", 0);
                        int lastSongId = clanInfo.last_sid;
                        // The tag shows when the server's newest song id is above the id saved on
                        // the last card tap. Example: saved 40 with last_sid 42 shows the tag;
                        // saved 42 hides it.
                        newDataTag.setVisibility((localSongId < lastSongId) ? View.VISIBLE : View.GONE);
                        this.lastSongId = clanInfo.last_sid;


                        String frameUrl = clanInfo.getFamilyFrame();
                        // With no custom frame URL the bundled week-star frame is loaded but shown
                        // only when the clan has the week-star tag; a URL frame is shown
                        // unconditionally.
                        if (TextUtils.isEmpty(frameUrl)) {
                            weekStarFrame.setVisibility(clanInfo.hasWeekStarTag() ? View.VISIBLE : View.GONE);
                            ImageLoader.getInstance().showResource(weekStarFrame, R.drawable.week_star_kroom_frame_icon2);
                        } else {
                            weekStarFrame.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().showUrl(weekStarFrame, frameUrl);
                        }
                    }
                }
                break;
            }
            // clan created
            case 8018: {
                if (event.success) {
                    createClanLayout.setVisibility(View.GONE);
                    myClanLayout.setVisibility(View.VISIBLE);
                    // The clan info reply that follows this request fills the card that was just
                    // made visible.
                    FamilyRequests.getInstance().getUidFamily(); // 点击创建家族，加载我的家族数据
                }
                break;
            }
        }
    }

    public void pauseAutoScroll() {
        if (scrollLayout != null) {
            scrollLayout.reset();
        }
    }

    public void resumeAutoScroll() {
        if (scrollLayout != null) {
            scrollLayout.refresh();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is allowed only when the app bar is fully expanded; a refresh already
        // running is left enabled so it can finish.
        if (verticalOffset == 0) {
            refreshLayout.setEnabled(true);
        } else {
            if (!refreshLayout.isRefreshing()) {
                refreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listens only for these three codes, which are the cases onEvent handles; onDestroy
        // removes this listener.
        EventBus.getInstance().addListener(this, 6805, 6801, 8018);
        CharmRankManager.getInstance().addListener(this);

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                }
            }
        };

        initViews();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_iv: {
                Intent intent = new Intent(HSingApplication.getAppContext(), BaseWebViewActivity.class);
                intent.putExtra("base_webview_url", ApiConfig.familyListRuleUrl);
                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent);
                break;
            }
            case R.id.my_clan_layout: {
                if (clan == null) {
                    break;
                }
                // Saving the newest id here hides the new-data tag on the next clan info reply.
                SettingsStore.getInstance().putInt2("key_my_clan_newest_song_id", lastSongId);
                Intent intent = new Intent(getContext(), ClanSpaceActivity.class);
                intent.putExtra("extra_clan_id", clan.fid);

                ActivityUtil.startActivity(HSingApplication.getAppContext(), intent);
                // From now on refreshRankData skips reloading the clan info.
                clanEntered = true;

                //报表
                ReportUtil.setViewClickContent(v, "LIVE家族-点击进家族");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in onActivityCreated.
        EventBus.getInstance().removeListener(this);
        CharmRankManager.getInstance().removeListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        View root = getCustomMenuItem(R.id.menu_main_search_clan);
        if (root != null) {
            root.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only while the tab is visible: the ranks reload if the five-minute window has
        // passed, and the clan info is requested on every resume.
        if (getUserVisibleHint()) { // 缓存5分钟(主页刷新)
            refreshIfExpired();
            FamilyRequests.getInstance().getUidFamily(); // 重新回到前台，重新加载我的家族数据
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // The strip's visibility follows the hotFamilyWeekly config flag each time the tab is
            // shown.
            scrollLayout.setVisibility(ReportUtil.getConfig().hotFamilyWeekly ? View.VISIBLE : View.GONE);
            stopAutoScroll();
            refreshIfExpired();
        } else {
            // When the tab is hidden, the strip is reset and any queued handler messages are
            // dropped.
            pauseAutoScroll();
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onRankListLoaded(boolean isSuccess, ArrayList<KTVCharmItem> list, Object extra) {

    }

    @Override
    public void onRoomRankLoaded(boolean isSuccess, ArrayList<KTVCharmItem> list, Object extra) {
        if (isSuccess) {
            // A successful room rank fills the strip, and scrolling resumes only while the
            // fragment is added and visible.
            scrollLayout.setData(list);
            scrollLayout.setSingleMode(false,"clan");
            if (isAdded() && getUserVisibleHint()) {
                resumeAutoScroll();
                stopAutoScroll();
            }
        } else {
            // On failure no new data is set and the strip returns to single mode, as first set in
            // initViews.
            scrollLayout.setSingleMode(true,"clan");
        }
    }

    private void initExtraData() {
    }
}
