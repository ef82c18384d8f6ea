/*
 * Hosts two tabs, each a BlackBlockFragment for the room whose id arrives in the launching intent
 * under "rid". The first page gets "type" 1 and the second gets "type" 0. The tab bar sits in the
 * toolbar and the ViewPager sits in the layout. Each reports selection changes to this activity,
 * which moves the other one to match. onCreate must build the tab bar before attaching the pager
 * listener, because onPageSelected dereferences tabLayout.
 */
package com.quavovo.hsing.room.live.ui;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.PagerBinding;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.activity.BasicActivity;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ToolbarHelper;
import com.quavovo.hsing.views.SpaceTabLayout2;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BlackBlockActivity extends BasicActivity implements SpaceTabLayout2.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Static holder whose getRid returns the same key as the static getRid, so callers can reach
     * it through the Companion instance.
     */
    public static final Companion Companion = new Companion(null);
    // Key of the room id extra, passed on to both list fragments
    private static final String ridKey = "rid";

    /**
     * Assigned in onCreate; null before that, so the selection callbacks rely on onCreate having
     * run.
     */
    public PagerBinding binding;
    /**
     * Set by setupTabLayout; stays null until then.
     */
    private SpaceTabLayout2 tabLayout;

    public static final String getRid() {
        return ridKey;
    }

    /**
     * Adds the tab bar to the toolbar with this activity as its tab listener. Title order must
     * match fragment order in onCreate: index 0 is the first title and the type-1 page.
     */
    private final void setupTabLayout() {
        tabLayout = ToolbarHelper.addTabLayout(getToolbar(),this,clickListener,this,
                new String[]{HSingApplication.getResString(R.string.black),HSingApplication.getResString(R.string.block)});
    }

    /**
     * A tab tap maps directly to the pager page with the same index.
     */
    @Override
    public void onTabSelected(int index) {
        RTLSupportViewPager realViewPager = binding.viewPager;
        realViewPager.setCurrentItem(index);
    }

    /**
     * Called after a swipe or setCurrentItem, so the highlighted tab follows the visible page.
     */
    @Override
    public void onPageSelected(int index) {
        SpaceTabLayout2 tabLayout = this.tabLayout;
        tabLayout.setCurrentItem(index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's generated binding must be PagerBinding, or the cast on the next line throws
        // ClassCastException.
        ViewDataBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_live_black_block);
        this.binding = (PagerBinding) binding;

        setupTabLayout();
        RTLSupportViewPager realViewPager = this.binding.viewPager;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ArrayList<Fragment> fragments = new ArrayList<>();
        Fragment bf = new BlackBlockFragment();
        // Reuses an existing arguments bundle or creates one, so the requireArguments calls below
        // never find it null.
        Bundle args = bf.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        bf.setArguments(args);
        // getIntExtra yields 0 when the launching intent has no "rid", and that 0 is passed to the
        // fragment as is.
        bf.requireArguments().putSerializable(ridKey, getIntent().getIntExtra(ridKey, 0));
        bf.requireArguments().putSerializable("type", 1);
        fragments.add(bf);
        // Second page: same room id, but "type" 0.
        Fragment ff = new BlackBlockFragment();
        Bundle args2 = ff.getArguments();
        if (args2 == null) {
            args2 = new Bundle();
        }
        ff.setArguments(args2);
        ff.requireArguments().putSerializable(ridKey, getIntent().getIntExtra(ridKey, 0));
        ff.requireArguments().putSerializable("type", 0);
        fragments.add(ff);

        realViewPager.setAdapter(new RtlFragmentPagerAdapter(supportFragmentManager, fragments));
        // The listener is added after the adapter, and both pages share the same room id.
        this.binding.viewPager.addOnPageChangeListener(this);
        // On a fresh pager, selecting index 0 is not a change and may not fire onPageSelected, so
        // the tab is also set directly.
        this.binding.viewPager.setCurrentItem(0);
        SpaceTabLayout2 spaceTabLayout = this.tabLayout;
        spaceTabLayout.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // intentionally left blank
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // intentionally left blank
    }

    public static final class Companion {

        public final String getRid() {
            return BlackBlockActivity.getRid();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
