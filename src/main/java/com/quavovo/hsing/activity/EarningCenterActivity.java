/*
 * Shows a two-tab earnings screen, with a web page under each tab. A tab layout in the toolbar and
 * a ViewPager each show one of two WebFragments, one loading the income URL and one loading the
 * earnings URL. Tab selection moves the pager, and page swipes move the tab, so the two stay in
 * sync. The toolbar back action reloads the visible page instead of leaving.
 */
package com.quavovo.hsing.activity;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.PagerContentBinding;
import com.quavovo.hsing.fragment.WebFragment;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public final  class EarningCenterActivity extends BasicActivity
        implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private PagerContentBinding mBinding;
    private WebFragment happyDiamondFragment;
    private WebFragment hostReturnFragment;
    private SpaceTabLayout2 tabLayout;
    private ArrayList<Fragment> fragments;

    @Override
    public void onTabSelected( int position) {
        mBinding.viewPager.setCurrentItem(position);
        tabLayout.setCurrentItem(position);
    }

    @Override
    protected void handleBackClick() {
        // Page 0 is the happy-diamond fragment. Any other index reloads the host-return fragment.
        if (mBinding.viewPager.getCurrentItem() == 0) {
            if (happyDiamondFragment != null) {
                happyDiamondFragment.reload();
            }
        } else {
            if (hostReturnFragment != null) {
                hostReturnFragment.reload();
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentItem(position);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_earning_center);
        // The title order must match the order in which fragments are added to the list below.
        tabLayout =
                ToolbarHelper.addTabLayout(
                        getToolbar(),
                        this,
                        clickListener,
                        this,
                        new String[] {
                            ResourceHelper.getInstance().getString(R.string.happy_diamond),
                            ResourceHelper.getInstance().getString(R.string.the_host_returns)
                        });

        happyDiamondFragment = new WebFragment();
        // Each fragment gets its own Bundle carrying its URL under the key the web fragment reads.
        Bundle args = new Bundle();
        args.putString("base_webview_url", UrlConfig.incomeUrl);
        if (happyDiamondFragment != null) {
            happyDiamondFragment.setArguments(args);
        }

        hostReturnFragment = new WebFragment();
        args = new Bundle();
        args.putString("base_webview_url", UrlConfig.earningsUrl);
        if (hostReturnFragment != null) {
            hostReturnFragment.setArguments(args);
        }

        fragments = new ArrayList<>();
        if (fragments != null) {
            fragments.add(happyDiamondFragment);
        }
        if (fragments != null) {
            fragments.add(hostReturnFragment);
        }

        mBinding.viewPager.setAdapter(new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        mBinding.viewPager.addOnPageChangeListener(this);
        // A limit equal to the page count (2) keeps both fragments created, so switching tabs does
        // not rebuild their pages.
        mBinding.viewPager.setOffscreenPageLimit(fragments.size());
        mBinding.viewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int position) {}
}
