/*
 * Presents a full-screen dialog with two tabs, a song library fragment in mode 2 and a live song
 * list fragment, paged by a ViewPager with a MagicIndicator tab strip kept in step. Titles and
 * fragments are built in the instance initializer in matching order, so title i labels page i.
 * onCreateView inflates the data-binding layout. onActivityCreated then wires the toolbar close
 * action and builds the indicator and the pager, and onStart sizes the window. The dialog listens
 * to page changes and forwards each callback to the indicator, while tapping a title moves the
 * pager, so both directions stay synchronized.
 */
package com.quavovo.hsing.room.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.valtemex.hsing.databinding.TabPagerBinding2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.room.live.ui.LiveMySongFragment;
import com.quavovo.hsing.ui.songbook.SongLibraryFragment;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.utils.RtlFragmentPagerAdapter;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;
import com.quavovo.hsing.views.ThicknessTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public final class LiveChoseSongDialog extends DialogFragment implements ViewPager.OnPageChangeListener {

    private HashMap _$_findViewCache;

    /**
     * Set in onCreateView; every later method dereferences it, so they rely on running after the
     * view exists.
     */
    private TabPagerBinding2 binding;

    /**
     * The indicator counts titles while the pager adapter counts fragments, so both lists must
     * have the same length and order, two entries each.
     */
    private final List<String> titles = new ArrayList<>();
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * With adjust mode off, titles keep their own width plus padding rather than splitting the
     * strip's width evenly.
     */
    private final void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed width set below, not the title's width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // The line is 15.36dp wide and 2.88dp tall with 3dp corner radius, raised 2.4dp;
                // dpToPx converts each to pixels.
                linePagerIndicator.setLineHeight(ScreenUtil.dpToPx(2.88f));
                linePagerIndicator.setLineWidth(ScreenUtil.dpToPx(15.36f));
                linePagerIndicator.setRoundRadius(ScreenUtil.dpToPx(3.0f));
                linePagerIndicator.setYOffset(ScreenUtil.dpToPx(2.4f));
                linePagerIndicator.setColors(HSingApplication.getColorById(R.color.color_fc3a3a));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ThicknessTransitionPagerTitleView thicknessTransitionPagerTitleView = new ThicknessTransitionPagerTitleView(context);
                thicknessTransitionPagerTitleView.setText(titles.get(index));
                thicknessTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
                // Relative padding of 14.4dp on start and end, so the spacing mirrors under
                // right-to-left layouts.
                thicknessTransitionPagerTitleView.setPaddingRelative(net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.4d), 0, net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(context, 14.4d), 0);
                thicknessTransitionPagerTitleView.setSelectedColor(Color.parseColor("#111111"));
                thicknessTransitionPagerTitleView.setNormalColor(Color.parseColor("#999999"));
                thicknessTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public final void onClick(View view) {
                        // Changing the page fires onPageSelected, which in turn updates the
                        // indicator, so the tap needs no direct indicator call.
                        RTLSupportViewPager pager = binding.viewPager;
                        pager.setCurrentItem(index);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                return thicknessTransitionPagerTitleView;
            }
        });
        MagicIndicator magicIndicator = this.binding.magicIndicator;
        // The navigator is attached only after its adapter is set, so the strip is built with both
        // titles.
        magicIndicator.setNavigator(commonNavigator);
    }

    private final void setupViewPager() {
        ViewGroup pagerGroup = this.binding.viewPager;
        // With saving disabled, the pager does not restore its own state, such as the current
        // item, when the view is recreated.
        pagerGroup.setSaveEnabled(false);
        ViewPager viewPager2 = this.binding.viewPager;
        // With two pages, a limit of 1 keeps both fragments alive while either is shown.
        viewPager2.setOffscreenPageLimit(1);
        ViewPager viewPager3 = this.binding.viewPager;
        // The child fragment manager makes the tab fragments belong to this dialog, so they are
        // removed along with it.
        viewPager3.setAdapter(new RtlFragmentPagerAdapter(getChildFragmentManager(), this.fragments));
        // Registering the dialog itself routes all three pager callbacks into the forwarding
        // methods below.
        this.binding.viewPager.addOnPageChangeListener(this);
    }

    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public final void onClick(View view) {
                LiveChoseSongDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        setupIndicator();
        setupViewPager();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RoomRedEnvelopeDialogImmersion);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the dialog fragment attaches the returned root itself.
        ViewDataBinding dataBinding = DataBindingUtil.inflate(layoutInflater, R.layout.layout_dialog_live_chose_song, viewGroup, false);
        TabPagerBinding2 tabPagerBinding2 = (TabPagerBinding2) dataBinding;
        this.binding = tabPagerBinding2;
        View root = tabPagerBinding2.getRoot();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.binding.magicIndicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.binding.magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        this.binding.magicIndicator.onPageSelected(position);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can be null when the fragment is not shown as a dialog; then no window
        // settings are applied.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Window attributes are applied in onStart, once the dialog window exists; the dim
            // behind is 0.2.
            Window window = dialog.getWindow();
            if (window != null) {
                StatusBarUtils.setImmersive(window, true);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.dimAmount = 0.2f;
                attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                // Matching the parent in both directions with center gravity makes the dialog
                // cover the whole screen.
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    {
        // The initializer runs at construction, before any lifecycle callback, and reads strings
        // through the application, so the application must already be available. The hot
        // recommendation tab comes first and the user's song list second.
        String hotTitle = HSingApplication.getStringById(R.string.hot_recommand);
        titles.add(hotTitle);
        String mySongTitle = HSingApplication.getStringById(R.string.live_my_song_list);
        titles.add(mySongTitle);
        SongLibraryFragment songLibraryFragment = new SongLibraryFragment();
        songLibraryFragment.setMode(2);
        fragments.add(songLibraryFragment);
        fragments.add(new LiveMySongFragment());
    }
}
