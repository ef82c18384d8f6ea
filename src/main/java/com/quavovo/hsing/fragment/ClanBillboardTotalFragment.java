/*
 * Shows a clan's weekly and monthly billboards as two swipeable pages under a two-tab header. The
 * clan and a tab type arrive through setArguments and are passed on to both child
 * ClanBillboardFragment pages. The tab strip is built once the activity exists. The pager is built
 * lazily the first time the fragment is both visible and has a view, by whichever of initTabs or
 * setUserVisibleHint reaches that state first. Tab clicks and page swipes each drive the other, so
 * the header and pager stay in step.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public class ClanBillboardTotalFragment extends BasicFragment implements View.OnClickListener,SpaceTabLayout2.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private SpaceTabLayout2 tabLayout;

    private Clan clan;
    private int tabType=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan_billboard_total, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Overridden so the clan and tab type are captured as soon as arguments arrive; a null bundle
     * leaves clan null and tabType at 0, and both are still forwarded to the child pages.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args!=null){
            clan = (Clan) args.getSerializable("extra_clan");
            tabType = args.getInt("extra_tab_type",0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //显示出来后的下一步操作
        if (isVisibleToUser) {
            // setUserVisibleHint can arrive before onCreateView, when there is no view to search
            // for the pager; in that case initTabs makes the call once the view exists.
            if (getView() != null) {
                initViewPager();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTabs();
        initData();
    }

    private void initTabs() {
        tabLayout = (SpaceTabLayout2)getView().findViewById(R.id.tab_layout);
        tabLayout.setStyle(1);
        String[] mTitles = new String[2];
        mTitles[0] = ResourceHelper.getInstance().getString(R.string.rank_week);
        mTitles[1] = ResourceHelper.getInstance().getString(R.string.rank_month);
        tabLayout.setAdapter(new TabTitleAdapter(mTitles, ScreenUtil.dpToPx(43.0F)));
        tabLayout.setOnTabClickListener(this);
        tabLayout.setCurrentItem(0);
        tabLayout.setBackgroundColor(0xFFFFFFFF);
        // Covers the case where the fragment was already visible before its view was created, so
        // setUserVisibleHint could not build the pager then.
        if (getUserVisibleHint()) {
            initViewPager();
        }
    }

    private void initViewPager() {
        //已经初始化过
        if (viewPager != null) {
            return;
        }

        ArrayList<Fragment> fragments = new ArrayList();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_tab_type",tabType);
        bundle.putSerializable("extra_clan",clan);

        //new billboard fragments
        String type = "week";
        Fragment fragment = new ClanBillboardFragment();
        bundle.putString("extra_detail_type", type);
        fragment.setArguments(bundle);
        fragments.add(fragment);

        type = "month";
        // Copying the bundle keeps the first page's "week" value intact; reusing the same bundle
        // would leave both pages reading "month".
        bundle = new Bundle(bundle);
        Fragment fragment2 = new ClanBillboardFragment();
        bundle.putString("extra_detail_type", type);
        fragment2.setArguments(bundle);
        fragments.add(fragment2);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        RtlFragmentPagerAdapter fragmentPagerAdapter = new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit equal to the page count (2) keeps both billboard pages alive instead of
        // recreating one on each swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initData() {

    }

    @Override
    public void onTabSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the header tab in step when the user swipes; onTabSelected does the reverse for
        // tab clicks.
        tabLayout.setCurrentItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }
}
