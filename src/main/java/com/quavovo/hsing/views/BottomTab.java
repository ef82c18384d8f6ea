/*
 * Builds a bottom navigation bar: a horizontal row of equal-weight TabView children created from a
 * TabAdapter, with one tab offset by a gap one fifth of the screen wide. refreshTabs rebuilds
 * every child from the adapter. It then reapplies the stored selection through setCurrentItem,
 * posted to the main handler. Clicks go through one shared handler, which selects the tab, plays
 * either a scale bounce on bitmap icons or an SVGA animation, and notifies the OnTabClickListener
 * only when the index changed. useSvga and centerIndex are read while each TabView is built, so
 * they must be set before setAdapter.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.utils.BuildFlavor;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;

public class BottomTab extends RelativeLayout {
    /**
     * Used in refreshTabs when the adapter returns a null title, so setTitle always receives a
     * non-null CharSequence.
     */
    private static final CharSequence emptyTitle = "";

    static {
        // computed on class load, the result is not used
        int tabWidth = ScreenUtil.getScreenWidth() / 5;
    }

    private OnTabClickListener tabClickListener;
    private final LinearLayout tabLayout;
    private TabAdapter adapter;
    /**
     * Selected tab, or -1 for none. lastIndex keeps the selection from the previous setCurrentItem
     * call, so SVGA animations only restart or rewind when the selection actually moves.
     */
    private int currentIndex = -1;
    private int lastIndex = -1;
    private Context context;
    /**
     * Tab that gets the one-fifth-screen-width gap in addTab.
     */
    private int marginIndex = 2;

    private int centerIndex;//中间btn,需要加大

    /**
     * Chooses between SVGA icons and static drawables with a scale bounce; read in addTab,
     * TabView.initViews, the click handler and setCurrentItem.
     */
    private boolean useSvga;

    private final View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // tempIndex holds the field value before the selection changes. The local currentIndex
            // shadows the field and holds the clicked tab, so the check below detects a change of
            // tab.
            int tempIndex = currentIndex;
            int currentIndex = tabView.getIndex();

            setCurrentItem(currentIndex);

            // Static icons get the 400 ms scale-up and scale-down bounce; SVGA icons are animated
            // inside setCurrentItem instead.
            if (!useSvga) {
                final View icon = tabView.iconLayout;
                playScaleUp(icon);
            }

            // Tapping the tab that is already selected reselects it but does not call the
            // listener.
            if (tempIndex != currentIndex) {
                tabClickListener.onTabClick(currentIndex);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Disables every tab except exceptIndex; passing -1, or any index outside the row, disables
     * all of them. enableAllTabs mirrors this.
     */
    public void disableAllTabs(int exceptIndex) {
        final int childCount = tabLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (index != exceptIndex) tabLayout.getChildAt(index).setEnabled(false);
        }
    }

    public BottomTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        // The row takes the full width and a fixed height from the height_140px dimension; the
        // tabs share that row by weight.
        int height = context.getResources().getDimensionPixelSize(R.dimen.height_140px);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setId(R.id.tab_layout_id);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        addView(tabLayout, params);
    }

    private void addTab(int index, CharSequence title, int drawableId) {
        TabView tabView = new TabView(context, index);

        // The constructor passes index only to initViews, so the field that getIndex returns is
        // set here.
        tabView.index = index;

        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickHandler);
        tabView.setTitle(title);


        if (useSvga) {
            tabView.loadSvga(index);
        } else {
            if (drawableId != 0) {
                tabView.setIconRes(drawableId);
            }
        }

        // Zero width with weight 1 splits the space left after margins evenly. Example: 4 tabs on
        // a 1080 px screen with marginIndex 2 leave 1080 - 216 = 864 px, so each tab is 216 px
        // wide and the gap sits between tab 1 and tab 2.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        if (index == marginIndex) {
            // marginIndex 3 puts the gap after that tab, through a margin end; any other value
            // puts it before the tab, through a margin start.
            if (marginIndex == 3) {
                params.setMarginEnd(ScreenUtil.getScreenWidth() / 5);
            } else {
                params.setMarginStart(ScreenUtil.getScreenWidth() / 5);
            }
        } else {
            params.setMarginStart(0);
        }
        tabLayout.addView(tabView, params);
    }

    /**
     * icon放大
     */
    private void playScaleUp(final View view) {
        // Grows the view from 1x to 1.2x about its centre in 200 ms. fillAfter holds the enlarged
        // size until onAnimationEnd clears it and starts playScaleDown.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                animation.cancel();
                playScaleDown(view);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleAnimation);
    }

    /**
     * icon缩小
     */
    private void playScaleDown(final View view) {
        // Shrinks from 1.2x back to 1x in another 200 ms, ending the bounce that playScaleUp
        // started.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                animation.cancel();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleAnimation);
    }

    public void enableAllTabs(int exceptIndex) {
        final int childCount = tabLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            if (index != exceptIndex) (tabLayout.getChildAt(index)).setEnabled(true);
        }
    }

    public void setAdapter(final TabAdapter adapter) {
        this.adapter = adapter;
        refreshTabs();
    }

    /**
     * Read by TabView.initViews when tabs are built, so it only affects tabs created by a later
     * refreshTabs; the matching SVGA tab gets a 38 dp icon and a hidden title.
     */
    public void setCenterBigIndex(int index) {
        this.centerIndex = index;
    }

    public void setSVGAAnimation(boolean useSvga) {
        this.useSvga = useSvga;
    }

    /**
     * Left edge in pixels relative to the tab row, so it is 0 until layout has run; the cast
     * assumes index names an existing tab.
     */
    public int getTabLeft(int index) {
        final TabView tabView = (TabView) tabLayout.getChildAt(index);
        return tabView.getLeft();
    }

    public void setCenterBadgeVisible(boolean visible) {
        // Always targets child 2, whatever centerIndex was set through setCenterBigIndex.
        int centerIndex = 2;
        setBadgeVisible(visible, centerIndex);
    }

    public void setBadgeVisible(boolean visible, int currentIndex) {
        final TabView tabView = (TabView) tabLayout.getChildAt(currentIndex);
        tabView.setBadgeVisible(visible);
    }

    /**
     * Both branches set the same title string; only the activated and selected states of the tab
     * differ.
     */
    public void setTabActivated(boolean activated, final int index) {
        final TabView tabView = (TabView) tabLayout.getChildAt(index);
        if (activated) {
            tabView.setTitle(ResourceHelper.getInstance().getString(R.string.friends_song_menu_good_1));
            tabView.setActivated(true);
            tabView.setSelected(true);
        } else {
            tabView.setTitle(ResourceHelper.getInstance().getString(R.string.friends_song_menu_good_1));
            tabView.setActivated(false);
            tabView.setSelected(false);
        }
    }

    public void refreshTabs() {
        // Every tab is rebuilt, so badges and activated states set earlier are lost.
        tabLayout.removeAllViews();
        final TabAdapter adapter = this.adapter;
        final int count = adapter.getCount();
        for (int index = 0; index < count; index++) {
            CharSequence title = adapter.getTitle(index);
            if (title == null) {
                title = emptyTitle;
            }

            final int drawableId = adapter.getIconRes(index);
            addTab(index, title, drawableId);
        }

        // Clamps a stale selection after the adapter shrinks. Example: currentIndex 4 with 3 tabs
        // becomes 2; with 0 tabs it becomes -1, which clears the selection.
        if (currentIndex >= count) {
            currentIndex = count - 1;
            lastIndex = count - 1;
        }
        requestLayout();

        // Runs after the current message, once the new tabs exist. The lambda reads the field when
        // it runs, so a selection made in between is the one applied.
        ThreadPoolManager.getInstance().getMainHandler().post(() -> setCurrentItem(currentIndex));
    }

    public void setCurrentItem(int index) {
        // -1 clears the selected state of every tab without touching SVGA frames.
        if (index == -1) {
            final int childCount = tabLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                tabLayout.getChildAt(i).setSelected(false);
            }

            currentIndex = -1;
            return;
        }

        // When the adapter reports no SVGA icons, no tab's selected state is changed here and the
        // selection is reset to -1.
        if (adapter.hasSvgaIcons()) {

            currentIndex = index;
            final int childCount = tabLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final boolean selected = i == index;
                final View child = tabLayout.getChildAt(i);
                child.setSelected(selected);

                if (!useSvga) {
                    continue;
                }

                if (selected) {
                    // The newly selected tab plays its SVGA once, and only when the selection
                    // moved; reselecting the same tab leaves its last frame in place.
                    if (currentIndex != lastIndex) {
                        ((TabView) child).startSvgaAnimation();
                    }

                } else {
                    // Only the previously selected tab is rewound to frame 0; other unselected
                    // tabs are left as they are.
                    if (lastIndex != currentIndex && i == lastIndex) {
                        ((TabView) child).resetSvgaFrame();
                    }
                }
            }

            // Updated after the loop so that both checks above compare against the old selection.
            lastIndex = currentIndex;
        } else {
            currentIndex = -1;
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(int currentIndex);
    }

    public interface TabAdapter {
        CharSequence getTitle(int position);

        int getIconRes(int position);

        boolean hasSvgaIcons();

        int getCount();
    }

    public BottomTab setMarginIndex(int marginIndex) {
        this.marginIndex = marginIndex;
        return this;
    }

    private class TabView extends RelativeLayout {
        private RelativeLayout iconLayout;
        private ImageView badgeView;
        private HSingTextXView titleView;

        private WrapSVGAImageView svgaView;

        /**
         * Indexed by the tab index in loadSvga, so SVGA mode supports indices 0 to 4; a larger
         * index throws ArrayIndexOutOfBoundsException.
         */
        private String[] svgaFiles = {
                "main_bottom_tab0.svga",
                "main_bottom_tab1.svga",
                "main_bottom_tab4.svga",
                "main_bottom_tab2.svga",
                "main_bottom_tab3.svga",
        };

        private int index;

        public TabView(Context context, int index) {
            super(context);
            initViews(context, index);
        }

        private void initViews(Context context, final int index) {
            //init text
            titleView = new HSingTextXView(context);
            titleView.setId(R.id.tab_layout_text_id);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The title mirrors the tab's selected and activated state, so the text style's state
            // selectors follow setCurrentItem and setTabActivated.
            titleView.setDuplicateParentStateEnabled(true);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextAppearance(context, R.style.BottomTabTextStyle);
            if (BuildFlavor.isUrduIndia()) {
                titleView.setTextSize(13);
            }
            addView(titleView, params);

            //init icon
            iconLayout = new RelativeLayout(context);
            iconLayout.setId(R.id.tab_layout_icon_rl_id);
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            iconParams.setMargins(0, 0, 0, 0);
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(iconLayout, iconParams);

            svgaView = new WrapSVGAImageView(context);
            svgaView.setId(R.id.tab_layout_icon_id);
            LayoutParams bitmapParams;
            // useSvga and centerIndex belong to the enclosing BottomTab and are read once, at
            // construction.
            if (useSvga) {
                if (centerIndex == index) {
                    bitmapParams = new LayoutParams(ScreenUtil.dpToPx(38), ScreenUtil.dpToPx(38));
                    titleView.setVisibility(GONE);
                    bitmapParams.topMargin = ScreenUtil.dpToPx(4);
                } else {
                    bitmapParams = new LayoutParams(ScreenUtil.dpToPx(26), ScreenUtil.dpToPx(26));
                    bitmapParams.topMargin = ScreenUtil.dpToPx(5);
                }
            } else {
                bitmapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                bitmapParams.topMargin = ScreenUtil.dpToPx(5);
            }

            bitmapParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconLayout.addView(svgaView, bitmapParams);

            badgeView = new ImageView(context);
            int unreadSize = ScreenUtil.dpToPx(6);
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(unreadSize, unreadSize);
            // Pinned to the icon's top end corner and pulled 1 dp past its end edge; stays
            // invisible until setBadgeVisible(true).
            badgeParams.addRule(RelativeLayout.ALIGN_END, R.id.tab_layout_icon_id);
            badgeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tab_layout_icon_id);
            badgeView.setBackgroundResource(R.drawable.unread2);
            badgeView.setVisibility(INVISIBLE);
            badgeParams.setMarginEnd(-ScreenUtil.dpToPx(1));
            iconLayout.addView(badgeView, badgeParams);

        }

        private void resetSvgaFrame() {
            // Rewinds to the first frame without playing, which shows the idle icon.
            svgaView.stepToFrame(0, false);
        }

        private void loadSvga(int index) {
            svgaView.loadAssetSvga(svgaFiles[index]);
            // With clearsAfterStop off, the drawn frame stays after stop; the Backward fill in
            // stopSvgaAnimation leaves the icon on its first frame until the tab is selected.
            svgaView.setClearsAfterStop(false);
            stopSvgaAnimation();
        }

        private void startSvgaAnimation() {
            svgaView.setLoops(1);
            // One loop with Forward fill ends on the last frame, so the selected tab keeps that
            // final frame.
            svgaView.setFillMode(SVGAImageView.FillMode.Forward);
            svgaView.startAnimation();
        }

        private void stopSvgaAnimation() {
            svgaView.setLoops(1);
            svgaView.setFillMode(SVGAImageView.FillMode.Backward);
            svgaView.stopAnimation();
        }

        public int getIndex() {
            return index;
        }

        public void setIconRes(int resId) {
            svgaView.setImageResource(resId);
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        public void setBadgeVisible(boolean visible) {
            if (visible) {
                badgeView.setVisibility(VISIBLE);
            } else {
                badgeView.setVisibility(INVISIBLE);
            }
        }
    }
}
