/*
 * Shows a bottom-anchored dialog of emoji packs. Each pack that has not expired becomes a tab icon
 * in mContentLayout plus one GridView page per eight emoticons, and the pages of all packs sit end
 * to end in a single ViewPager. Page changes flow from the ViewPager into onPageSelected, which
 * asks every EmojiTab to update its highlight; the tab whose page range holds the current page
 * calls refreshTabRange, which limits the MagicIndicator to that tab's pages. Tapping an emoji
 * finds the grid at the current pager position and sends that emoticon through KRoomJNI, unless
 * the local user info is missing or has role 2000.
 */
package com.quavovo.hsing.room.kroom;

import JNI.pack.KRoomJNI;
import JNI.pack.RoomRouter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.fragment.BasicFragment;
import com.quavovo.hsing.model.KRoomUserInfo;
import com.quavovo.hsing.utils.BackgroundBuilder;
import com.quavovo.hsing.utils.EmojiUtil;
import com.quavovo.hsing.utils.Logger;
import com.quavovo.hsing.utils.ResourceProvider;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.image.loader.ImageLoader;
import com.quavovo.hsing.views.KRoomBagEmojiGridView;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.DummyPagerTitleView;

public class KRoomEmojiDialog extends BasicFragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = KRoomEmojiDialog.class.getSimpleName();

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.indicator)
    MagicIndicator mIndicator;

    @BindView(R.id.bottom_tab_content_layout)
    LinearLayout mContentLayout;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView. Each index of
     * gridViews below is also the global ViewPager position, because populateTabs appends pages
     * tab by tab and GridPagerAdapter reads this same list.
     */
    private Unbinder unbinder;
    //表情gridview集合
    private ArrayList<GridView> gridViews = new ArrayList<>();
    //当前Tab的页数
    private int pageCount;
    //当前页码
    private int currentPage;
    //当前Tab的起始页码
    private int firstPage;
    /**
     * Set in onAttach and used by setupNavigator, which runs from onActivityCreated, after attach.
     */
    private Context context;
    private CommonNavigator navigator;
    /**
     * Holds the gridViews list itself, so added pages appear only after notifyDataSetChanged is
     * called on it.
     */
    private GridPagerAdapter pagerAdapter;

    public KRoomEmojiDialog() {

    }

    /**
     * The arguments bundle is empty and nothing in this class reads it.
     */
    public static KRoomEmojiDialog newInstance() {
        KRoomEmojiDialog dialog = new KRoomEmojiDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.KRoomEmojiDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_layout_kroom_emoji, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because setupPager needs the views bound in onCreateView and the context
        // stored in onAttach.
        setupPager();
    }

    private void setupPager() {
        // Clearing both lists first keeps a repeated call from duplicating tabs and pages.
        gridViews.clear();
        mContentLayout.removeAllViews();
        //构建指示器和翻页页面
        pagerAdapter = new GridPagerAdapter(gridViews);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(this);
        // The navigator must exist before populateTabs, because populateTabs ends in
        // onPageSelected, which can reach refreshTabRange and navigator.notifyDataSetChanged.
        setupNavigator();
        // pageCount is still zero here, so the indicator gets width zero and stays hidden until a
        // tab is selected.
        updateIndicatorWidth();
        //构建Tab
        populateTabs();
    }

    private void setupNavigator() {
        mIndicator.setBackground(context.getResources().getDrawable(R.drawable.shape_10_000000_round_1));
        navigator = new CommonNavigator(context);
        navigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts only the current tab's pages, not the whole pager, so the indicator shows
                // one mark per page of the selected pack.
                return pageCount;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                float lineWidth = ScreenUtil.dpToPx(9.6f);
                float lineHeight = ScreenUtil.dpToPx(1.92f);
                float roundRadius = ScreenUtil.dpToPx(1);
                linePagerIndicator.setLineWidth(lineWidth);
                linePagerIndicator.setLineHeight(lineHeight);
                linePagerIndicator.setRoundRadius(roundRadius);
                linePagerIndicator.setColors(Color.parseColor("#9F9F9F"));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The navigator needs one title view per page for the line indicator to track, but
                // these placeholders show nothing.
                DummyPagerTitleView view = new DummyPagerTitleView(context);
                return view;
            }
        };
        navigator.setAdapter(commonNavigatorAdapter);
        mIndicator.setNavigator(navigator);
    }

    private void updateIndicatorWidth() {
        ViewGroup.LayoutParams layoutParams = mIndicator.getLayoutParams();
        // Width grows by 9.6 dp per page, which matches the line width in getIndicator. A
        // three-page tab gives 28.8 dp.
        layoutParams.width = ScreenUtil.dpToPx(9.6f) * pageCount;
        mIndicator.setLayoutParams(layoutParams);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when a tab has one
        // page or none.
        mIndicator.setVisibility(pageCount > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private void populateTabs() {
        int nextTabStartPage = 0;
        for (EmojiUtil.EmoticonBag bag : EmojiUtil.getBags()) {
            // A pack whose endTime is not after the current time gets no tab and no pages, and
            // nextTabStartPage does not advance for it.
            if (bag.endTime <= System.currentTimeMillis()) continue;
            int emojiCount = bag.emoticonNum;
            // 每页8个表情
            int residual = emojiCount % 8;
            // This is ceiling division. 19 emoticons give 19 / 8 = 2 pages, plus one for the
            // remainder 3, so 3 pages. 16 give exactly 2. 0 give no pages but still get a tab.
            int tabPageCount = emojiCount / 8;
            if (residual != 0) tabPageCount++;
            // The tab records the global page where its pack starts. With packs of 3 and 2 pages,
            // the second tab covers pages 3 and 4.
            EmojiTab tab = new EmojiTab(this, mViewPager, bag.bid, bag.picUrl, nextTabStartPage, tabPageCount);
            mContentLayout.addView(tab);
            for (int i = 0; i < tabPageCount; i++) {
                // Each grid receives its page index within the pack, the pack's full emoticon
                // list, and this dialog as its item-click listener.
                KRoomBagEmojiGridView gridView = new KRoomBagEmojiGridView(getContext(), i, bag.emoticons, KRoomEmojiDialog.this);
                gridViews.add(gridView);
            }
            nextTabStartPage += tabPageCount;
        }
        pagerAdapter.notifyDataSetChanged();
        // Fires selection by hand for the current item, which highlights the right tab and limits
        // the indicator to that tab's pages.
        onPageSelected(mViewPager.getCurrentItem());
    }

    /**
     * Ignores any range that does not hold currentPage, so only the selected tab can rescope the
     * indicator. With start 3, count 2 and currentPage 4, firstPage becomes 3, pageCount becomes
     * 2, and the indicator marks index 4 - 3 = 1.
     */
    private void refreshTabRange(int start, int count) {
        if (!(start <= currentPage && currentPage < start + count)) return;

        firstPage = start;
        pageCount = count;
        navigator.notifyDataSetChanged();
        mIndicator.onPageSelected(currentPage - firstPage);
        updateIndicatorWidth();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Shifts the global pager position into the current tab's range, so the indicator animates
        // relative to firstPage.
        mIndicator.onPageScrolled(position - firstPage, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mIndicator.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageSelected(int position) {
        // Must be set before the loop, because refreshTabRange checks each range against
        // currentPage.
        currentPage = position;
        for (int i = 0; i < mContentLayout.getChildCount(); i++) {
            ((EmojiTab) mContentLayout.getChildAt(i)).updateSelection(position);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        KRoomUserInfo userInfo = RoomRouter.getUserInfo(HSingApplication.getInstance().getUid());
        // Each early return still calls the tracking helper before leaving, so the tap is recorded
        // even when no emoji is sent.
        if (userInfo == null){
            ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.net_is_invalid_tip));
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            return;
        }
        if (userInfo.getRole() == 2000) {
            ToastUtil.showPlainText(HSingApplication.getInstance(), ResourceProvider.getInstance().getString(R.string.you_ban_to_post));
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            return;
        }
        // This local hides the field. Reading the pager directly gives the page whose grid was
        // tapped.
        int currentPage = mViewPager.getCurrentItem();
        // This works because gridViews indices match pager positions. Here i is the position
        // inside that page's grid, which getEmojiItem maps to an emoticon.
        KRoomBagEmojiGridView emojiGrid = ((KRoomBagEmojiGridView) gridViews.get(currentPage));
        EmojiUtil.Emoticon emoticon = emojiGrid.getEmojiItem(i);
        // Sends the pack id and emoticon id together with the user's own uid from RoomRouter.
        KRoomJNI.sendEmoji(emoticon.bid, emoticon.id, RoomRouter.getMyUid());
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
    }

    @Override
    public void onStart() {

        super.onStart();

        // With no dialog there is no window to size or place, so onStart stops after the
        // superclass call.
        Dialog dialog = getDialog();
        if (null == dialog)
            return;

        Window window = dialog.getWindow();
        if (null == window) {
            Logger.logDebug(TAG, "window can not be null.");
            return;
        }

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.0f; // 去掉遮罩

        // The dim flag is set, but with dimAmount at zero the area behind the window stays
        // undimmed.
        wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        // Each early return from here skips setAttributes and setGravity, leaving the window's
        // size and position unchanged.
        if (null == activity) {
            Logger.logDebug(TAG, "activity can not be null.");
            return;
        }
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 设置宽度
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 设置高度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 设置底部边距
        float bottomAdjustment = ScreenUtil.dpToPx(49 + 5);
        // verticalMargin is a fraction of the screen height. If 54 dp is 162 px on a screen 2000
        // px tall, the ratio is 0.081, which lifts the window about 162 px above the bottom.
        float marginBottomRatio = bottomAdjustment * 1.0f / ScreenUtil.getScreenHeight();
        wl.verticalMargin = marginBottomRatio;

        // 应用到窗口上
        window.setAttributes(wl);

        // With BOTTOM gravity, the vertical margin pushes the window up from the bottom edge of
        // the screen.
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Serves the shared gridViews list as pages, using each GridView as both the page view and its
     * key object.
     */
    private static class GridPagerAdapter extends PagerAdapter {

        private final List<GridView> gridViews;

        private GridPagerAdapter(List<GridView> pageViews) {
            gridViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(gridViews.get(position), 0);
            return gridViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate every page on each
            // notifyDataSetChanged, so a rebuilt list never leaves old grids on screen.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The identity check matches because instantiateItem returns the same view it added.
            return view == object;
        }
    }

    /**
     * An icon button for one pack. A click jumps the pager to the pack's first page, and a rounded
     * highlight shows while the current page lies in [tabStartPage, tabStartPage + pageCount).
     */
    private static class EmojiTab extends FrameLayout {
        private KRoomEmojiDialog dialog;
        private ViewPager viewPager;
        private int tabStartPage;
        private int pageCount;

        private View selectedOverlay;

        public EmojiTab(KRoomEmojiDialog dialog, ViewPager viewPager, int bid, String picUrl, int tabStartPage, int pageCount) {
            // Built with the application context rather than the dialog's context.
            super(HSingApplication.getInstance());
            this.dialog = dialog;
            this.viewPager = viewPager;
            this.tabStartPage = tabStartPage;
            this.pageCount = pageCount;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ScreenUtil.dpToPx(38.4f),
                    ScreenUtil.dpToPx(24.96f));
            // The tab with bid 0 gets no start margin and starts with its highlight visible. Every
            // other tab starts unhighlighted until updateSelection marks it.
            if (bid != 0) lp.setMarginStart(ScreenUtil.dpToPx(8));
            setLayoutParams(lp);

            setOnClickListener((v) -> {
                int currentPage = viewPager.getCurrentItem();
                // Clicking a tab whose pages are already showing keeps the current page instead of
                // jumping back to the tab's first page.
                if (!(tabStartPage <= currentPage && currentPage < tabStartPage + this.pageCount)) {
                    viewPager.setCurrentItem(this.tabStartPage);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            selectedOverlay = new View(getContext());
            if (bid != 0) selectedOverlay.setVisibility(INVISIBLE);
            BackgroundBuilder.ShapeBuilder.with(selectedOverlay)
                    .setRoundedBackground(0xFFE9E9EB, ScreenUtil.dpToPx(17), 0, 0);
            addView(selectedOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (bid == 0) {
                imageView.setImageResource(R.drawable.emoji_default);
            } else {
                // The placeholder drawable shows until the image loader fills in picUrl.
                imageView.setImageResource(R.drawable.emoji_gray);
                ImageLoader.getInstance().showUrl(imageView, picUrl);
            }
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void updateSelection(int page) {
            boolean selected;
            // Page 4 is inside a tab that starts at 3 with 2 pages; page 5 is not.
            if (tabStartPage <= page && page < tabStartPage + pageCount) {
                selected = true;
                if (selectedOverlay.getVisibility() != VISIBLE) {
                    selectedOverlay.setVisibility(VISIBLE);
                }
            } else {
                selected = false;
                selectedOverlay.setVisibility(INVISIBLE);
            }
            if (selected) {
                // Only the selected tab calls back, and refreshTabRange checks currentPage again,
                // so the indicator follows the tab that holds the dialog's current page.
                dialog.refreshTabRange(tabStartPage, pageCount);
            }
        }
    }

}
