/*
 * Shows a two-page gift backpack: a tab strip sits over a pager that holds two MyPackGiftFragment
 * instances, told apart only by their "type" argument, 0 or 5. The views are built in
 * onActivityCreated. Tab clicks move the pager, and page changes update the tab strip, so each
 * control keeps the other in step. The optional "extra_index" argument picks the starting page.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPackFragment extends BasicLazyLoadFragment implements
        SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private SpaceTabLayout2 tabLayout;
    private TabTitleAdapter tabAdapter;

    /**
     * Pager pages in tab order: index 0 matches the first title and index 1 the second. It is
     * cleared before filling, so running initViews again does not grow it past two.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_pack, container, false);
    }

    private void initViews() {
        tabLayout = getView().findViewById(R.id.tab_layout);
        // The order of the titles must match the order of the fragments list built below.
        tabAdapter = new TabTitleAdapter(new String[]{
                ResourceHelper.getInstance().getString(R.string.works),
                ResourceHelper.getInstance().getString(R.string.kroom_live_gift)},
                R.dimen.line_172px);
        tabLayout.setStyle(1);
        tabLayout.setTabOutPadding(0);
        tabLayout.setTabTextSize(ScreenUtil.dpToPx(13f));
        tabLayout.setTabInPadding(ScreenUtil.dpToPx(5f));
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setOnTabClickListener(this);

        // Each page gets its own Bundle: MyPackGiftFragment keeps it, and reads "type" from it
        // again when the framework recreates the page.
        Bundle bundle = new Bundle();


        MyPackGiftFragment kRoomGiftFragment = new MyPackGiftFragment();
        bundle.putInt("type", 0);
        kRoomGiftFragment.setArguments(bundle);
        MyPackGiftFragment chatRoomGiftFragment = new MyPackGiftFragment();
        bundle = new Bundle();
        bundle.putInt("type", 5);
        chatRoomGiftFragment.setArguments(bundle);

        fragments.clear();
        fragments.add(kRoomGiftFragment);
        fragments.add(chatRoomGiftFragment);
        mViewPager = getView().findViewById(R.id.view_pager);
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(this);
        // A limit equal to the page count (2) keeps both pages alive offscreen, so switching tabs
        // does not recreate them.
        mViewPager.setOffscreenPageLimit(fragments.size());
        int position = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0. An index past the end, such as 2 or more with two pages,
            // falls back to 0.
            position = arguments.getInt("extra_index");
            if (position >= fragments.size()) {
                position = 0;
            }
        }
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onTabSelected(int position) {
        // Moving the pager also fires onPageSelected, which sets the same tab index again.
        mViewPager.setCurrentItem(position);
        tabLayout.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip in step when the user swipes instead of tapping a tab.
        tabLayout.setCurrentItem(position);
        switch (position) {
            case 1: {
                HashMap<String, String> kmap = new HashMap<>();
                kmap.put("click_content", "背包页-点击查看K房礼物");
                ReportUtil.trackAppClick(kmap);
            }
            break;
            case 2: {
                HashMap<String, String> cmap = new HashMap<>();
                cmap.put("click_content", "背包页-点击查看语聊房礼物");
                ReportUtil.trackAppClick(cmap);
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it calls getView(), which is set only
        // after onCreateView returns.
        initViews();
    }


    @Override
    protected void onVisibleChanged(boolean isVisible) {
    }
}
