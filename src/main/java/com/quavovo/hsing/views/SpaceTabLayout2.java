/*
 * Builds a horizontally scrolling tab strip whose tab look is chosen by an integer style, with a
 * thin strip view placed under it. The constructor nests a LinearLayout of tabs inside a
 * HorizontalScrollView. setAdapter stores a PageTitleProvider and calls rebuildTabs, which makes
 * one TabView subclass per page title, applies layout tweaks for the style, and then selects
 * currentItem. Clicks and setCurrentItem both end in selectTab, which marks one tab selected,
 * updates its indicator, bold state and red dot, and may scroll it into view. The style and
 * padding setters must be called before setAdapter, because tabs and paddings are read only while
 * rebuilding.
 */
package com.quavovo.hsing.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.PageTitleProvider;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.UrlConfig;

/**
 * 可横向滚动的TabLayout，支持多种tab样式
 */
public class SpaceTabLayout2 extends RelativeLayout {
    /**
     * Used in place of a null page title, so every page still gets a tab view.
     */
    private static final CharSequence EMPTY_TITLE = "";
    private final HorizontalScrollView scrollView;
    /**
     * Holds the tab views in adapter order; a child's position here equals its TabView.index.
     */
    private final LinearLayout tabContainer;
    /**
     * Full-width strip placed under the scroll view; styles 1 through 4 hide it, and
     * removeLineView detaches it.
     */
    private final View lineView;
    private PageTitleProvider adapter;
    private int lineResId;
    private int tabInPadding;
    /**
     * -1 means unset, so rebuildTabs falls back to 8dp of vertical scroll view padding in styles 1
     * and 4; 0 is a valid explicit value.
     */
    private int tabOutPadding = -1;
    private boolean autoSize = true;
    private boolean hasPadding = true;
    /**
     * Picks the tab subclass in getTabView and the layout branch in rebuildTabs; values outside 0
     * to 8 get a plain TabView and no extra layout work.
     */
    private int style = 0;
    /**
     * Background resource for selected TabViewRoundShort tabs; 0 keeps that class's default
     * gradient.
     */
    private int selectTabBackground;
    private int unselectTabBackground;

    public SpaceTabLayout2(Context context) {
        this(context, null);
    }

    public SpaceTabLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The tab container is given this fixed height; some styles later switch it to
        // WRAP_CONTENT or a fixed 36dp.
        int height = context.getResources().getDimensionPixelSize(R.dimen.tab_height);

