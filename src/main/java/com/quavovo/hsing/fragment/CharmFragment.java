/*
 * Builds a lazily loaded ranking screen: a tab strip over a ViewPager of CharmChildFragment pages
 * for the day, week, month and total ranges. On first visibility it reads charm_from, select_tab,
 * extra_first_tap, extra_rid and extra_singer from its arguments. initTabs then picks the strip's
 * titles and style from fromType and firstTap, and initPages builds the matching pages and opens
 * selectedTab. Tab clicks go through selectPage to both the strip and the pager, and swipes come
 * back through onPageSelected to move the strip. setTabTextColor only has an effect if it is
 * called before the fragment first becomes visible.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

public class CharmFragment extends BasicLazyLoadFragment implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private SpaceTabLayout2 tabLayout;
    /**
     * One child per range. Weekly, monthly and total can be created without being added to
     * fragments, so a non-null field does not mean the page is shown.
     */
    private CharmChildFragment dailyFragment, weeklyFragment, monthlyFragment, totalFragment;
    /**
     * Pager pages in display order. It stays null until initPages runs, and selectPage uses that
     * null as its cue to build the pages.
     */
    private ArrayList<Fragment> fragments;
    private TabTitleAdapter adapter;
    /**
     * The charm_from argument, 0 when absent. It drives the tab titles, the styling, the page
     * arguments and the click reporting.
     */
    private int fromType;
    private int selectedTab;
    /**
     * The extra_first_tap argument. CharmTopFragment passes 0, 1 or 2: a nonzero value trims the
     * ranges for fromType 2, 3 and 5, and the value 2 drops the total range for fromType 1.
     */
    private int firstTap = 0;
    private int roomId;
    private int singerId;
    /**
     * Selector for the tab text. Only fromType 1 and 4 use it, and setTabTextColor can replace it
     * before initTabs reads it.
     */
    private int tabTextColor = R.color.selector_ff222c_ffffff;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_charm, container, false);
    }

    private void initTabs() {
        tabLayout = getView().findViewById(R.id.activity_user_space_tab_layout);
        // secondary title tabs of these lists only offer day and total
        if ((fromType == 3 || fromType == 2 || fromType == 5) && firstTap != 0) {
            // Example: fromType 3 with firstTap 1 gets two titles, day and total.
            adapter = new TabTitleAdapter(new String[]
                    {
                            ResourceHelper.getInstance().getString(R.string.rank_day),
                            ResourceHelper.getInstance().getString(R.string.rank_total)
                    },
                    R.dimen.line_172px);
        } else if ((fromType == 1 && firstTap != 2) || fromType == 2 || fromType == 3 || fromType == 4 || fromType == 5) {
            // Reached by fromType 4, by fromType 1 unless firstTap is 2, and by fromType 2, 3 and
            // 5 with firstTap 0.
            adapter = new TabTitleAdapter(new String[]
                    {
                            ResourceHelper.getInstance().getString(R.string.rank_day),
                            ResourceHelper.getInstance().getString(R.string.rank_week),
                            ResourceHelper.getInstance().getString(R.string.rank_month),
                            ResourceHelper.getInstance().getString(R.string.rank_total)
                    },
                    R.dimen.line_172px);
        } else {
            // Reached by fromType 0, by fromType 1 with firstTap 2 and by any other fromType, so
            // these lists have no total range.
            adapter = new TabTitleAdapter(new String[]
                    {
                            ResourceHelper.getInstance().getString(R.string.rank_day),
                            ResourceHelper.getInstance().getString(R.string.rank_week),
                            ResourceHelper.getInstance().getString(R.string.rank_month),
                    },
                    R.dimen.line_172px);
        }
        // Only fromType 0 keeps the strip's line view.
        if (fromType != 0) {
            tabLayout.removeLineView();
        }
        // fromType 1 and 4 use different rounded backgrounds for selected and unselected tabs,
        // fromType 0 uses one shape for both, and the other types set none here.
        if (fromType == 1 || fromType == 4) {
            tabLayout.setSelectTabBackground(R.drawable.shape_ffffff_round_13);
            tabLayout.setUnselectTabBackground(R.drawable.shape_20_ffffff_round_13);

        } else if (fromType == 0) {
            tabLayout.setSelectTabBackground(R.drawable.shape_ffffff_round_13);
            tabLayout.setUnselectTabBackground(R.drawable.shape_ffffff_round_13);
        }
        // fromType 0, 2 and 3 use style 1 with 1 dp of inner tab padding; all other values use
        // style 3.
        if (fromType == 0 || fromType == 2 || fromType == 3) {
            tabLayout.setStyle(1);
            tabLayout.setTabInPadding(ScreenUtil.dpToPx(1.0F));
        } else {
            tabLayout.setStyle(3);
        }

        // Only fromType 0 turns the strip padding off.
        if (fromType == 0) {
            tabLayout.setHasPadding(false);
        } else {
            tabLayout.setHasPadding(true);
        }
        tabLayout.setAdapter(adapter);
        tabLayout.setOnTabClickListener(this);

        // Only fromType 1 and 4 read tabTextColor. fromType 2 and 3 use a fixed selector, and
        // fromType 0 instead sets a white color on the tab row.
        if (fromType == 1 || fromType == 4) {
            tabLayout.setTextColorStyle(tabTextColor);
            tabLayout.setTabLayoutBackgroundColor(Color.TRANSPARENT);
        } else if (fromType == 0) {
            tabLayout.setTabLinearLayoutColor(HSingApplication.getResColor(R.color.white));
        } else if (fromType == 2 || fromType == 3) {
            tabLayout.setTextColorStyle(R.color.selector_fc3a3a_2a2a2a);
        }
        // Outside overseas builds, the fromType 2 or 3 list reached with firstTap 1 hides its
        // strip. For that case initPages builds only the day page, so there are no tabs to switch.
        if (!UrlConfig.isOverseas() && (fromType == 2 || fromType == 3) && firstTap == 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // The pager must be found before initPages, which attaches the listener and adapter to it.
        mViewPager = getView().findViewById(R.id.viewpager);
        initPages();

    }

    /**
     * Each child gets a Bundle naming its range. For fromType 1 to 5 the range codes are "1" to
     * "4", plus the room, singer and canload values. Any other fromType uses the words daily,
     * weekly and monthly with charm_from 0. The day child is always added.
     */
    private void initPages() {
        fragments = new ArrayList<>();

        dailyFragment = new CharmChildFragment();
        Bundle arguments = new Bundle();
        if (fromType == 1 || fromType == 2 || fromType == 3 || fromType == 4 || fromType == 5) {
            arguments.putString("type", "1");
            arguments.putInt("charm_from", fromType);
            arguments.putInt("extra_rid", roomId);
            arguments.putInt("extra_singer", singerId);
            // extra_canload is true only for the child whose slot in the day, week, month, total
            // order (0 to 3) equals selectedTab. Example: selectedTab 2 lets only the monthly
            // child load.
            arguments.putBoolean("extra_canload", selectedTab == 0);
        } else {
            arguments.putString("type", "daily");
            arguments.putInt("charm_from", 0);
        }
        // extra_first_tap is passed on whichever branch ran above.
        arguments.putInt("extra_first_tap", firstTap);
        dailyFragment.setArguments(arguments);
        fragments.add(dailyFragment);
        weeklyFragment = new CharmChildFragment();
        arguments = new Bundle();
        if (fromType == 1 || fromType == 2 || fromType == 3 || fromType == 4 || fromType == 5) {
            arguments.putString("type", "2");
            arguments.putInt("charm_from", fromType);
            arguments.putInt("extra_rid", roomId);
            arguments.putInt("extra_singer", singerId);
            arguments.putBoolean("extra_canload", selectedTab == 1);
        } else {
            arguments.putString("type", "weekly");
            arguments.putInt("charm_from", 0);
        }
        arguments.putInt("extra_first_tap", firstTap);
        weeklyFragment.setArguments(arguments);
        // Weekly and monthly are left out under the same condition that gave the two-title strip
        // in initTabs.
        if (!((fromType == 3 || fromType == 2 || fromType == 5) && firstTap != 0)) {
            fragments.add(weeklyFragment);
        }
        monthlyFragment = new CharmChildFragment();
        arguments = new Bundle();
        if (fromType == 1 || fromType == 2 || fromType == 3 || fromType == 4 || fromType == 5) {
            arguments.putString("type", "3");
            arguments.putInt("charm_from", fromType);
            arguments.putInt("extra_rid", roomId);
            arguments.putInt("extra_singer", singerId);
            arguments.putBoolean("extra_canload", selectedTab == 2);
        } else {
            arguments.putString("type", "monthly");
            arguments.putInt("charm_from", 0);
        }
        arguments.putInt("extra_first_tap", firstTap);
        monthlyFragment.setArguments(arguments);
        if (!((fromType == 3 || fromType == 2 || fromType == 5) && firstTap != 0)) {
            fragments.add(monthlyFragment);
        }

        // Total is built only for the fromType and firstTap pairs that got the total title.
        // Outside overseas builds it is also dropped for fromType 2 or 3 with firstTap 1, whose
        // strip initTabs hides.
        if ((fromType == 1 && firstTap != 2) || fromType == 2 || fromType == 3 || fromType == 4 || fromType == 5) {
            if (UrlConfig.isOverseas() || !((fromType == 2 || fromType == 3) && firstTap == 1)) {
                totalFragment = new CharmChildFragment();
                arguments = new Bundle();
                arguments.putString("type", "4");
                arguments.putInt("charm_from", fromType);
                arguments.putInt("extra_rid", roomId);
                arguments.putInt("extra_singer", singerId);
                arguments.putBoolean("extra_canload", selectedTab == 3);
                arguments.putInt("extra_first_tap", firstTap);
                totalFragment.setArguments(arguments);
                fragments.add(totalFragment);
            }
        }

        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // An offscreen limit equal to the page count keeps every child alive once it is created.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // selectedTab is used directly as a pager position.
        selectPage(selectedTab);
    }

    /**
     * Arguments are read first because every branch in initTabs and initPages depends on fromType
     * and firstTap.
     */
    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        readArguments();
        initTabs();
    }

    private void readArguments() {
        // Without arguments the fields keep their defaults: fromType 0, the first tab and firstTap
        // 0.
        if (getArguments() != null) {
            fromType = getArguments().getInt("charm_from", 0);
            selectedTab = getArguments().getInt("select_tab", 0);
            firstTap = getArguments().getInt("extra_first_tap", 0);
            roomId = getArguments().getInt("extra_rid", 0);
            singerId = getArguments().getInt("extra_singer", 0);
        }
    }

    /**
     * Keeps the strip and the pager on the same position. It does nothing once the activity is
     * gone or finishing, and it builds the pages first if initPages has not run.
     */
    private void selectPage(int position) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (fragments == null) {
            initPages();
        }
        tabLayout.setCurrentItem(position);
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(int doubleIndex) {
        selectPage(doubleIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Takes a color selector resource id. CharmTopFragment calls it on each child right after
     * creating it, before the child is shown.
     */
    public void setTabTextColor(int color) {
        this.tabTextColor = color;
    }

    /**
     * Keeps the strip in step with swipes. For fromType 3 and 2 it also reports a click event
     * whose content is a fixed prefix followed by the selected page's title from the adapter.
     */
    @Override
    public void onPageSelected(int index) {
        tabLayout.setCurrentItem(index);

        if (fromType == 3) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "K房页面-点击魅力" + adapter.getPageTitle(index));
            ReportUtil.trackAppClick(map);
        } else if (fromType == 2) {
            HashMap<String, String> map = new HashMap<>();
            map.put("click_content", "K房页面-点击房间" + adapter.getPageTitle(index));
            ReportUtil.trackAppClick(map);
        }
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }
}
