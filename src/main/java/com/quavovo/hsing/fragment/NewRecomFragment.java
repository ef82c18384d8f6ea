/*
 * Drives the recommendation home page. It requests the recommendation list and banner ads through
 * the loader and the ad helper, then receives every result through the event bus in onEvent. A 513
 * result (first load) is applied and always followed by a 512 request; 512 results stop the
 * loading UI and, on success, rebuild or rebind the category pages. The first loaded module fills
 * the singing-room strip, and the rest become tabs and pager pages kept in step through
 * currentPage and pendingPage. Page display time is measured between markPageStart and
 * reportHomeDisplay, and banner auto-scroll follows the fragment's visibility.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.adapter.BannerPagerAdapter;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.async.RecommendLoader;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.RecomModule;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AdsUtils;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.CustomToast;
import com.quavovo.hsing.views.EntryLayout;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.RecomKRommLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐主界面
 */
public class NewRecomFragment extends BasicUmengReportFragment implements EventBus.EventListener, SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener, SpaceTabLayout2.OnTabSelectedListener {

    // 唱区
    private RecomKRommLayout kroomLayout;
    private AppBarLayout appBarLayout;
    private HSingSwipeRefreshLayout refreshLayout;


    private SpaceTabLayout2 tabLayout;

    /**
     * Child pages of the category pager, one per module after the first; index 0 is built as the
     * main page and the rest as data pages.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Shared with the banner adapter and with the click handler, which indexes it by pager
     * position; cleared and set to null in onDestroy.
     */
    private ArrayList<Banner> banners;  // banner
    /**
     * Holds the modules left after the singing-room one is removed, so modules.get(i) matches page
     * i and tab i.
     */
    private ArrayList<RecomModule> modules; // 分类
    private BannerPagerAdapter bannerAdapter;   // banner适配器
    private TabTitleAdapter tabAdapter; // 标题分类适配器
    /**
     * Index of the selected page, read by getCurrentModule, getCurrentItemCount and
     * reportHomeDisplay.
     */
    private int currentPage = 0;
    /**
     * True until the first successful 512 result, so the pager is rebuilt for that result even if
     * a 513 result already built it; afterwards pages are only rebound unless none exist.
     */
    private boolean needReload = true;
    private LoadingDialogView loadingView;
    private NoDataView2 noDataView;
    private EntryLayout entryLayout;

    private View bannerLayout;  // banner区域
    private CirclePageIndicator bannerIndicator;    // 指示器
    private AutoScrollViewPager bannerPager;  // viewpager

    /**
     * Start of the current display interval in milliseconds; 0 means no interval is open, and
     * reportHomeDisplay then does nothing.
     */
    private long pageStartTime = 0;// 展示处理使用

    /**
     * Last tab selected, kept even when the pager had no such page yet; -1 means none. It is
     * restored when the pages are rebuilt.
     */
    private int pendingPage = -1;


    /**
     * 获取推荐数据
     */
    private void requestRecomData() {
        // The result returns to onEvent as event 512, which hides the loading view and the refresh
        // spinner.
        new RecommendLoader(512).loadByType();
    }

    /**
     * 获取推荐最新数据
     */
    private void requestRecomRefresh() {
        // The result returns as event 513, whose handler always follows up with requestRecomData.
        new RecommendLoader(513).loadByType();
    }

