/*
 * Hosts the clan song feed as two swipeable ClanNewsFragment pages: the newest page
 * (extra_news_type 0) and the best page (1). Both pages receive the clan and member info from this
 * fragment's own arguments. A MagicIndicator tab strip is bound to the ViewPager so tab taps and
 * swipes stay in step. onPageSelected records the current page, which is used to forward activity
 * results, and reports an analytics click when the best page is selected.
 */
package com.quavovo.hsing.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.model.Clan;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class ClanNewsTotalFragment extends BasicLazyLoadFragment implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private MagicIndicator indicator;

    private Clan clan;
    private Clan.ClanUserInfo userInfo;

    private RtlFragmentPagerAdapter pagerAdapter;
    /**
     * Starts at 0 and changes only in onPageSelected; onActivityResult forwards to this page.
     */
    private int currentPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clan_news_total, container, false);
    }

    @Override
    public void setArguments(Bundle args) {
        // args must be non-null; both values are stored before onActivityCreated builds the pages.
        super.setArguments(args);
        clan = (Clan) args.getSerializable("extra_clan");
        userInfo = (Clan.ClanUserInfo) args.getSerializable("extra_clan_user_info");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView is available for the pager and indicator lookups.
        initPager();
        loadData();
    }


    private void initPager() {
        if (getView() == null) {
            return;
        }
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // Each fragment gets its own Bundle, so arguments restored after recreation keep the
        // right newsType.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_news_type", 0);
        bundle.putSerializable("extra_clan", clan);
        bundle.putSerializable("extra_clan_user_info",userInfo);
        ClanNewsFragment fragment = new ClanNewsFragment();
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        // The copy keeps the clan and user info entries, and only the type is overwritten, so the
        // first page's Bundle still holds 0.
        bundle = new Bundle(bundle);
        bundle.putInt("extra_news_type", 1);
        ClanNewsFragment fragment2 = new ClanNewsFragment();
        fragment2.setArguments(bundle);
        fragmentList.add(fragment2);
        viewPager = getView().findViewById(R.id.viewpager);

        pagerAdapter = new RtlFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps both pages alive while the other is shown, so each
        // keeps its lists and its event registration.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.addOnPageChangeListener(this);
        indicator = getView().findViewById(R.id.indicator);
        indicator.setBackgroundResource(R.drawable.shape_50_f4f4f4_round_15);
        initIndicator();
    }

    private void initIndicator() {
        // The title order must match fragmentList: index 0 is the newest page and 1 is the best
        // page.
        final ArrayList<String> titleList = new ArrayList<>();
        titleList.add(ResourceHelper.getInstance().getString(R.string.new_song_list));
        titleList.add(ResourceHelper.getInstance().getString(R.string.best));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titleList.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In exact mode the bar uses the fixed width set below rather than the title
                // width, giving a rounded white bar behind the selected title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dpToPx(25.92f));
                indicator.setLineWidth(ScreenUtil.dpToPx(161.28f));
                indicator.setRoundRadius(ScreenUtil.dpToPx(12.96f));
                indicator.setYOffset(ScreenUtil.dpToPx(2.1599998f));
                indicator.setColors(HSingApplication.getColorById(R.color.pure_white));
                return indicator;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int i) {
                ClipPagerTitleView titleView = new ClipPagerTitleView(context);
                titleView.setText(titleList.get(i));
                titleView.setTextColor(HSingApplication.getColorById(R.color.font_gray));
                titleView.setClipColor(HSingApplication.getColorById(R.color.font_black));
                titleView.setTextSize(ScreenUtil.dpToPx(13));
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A title tap moves the pager, and the binding below makes the indicator
                        // follow.
                        viewPager.setCurrentItem(i);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                return titleView;
            }
        });
        // Adjust mode spreads the two titles evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        indicator.setNavigator(commonNavigator);
        // The binding forwards the pager's scroll and selection events to the indicator.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, viewPager);
    }


    private void loadData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the page fragment the adapter returns for currentPage.
        pagerAdapter.getItem(currentPage).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int pos) {
        currentPage = pos;
        // Page 1 is the best page; each time it is selected, a click is reported with a fixed
        // content label.
        if (pos == 1) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("click_content", "家族主页-点击作品精华");
            ReportUtil.trackAppClick(hashMap);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabSelected(int position) {
        // Tab selections from the tab layout move the pager to the same index.
        viewPager.setCurrentItem(position);
    }


}
