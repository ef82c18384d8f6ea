/*
 * Shows gift items in a paged grid, eight per page, with a line indicator and an empty-state view,
 * and turns item clicks into callbacks. updateGifts filters the incoming list and skips work when
 * the list matches the current gifts. Otherwise it copies the list into giftItems, reuses or
 * creates GiftInputGridView pages through setGiftItems, and calls resetPages to refresh the
 * indicator and adapter and return to page 0. Clicks from onItemClick or selectGiftAt go to
 * handleGiftClick, which maps the page-relative position back into giftItems through currentPage,
 * runs the availability checks and reports to the GiftViewPageCallback. The views are looked up in
 * onFinishInflate, so inflation must finish before updateGifts, and setCallback must be called
 * before any click is handled.
 */
package com.quavovo.hsing.ui.gift;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.PagerViewAdapter;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.FriendsSongMenuGiftItem;
import com.quavovo.hsing.room.kroom.helper.RoomModuleHub;
import com.quavovo.hsing.utils.GiftIconCache;
import com.quavovo.hsing.utils.ReportUtil;
import com.quavovo.hsing.utils.GiftResManager;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.KRoomHandler;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.NoDataView2;
import com.quavovo.hsing.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import JNI.pack.RoomRouter;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.DummyPagerTitleView;

/**
 * 礼物和背包项列表视图
 */