    /**
     * 创建实例,参数存入参数包
     *
     * @param isRecommRefresh
     * @return
     */
    public static NewRecomFragment newInstance(boolean isRecommRefresh) {
        NewRecomFragment fragment = new NewRecomFragment();

        Bundle bundle = new Bundle();
        // The flag is stored in the arguments bundle under the key IsRecommRefresh.
        bundle.putBoolean("IsRecommRefresh", isRecommRefresh);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 解析数据
     *
     * @param eventMessage
     */
    @SuppressWarnings("unchecked")
    private void applyRecomData(EventBus.EventMessage eventMessage) {
        noDataView.hide();
        modules.clear();
        modules.addAll((ArrayList<RecomModule>) eventMessage.data);

        // 移除Kroom
        RecomModule kroomModule = modules.remove(0);
        // The first module carries the singing-room list and its link; removing it shifts the
        // others so that tab and page indexes start at the first category.
        kroomLayout.setData(kroomModule.getKroomList(), kroomModule.getUrl());

        // 添加页面
        if (fragments.isEmpty() || needReload) {
            // Rebuild path: tabs, pages and the pager adapter are recreated from scratch.
            fragments.clear();

            int pageSize = modules.size();
            String tabTitles[] = new String[pageSize];
            for (int i = 0; i < modules.size(); i++) {
                tabTitles[i] = modules.get(i).getModuleName();

                // After clear() this check holds on every pass, so one page is added per module.
                if (fragments.size() <= i) {
                    if (i == 0) {
                        fragments.add(RecomMainFragment.Companion.newInstance(i));
                    } else {
                        fragments.add(RecomDataFragment.Companion.createFragment(i));
                    }
                }
            }

            // 添加分类页签
            if (pageSize > 0) {
                // Tabs are only replaced when there is at least one category; with none, the
                // previous tab adapter stays.
                tabAdapter = new TabTitleAdapter(tabTitles, 0);
                tabLayout.setAdapter(tabAdapter);
            }

            RtlFragmentPagerAdapter mAdapter = new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments);
            mViewPager.setAdapter(mAdapter);
            // Keeps every page alive off screen, so switching tabs does not recreate them.
            mViewPager.setOffscreenPageLimit(fragments.size());

            // Example: tab 3 tapped before data arrived sets pendingPage to 3; with 5 pages the
            // pager opens on page 3, with 3 pages it falls back to 0.
            if (pendingPage != -1 && pendingPage < fragments.size()) {
                mViewPager.setCurrentItem(pendingPage);
            } else {
                mViewPager.setCurrentItem(0);
            }
        }

        // 绑定数据
        for (int i = 0; i < fragments.size(); i++) {
            // Rebinding runs on both paths, so a refresh with unchanged pages only pushes new
            // module data; fragments and modules must have matching sizes.
            RecomDataFragment f = (RecomDataFragment) fragments.get(i);
            f.bindModule(modules.get(i));
        }
    }

