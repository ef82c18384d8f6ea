/*
 * Rank screen: an auto-scrolling banner carousel above a tab strip and a ViewPager of rank lists.
 * onActivityCreated registers for events 517 and 10007, then builds the fragment list and banner
 * adapter before wiring the views, because initViews uses both. Banners load once, on the first
 * visible change, and arrive through onEvent. Page changes report how long the previous tab was
 * shown, using currentItem and enterTime as shared state between the page listener and
 * reportRankDuration.
 */
package com.quavovo.hsing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.quavovo.hsing.activity.ActivityWebActivity;
import com.quavovo.hsing.adapter.BannerPagerAdapter;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.utils.ActivityLauncher;
import com.quavovo.hsing.utils.AdsUtils;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.AppPrefs;
import com.quavovo.hsing.utils.GuidePageHandler;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.TimeFormatUtil;
import com.quavovo.hsing.views.AutoScrollViewPager;
import com.quavovo.hsing.views.CirclePageIndicator;
import com.quavovo.hsing.views.EntryLayout;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排行榜
 * {@link MVRankFragment} mv排行
 * {@link ChorusRankFragment} 合唱排行
 */
public class RankFragment extends BasicUmengReportFragment implements SpaceTabLayout2.OnTabSelectedListener, EventBus.EventListener, ViewPager.OnPageChangeListener {
    private AutoScrollViewPager adsViewPager;
    private CirclePageIndicator adsIndicator;
    private SpaceTabLayout2 tabLayout;
    private View adsBannerLayout;
    private BannerPagerAdapter adapter;

    private RtlFragmentPagerAdapter fragmentAdapter;
    private TabTitleAdapter tabAdapter;
    private ArrayList<Banner> banners;
    private ArrayList<Fragment> fragments;

    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Stays true until the first visible change after initViews, so loadBanners runs only once per
     * fragment instance.
     */
    private boolean firstLoad = true;
    /**
     * Tab titles come from a string array resource, so their number and order must match the
     * fragments built in initFragments.
     */
    private String[] titleArray = ResourceHelper.getInstance().getStringArray(R.array.ranks);
    /**
     * Index of the tab whose display time is being measured; reportRankDuration reads it before
     * onPageSelected moves it.
     */
    private int currentItem = 0;

    private EntryLayout entryLayout;

