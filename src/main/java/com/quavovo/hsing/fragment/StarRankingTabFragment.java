/*
 * Shows a star ranking header with a title and day and month tabs, over a view pager that holds
 * two StarRankingFragment children. Both children get the same type, with ranking ids 1 (day) and
 * 3 (month). The type comes from the arguments and chooses the title. The tab strip and the pager
 * keep each other in sync: a tab click moves the pager, and a page change selects the tab. Views
 * are built in onActivityCreated, or again in setArguments when the view already exists.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public class StarRankingTabFragment extends BasicLazyLoadFragment implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private SpaceTabLayout2 tabLayout;
    private int type;
    private TextView titleView;
    private StarRankingFragment rankingDayFragment;
    private StarRankingFragment rankingMonthFragment;

    /**
     * Runs from onActivityCreated, or from setArguments once the view exists; getView() must not
     * be null here.
     */
    private void initViews() {
        View headLayout = getView().findViewById(R.id.ranking_header_layout);
        titleView = headLayout.findViewById(R.id.star_ranking_title);
        tabLayout = headLayout.findViewById(R.id.tab_layout);
        String[] tabStrings = new String[]{ResourceHelper.getInstance().getString(R.string.rank_day),
                ResourceHelper.getInstance().getString(R.string.rank_month)};
        // Two fixed titles, so tab indexes 0 and 1 line up with the day and month pages added to
        // the pager below.
        TabTitleAdapter adapter = new TabTitleAdapter(tabStrings, R.dimen.line_172px);
        tabLayout.setStyle(3);
        tabLayout.setAdapter(adapter);
        tabLayout.setOnTabClickListener(this);

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        rankingDayFragment = new StarRankingFragment();
        Bundle day = new Bundle();
        day.putInt("type", type);
        // Ranking id 1 for the day page; each child keeps only event replies tagged with its own
        // id.
        day.putInt("ranking", 1);
        rankingDayFragment.setArguments(day);
        fragmentList.add(rankingDayFragment);
        rankingMonthFragment = new StarRankingFragment();
        Bundle month = new Bundle();
        month.putInt("type", type);
        // Ranking id 3 for the month page.
        month.putInt("ranking", 3);
        rankingMonthFragment.setArguments(month);
        fragmentList.add(rankingMonthFragment);

        mViewPager = getView().findViewById(R.id.view_pager);
        // Child fragments are managed by this fragment's child FragmentManager, so they share its
        // lifecycle.
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        mViewPager.addOnPageChangeListener(this);
        // Starts on the day page.
        mViewPager.setCurrentItem(0);
    }

    private void updateTitle() {
        if (getView() == null) {
            return;
        }
        // Type 1 shows the room ranking title and type 2 the user ranking title; any other value
        // leaves the title text unchanged.
        switch (type) {
            case 1:
                titleView.setText(ResourceHelper.getInstance().getString(R.string.star_room_ranking));
                break;
            case 2:
                titleView.setText(ResourceHelper.getInstance().getString(R.string.star_user_ranking));
                break;
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Together with onPageSelected, this keeps tab and page matched in both directions.
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabLayout.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the type is unknown, so no views or children are built.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            initViews();
            updateTitle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_star_ranking_tab, container, false);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        type = args.getInt("type");
        // When the view already exists, the views, tabs and pager are built again with fresh child
        // fragments for the new type.
        if (getView() != null) {
            initViews();
            updateTitle();
        }
    }
}
