/*
 * Hosts the wealth rankings as tab pages. It creates a RichChildFragment for each of rank types 0
 * to 2, plus type 3 when showTotal holds, and gives every child the same load-cache, top-3 and
 * other flags taken from this fragment's arguments. onActivityCreated reads the arguments before
 * building the tabs, because the tab titles and page count depend on showTotal. Tab taps go
 * through selectTab, which moves both the tab strip and the pager. Pager swipes arrive in
 * onPageSelected and move only the tab strip, so the two stay in step without calling each other
 * in a loop.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.LogUtil;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public class RichFragment extends BasicLazyLoadFragment implements SpaceTabLayout2.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    private SpaceTabLayout2 tabLayout;
    private TabTitleAdapter pagerAdapter;
    private RichChildFragment dayFragment;
    private RichChildFragment weekFragment;
    private RichChildFragment monthFragment;
    private RichChildFragment totalFragment;
    private ArrayList<Fragment> fragments;
    /**
     * Index of the tab opened first, from "select_tab"; the default is 0.
     */
    private int selectedTab;
    private int paddingMode;
    /**
     * These initial values apply only when there are no arguments at all. If arguments exist,
     * readArguments uses the same defaults for missing keys, except top3Type: it stays 0 without
     * arguments, but becomes 1 when arguments exist without that key.
     */
    private boolean showTotal = true;
    private boolean styleRound = true;
    private boolean lazyLoad;
    private boolean showMyData;
    private boolean loadCache;
    private int top3Type;

    /**
     * Needs readArguments to have run. It builds three or four titles to match the pages initPages
     * will create, so the tab count and page count agree.
     */
    private void initTabs() {
        tabLayout = (SpaceTabLayout2) getView().findViewById(R.id.activity_user_space_tab_layout);
        if (showTotal) {
            pagerAdapter = new TabTitleAdapter(new String[]
                    {
                            ResourceHelper.getInstance().getString(R.string.rank_day),
                            ResourceHelper.getInstance().getString(R.string.rank_week),
                            ResourceHelper.getInstance().getString(R.string.rank_month),
                            ResourceHelper.getInstance().getString(R.string.rank_total)
                    }, R.dimen.line_172px);
        } else {
            pagerAdapter = new TabTitleAdapter(new String[]
                    {
                            ResourceHelper.getInstance().getString(R.string.rank_day),
                            ResourceHelper.getInstance().getString(R.string.rank_week),
                            ResourceHelper.getInstance().getString(R.string.rank_month),
                    }, R.dimen.line_172px);
        }
        LogUtil.logDebug("mStyleRound:", styleRound?"true":"false");
        if(styleRound){
            tabLayout.setStyle(1);
        }
        // paddingMode 0 gives tabs without padding; any other value turns padding on.
        if (paddingMode == 0) {
            tabLayout.setHasPadding(false);
        } else {
            tabLayout.setHasPadding(true);
        }

        tabLayout.setAdapter(pagerAdapter);
        tabLayout.setTabLinearLayoutColor(HSingApplication.getAppColor(R.color.white));
        tabLayout.setSelectTabBackground(R.drawable.shape_ffffff_round_13);
        tabLayout.setUnselectTabBackground(R.drawable.shape_20_ffffff_round_13);

        tabLayout.setOnTabClickListener(this);
        // The pager must be found before initPages, which configures it.
        mViewPager = (RTLSupportViewPager)getView().findViewById(R.id.viewpager);
        initPages();
    }

    /**
     * Each child gets its own Bundle. extra_type 0, 1, 2 or 3 is the period that the child uses to
     * filter manager callbacks.
     */
    private void initPages() {
        fragments = new ArrayList<Fragment>();
        dayFragment = new RichChildFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type", 0);
        args.putBoolean("extra_show_my_data", showMyData);
        args.putBoolean("extra_lazy_load", lazyLoad);
        args.putBoolean("extra_load_cache", loadCache);
        args.putInt("extra_top3_type", top3Type);
        dayFragment.setArguments(args);
        fragments.add(dayFragment);

        weekFragment = new RichChildFragment();
        args = new Bundle();
        args.putInt("extra_type", 1);
        args.putBoolean("extra_show_my_data", showMyData);
        args.putBoolean("extra_lazy_load", lazyLoad);
        args.putBoolean("extra_load_cache", loadCache);
        args.putInt("extra_top3_type", top3Type);
        weekFragment.setArguments(args);
        fragments.add(weekFragment);

        monthFragment = new RichChildFragment();
        args = new Bundle();
        args.putInt("extra_type", 2);
        args.putBoolean("extra_show_my_data", showMyData);
        args.putBoolean("extra_lazy_load", lazyLoad);
        args.putBoolean("extra_load_cache", loadCache);
        args.putInt("extra_top3_type", top3Type);
        monthFragment.setArguments(args);
        fragments.add(monthFragment);

        if (showTotal) {
            totalFragment = new RichChildFragment();
            args = new Bundle();
            args.putInt("extra_type", 3);
            args.putBoolean("extra_show_my_data", showMyData);
            args.putBoolean("extra_lazy_load", lazyLoad);
            args.putBoolean("extra_load_cache", loadCache);
            args.putInt("extra_top3_type", top3Type);
            totalFragment.setArguments(args);
            fragments.add(totalFragment);
        }
        // A limit equal to the page count keeps every child alive, so each stays registered with
        // the manager and keeps its loaded rows when swiped away.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // fragments is already assigned at this point, so this selectTab call does not re-enter
        // initPages.
        selectTab(selectedTab);
    }

    /**
     * Runs from onActivityCreated before initTabs; without arguments the field initializers stay
     * in effect.
     */
    private void readArguments() {
        if (getArguments() != null) {
            selectedTab = getArguments().getInt("select_tab", 0);
            showTotal = getArguments().getBoolean("extra_show_total", true);
            styleRound = getArguments().getBoolean("extra_style_round", true);
            lazyLoad = getArguments().getBoolean("extra_lazy_load", false);
            showMyData = getArguments().getBoolean("extra_show_my_data", false);
            loadCache = getArguments().getBoolean("extra_load_cache", false);
            top3Type = getArguments().getInt("extra_top3_type", 1);
        }
    }

    /**
     * Does nothing once the host activity is finishing. It builds the pages first if they do not
     * exist yet, then moves the tab strip and the pager to the same index.
     */
    private void selectTab(int index) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (fragments == null) {
            initPages();
        }

        tabLayout.setCurrentItem(index);
        mViewPager.setCurrentItem(index);
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(int index) {
        selectTab(index);
    }

    /**
     * Swipe path: only the tab strip follows, because the pager is already on this page.
     */
    @Override
    public void onPageSelected(int index) {
        tabLayout.setCurrentItem(index);
    }

    /**
     * Left empty: each child reacts to its own visibility in its own onVisibleChanged.
     */
    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readArguments();
        initTabs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charm, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


}
