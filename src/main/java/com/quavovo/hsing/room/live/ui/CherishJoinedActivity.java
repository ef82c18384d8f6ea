/*
 * Shows a toolbar title and two tabs over a two-page ViewPager, with GuardStarInFragment first and
 * CherishJoinedFragment second. onCreate binds the layout, then sets up the title, the tabs and
 * the pager, in that order. currentTab holds the selected index shared by both widgets. A tab tap
 * moves the pager, and a page change moves the tab bar, so the two stay in step whichever one the
 * user touches. The setup methods dereference binding, so they must run after it is assigned.
 */
package com.quavovo.hsing.room.live.ui;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.SpaceTabCherishBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.fragment.CherishJoinedFragment;
import com.quavovo.hsing.fragment.GuardStarInFragment;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

public final class CherishJoinedActivity extends BasicActivity implements ViewPager.OnPageChangeListener, SpaceTabLayout2.OnTabSelectedListener {


    private SpaceTabCherishBinding binding;
    /**
     * Index of the selected page; defaults to 0, which is the page setupPager opens on.
     */
    private int currentTab;
    private TabTitleAdapter tabAdapter;
    private RtlFragmentPagerAdapter pagerAdapter;
    /**
     * Order here is page order, and it must match the title order in setupTabs.
     */
    private ArrayList<Fragment> fragments;
    private GuardStarInFragment guardStarFragment;
    private CherishJoinedFragment joinedFragment;

    /**
     * Builds both fragments, wraps them in an RTL-aware pager adapter and attaches it. Each pager
     * call is guarded because the binding field may be null.
     */
    private final void setupPager() {
        fragments = new ArrayList<>();

        guardStarFragment = new GuardStarInFragment();
        ArrayList<Fragment> arrayList = fragments;
        GuardStarInFragment guardStarInFragment = guardStarFragment;
        arrayList.add(guardStarInFragment);

        joinedFragment = new CherishJoinedFragment();
        ArrayList<Fragment> arrayList2 = fragments;
        CherishJoinedFragment cherishJoinedFragment = joinedFragment;
        arrayList2.add(cherishJoinedFragment);

        pagerAdapter = new RtlFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        if (binding.viewPagerCherish != null) {
            ArrayList<Fragment> fragments = this.fragments;
            // With a limit equal to the fragment count (2), neither page is destroyed when the
            // user switches away.
            binding.viewPagerCherish.setOffscreenPageLimit(fragments.size());
        }

        // The listener goes on before the adapter and the initial selection, so changes made from
        // here on reach onPageSelected.
        if (binding.viewPagerCherish != null)
            binding.viewPagerCherish.addOnPageChangeListener(this);
        if (binding.viewPagerCherish != null)
            binding.viewPagerCherish.setAdapter(pagerAdapter);
        if (binding.viewPagerCherish != null)
            binding.viewPagerCherish.setCurrentItem(currentTab);
        if (binding.viewPagerCherish != null)
            binding.viewPagerCherish.setCurrentItem(currentTab);

    }

    private final void setupTabs() {
        // Index 0 is the guard-star title and index 1 the cherish-joined title. The Boolean array
        // has one false entry per title.
        tabAdapter = new TabTitleAdapter(
                new String[]{
                        ResourceHelper.getInstance().getString(R.string.guard_star_host),
                        ResourceHelper.getInstance().getString(R.string.cherish_joined)
                },
                new Boolean[]{false, false}, R.dimen.line_15dp);
        if (binding.spaceTabCherish != null) {
            binding.spaceTabCherish.setStyle(8);
        }
        if (binding.spaceTabCherish != null) {
            // Plain styling calls on the tab bar, each skipped when it is absent from the binding.
            binding.spaceTabCherish.setTabTextStyle(
                    R.style.TabTextStyleInvisible);
        }
        if (binding.spaceTabCherish != null) {
            binding.spaceTabCherish.setTabTextSize(15);
        }
        if (binding.spaceTabCherish != null) {
            binding.spaceTabCherish.setSelectedBold(true);
        }
        if (binding.spaceTabCherish != null) {
            binding.spaceTabCherish.setAdapter(tabAdapter);
        }
        if (binding.spaceTabCherish != null) {
            // Tab taps are routed to onTabSelected on this activity.
            binding.spaceTabCherish.setOnTabClickListener(this);
        }
        RelativeLayout relativeLayout = binding.spaceTabCherish;
        // Sets the tab background once, after the tab bar has been laid out
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        RelativeLayout relativeLayout = binding.spaceTabCherish;
                        ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
                        // A global layout listener fires on every layout pass; removing it inside
                        // the callback keeps the background from being reset on each pass.
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                        // A color resource is passed to getResDrawable to fill the tab bar.
                        binding.spaceTabCherish.setBackground(
                                HSingApplication.getResDrawable(R.color.color_fafafa));

                    }
                });
    }

    /**
     * Sets a back-navigation title styled with BlackTitleStyle4 and hides the divider line under
     * the toolbar.
     */
    private final void setupTitle() {
        ToolbarHelper.setBackTitleStyled(getToolbar(), this,
                HSingApplication.getResString(R.string.guard_star_cherish), clickListener, R.style.BlackTitleStyle4);
        hideToolbarLine();
    }

    /**
     * Stores the index, then moves the pager. The pager's own onPageSelected may set the tab again
     * with the same index, which leaves it unchanged.
     */
    @Override
    public void onTabSelected(int index) {
        currentTab = index;
        if (binding.viewPagerCherish != null) {
            binding.viewPagerCherish.setCurrentItem(index);
        }
        if (binding.spaceTabCherish != null) {
            binding.spaceTabCherish.setCurrentItem(index);
        }
    }

    /**
     * Only the tab bar needs updating here, since the pager is already on this page.
     */
    @Override
    public void onPageSelected(int index) {
        currentTab = index;
        if (binding.spaceTabCherish != null) {
            binding.spaceTabCherish.setCurrentItem(index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout's generated binding must be SpaceTabCherishBinding, or the cast below throws.
        ViewDataBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_cherish_joined);
        this.binding = (SpaceTabCherishBinding) binding;
        // Tabs are built before the pager so that the first page selection finds the tab bar
        // already configured.
        setupTitle();
        setupTabs();
        setupPager();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // intentionally left blank
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // intentionally left blank
    }
}