    private void initViews() {

        entryLayout = getView().findViewById(R.id.entry_layout);
        // Type 6 is the same page-entry type that loadBanners requests from GuidePageHandler.
        entryLayout.setType(6);

        adsBannerLayout = getView().findViewById(R.id.new_ads_banner_layout);
        adsIndicator = getView().findViewById(R.id.ads_viewpagerindicator);
        adsViewPager = getView().findViewById(R.id.ads_viewpager);
        adsViewPager.setAdapter(adapter);
        adsIndicator.setViewPager(adsViewPager);
        adsViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager autoScrollViewPager, int position) {
                // position indexes banners directly, so the list must still hold the banners the
                // pager is showing.
                Banner banner = banners.get(position);
                // When the banner cannot open its app URL, its link is opened in a web activity
                // instead. The click is reported in both cases.
                if (!banner.goToAppUrl()) {
                    Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
                    intent.putExtra("extra_object", banner);
                    intent.putExtra("actionbar_title", banner.mName);
                    intent.putExtra("base_webview_url", banner.mLink);
                    intent.putExtra("isNoShowBottomTool", true);
                    ActivityLauncher.startActivity(getActivity(), intent);
                    ReportUtil.reportEvent("home_rank_banner", "");
                }
                HashMap<String, String> properties = new HashMap<>();
                properties.put("homepage_banner_id",  banner.mId + "");
                properties.put("homepage_banner_name", banner.mName);
                properties.put("click_content", "首页榜单-点击banner");
                ReportUtil.reportClick(properties);
            }
        });

        tabAdapter = new TabTitleAdapter(titleArray, R.dimen.line_172px);
        tabLayout = getView().findViewById(R.id.tab_layout);
        tabLayout.setStyle(3);
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setOnTabClickListener(this);

        mViewPager = getView().findViewById(R.id.view_pager);
        mViewPager.setAdapter(fragmentAdapter);
        // The offscreen limit equals the page count, so every rank fragment is kept alive once
        // created.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
    }

    private void loadBanners() {
        // Results arrive asynchronously as event 517 carrying the second argument as subType; see
        // onEvent.
        AdsUtils.loadAdsAsync(5, 4, 517);
        AdsUtils.loadAdsAsync(5, 1024, 517);
        // The page-entry request runs at most once per day, judged by whether the date stored
        // under DATE_GET_PAGE_ENTRY_6 is today.
        if (!TimeFormatUtil.isSameDay(AppPrefs.getInstance().getLong2("DATE_GET_PAGE_ENTRY_6", 0L))) {
            GuidePageHandler.Companion.getInstance().requestPageEntry(6);
        }
    }

    private void initFragments() {
        // Fragment order defines the tab indices that reportRankDuration maps to labels. With
        // isNotHsing the six pages are HSing, MV, Chorus, Rich, Charm (tab 0) and Charm (tab 1);
        // otherwise the four pages are HSing, MV, Chorus and Charm.
        banners = new ArrayList<>();
        adapter = new BannerPagerAdapter(banners, true);

        fragments = new ArrayList<>();

        fragments.add(new HSingFragment());

        fragments.add(new MVRankFragment());

        fragments.add(new ChorusRankFragment());

        if (ApiConfig.isNotHsing()) {
            RichFragment richRank = new RichFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_top3_type", 1);
            richRank.setArguments(bundle);
            fragments.add(richRank);
        }

        CharmFragment charmRank = new CharmFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("charm_from", 0);
        bundle.putInt("extra_first_tap", 0);
        charmRank.setArguments(bundle);
        fragments.add(charmRank);

        if (ApiConfig.isNotHsing()) {
            CharmFragment charmRankSend = new CharmFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putInt("charm_from", 0);
            bundle2.putInt("extra_first_tap", 1);
            charmRankSend.setArguments(bundle2);
            fragments.add(charmRankSend);
        }

        fragmentAdapter = new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments);
    }

    @Override
    public void onTabSelected(int position) {
        // Guards against a tab index beyond the pages that were actually built, since the tab
        // titles come from a fixed array.
        if (position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position);
        }
    }

    public void refreshCurrentRank() {
        // Only the first three rank types report scroll depth; any other current fragment is left
        // untouched.
        Fragment frag = fragmentAdapter.getCurrentFragment();
        if (frag instanceof HSingFragment) {
            ((HSingFragment)frag).reportScrollDepth();
        } else if (frag instanceof MVRankFragment) {
            ((MVRankFragment)frag).reportScrollDepth();
        } else if (frag instanceof ChorusRankFragment) {
            ((ChorusRankFragment)frag).reportScrollDepth();
        }
    }

    /**
     * Start time of the current tab's display; 0 means nothing is being timed.
     */
    private long enterTime = 0;

    public void reportRankDuration() {
        // Does nothing unless markEnterTime has run since the last report, and it resets enterTime
        // afterwards, so a single display is never reported twice. Example: tab 1 shown at t=1000
        // and left at t=4000 reports a duration of "3000" with the MV label.
        if (enterTime != 0) {
            HashMap<String, String> properties = new HashMap<>();
            long duration = System.currentTimeMillis() - enterTime;
            properties.put("$event_duration", duration + "");
            if (currentItem == 0) {
                properties.put("type", "榜单-欢歌榜展示");
            } else if (currentItem == 1) {
                properties.put("type", "榜单-MV榜展示");
            } else if (currentItem == 2) {
                properties.put("type", "榜单-合唱榜展示");
            } else if (currentItem == 3) {
                // Index 3 is the Rich page when isNotHsing and the Charm page otherwise, so the
                // label follows the same condition. Indexes 5 and up add no type property.
                properties.put("type", ApiConfig.isNotHsing() ? "榜单-富豪榜展示" : "榜单-魅力榜展示");
            } else if (currentItem == 4) {
                properties.put("type", ApiConfig.isNotHsing() ? "榜单-魅力榜展示" : "榜单-富豪榜展示");
            }
            ReportUtil.reportProperties("HomeDisplay", properties);
            enterTime = 0;
        }
    }

    public void markEnterTime() {
        enterTime = System.currentTimeMillis();
    }


    @Override
    public void onEvent(EventBus.EventMessage message) {
        // Events can arrive after the host is finishing or the fragment is detached; the views are
        // not touched then.
        if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
            return;
        }

        switch (message.eventId) {
            case 517:
                // The event is marked handled before the success check, so failed loads are
                // consumed here as well.
                message.markHandled();
                if (message.success) {
                    int subType = message.type;
                    // Subtype 1024 matches the second loadAdsAsync call. Those banners are not
                    // shown here; they are forwarded as event 524 and the method returns.
                    if (subType == 1024) {
                        EventBus.EventMessage msg = new EventBus.EventMessage(524);
                        msg.data = message.banners;
                        EventBus.getInstance().post(msg);
                        return;
                    } else {
                        // The list is refilled in place, then the adapter is set again so the
                        // pager and indicator rebuild from the new contents.
                        banners.clear();
                        banners.addAll((ArrayList<Banner>) message.banners);
                        if (banners.isEmpty()) {
                            // hide the banner layout
                            adsBannerLayout.setVisibility(View.GONE);
                        } else {
                            adsBannerLayout.setVisibility(View.VISIBLE);
                            adsViewPager.setAdapter(adapter);
                            adsIndicator.setViewPager(adsViewPager);
                            adsIndicator.requestLayout();
                            // Jumps to the first page without animation, and only when there is
                            // more than one page to scroll between.
                            if (adapter.getCount() > 1) {
                                adsViewPager.setCurrentItem(0, false);
                            }
                            adsViewPager.startAutoScroll(5000);
                        }
                    }
                }
                break;
            case 10007:
                // Collapses the app bar immediately, without animation.
                appBarLayout.setExpanded(false, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Records the page the user starts dragging from, so the duration reported on the next
            // selection belongs to that page.
            currentItem = mViewPager.getCurrentItem();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void reportPageIn() {

    }

    @Override
    protected void reportPageOut() {

    }

    @Override
    public void onPageSelected(int position) {
        // Closes timing for the previous tab before currentItem is moved to the new page, then
        // starts timing again.
        reportRankDuration();
        currentItem = mViewPager.getCurrentItem();
        tabLayout.setCurrentItem(position);
        markEnterTime();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes before initFragments and initViews, so a 517 event delivered before
        // onEvent can use the views would still be delivered.
        EventBus.getInstance().register(this, 517, 10007);
        initFragments();
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rank, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Makes the song menu entry visible whenever the options menu is prepared while this
        // fragment is shown.
        View actionView = getCustomMenuItem(R.id.menu_main_song);
        if (actionView != null) {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adsViewPager != null) {
            adsViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appBarLayout = view.findViewById(R.id.hot_app_bar_layout);
        coordinatorLayout = view.findViewById(R.id.cl_rank);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // adsViewPager is null until initViews runs in onActivityCreated. Visibility changes
        // before that are ignored, and the first banner load then waits for a later visible
        // change.
        if (adsViewPager == null) {
            return;
        }
        if (isVisible) {
            adsViewPager.startAutoScroll();
            if (firstLoad) {
                loadBanners();
                firstLoad = false;
            }
        } else {
            adsViewPager.stopAutoScroll();
        }
    }
}