public class GiftViewPage extends RelativeLayout implements AdapterView.OnItemClickListener,
        ViewPager.OnPageChangeListener {
    //礼物或者背包项项目点击回调
    public interface GiftViewPageCallback {
        /**
         * position is relative to the grid page, not to the whole gift list. isTabClick is true
         * when the selection came from selectGiftAt and false when it came from a user tap.
         */
        void onGiftSelected(GiftViewPage giftViewPage, GiftInputGridView giftGrid, int position, FriendsSongMenuGiftItem pageItem, boolean isTabClick);

        /**
         * Called when the tapped item cannot be sent now: a free ticket outside a room, resources
         * still loading, or a global gift.
         */
        void onGiftUnavailable();
    }

    private final Context context;
    /**
     * This same list backs pagerAdapter and the navigator's count, so changing it changes what
     * they show after notifyDataSetChanged.
     */
    private final List<GiftInputGridView> pages = new ArrayList<>();
    /**
     * This holds the filtered list that is on screen. Its index is always currentPage * 8 plus the
     * position within the page.
     */
    private final List<FriendsSongMenuGiftItem> giftItems = new ArrayList<>();
    /**
     * 1:礼物
     * 2:贵族
     * 3:背包
     */
    private int pageType;
    //页面类型
    //作品页 0
    //K房页  1
    private int screenType;
    /**
     * Only onPageSelected changes this, and handleGiftClick relies on it to find the item.
     */
    private int currentPage;
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private PagerViewAdapter<GiftInputGridView> pagerAdapter;

    //暂无数据
    private NoDataView2 noDataView;
    private CommonNavigator navigator;

    private GiftViewPageCallback callback;
    /**
     * Only selectGrid sets this, and refreshAdapter needs its adapter to be a GiftListAdapter.
     */
    private GridView currentGrid;

    public GiftViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * 按每页8个拆分礼物并填充到各页
     */
    private void setGiftItems(List<FriendsSongMenuGiftItem> items) {
        // A null list leaves the pages and the empty view unchanged.
        if (items == null)
            return;

        final int itemCount = items.size();
        boolean roomRangeAmount = itemCount % 8 != 0;
        noDataView.setVisibility((itemCount == 0) ? VISIBLE : GONE);
        // This rounds up: 17 items give 17/8 = 2 plus 1 for the remainder, so 3 pages, while 16
        // items give exactly 2. Zero items give 0 pages and show noDataView.
        int pageCount = itemCount / 8 + (roomRangeAmount ? 1 : 0);
        // Extra pages are dropped first, so the loop below only reuses existing pages or appends
        // new ones.
        removeExtraPages(pages, pageCount);
        for (int i = 0; i < pageCount; ++i) {
            List<FriendsSongMenuGiftItem> giftItem = getPageGifts(i, items);
            if (pages.size() > i) {
                pages.get(i).setGiftItems(giftItem);
            } else {
                GiftInputGridView tmpView = new GiftInputGridView(getContext());
                tmpView.setOnItemClickListener(this);
                tmpView.setGiftItems(giftItem);
                pages.add(tmpView);
            }
        }
    }

    //礼物或者背包项的点击处理
    void handleGiftClick(GiftInputGridView gridView, int position, boolean isTabClick) {
        //显示礼物类型为8个一页 页面position+页码*8 等于当前项在giftItems 中位置
        int pos = currentPage * 8 + position;
        // A tap on an empty slot of the last page lands past the end of the list and is ignored.
        if (pos >= giftItems.size()) {
            return;
        }
        FriendsSongMenuGiftItem item = giftItems.get(pos);
        //免费券在当前状态不可用时回调不可用
        if (item.isFreeTicket() && !KRoomHandler.getInstance().isInRoom()) {
            callback.onGiftUnavailable();
            return;
        }

        // A gift with a resource_url needs its resource, keyed by resource_idx, to be present
        // first; otherwise a loading toast is shown.
        if (!TextUtils.isEmpty(item.resource_url)){
            if (!GiftResManager.getInstance().hasGiftRes(item.resource_idx)) {
                ToastUtil.show(getContext(), ResourceHelper.getInstance().getString(R.string.resources_loading));
                callback.onGiftUnavailable();
                return;
            }
        }
        if (!TextUtils.isEmpty(item.resource_new)){
            // A gift with a resource_new needs a cached SVGA for its mId, unless its flag is 1.
            if (!GiftIconCache.getInstance().hasCachedSvga(item.mId) && item.flag != 1) {
                ToastUtil.show(getContext(), ResourceHelper.getInstance().getString(R.string.resources_loading));
                callback.onGiftUnavailable();
                return;
            }
        }
        //若为全服礼物，则发出通知
        if (item.isGlobalGift()) {
            // A global gift is never selected; this posts an event and reports the gift as
            // unavailable.
            EventBus.getInstance().post(new EventBus.EventMessage(-112));
            callback.onGiftUnavailable();
            return;
        }

        if (item.isRoomRedEnvelope()) {
            // A room red envelope posts its own event and returns without calling the callback at
            // all.
            EventBus.EventMessage roomRedEnvelope = new EventBus.EventMessage(6505);
            EventBus.getInstance().post(roomRedEnvelope);
            return;
        }
        //若为不需要跳转的普通礼物
        callback.onGiftSelected(this, gridView, position, item, isTabClick);
    }

    //获取页面上所有的礼物，这里是设置死8个
    //pageNumber  当前页面 0 1 2
    //gifts 当前要显示的礼物
    private List<FriendsSongMenuGiftItem> getPageGifts(int pageNumber, List<FriendsSongMenuGiftItem> gifts) {
        final int size = gifts.size();
        final int from = pageNumber * 8;
        // With pageNumber 2 and 17 gifts, this returns indices 16 to 17, which is one item. The
        // result is a subList view, not a copy.
        final int to = Math.min(pageNumber * 8 + 8, size);
        return gifts.subList(from, to);
    }

    private void removeExtraPages(List<GiftInputGridView> pages, int pageCount) {
        if (pages == null) {
            pages = new ArrayList<>();
        }
        if (pages.size() > pageCount) {
            while (pages.size() > pageCount) {
                // Each removal takes the item at index pageCount, so 4 pages trimmed to 2 removes
                // index 2 twice. refresh is called on each removed page.
                pages.remove(pageCount).refresh();
            }
        }
    }

    private void updateIndicator() {
        indicator.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // Each page adds 8.64dp, so 3 pages give about 25.92dp. A single page or none gives width
        // 0, which hides the line.
        int width = pages.size() > 1 ? ScreenUtil.dpToPx(8.64f) * pages.size() : 0;
        lp.width = width;
        indicator.setLayoutParams(lp);
        //刷新视图
        navigator.notifyDataSetChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page-exposure analytics follow. tabName comes from pageType and $screen_name from
        // screenType, and unknown values leave those keys out.
        currentPage = position;
        //埋点数据
        HashMap<String,String> stringMap = new HashMap<>();
        //礼物区tab
        if (pageType == 1){
            stringMap.put("tabName","礼物");
        }else if (pageType == 2){
            stringMap.put("tabName","贵族礼物");
        }else if (pageType == 3){
            stringMap.put("tabName","背包");
        }
        //礼物区页号
        stringMap.put("pageNo",position+"");
        //页面
        if (screenType == 0){
            stringMap.put("$screen_name","作品页-送礼浮层-面板曝光量");
        }else if (screenType == 1){
            stringMap.put("$screen_name","K房页面-送礼浮层-面板曝光量");
        }
        ReportUtil.trackEvent(stringMap);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public int getPageType() {
        return pageType;
    }

    public void refreshAdapter() {
        if (currentGrid != null && currentGrid.getAdapter() != null) {
            ((GiftListAdapter) currentGrid.getAdapter()).notifyDataSetChanged();
        }

    }

    public void clearAdapterData() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the displayed list changed. When type is 1, the caller's list is
     * changed in place by the removals below.
     */
    public boolean updateGifts(List<FriendsSongMenuGiftItem> items, int type) {
        if (items == null) {
            return false;
        }

        if (type == 1){
            //剔除免费背包项
            if (RoomRouter.getRoomInfo() != null
                    && RoomRouter.getRoomInfo().getPropers().getPk() == 0){
                List<FriendsSongMenuGiftItem> removeItems = new ArrayList<>();
                for (FriendsSongMenuGiftItem item : items) {
                    if (item.isFreeTicket()){
                        removeItems.add(item);
                    }
                }
                items.removeAll(removeItems);
            }
        }
        if (type == 1){
            //剔除全站礼物
            if (RoomModuleHub.getInstance().isGlobalGiftDisabled()){
                List<FriendsSongMenuGiftItem> removeItems = new ArrayList<>();
                for (FriendsSongMenuGiftItem item : items) {
                    if (item.isGlobalGift()){
                        removeItems.add(item);
                    }
                }
                items.removeAll(removeItems);
            }
        }
        // When nothing changed, the pages and the current page are left as they are.
        if (isSameGifts(items)) {
            return false;
        }
        //当前礼物数据与上次请求回来的有变化 则刷新页面
        giftItems.clear();
        if (items.size() != 0){
            giftItems.addAll(items);
        }
        setGiftItems(giftItems);
        resetPages();
        return true;
    }

    //是否与上次请求回的数据相同
    private boolean isSameGifts(List<FriendsSongMenuGiftItem> items) {
        // Order is ignored: the same gifts in a new order count as the same, so reordering alone
        // does not refresh the view. Matching uses the items' equals.
        if (giftItems == null || items == null) {
            return false;
        }
        if (giftItems.size() == items.size() &&
                giftItems.containsAll(items)) {
            return true;
        }

        return false;
    }

    private void resetPages() {
        // The indicator reads pages.size(), so this must run after setGiftItems has resized pages.
        updateIndicator();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
    }

    public boolean selectGiftById(int id) {
        if (giftItems == null) {
            return false;
        }

        // Selects the first item with a matching mId and returns false if none matches.
        for (int i = 0; i < giftItems.size(); ++i) {
            if (giftItems.get(i).mId == id) {
                selectGiftAt(i);
                return true;
            }
        }
        return false;
    }

    public void selectGiftAt(int position) {
        // Position 19 maps to page 2, slot 3. handleGiftClick rebuilds the index from currentPage,
        // so it needs currentPage to already equal index.
        int index = position / 8;
        int realPos = (position % 8);
        viewPager.setCurrentItem(index, false);
        handleGiftClick(pages.get(index), realPos, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.chat_bottombar_page);
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        viewPager.addOnPageChangeListener(this);
        // The adapter gets the live pages list rather than a snapshot.
        pagerAdapter = new PagerViewAdapter<>(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        initIndicator();
        noDataView = (NoDataView2) findViewById(R.id.no_data);
        noDataView.setRootBackgroundColor(R.color.transparent);
        noDataView.setNoDataText(HSingApplication.getResString(R.string.no_data));
        noDataView.setBackgroundImg(R.drawable.load_gift_no_data);
        // The empty view stays visible until setGiftItems receives a list with items.
        noDataView.setVisibility(VISIBLE);
    }

    private void initIndicator() {
        indicator = (MagicIndicator) findViewById(R.id.chat_bottombar_pointer_layout);
        navigator = new CommonNavigator(context);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // There is one dummy title per page with no text, so only the line indicator is
                // visible.
                return pages.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = null;
                indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                //指示器宽度
                indicator.setLineWidth(ScreenUtil.dpToPx(8.64f));
                indicator.setLineHeight(ScreenUtil.dpToPx(2.88f));
                indicator.setRoundRadius(ScreenUtil.dpToPx(2.0f));
                indicator.setColors(Color.parseColor("#FFFFFF"));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                DummyPagerTitleView simplePagerTitleView = new DummyPagerTitleView(context);

                return simplePagerTitleView;
            }
        });

        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击到项目
        handleGiftClick((GiftInputGridView) parent, position, false);
        // Analytics are recorded after the click has been handled.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }
    //记录所有tab点击的位置
    public void selectGrid(GiftInputGridView gridView, int position, boolean isTabClick){
        //当前点中的grid
        currentGrid = gridView;
        //通知各个grid改变选中位置
        for (GiftInputGridView item : pages) {
            // Only the chosen grid keeps the selected position; every other page is cleared with
            // -1.
            if (item == gridView){
                //只在当前显示的viewpager禁止裁剪，防止多余的item出现
                item.setClipChildren(false);
                item.setClipToPadding(false);
                item.selectPosition(position,isTabClick);
            }else {
                item.setClipChildren(true);
                item.setClipToPadding(true);
                item.selectPosition(-1,isTabClick);
            }
        }
    }
    //记录页面信息
    public void setPageInfo(int screenType,int pageType){
        // These values only change which analytics labels onPageSelected sends.
        this.screenType = screenType;
        this.pageType = pageType;
    }

    public void clearGridSelection() {
        // Only the first page's adapter is affected, and that adapter must be a GiftListAdapter.
        if (pages != null && pages.size() > 0){
            ((GiftListAdapter) pages.get(0).getAdapter()).cancelRefresh();
        }
    }
    public void setCallback(GiftViewPageCallback callback){
        this.callback = callback;
    }

    public void setNoDataText(String content){
        noDataView.setNoDataText(content);
    }

    public void resetGridState() {
        // As in clearGridSelection, only the first page's GiftListAdapter is used.
        if (pages != null && pages.size() > 0){
            ((GiftListAdapter) pages.get(0).getAdapter()).startRefreshing();
        }
    }
}
