/*
 * Hosts the top level of the charm rankings: a segmented title bar over a ViewPager of
 * CharmFragment children, each with its own range tabs. In onActivityCreated, initData reads
 * charm_from, extra_rid, extra_singer and select_tab and picks the titles from fromType, singerId
 * and the build settings. addFragments then builds children with extra_first_tap 0, 1 or 2, or
 * with charm_from 4 for the live rank. Title taps reach the pager through onTabChecked. Pager
 * scrolls and selections move the title indicator and text colors, and each selected position is
 * published to an activity-scoped NumberViewModel.
 */
package com.quavovo.hsing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.NumberViewModel;
import com.quavovo.hsing.model.TitleLayoutModel;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.UrlConfig;
import com.quavovo.hsing.views.SegmentedTitleLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class CharmTopFragment extends BasicLazyLoadFragment implements SegmentedTitleLayout.CheckedChangedCallback {

    private SegmentedTitleLayout segmentedTitle;
    /**
     * Title models with ids starting at 1 in list order, so page i has id i + 1. onTabChecked and
     * the page listener use this list to map between ids and positions.
     */
    private ArrayList<TitleLayoutModel> titles;
    private LinearLayout topLayout;
    private NumberViewModel viewModel;
    private ArrayList<Fragment> fragments;
    private int fromType;
    /**
     * Pager position at the start of the last drag or at the last selection. The scroll callback
     * compares it with the reported position to choose how the indicator moves.
     */
    private int currentTab = 0;
    private int roomId;
    private int singerId;

    /**
     * Tab text selectors handed to the children by page index, wrapping around after four.
     */
    private int[] tabColors = new int[]{
            R.color.selector_ff222c_ffffff,
            R.color.selector_purple_white,
            R.color.selector_pink_white,
            R.color.selector_yellow_white
    };

    /**
     * Both lists exist before initData runs. initData empties them, and otherwise they are only
     * appended to.
     */
    public CharmTopFragment() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here because it needs both getView() and the activity for the view model.
        initData();
    }

    /**
     * Rebuilds the titles and pages from the arguments. getArguments() is read without a null
     * check, so the arguments must be set. The select value packs two choices: 0 to 3 picks a
     * range on the first page, 4 to 6 opens the second page, and values above 6 open the third
     * page with range select - 7.
     */
    private void initData() {
        titles.clear();
        fragments.clear();
        // Scoped to the activity, so the activity and any other fragment that uses the same
        // provider see the same number.
        viewModel = new ViewModelProvider(requireActivity()).get(NumberViewModel.class);
        topLayout = getView().findViewById(R.id.ll_charm_top);
        fromType = getArguments().getInt("charm_from", 0);
        roomId = getArguments().getInt("extra_rid", 0);
        singerId = getArguments().getInt("extra_singer", 0);
        int select = getArguments().getInt("select_tab", 0);

        Log.i("TEST", "mFromType " + fromType + ", selcet " + select);
        String[] strings = null;
        boolean centerLine = false;
        // fromType 1 title sets: without the live rank they are charm, gift and buzz. With the
        // live rank, overseas builds add the live charm rank as a fourth title, and other builds
        // replace gift with it.
        if (fromType == 1) {

            if (!BuildFlavor.hasLiveCharmRank()) {
                strings = new String[]{
                        ResourceHelper.getInstance().getString(R.string.kroom_charm_list),
                        ResourceHelper.getInstance().getString(R.string.kroom_gift_list),
                        ResourceHelper.getInstance().getString(R.string.kroom_buzz_list),
                };
            } else {
                if (UrlConfig.isOverseas()) {
                    strings = new String[]{
                            ResourceHelper.getInstance().getString(R.string.kroom_charm_list),
                            ResourceHelper.getInstance().getString(R.string.kroom_gift_list),
                            ResourceHelper.getInstance().getString(R.string.kroom_buzz_list),
                            ResourceHelper.getInstance().getString(R.string.radio_live_charm_rank),
                    };
                } else {
                    strings = new String[]{
                            ResourceHelper.getInstance().getString(R.string.kroom_charm_list),
                            ResourceHelper.getInstance().getString(R.string.kroom_buzz_list),
                            ResourceHelper.getInstance().getString(R.string.radio_live_charm_rank),
                    };
                }

            }
        } else if (fromType == 5) {
            // A singerId of -1 leaves a single title.
            if (singerId == -1) {
                strings = new String[]{
                        ResourceHelper.getInstance().getString(R.string.radio_live_charm_rank),
                };
            } else {
                strings = new String[]{
                        ResourceHelper.getInstance().getString(R.string.radio_live_charm_rank),
                        ResourceHelper.getInstance().getString(R.string.kroom_fans_rank),
                };
            }
            // Every list here except fromType 1 centers the title bar.
            centerLine = true;
        } else if (fromType == 2) {// K房
            strings = new String[]{
                    ResourceHelper.getInstance().getString(R.string.kroom_buzz_list),
                    ResourceHelper.getInstance().getString(R.string.kroom_cont_rank),
            };
            centerLine = true;
        } else if (fromType == 3) {// K房魅力榜
            if (singerId == -1) {
                strings = new String[]{
                        ResourceHelper.getInstance().getString(R.string.kroom_charm_list),
                };
            } else {
                strings = new String[]{
                        ResourceHelper.getInstance().getString(R.string.kroom_charm_rank),
                        ResourceHelper.getInstance().getString(R.string.kroom_fans_rank),
                };
            }
            centerLine = true;
        }
        initTitleLayout(strings, centerLine);
        addFragments(select);
        initViewPager();
        // Example: select 9 opens page 2, whose firstTap 1 child got select_tab 2 in addFragments.
        // Select 5 opens page 1, whose child starts on its first range. Each branch also moves the
        // bar's checked id to the id of the opened page.
        if (select > 6) {
            mViewPager.setCurrentItem(2);
            segmentedTitle.setTitles(titles, 0, titles.get(2).mTitleTabId);
        } else if (select > 3) {
            mViewPager.setCurrentItem(1);
            segmentedTitle.setTitles(titles, 0, titles.get(1).mTitleTabId);
        } else {
            mViewPager.setCurrentItem(0);
            segmentedTitle.setTitles(titles, 0, titles.get(0).mTitleTabId);
        }
    }

    /**
     * Builds the children in page order: the firstTap 0 child; for fromType 1, a firstTap 2 child
     * when the build is overseas or has no live rank; the firstTap 1 child; and for fromType 1
     * with the live rank, a charm_from 4 child. For fromType 1 the page count equals the title
     * count in each build case. For example, without the live rank the children are firstTap 0, 2
     * and 1 behind charm, gift and buzz.
     */
    private void addFragments(int select) {
        CharmFragment dailyFragment = new CharmFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("charm_from", fromType);
        // A select above 3 targets a later page, so this child opens on its first range.
        if (select > 3) {
            arguments.putInt("select_tab", 0);
        } else {
            arguments.putInt("select_tab", select);
        }
        arguments.putInt("extra_first_tap", 0);
        arguments.putInt("extra_rid", roomId);
        arguments.putInt("extra_singer", singerId);

        dailyFragment.setArguments(arguments);
        fragments.add(dailyFragment);

        // fromType 1, when overseas or without the live rank, adds a child with firstTap 2, which
        // CharmFragment shows with day, week and month only.
        if (fromType == 1 && (UrlConfig.isOverseas() || !BuildFlavor.hasLiveCharmRank())) {
            CharmFragment dailyFragment2 = new CharmFragment();
            Bundle arguments2 = new Bundle();
            arguments2.putInt("charm_from", fromType);
            if (select > 3) {
                arguments2.putInt("select_tab", 0);
            } else {
                arguments2.putInt("select_tab", select);
            }
            arguments2.putInt("extra_first_tap", 2);
            arguments2.putInt("extra_rid", roomId);
            arguments2.putInt("extra_singer", singerId);
            dailyFragment2.setArguments(arguments2);
            fragments.add(dailyFragment2);
        }

        CharmFragment weeklyFragment = new CharmFragment();
        Bundle arguments1 = new Bundle();
        arguments1.putInt("charm_from", fromType);
        // Only a select above 6 addresses this child, and subtracting 7 maps 7 to 10 onto ranges 0
        // to 3.
        if (select > 6) {
            arguments1.putInt("select_tab", select - 7);
        } else {
            arguments1.putInt("select_tab", 0);
        }
        arguments1.putInt("extra_first_tap", 1);
        arguments1.putInt("extra_rid", roomId);
        arguments1.putInt("extra_singer", singerId);

        weeklyFragment.setArguments(arguments1);
        fragments.add(weeklyFragment);

        // The live rank child gets charm_from 4 and no room, singer or select_tab, so
        // CharmFragment reads those as 0.
        if (fromType == 1 && BuildFlavor.hasLiveCharmRank()) {
            CharmFragment dailyFragment2 = new CharmFragment();
            Bundle arguments2 = new Bundle();
            int from = 4;
            arguments2.putInt("charm_from", from);
            arguments2.putInt("extra_first_tap", 0);
            dailyFragment2.setArguments(arguments2);
            fragments.add(dailyFragment2);
        }

        // The cast holds because each entry added above is a CharmFragment. Example: page index 3
        // gets the last selector, and a fifth page would reuse the first.
        for (int i = 0; i < fragments.size(); i++) {
            CharmFragment fragment = (CharmFragment) fragments.get(i);
            fragment.setTabTextColor(tabColors[i % tabColors.length]);
        }
    }

    /**
     * Numbers the titles from 1 and styles the bar white for fromType 1, dark with grey for other
     * types. It then checks the first title and registers this fragment for title taps.
     */
    private void initTitleLayout(String[] strings, boolean centerLine) {
        int index = 1;
        for (String str : strings) {
            titles.add(new TitleLayoutModel(str, index++));
        }
        segmentedTitle = getView().findViewById(R.id.segmented_title_layout);
        segmentedTitle.setIsCenter(centerLine);
        if (fromType == 1) {
            segmentedTitle.setTextColors(HSingApplication.getResColor(R.color.pure_white), HSingApplication.getResColor(R.color.pure_white_60));
        } else {
            segmentedTitle.setTextColors(HSingApplication.getResColor(R.color.color_0c0c0c), Color.parseColor("#999999"));
        }
        segmentedTitle.setTextSizeSelected(15);
        segmentedTitle.setTextSizeNormal(15);
        // initData calls setTitles again once it knows the starting page.
        segmentedTitle.setTitles(titles, 0, titles.get(0).mTitleTabId);
        segmentedTitle.setCheckedChangedCallback(this);
        if (fromType == 1) {// change line color to white
            segmentedTitle.setLineDrawable(R.drawable.shape_4px_round_white);
        }
    }

    /**
     * Translates a title id back to its list position and jumps the pager there without animation.
     * For example, id 2 selects page 1. An unknown id changes nothing.
     */
    @Override
    public void onTabChecked(int index) {
        int size = titles.size();
        for (int i = 0; i < size; i++) {
            if (index == titles.get(i).mTitleTabId) {
                mViewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    private void initViewPager() {
        mViewPager = getView().findViewById(R.id.viewpager);
        mViewPager.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), fragments));
        mViewPager.setOffscreenPageLimit(fragments.size());
        // setOnPageChangeListener replaces any earlier listener instead of adding another.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
                // rectify makes the neighbour page position - 1 instead of position + 1 in
                // right-to-left layouts.
                int rectify = UrlConfig.isRtlLanguage() ? -1 : 1;
                if (mViewPager.getCurrentItem() < titles.size()) {
                    if (position < titles.size() && position >= 0) {
                        if (currentTab >= 0 && currentTab + 1 <= titles.size()) {
                            if (position >= 0 && position + 1 <= titles.size()) {
                                // A zero offset means the pager is resting on position, so the bar
                                // just checks that title.
                                if (positionOffset == 0) {
                                    segmentedTitle.setTab(titles.get(position).mTitleTabId);
                                } else if (currentTab != position) { // move to next page
                                    // When position differs from the page the drag started on, the
                                    // indicator and colors move from currentTab toward position by
                                    // positionOffset.
                                    segmentedTitle.moveIndicatorForward(currentTab, position, positionOffset);
                                    segmentedTitle.updateTextColors(currentTab, position, positionOffset);
                                } else
                                    {
                                    // Otherwise the target is the neighbour at position + rectify,
                                    // with the colors eased by 1 - positionOffset. Example:
                                    // currentTab 1, position 1 and offset 0.3 in a left-to-right
                                    // layout give updateTextColors(1, 2, 0.7) and
                                    // moveIndicatorBackward(1, 2, 0.3).
                                    segmentedTitle
                                            .updateTextColors(currentTab, position + rectify,
                                                    1 - positionOffset);
                                    segmentedTitle
                                            .moveIndicatorBackward(currentTab, position + rectify,
                                                    positionOffset);
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Recording the page when the drag starts gives onPageScrolled a fixed reference
                // for the whole gesture.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {// start touch scroll
                    currentTab = mViewPager.getCurrentItem();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Updating currentTab here means a later scroll that is not a drag compares
                // against the new page. The method then checks the matching title and publishes
                // the position to the shared view model.
                currentTab = mViewPager.getCurrentItem();
                if (position < titles.size()) {
                    segmentedTitle.onTabClick(titles.get(position).mTitleTabId);
                }
                viewModel.setNumber(currentTab);
                // Only fromType 3 and 2 report a click, only for page 1, each with its own fixed
                // click text.
                if (fromType == 3 && position == 1) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("click_content", "K房页面-点击粉丝贡献榜");
                    ReportUtil.trackAppClick(map);
                } else if (fromType == 2 && position == 1) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("click_content", "K房页面-点击本房贡献榜");
                    ReportUtil.trackAppClick(map);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charm_top, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }


}
