/*
 * Shows past reward rankings in a ViewPager of RankRewardHistoryFragment pages, configured by the
 * extra_type Intent extra (default 1) and the extra_index extra (default 0). When
 * ApiConfig.isNotHsing() is true, there are two pages, and a SpaceTabLayout2 stays in step with
 * the pager in both directions through onTabSelected and onPageSelected. Otherwise there is one
 * page, no tab layout, and a title chosen by the reward type.
 */
package com.quavovo.hsing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.fragment.RankRewardHistoryFragment;
import com.quavovo.hsing.utils.ApiConfig;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public class RankRewardHistoryActivity extends BasicActivity implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private int rewardType;
    private SpaceTabLayout2 tabLayout;
    private ViewPager viewPager;
    private TabTitleAdapter tabAdapter;
    /**
     * The page to open first. In two-tab mode with reward type 1, a value of 2 is reduced to 1
     * because only indices 0 and 1 exist.
     */
    private int initialIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_reward);
        ToolbarHelper.setBackTitleRes(this.getToolbar(), this, R.string.last_reward_list, clickListener);
        Intent data = getIntent();
        rewardType = data.getIntExtra("extra_type", 1);
        initialIndex = data.getIntExtra("extra_index", 0);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Tab titles depend on the reward type: type 1 gets the room charm and gift titles, and
        // any other value gets the work titles.
        if (ApiConfig.isNotHsing()) {
            if (rewardType == 1) {
                tabAdapter = new TabTitleAdapter(new String[]{
                        HSingApplication.getResString(R.string.kroom_charm_rank),
                        HSingApplication.getResString(R.string.kroom_gift_list)}, R.dimen.line_172px);
                // extra_index 2 maps to the second tab (index 1) only for reward type 1. Other
                // reward types keep the requested index.
                if (initialIndex == 2) {
                    initialIndex = 1;
                }
            } else {
                tabAdapter = new TabTitleAdapter(new String[]{
                        HSingApplication.getResString(R.string.work_charm_list),
                        HSingApplication.getResString(R.string.work_send_gift_list)}, R.dimen.line_172px);
            }
            tabLayout = (SpaceTabLayout2) findViewById(R.id.tab_layout);
            tabLayout.setAdapter(tabAdapter);
            tabLayout.setTextColorStyle(R.color.selector_fb3a39_a3a3a3);
            tabLayout.setOnTabClickListener(this);
        } else {
            if (rewardType == 1) {
                ((TextView) findViewById(R.id.title_tv)).setText(HSingApplication.getResString(R.string.kroom_charm_rank));
            } else {
                ((TextView) findViewById(R.id.title_tv)).setText(HSingApplication.getResString(R.string.work_charm_list));
            }
        }

        // Each fragment gets the same type and its own index: 0 always, plus 1 when a second page
        // is added.
        ArrayList<Fragment> list = new ArrayList<>();
        RankRewardHistoryFragment fragment = new RankRewardHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", rewardType);
        bundle.putInt("index", 0);
        fragment.setArguments(bundle);
        list.add(fragment);
        if (ApiConfig.isNotHsing()) {
            fragment = new RankRewardHistoryFragment();
            bundle = new Bundle();
            bundle.putInt("type", rewardType);
            bundle.putInt("index", 1);
            fragment.setArguments(bundle);
            list.add(fragment);
        }
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Setting the offscreen limit to the page count keeps every page alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.addOnPageChangeListener(this);
        RtlFragmentPagerAdapter pagerAdapter = new RtlFragmentPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(initialIndex);
        // tabLayout is null in single-page mode, so it is synced only when it was created.
        if (tabLayout != null) {
            tabLayout.setCurrentItem(initialIndex);
        }
    }

    @Override
    public void onTabSelected(int index) { viewPager.setCurrentItem(index); }

    // Keeps the tab strip in step with the page the pager shows
    @Override
    public void onPageSelected(int index) { if (tabLayout != null) tabLayout.setCurrentItem(index); }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override public void onPageScrolled(int position, float offset, int offsetPixels) { }
}