        // Fixed to LTR so tabs always run left to right; RTL locales are handled by mirroring
        // indices in setCurrentItem and the click listener.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        scrollView = new HorizontalScrollView(context);
        scrollView.setId(R.id.tab_layout_id);
        // With fillViewport the container is stretched to the viewport width when its tabs are
        // narrower, which lets the weight 1 tabs share the extra space.
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setPadding(ScreenUtil.dpToPx(14), 0, ScreenUtil.dpToPx(14), 0);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The scroll view is pinned to the right edge in RTL languages and the left edge
        // otherwise.
        if (UrlConfig.isRtlLanguage())
            scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        else
            scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(scrollView, scrollViewParams);

        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundResource(R.color.color_fafafa);
        scrollView.addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height));

        lineView = new View(context);
        lineView.setBackgroundResource(R.color.color_fafafa);
        lineView.setId(R.id.tab_layout_line_id);
        RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(8));
        // Places the strip directly under the scroll view by its id, which is why the scroll view
        // gets an id above.
        lineViewParams.addRule(RelativeLayout.BELOW, R.id.tab_layout_id);
        addView(lineView, lineViewParams);

    }

    /**
     * 设置选中tab背景
     */
    public void setSelectTabBackground(int selectTabBackground) {
        this.selectTabBackground = selectTabBackground;
    }

    /**
     * 设置未选中tab背景
     */
    public void setUnselectTabBackground(int unselectTabBackground) {
        this.unselectTabBackground = unselectTabBackground;
    }

    /**
     * Creates one tab for the given adapter position, wires the shared click listener, and appends
     * it to the container.
     */
    private void addTab(int index, CharSequence title) {
        TabView tabView = getTabView();
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(title);
        // Style 7 tabs keep their natural width with 8dp margins on each side; all other styles
        // use weight 1 so extra container width is split evenly.
        if (style == 7) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = ScreenUtil.dpToPx(8);
            lp.rightMargin = ScreenUtil.dpToPx(8);
            tabContainer.addView(tabView, lp);
        } else {
            tabContainer.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * Marks item as selected and the rest as unselected; plus means the selection moved right,
     * reduce means left, and when both are false nothing is scrolled.
     */
    private void selectTab(int item, boolean plus, boolean reduce) {
        this.currentItem = item;
        final int childCount = tabContainer.getChildCount();
        TabView selectTab = null;
        int sumLength = 0;
        for (int j = 0; j < childCount; j++) {
            View child = tabContainer.getChildAt(j);
            int cw = child.getWidth();
            // Adds each tab's width plus 16dp for the tabs up to item when moving right, or from
            // item onward when moving left, giving sumLength.
            if (plus) {
                if (j <= item) sumLength += (cw + ScreenUtil.dpToPx(16));
            } else if (reduce) {
                if (j >= item) sumLength += (cw + ScreenUtil.dpToPx(16));
            }
            boolean isSelect = j == item;

            // Text views copy their parent's state, so this also switches any selected colors in
            // the tab's text appearance.
            child.setSelected(isSelect);
            if (isSelect) {
                ((TabView) child).setLineVisible(true);
                selectTab = (TabView) child;
            } else {
                ((TabView) child).setLineVisible(false);
            }

            // 红点刷新
            if (child instanceof SpaceTabLayout2.TabViewLineWrap) {
                ((TabViewLineWrap) child).setDotVisible(adapter.isPageEnabled(j));
            }

            // 选中时加粗
            SpaceTabLayout2.TabView tabView = (SpaceTabLayout2.TabView) child;
            // Has an effect only for tabs built with boldWhenSelected set.
            tabView.updateTypeface(isSelect);
        }
        // Scrolls only when the summed run of tabs is wider than the screen; for example, 4 tabs
        // of 300px with 48px gaps sum to 1392, which exceeds a 1080px screen.
        if (null != selectTab && sumLength > ScreenUtil.getScreenWidth()) {
            // 向右滑动选中标签页
            if (plus) {
                // Moving right brings the selected tab's left edge to the start of the scroll
                // view.
                scrollView.scrollTo(selectTab.getLeft(), 0);
            } // 向左滑动选中标签页
            else {
                // Moving left uses screen width minus sumLength as the target; with sumLength 1392
                // on a 1080px screen that is -312.
                scrollView.scrollTo(ScreenUtil.getScreenWidth() - sumLength, 0);
            }
        }
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Maps style to a tab class: 1 round, 2 rect, 3 short round, 4 gift round, 5 and 6 line wrap
     * with a dot, 7 and 8 bold-on-select with lineResId as indicator, others a plain TabView.
     */
    protected TabView getTabView() {
        switch (style) {
            case 1:
                return new TabViewRound(getContext(), 0, tabTextSize, unselectTabBackground);
            case 2:
                return new TabViewRect(getContext());
            case 4:
                return new TabViewRoundGift(getContext(), 0, tabTextSize);
            case 5:
            case 6:
                return new TabViewLineWrap(getContext(), tabTextStyle, selectedBold);
            case 3:
                return new TabViewRoundShort(getContext(), selectTabBackground, unselectTabBackground);
            case 7:
            case 8:
                return new TabView(getContext(), tabTextStyle, true, lineResId);
        }
        return new TabView(getContext(), tabTextStyle);
    }

    /**
     * Hides the strip but keeps it attached, unlike removeLineView.
     */
    public void hideLine() {
        lineView.setVisibility(View.GONE);
    }

    /**
     * Detaches the strip found by its id; the lineView field still refers to it afterwards, so
     * later background setters change a view no longer shown.
     */
    public void removeLineView() {
        View lineView = findViewById(R.id.tab_layout_line_id);
        removeView(lineView);
    }

    /**
     * Recreates all tabs from the adapter, applies style-specific layout, then reselects
     * currentItem; setAdapter must have set a non-null adapter first.
     */
    public void rebuildTabs() {
        // Old tabs are dropped, so anything set directly on them, such as setTextColorStyle
        // colors, is lost.
        tabContainer.removeAllViews();
        PageTitleProvider adapter = this.adapter;
        final int count = adapter.getCount();
        int childCount = 0;
        for (int itemIndex = 0; itemIndex < count; itemIndex++) {
            CharSequence title = adapter.getPageTitle(itemIndex);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(itemIndex, title);
            childCount++;
        }
        // Clamps the selection to the last tab when the adapter shrank; with zero pages this
        // yields -1.
        if (currentItem >= childCount) {
            currentItem = childCount-1;
        }
        switch (style) {
            case 1:
                // Style 1 centers the scroll view vertically between 14.67dp side margins instead
                // of pinning it to the top.
                RelativeLayout.LayoutParams layoutParams = (LayoutParams) scrollView.getLayoutParams();
                layoutParams.setMarginStart(ScreenUtil.dpToPx(14.67f));
                layoutParams.setMarginEnd(ScreenUtil.dpToPx(14.67f));
                // A subject of 0 clears the ALIGN_PARENT_TOP rule set in the constructor so
                // CENTER_VERTICAL can apply.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // hasPadding false drops this outer padding entirely.
                int padding = tabOutPadding != -1 ? tabOutPadding : ScreenUtil.dpToPx(8);
                if (hasPadding) {
                    scrollView.setPaddingRelative(0, padding, 0, padding);
                } else {
                    scrollView.setPaddingRelative(0, 0, 0, 0);
                }
                tabContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                // tabInPadding of 0 means unset and falls back to 2dp of padding on all four sides
                // of the container.
                padding = tabInPadding != 0 ? tabInPadding : ScreenUtil.dpToPx(2);
                tabContainer.setPaddingRelative(padding, padding, padding, padding);
                // The light gray container background uses padding plus 15dp as its value, so the
                // default 2dp padding gives 17dp.
                BackgroundBuilder.factory.setView(tabContainer)
                        .setSolidColor(HSingApplication.getResColor(R.color.light_gray), padding + ScreenUtil.dpToPx(15));

                lineView.setVisibility(View.GONE);
                setBackgroundColor(getResources().getColor(R.color.color_fafafa));
                break;
            case 2:
                // Style 2 wraps the tabs in a white rounded shape with 2dp padding and hides the
                // strip.
                tabContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                tabContainer.setPaddingRelative(ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2),
                        ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2));
                tabContainer.setBackgroundResource(R.drawable.shape_round_white3);
                lineView.setVisibility(View.GONE);
                break;
            case 3:
                // Style 3 uses a fixed 36dp row and a scroll view only as wide as its content.
                tabContainer.getLayoutParams().height = ScreenUtil.dpToPx(36);
                scrollView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                // Starts at 1 so only the gaps between tabs get a 10dp start margin, not the first
                // tab.
                for (int j = 1; j < tabContainer.getChildCount(); j++) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabContainer.getChildAt(j).getLayoutParams();
                    params.setMarginStart(ScreenUtil.dpToPx(10));
                }
                lineView.setVisibility(View.GONE);
                setBackgroundColor(Color.TRANSPARENT);
                break;
            case 4:
                RelativeLayout.LayoutParams layoutParams2 = (LayoutParams) scrollView.getLayoutParams();
                layoutParams2.setMarginStart(ScreenUtil.dpToPx(14.67f));
                layoutParams2.setMarginEnd(ScreenUtil.dpToPx(14.67f));
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
                layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
                int padding2 = tabOutPadding != -1 ? tabOutPadding : ScreenUtil.dpToPx(8);
                scrollView.setPaddingRelative(0, padding2, 0, padding2);
                tabContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                padding2 = tabInPadding != 0 ? tabInPadding : ScreenUtil.dpToPx(2);
                tabContainer.setPaddingRelative(padding2, padding2, padding2, padding2);
                tabContainer.setBackgroundResource(R.drawable.shape_10_ffffff_round_15);
                lineView.setVisibility(View.GONE);
                setBackground(null);
                break;
            case 5:
                // Styles 5, 6 and 0 need real tab widths, so they wait for layout through a global
                // layout listener on the last tab.
                scrollView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                TabViewLineWrap lastTabView = (TabViewLineWrap) tabContainer.getChildAt(childCount - 1);
                int finalChildCount0 = childCount;
                lastTabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes before the last tab is measured are ignored; once its
                        // width is nonzero the listener removes itself so the widening runs once.
                        if (lastTabView.getWidth() != 0) {
                            lastTabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int sumWidth = 0;
                            for (int j = 0; j < finalChildCount0; j++) {
                                sumWidth += tabContainer.getChildAt(j).getWidth();
                            }
                            // Style 5 spreads leftover screen width evenly as minimum widths; 4
                            // tabs totaling 800px on a 1080px screen leave 280, so each minimum
                            // grows by 70.
                            int mod = ScreenUtil.getScreenWidth() - sumWidth;
                            if (mod > 0) {
                                for (int j = 0; j < finalChildCount0; j++) {
                                    tabContainer.getChildAt(j).setMinimumWidth(tabContainer.getChildAt(j).getWidth() + mod / finalChildCount0);
                                }
                                tabContainer.requestLayout();
                            }
                        }
                    }
                });
                break;
            case 6:
                // Style 6 gives each tab a fixed extra width after the first layout instead of
                // filling the screen.
                scrollView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                int finalChildCount = childCount;
                TabViewLineWrap lastTabView2 = (TabViewLineWrap) tabContainer.getChildAt(childCount - 1);
                lastTabView2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (lastTabView2.getWidth() != 0) {
                            lastTabView2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            for (int j = 0; j < finalChildCount; j++) {
                                View childView = tabContainer.getChildAt(j);
                                int width = tabContainer.getChildAt(j).getWidth();
                                // The first tab grows by 16dp and every other tab by 24dp.
                                if (j == 0) {
                                    childView.getLayoutParams().width = width + ScreenUtil.dpToPx(16);
                                } else {
                                    childView.getLayoutParams().width = width + ScreenUtil.dpToPx(24);
                                }
                            }
                            tabContainer.requestLayout();
                        }
                    }
                });
                break;
            case 0:
                // Style 0 fills the screen width by widening each tab, accounting for the scroll
                // view's space around the container.
                scrollView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                TabView lastTabView3 = (TabView) tabContainer.getChildAt(childCount - 1);
                lastTabView3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (lastTabView3.getWidth() != 0) {
                            lastTabView3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int sumWidth = 0;
                            for (int j = 0; j < count; j++) {
                                sumWidth += tabContainer.getChildAt(j).getWidth();
                            }
                            // Subtracts the scroll view's width beyond the container, such as its
                            // 14dp side padding; screen 1080, tabs 900, and an 84px difference
                            // leave 96, or 32 per tab for 3 tabs.
                            int mod = ScreenUtil.getScreenWidth() - sumWidth - (scrollView.getWidth() - tabContainer.getWidth());

                            if (mod > 0) {
                                for (int j = 0; j < count; j++) {
                                    tabContainer.getChildAt(j).getLayoutParams().width = tabContainer.getChildAt(j).getWidth() + mod / count;
                                }
                                // The remainder lost to integer division goes to the last tab: mod
                                // 100 over 3 tabs gives 33 each, and the last tab gets the 1 left
                                // over.
                                if (autoSize) {
                                    lastTabView3.getLayoutParams().width += mod - mod / count * count;
                                }

                                tabContainer.requestLayout();
                            }


                        }
                    }
                });
                break;
        }
        // Style rules above changed layout params in place, so a new layout pass is requested.
        requestLayout();
        // Selection is posted so it runs after this rebuild returns; with plus and reduce false it
        // only updates states and never scrolls.
        ThreadPoolManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                selectTab(currentItem, false, false);
            }
        });
    }

    /**
     * Updates every tab's red dot from adapter.isPageEnabled; each tab must be a TabViewLineWrap,
     * that is style 5 or 6.
     */
    public void refreshDots() {
        PageTitleProvider adapter = this.adapter;
        final int count = adapter.getCount();
        for (int itemIndex = 0; itemIndex < count; itemIndex++) {
            boolean enabled = adapter.isPageEnabled(itemIndex);
            TabViewLineWrap tab = (TabViewLineWrap) tabContainer.getChildAt(itemIndex);
            tab.setDotVisible(enabled);
        }
    }

    /**
     * Replaces the title source and rebuilds all tabs at once.
     */
    public void setAdapter(PageTitleProvider adapter) {
        this.adapter = adapter;
        rebuildTabs();
    }

    /**
     * Overload taking a color int; it only colors the strip and makes the scroll view and
     * container transparent. The setBackground(null) call in rebuildTabs cannot match it and goes
     * to View.setBackground.
     */
    public void setBackground(int color) {
        scrollView.setBackgroundResource(R.color.transparent);
        tabContainer.setBackgroundResource(R.color.transparent);
        lineView.setBackgroundColor(color);
    }

    /**
     * Index of the selected tab in container order; in RTL languages this is the mirrored index,
     * not the adapter position.
     */
    private int currentItem = 0;

    /**
     * Selects a page by adapter position; the direction of movement decides how selectTab scrolls.
     */
    public void setCurrentItem(int item) {
        if (UrlConfig.isRtlLanguage()) {
            // In RTL the position is mirrored: with 5 pages, position 1 becomes tab 3.
            item = adapter.getCount() - 1 - item;
            // Before the container has been laid out, tab widths are all zero, so the selection is
            // retried later, always treated as a move to the right.
            if (tabContainer.getWidth() == 0) {
                int it = item;
                this.postDelayed(() -> selectTab(it, true, false), 800);//必须延时否则tabContainer.width =0 的问题
                return;
            }
        }
        selectTab(item, currentItem < item, currentItem > item);
    }

    public void setHasPadding(boolean hasPadding) {
        this.hasPadding = hasPadding;
    }

    public void setLineResId(int lineResId) {
        this.lineResId = lineResId;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * Receives adapter positions, already mirrored back in RTL, and must be set before any tab is
     * clicked because it is called without a null check.
     */
    private OnTabSelectedListener onTabClickListener;

    public void setOnTabClickListener(OnTabSelectedListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * One listener shared by all tabs; it reads the tapped tab's index, ignores taps on the
     * already selected tab, and reports the new adapter position.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            SpaceTabLayout2.TabView tabView = (SpaceTabLayout2.TabView) v;
            // currentItem and the tab index are both container positions, so they can be compared
            // directly even in RTL.
            int oldSelected = currentItem;
            final int newSelected = tabView.getIndex();

            if (oldSelected != newSelected) {
                int result = newSelected;

                // Converts the container position back to an adapter position, which
                // setCurrentItem then mirrors again to select the same tab.
                if (UrlConfig.isRtlLanguage()) { // 校正回到当前的item
                    result = adapter.getCount() - 1 - newSelected;
                }
                setCurrentItem(result);
                onTabClickListener.onTabSelected(result);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 设置整个tab栏的背景颜色
     */
    public void setTabLayoutBackgroundColor(int color) {
        // Applies one color to the scroll view, container, strip and this layout, replacing any
        // shaped container background set by the style.
        scrollView.setBackgroundColor(color);
        tabContainer.setBackground(null);
        tabContainer.setBackgroundColor(color);
        lineView.setBackgroundColor(color);
        setBackgroundColor(color);
    }

    /**
     * 修改linearLayout颜色
     */
    public void setTabLinearLayoutColor(int color) {
        // Repaints the container background through BackgroundBuilder using the given color and a
        // 29dp value.
        BackgroundBuilder.factory.setView(tabContainer)
                .setSolidStroke(color, ScreenUtil.dpToPx(29),
                        0, 0);
    }

    /**
     * Pass -1 to return to the 8dp default used by styles 1 and 4.
     */
    public void setTabOutPadding(int padding) {
        this.tabOutPadding = padding;
    }

    /**
     * Pass 0 to return to the 2dp default used by styles 1 and 4.
     */
    public void setTabInPadding(int padding) {
        this.tabInPadding = padding;
    }

    /**
     * Text size in pixels for style 1 tabs; 0 keeps the size from their text appearance.
     */
    private int tabTextSize;
    private boolean selectedBold;

    public void setSelectedBold(boolean selectedBold) {
        this.selectedBold = selectedBold;
    }

    public void setTabTextSize(int tabTextSize) {
        this.tabTextSize = tabTextSize;
    }

    /**
     * Text appearance resource for plain and line wrap tabs; 0 picks each class's default style.
     */
    private int tabTextStyle;

    public void setTabTextStyle(int tabTextStyle) {
        this.tabTextStyle = tabTextStyle;
    }

    /**
     * Also sets the container gravity now: centered for styles 7 and 8, start-aligned otherwise.
     */
    public void setStyle(int style) {
        this.style = style;
        if (style != 7 && style != 8) {
            tabContainer.setGravity(Gravity.START);
        } else {
            tabContainer.setGravity(Gravity.CENTER);
        }
    }

    /**
     * The argument is a color state list resource applied to the text of tabs that exist now;
     * rebuilding creates tabs without it.
     */
    public void setTextColorStyle(int tabTextStyle) {
        int childCount = tabContainer.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View child = tabContainer.getChildAt(j);
            ((TabView) child).textView.setTextColor(getResources().getColorStateList(tabTextStyle));
        }
    }

    /**
     * Base tab: a centered label and a small bottom indicator shown only while selected;
     * subclasses replace initViews and usually setLineVisible.
     */
    public static class TabView extends RelativeLayout {
        /**
         * Position of this tab in the container, assigned by addTab and returned to the click
         * listener.
         */
        private int index;
        protected HSingTextXView textView;
        protected ImageView lineIndicator;
        /**
         * Read by initViews, so constructors set it before calling initViews.
         */
        protected int textStyleRes;
        protected int lineDrawableRes = R.drawable.shape_bg_theme_round;
        /**
         * Stored for subclasses; the base initViews does not use it or textSizePx.
         */
        protected int heightPx;
        protected int textSizePx;
        protected boolean boldWhenSelected = false;

        public TabView(Context context) {
            super(context);
            initViews();
        }

        /**
         * Runs from every constructor after its fields are set; overrides run before subclass
         * constructor bodies, so they cannot use fields assigned there.
         */
        protected void initViews() {
            textView = new HSingTextXView(getContext());
            LayoutParams textViewParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(CENTER_IN_PARENT);
            // Lets the label's color state list follow the tab's selected state set in selectTab.
            textView.setDuplicateParentStateEnabled(true);
            textView.setFakeBold(true);
            textView.setTextAppearance(getContext(), textStyleRes == 0 ? R.style.TabTextStyle2 : textStyleRes);
            int _14 = getResources().getDimensionPixelSize(R.dimen._14px);
            textView.setCompoundDrawablePadding(_14);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setPaddingRelative(ScreenUtil.dpToPx(6), 0, ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(0));

            addView(textView, textViewParams);

            lineIndicator = new ImageView(getContext());
            // In the 4-argument constructor this is the caller's lineResId, so a lineResId of 0
            // leaves the indicator with no background.
            lineIndicator.setBackgroundResource(lineDrawableRes);
            LayoutParams lineParams = new LayoutParams(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(3));
            lineParams.addRule(CENTER_HORIZONTAL);
            lineParams.addRule(ALIGN_PARENT_BOTTOM);
            lineParams.bottomMargin = ScreenUtil.dpToPx(5);
            addView(lineIndicator, lineParams);
        }

        // 选中时加粗
        public void updateTypeface(boolean isSelect) {
            // Tabs built without the bold flag keep whatever typeface their text appearance gives.
            if (boldWhenSelected) {
                if (isSelect) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        }

        public int getIndex() {
            return index;
        }

        public CharSequence getText() {
            return textView.getText();
        }

        /**
         * Shows the indicator for the selected tab; unselected tabs hide it.
         */
        public void setLineVisible(boolean visible) {
            if (visible) {
                lineIndicator.setVisibility(View.VISIBLE);
            } else {
                // With the TabTextStyleInvisible appearance the hidden indicator keeps its space,
                // so tab heights do not change on selection; otherwise it is removed from layout.
                if (textStyleRes == R.style.TabTextStyleInvisible) {
                    lineIndicator.setVisibility(View.INVISIBLE);
                } else {
                    lineIndicator.setVisibility(View.GONE);
                }
            }
        }

        public void setText(CharSequence text) {
            this.textView.setText(text);
        }

        public TabView(Context context, int textStyleRes) {
            super(context);
            this.textStyleRes = textStyleRes;
            initViews();
        }


        public TabView(Context context, int heightPx, int textSizePx) {
            super(context);
            this.heightPx = heightPx;
            this.textSizePx = textSizePx;
            initViews();
        }

        /**
         * Used by styles 7 and 8 and by TabViewLineWrap; sets style, bold flag and indicator
         * drawable before initViews.
         */
        public TabView(Context context, int textStyle, boolean bold, int lineResId) {
            super(context);
            this.textStyleRes = textStyle;
            this.boldWhenSelected = bold;
            this.lineDrawableRes = lineResId;
            initViews();
        }
    }

    /**
     * Style 2 tab: a full-width 22.67dp label whose background marks selection; it creates no
     * lineIndicator, so setLineVisible must stay overridden.
     */
    private static class TabViewRect extends TabView {
        public TabViewRect(Context context) {
            super(context);
        }

        @Override
        protected void initViews() {
            textView = new HSingTextXView(getContext());
            LayoutParams textViewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(22.67f));
            textViewParams.addRule(CENTER_IN_PARENT);
            textView.setDuplicateParentStateEnabled(true);
            textView.setTextAppearance(getContext(), R.style.TabTextStyle2);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            addView(textView, textViewParams);
        }

        /**
         * Selected tabs get a white rounded background, others the app background color.
         */
        @Override
        public void setLineVisible(boolean visible) {
            if (visible) {
                textView.setBackgroundResource(R.drawable.shape_round8_white);
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.bg_color));
            }
        }
    }

    /**
     * Style 3 pill tab at least 62dp wide and 26dp tall; selection is shown by swapping the label
     * background.
     */
    public static class TabViewRoundShort extends TabView {
        private int selectedBackgroundRes = 0;
        private int unselectedBackgroundRes = 0;

        /**
         * These assignments run after initViews, which is fine because the backgrounds are read
         * only in setLineVisible.
         */
        public TabViewRoundShort(Context context, int selectedBackgroundRes, int unselectedBackgroundRes) {
            super(context);
            this.selectedBackgroundRes = selectedBackgroundRes;
            this.unselectedBackgroundRes = unselectedBackgroundRes;
        }

        @Override
        protected void initViews() {
            textView = new HSingTextXView(getContext());
            textView.setMinimumWidth(ScreenUtil.dpToPx(62));
            textView.setPaddingRelative(ScreenUtil.dpToPx(10), 0, ScreenUtil.dpToPx(10), 0);
            LayoutParams textViewParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    ScreenUtil.dpToPx(26));
            textViewParams.addRule(CENTER_IN_PARENT);
            textView.setDuplicateParentStateEnabled(true);
            textView.setTextAppearance(getContext(), R.style.TabTextStyleRoundShort);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            addView(textView, textViewParams);
        }

        /**
         * A resource id of 0 falls back to a left-to-right theme gradient when selected and a
         * white shape with 13dp rounding when not.
         */
        @Override
        public void setLineVisible(boolean visible) {
            if (visible) {
                if (selectedBackgroundRes != 0)
                    textView.setBackgroundResource(selectedBackgroundRes);
                else
                    BackgroundBuilder.factory.setView(textView)
                            .setBackground(new int[]{HSingApplication.getResColor(R.color.zhuti_jianbian_start), HSingApplication.getResColor(R.color.zhuti_jianbian_end)},
                                    GradientDrawable.Orientation.LEFT_RIGHT, 0, ScreenUtil.dpToPx(13), 0, 0);
            } else {
                if (unselectedBackgroundRes != 0)
                    textView.setBackgroundResource(unselectedBackgroundRes);
                else BackgroundBuilder.factory.setView(textView)
                        .setSolidColor(Color.WHITE, ScreenUtil.dpToPx(13));
            }
        }
    }

    /**
     * Style 1 tab: a full-width label, 24dp tall unless heightPx is set, with a white rounded
     * background when selected.
     */
    public static class TabViewRound extends TabView {
        private int unselectedBackgroundRes = 0;

        /**
         * getTabView passes 0 for heightPx, so the 24dp default applies.
         */
        public TabViewRound(Context context, int heightPx, int textSizePx, int unselectedBackgroundRes) {
            super(context, heightPx, textSizePx);
            this.unselectedBackgroundRes = unselectedBackgroundRes;
        }

        @Override
        protected void initViews() {
            textView = new HSingTextXView(getContext());
            LayoutParams textViewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    heightPx == 0 ? ScreenUtil.dpToPx(24) : heightPx);
            textViewParams.addRule(CENTER_IN_PARENT);
            textView.setDuplicateParentStateEnabled(true);
            textView.setTextAppearance(getContext(), R.style.TabTextStyle3);
            // A size of 0 keeps the size from TabTextStyle3.
            if (textSizePx != 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            addView(textView, textViewParams);
        }

        /**
         * Unselected tabs use the given resource, or are transparent when it is 0.
         */
        @Override
        public void setLineVisible(boolean visible) {
            if (visible) {
                textView.setBackgroundResource(R.drawable.shape_bg_white_tab_round);
            } else {
                if (unselectedBackgroundRes != 0) textView.setBackgroundResource(unselectedBackgroundRes);
                else textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Style 4 tab: like TabViewRound but 26dp tall by default, with a dark rounded background when
     * selected.
     */
    public static class TabViewRoundGift extends TabView {


        public TabViewRoundGift(Context context, int heightPx, int textSizePx) {
            super(context, heightPx, textSizePx);
        }

        @Override
        protected void initViews() {
            textView = new HSingTextXView(getContext());
            LayoutParams textViewParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    heightPx == 0 ? ScreenUtil.dpToPx(26) : heightPx);
            textViewParams.addRule(CENTER_IN_PARENT);
            textView.setDuplicateParentStateEnabled(true);
            textView.setTextAppearance(getContext(), R.style.TabTextStyleRoundGift);
            if (textSizePx != 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            addView(textView, textViewParams);
        }

        @Override
        public void setLineVisible(boolean visible) {
            if (visible) {
                textView.setBackgroundResource(R.drawable.shape_30_000000_round_14);
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Tab for styles 5 and 6 with a 6dp red dot at the label's top-right corner, toggled from the
     * adapter's isPageEnabled.
     */
    public static class TabViewLineWrap extends TabView {
        private View dotView;

        /**
         * Always uses the theme round drawable id, but its initViews paints the indicator itself
         * and does not read it.
         */
        public TabViewLineWrap(Context context, int textStyle, boolean textBold) {
            super(context, textStyle, textBold, R.drawable.shape_bg_theme_round);
        }

        /**
         * textSizePx is still 0 when this runs from the constructor, so the label size comes from
         * the text appearance.
         */
        @Override
        protected void initViews() {
            textView = new HSingTextXView(getContext());
            LayoutParams textViewParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(CENTER_IN_PARENT);
            textView.setDuplicateParentStateEnabled(true);
            textView.setTextAppearance(getContext(), textStyleRes == 0 ? R.style.TabTextStyle7 : textStyleRes);
            int _14 = getResources().getDimensionPixelSize(R.dimen._14px);
            textView.setCompoundDrawablePadding(_14);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            // Gives the label an id so the dot's ALIGN_RIGHT and ALIGN_TOP rules can reference it
            // inside this tab.
            textView.setId(R.id.tv_tab_item);
            textView.setMaxLines(1);

            if (textSizePx > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            textView.setPaddingRelative(ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(6)
                    , ScreenUtil.dpToPx(3));
            addView(textView, textViewParams);

            dotView = new View(getContext());
            // Rounds the dot with a 6dp value, the same as its 6dp by 6dp size set below.
            BackgroundBuilder.factory.setView(dotView).setSolidColor(Color.parseColor("#FF3737"), ScreenUtil.dpToPx(6));
            LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lps.width = ScreenUtil.dpToPx(6);
            lps.height = ScreenUtil.dpToPx(6);
            lps.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
            lps.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
            addView(dotView, lps);

            // Indicator is a 15dp by 2.67dp bar 6.67dp above the bottom, colored directly rather
            // than from lineDrawableRes.
            lineIndicator = new ImageView(getContext());
            BackgroundBuilder.factory.setView(lineIndicator).setSolidColor(HSingApplication.getResColor(R.color.color_ff4e4e), ScreenUtil.dpToPx(1));

            LayoutParams lineParams = new LayoutParams(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(2.67f));
            lineParams.addRule(CENTER_HORIZONTAL);
            lineParams.addRule(ALIGN_PARENT_BOTTOM);
            lineParams.bottomMargin = ScreenUtil.dpToPx(6.67f);
            addView(lineIndicator, lineParams);
        }

        //小红点
        public void setDotVisible(boolean enabled) {
            // dotView is created in initViews, so this returns early only if that has not run.
            if (null == dotView) return;
            if (enabled) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
        }
    }
}
