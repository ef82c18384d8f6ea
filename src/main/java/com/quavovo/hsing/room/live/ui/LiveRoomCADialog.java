/*
 * Shows a dialog anchored to the bottom of the screen with two tabs, contribution and audience.
 * Each tab's page is a LiveContributeAudienceFragment told its kind through the user_type
 * argument. onViewCreated builds the tab bar first and then the pager, so both exist when
 * currentTab is pushed to them. Tab clicks and page swipes both update currentTab and keep the tab
 * bar and pager on the same index. onStart sizes the window to full width and a fixed share of the
 * screen height, clears its background and pins it to the bottom.
 */
package com.quavovo.hsing.room.live.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.FragmentLiveRoomAudienceBinding;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.TabTitleAdapter;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;
import java.util.HashMap;

public final class LiveRoomCADialog extends BasicFragment implements ActionCallback,
        AdapterView.OnItemClickListener,
        SpaceTabLayout2.OnTabSelectedListener,
        ViewPager.OnPageChangeListener {

    private FragmentLiveRoomAudienceBinding binding;

    /**
     * Index of the selected tab: 0 for contribution and 1 for audience, matching the order in
     * which pages and titles are added.
     */
    private int currentTab;

    private TabTitleAdapter tabAdapter;

    private RtlFragmentPagerAdapter pagerAdapter;

    /**
     * Page at index 0, created with user_type 1.
     */
    private LiveContributeAudienceFragment contributeFragment;

    /**
     * Page at index 1, created with user_type 2.
     */
    private LiveContributeAudienceFragment audienceFragment;

    /**
     * Pager pages in display order; setupViewPager builds a new list on each call.
     */
    private ArrayList<Fragment> fragments;

    /**
     * Cleared when the view is destroyed; a null map is skipped.
     */
    private HashMap viewCache;

    /**
     * Must run after addContributeFragment so the audience page lands at index 1, matching the
     * second tab title.
     */
    private final void addAudienceFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("user_type", 2);
        this.audienceFragment = new LiveContributeAudienceFragment();
        LiveContributeAudienceFragment fragment = this.audienceFragment;
        if(fragment != null) {
            fragment.setArguments(bundle);
        }

        this.fragments.add(this.audienceFragment);
    }

    /**
     * Adds the contribution page at index 0. The fragments list must already exist.
     */
    private final void addContributeFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("user_type", 1);
        this.contributeFragment = new LiveContributeAudienceFragment();
        LiveContributeAudienceFragment fragment = this.contributeFragment;
        if(fragment != null) {
            fragment.setArguments(bundle);
        }

        this.fragments.add(this.contributeFragment);
    }

    /**
     * Gives the anonymous layout listener access to the private binding.
     */
    public static final FragmentLiveRoomAudienceBinding getBinding(LiveRoomCADialog dialog) {
        return dialog.binding;
    }

    private final void setupViewPager() {
        this.fragments = new ArrayList<>();
        this.addContributeFragment();
        this.addAudienceFragment();
        // Pages are managed by the child fragment manager, so they follow this fragment's
        // lifecycle.
        this.pagerAdapter = new RtlFragmentPagerAdapter(this.getChildFragmentManager(), this.fragments);

        RTLSupportViewPager viewPager = this.binding.vpLiveAudience;
        if (viewPager != null) {
            // Keeps every page alive offscreen. With two pages the limit is 2, so switching tabs
            // does not rebuild either list.
            viewPager.setOffscreenPageLimit(fragments.size());
        }

        viewPager = this.binding.vpLiveAudience;
        if (viewPager != null) {
            // The listener is added before the adapter and the current item, so page changes made
            // after it are reported to onPageSelected.
            viewPager.addOnPageChangeListener(this);
        }

        viewPager = this.binding.vpLiveAudience;
        if (viewPager != null) {
            viewPager.setAdapter(this.pagerAdapter);
        }

        viewPager = this.binding.vpLiveAudience;
        if (viewPager != null) {
            // Restores currentTab (0 on first display) after the adapter is set, so the index
            // exists.
            viewPager.setCurrentItem(this.currentTab);
        }

        SpaceTabLayout2 tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setCurrentItem(this.currentTab);
        }

    }

    private final void setupTabs() {
        // One false flag per tab title, passed to the tab adapter; its length matches the two
        // titles.
        Boolean[] tabsLoading = new Boolean[]{false, false};

        // Titles follow the page order: contribution first, audience second.
        String[] tabs = new String[]{ResourceHelper.getInstance().getString(R.string.this_live_contribute), ResourceHelper.getInstance().getString(R.string.audience)};

        tabAdapter = new TabTitleAdapter(tabs, tabsLoading, R.dimen.line_15dp);

        SpaceTabLayout2 tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setStyle(8);
        }

        tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setTabTextStyle(R.style.TabTextStyleInvisible);
        }

        tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setTabTextSize(15);
        }

        tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setSelectedBold(true);
        }

        tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setAdapter(this.tabAdapter);
        }

        tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setOnTabClickListener(this);
        }

        RelativeLayout tabView = this.binding.spaceTabLiveAudience;
        ViewTreeObserver observer = tabView.getViewTreeObserver();
        // Styles the header backgrounds once the tab layout has been laid out.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                RelativeLayout layoutView = LiveRoomCADialog.getBinding(LiveRoomCADialog.this).spaceTabLiveAudience;
                // The listener removes itself first, so the styling runs only on the first layout
                // pass.
                layoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LiveRoomCADialog.getBinding(LiveRoomCADialog.this).spaceTabLiveAudience.setBackground(HSingApplication.getResColor(R.color.color_fafafa));

                ConstraintLayout content = LiveRoomCADialog.getBinding(LiveRoomCADialog.this).clLiveAudience;
                BackgroundBuilder bg = BackgroundBuilder.Companion.create(content);
                bg.setSolidColor(HSingApplication.getResColor(R.color.color_fafafa), ScreenUtil.dpToPxFloat(0));
                // Top corners get a 10dp radius and bottom corners stay square, since the dialog
                // sits on the bottom edge.
                bg.setCornerRadii2(ScreenUtil.dpToPxFloat(10), ScreenUtil.dpToPxFloat(10), (float)0, (float)0);

                BackgroundBuilder.BuilderFactory factory = BackgroundBuilder.Companion;
                SpaceTabLayout2 tabs = LiveRoomCADialog.getBinding(LiveRoomCADialog.this).spaceTabLiveAudience;
                // The tab bar gets the same fill and corner radii as the content area.
                BackgroundBuilder tabBg = factory.create(tabs);
                tabBg.setSolidColor(HSingApplication.getResColor(R.color.color_fafafa), ScreenUtil.dpToPxFloat(0));
                tabBg.setCornerRadii2(ScreenUtil.dpToPxFloat(10), ScreenUtil.dpToPxFloat(10), (float)0, (float)0);
            }
        });
    }

    /**
     * A tab click moves the pager and marks the tab. If the page actually changes, the pager then
     * calls onPageSelected, which sets the same index again.
     */
    @Override
    public void onTabSelected(int position) {
        this.currentTab = position;

        RTLSupportViewPager viewPager = this.binding.vpLiveAudience;
        if(viewPager != null) {
            viewPager.setCurrentItem(position);
        }

        SpaceTabLayout2 tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setCurrentItem(position);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A swipe has already moved the pager, so only currentTab and the tab bar need updating.
     */
    @Override
    public void onPageSelected(int position) {
        this.currentTab = position;

        SpaceTabLayout2 tabLayout = this.binding.spaceTabLiveAudience;
        if(tabLayout != null) {
            tabLayout.setCurrentItem(position);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style is set in onCreate, before the dialog is built.
        this.setStyle(STYLE_NO_TITLE, R.style.KRoomModeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_room_audience, container, true);
        this.binding = FragmentLiveRoomAudienceBinding.bind(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only records the list click for analytics.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window changes happen in onStart, once the dialog and its window exist. Each step reads
        // the dialog again and is skipped when it or its window is null.
        Dialog dialog = this.getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // The width is MATCH_PARENT. The height is 62.5% of the screen, truncated;
                // for example, a 1920px screen gives 1200px.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)(ScreenUtil.getScreenHeight()*0.625F));
            }
        }

        dialog = this.getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                // A fully transparent window background lets the rounded corners drawn on the
                // content show through.
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
        }

        dialog = this.getDialog();
        Window window;
        WindowManager.LayoutParams attributes;
        if(dialog != null && (window = dialog.getWindow()) != null) {
            // The attributes are read, changed and written back with setAttributes so the new
            // gravity is applied.
            attributes = window.getAttributes();
        } else {
            attributes = null;
        }

        if(attributes != null) {
            // Gravity.BOTTOM anchors the dialog to the bottom edge of the screen.
            attributes.gravity = Gravity.BOTTOM;
        }

        dialog = this.getDialog();
        if(dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow != null) {
                dialogWindow.setAttributes(attributes);
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs are set up before the pager so setupViewPager can push currentTab to an existing
        // tab bar.
        this.setupTabs();
        this.setupViewPager();
    }

    /**
     * Nothing happens on this callback.
     */
    @Override
    public void onAction() {

    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

}