    /**
     * 初始化分类页面
     */
    private void initViewPager() {
        // Needs the fragment's view to exist, so it is called from onActivityCreated.
        mViewPager = (RTLSupportViewPager) getView().findViewById(R.id.recycler_view_layout);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Called before currentPage is updated, so the elapsed time is reported for the
                // page being left.
                reportHomeDisplay();// 展示处理使用
                currentPage = mViewPager.getCurrentItem();
                tabLayout.setCurrentItem(currentPage);


                HashMap<String, String> hashMap = new HashMap<>();
                // The screen name combines fixed text with the newly selected page's module name.
                hashMap.put("$screen_name", "\u9996\u9875\u53d1\u73b0-" + getCurrentModule().getModuleName() + "-\u9875\u9762");
                ReportUtil.trackScreenView(hashMap);
                // Opens a new display interval for the page just selected.
                markPageStart();    // 记录页面开始时间
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is the dragging state, so the page index is captured when the user
                // starts a swipe.
                if (state == 1) {
                    currentPage = mViewPager.getCurrentItem();
                }
            }
        });
    }

    /**
     * 加载必要数据
     *
     * @param isFirst true表示第一次加载
     */
    private void loadData(boolean isFirst) {
        // The first load asks for fresh data (513); later loads ask for normal data (512) and also
        // start the ad request that passes 512.
        if (isFirst) {
            requestRecomRefresh();
        } else {
            requestRecomData();

            RecomEvents.hideLoading();
        }
        // This ad request runs on every load and passes 8, the type the 511 handler treats as
        // banner ads.
        RecomEvents.showLoading();

        // The page-entry request is skipped when the saved DATE_GET_PAGE_ENTRY_0 time falls on
        // today; a missing value reads as 0.
        boolean today = TimeFormatUtil.isSameDay(AppPrefs.getInstance().getLong("DATE_GET_PAGE_ENTRY_0", 0L));
        if (!today) {
            GuidePageHandler.Companion.getInstance().requestPageEntry(0);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // A tab beyond the current page count only updates pendingPage, so that choice is applied
        // when the pages are next rebuilt.
        if (mViewPager != null && position < mViewPager.getAdapter().getCount()) {
            // Passing false switches pages without the scroll animation.
            mViewPager.setCurrentItem(position, false);
            currentPage = position;
        }

        pendingPage = position;
    }

    // 获取当前分类
    public RecomModule getCurrentModule() {
        // Returns null after onDestroy clears modules, or when currentPage is past the end of the
        // list.
        if (modules != null && modules.size() > currentPage) {
            return modules.get(currentPage);
        }

        return null;
    }

    public int getCurrentItemCount() {
        // Casts the current page to RecomDataFragment and returns that page's last visible list
        // position.
        RecomDataFragment recomDataFragment = (RecomDataFragment) fragments.get(currentPage);
        return recomDataFragment.getLastVisiblePosition();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads with the normal 512 request, not the 513 fresh request.
        loadData(false);
    }


    /**
     * Both methods only start asynchronous ad loads whose results arrive as event 511; they differ
     * only in the middle argument, 8 or 512.
     */
    public static class RecomEvents {
        public static void showLoading() {
            AdsUtils.loadAdsAsync(5, 8, 511);
        }

        public static void hideLoading() {
            AdsUtils.loadAdsAsync(5, 512, 511);
        }
    }

    public void reportHomeDisplay() {
        if (pageStartTime != 0) {
            HashMap<String, Object> map = new HashMap<>();
            // Duration in milliseconds as a string: an interval started at 10000 and reported at
            // 13500 gives 3500.
            map.put("$event_duration", (System.currentTimeMillis() - pageStartTime) + "");

            // Only pages 0 to 3 get a type label; later pages are reported without one.
            if (currentPage == 0) {
                map.put("type", "\u53d1\u73b0-\u53d1\u73b0\u5c55\u793a");
            } else if (currentPage == 1) {
                map.put("type", "\u53d1\u73b0-\u70ed\u95e8MV\u5c55\u793a");
            } else if (currentPage == 2) {
                map.put("type", "\u53d1\u73b0-\u72ec\u5531\u91d1\u66f2\u5c55\u793a");
            } else if (currentPage == 3) {
                map.put("type", "\u53d1\u73b0-\u9189\u6ca1\u5408\u97f3\u5c55\u793a");
            }

            ReportUtil.trackSensors("HomeDisplay", map);

            // Closing the interval prevents a second report until markPageStart runs again.
            pageStartTime = 0;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(EventBus.EventMessage eventMessage) {
        // Events that arrive after the fragment is detached are dropped here.
        if (getActivity() == null) {
            return;
        }

        switch (eventMessage.eventId) {
            case 511:
                if (eventMessage.success) {
                    int space = eventMessage.type;
                    // Only results of type 8 replace the banner list; other types are ignored
                    // here.
                    if (space == 8) {
                        noDataView.hide();
                        ArrayList<Banner> ads = (ArrayList<Banner>) eventMessage.banners;
                        // Cleared even when the result is empty, so a successful empty load hides
                        // the banner area through setupBanners.
                        banners.clear();

                        if (ads != null && !ads.isEmpty()) {
                            banners.addAll(ads);
                        }

                        setupBanners();
                    }
                }
                break;

            case 512:
                if (loadingView != null) {
                    loadingView.hide();
                }
                // Stops the pull-to-refresh spinner on success and on failure alike.
                refreshLayout.setRefreshing(false);
                if (eventMessage.success) {
                    applyRecomData(eventMessage);
                    // From now on, later 512 results only rebind data unless no pages exist.
                    needReload = false;

                } else {
                    // The failure view appears only when nothing at all is on screen; when old
                    // data is still shown, a failed refresh leaves it visible.
                    if (modules.size() == 0 && banners.size() == 0) {
                        noDataView.showLoadFailed();
                    }

                    // The toast depends on the separate failed flag, so an unsuccessful result
                    // without that flag shows no toast.
                    if (eventMessage.failed) {
                        CustomToast.showStringById(HSingApplication.getInstance(), R.string.net_is_invalid_tip);
                    }
                }
                break;

            case 513: {
                if (eventMessage.success) {
                    applyRecomData(eventMessage);

                } else {
                    // A failed fresh load shows the loading view, which the following 512 result
                    // hides.
                    loadingView.show();
                }
                // Runs whether or not 513 succeeded, so every first load ends with a normal 512
                // load.
                requestRecomData();

                RecomEvents.hideLoading();
                break;
            }
        }
    }

    public void setupBanners() {
        // A new adapter is built on every call from the current banners list.
        bannerAdapter = new BannerPagerAdapter(banners, true);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator.setViewPager(bannerPager);
        bannerIndicator.requestLayout();

        // An empty list hides the whole banner area.
        if (bannerAdapter.getCount() <= 0) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            // A single banner is shown without auto-scroll; with two or more, the pager resets to
            // the first item and scrolls with an interval argument of 5000.
            if (bannerAdapter.getCount() > 1) {
                bannerPager.setCurrentItem(0, false);
                bannerPager.startAutoScroll(5000);
            }
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    public void markPageStart() {
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Offset 0 means the app bar is fully expanded, the only position where a pull should
        // start a refresh; while a refresh runs, the layout is left enabled.
        if (i == 0) {
            // 滑动到顶端
            refreshLayout.setEnabled(true);
        } else if (!refreshLayout.isRefreshing()) {
            // 没有刷新时锁定刷新
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        entryLayout = (EntryLayout) getView().findViewById(R.id.entry_layout);
        entryLayout.setType(0);

        noDataView = (NoDataView2) getView().findViewById(R.id.new_recom_nodata);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.no_data_root_layout:
                        // Tapping the failure view retries with the normal 512 request.
                        loadData(false);
                        break;
                }

                // Click tracking runs on every click, including the retry.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        noDataView.setOnClickListener(onClickListener);
        loadingView = (LoadingDialogView) getView().findViewById(R.id.loading_view);

        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);

        appBarLayout = (AppBarLayout) getView().findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);

        // kroom
        kroomLayout = (RecomKRommLayout) getView().findViewById(R.id.recom_kroom_layout);

        tabLayout = (SpaceTabLayout2) getView().findViewById(R.id.tab_layout);
        tabLayout.setStyle(3);
        tabLayout.setOnTabClickListener(this);

        // banner
        bannerLayout = getView().findViewById(R.id.banner_layout);
        // The banner area stays hidden until setupBanners finds at least one banner.
        bannerLayout.setVisibility(View.GONE);

        bannerIndicator = (CirclePageIndicator) bannerLayout.findViewById(R.id.ads_viewpagerindicator);

        bannerPager = (AutoScrollViewPager) bannerLayout.findViewById(R.id.ads_viewpager);
        bannerPager.setOnPageClickListener((view, position) -> {
            // The position indexes the same banners list the adapter was built from.
            Banner banner = banners.get(position);

            // When the banner does not open an in-app link, it falls back to a web page that uses
            // the banner's link and takes its name as the title.
            if (!banner.goToAppUrl()) {
                Intent intent = new Intent(HSingApplication.getInstance(), ActivityWebActivity.class);
                intent.putExtra("extra_object", banner);
                intent.putExtra("actionbar_title", banner.mName);
                intent.putExtra("base_webview_url", banner.mLink);
                ActivityLauncher.startActivity(HSingApplication.getInstance(), intent);
            }

            ReportUtil.reportType("singsong_banner", "");
            ReportUtil.reportEvent(100049);

            HashMap<String, String> properties = new HashMap<>();
            properties.put("homepage_banner_id", banner.mId + "");
            properties.put("homepage_banner_name", banner.mName);
            properties.put("click_content", "\u9996\u9875\u53d1\u73b0-\u70b9\u51fbbanner");

            ReportUtil.trackAppClick(properties);
        });

        // Builds the banner pager from whatever banners are already held.
        setupBanners();
        // Set up after the tab view is found, because onPageSelected updates tabLayout.
        initViewPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The lists are created before registering and loading, because results arriving through
        // onEvent fill them.
        banners = new ArrayList<Banner>();
        modules = new ArrayList<RecomModule>();

        // Registered here and unregistered in onDestroy, so events can arrive before the view
        // exists.
        EventBus.getInstance().register(this, 511, 512, 513, 522);

        // Starts the first load (513) before any view is created.
        loadData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_recommend, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery before the lists are set to null.
        EventBus.getInstance().unregister(this);

        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }

        if (banners != null) {
            banners.clear();
            banners = null;
        }

        if (modules != null) {
            modules.clear();
            modules = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        View v = getCustomMenuItem(R.id.menu_main_song);
        if (v != null) {
            // Makes the song menu item visible whenever the options menu is prepared for this
            // page.
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed and visible.
        bannerPager.startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerPager.stopAutoScroll();
    }

    @Override
    protected void onVisibleChanged(boolean bVisible) {
        super.onVisibleChanged(bVisible);

        if (bVisible) {
            // Visibility changes start or stop auto-scroll independently of onResume and onStop.
            bannerPager.startAutoScroll();
        } else {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    protected void reportPageIn() {
        ReportUtil.reportType("home_recommned_access", "");
    }

    @Override
    protected void reportPageOut() {
        ReportUtil.reportType("home_recommned_out", "");
    }

}
