/*
 * Base for song-list pages shown in a six-span grid with a banner row at adapter position 9.
 * `onActivityCreated` registers for banner events and builds the list. The first time the page
 * becomes visible, a category request runs on the thread pool. Its event fills `items` and starts
 * `loadData(0)`. Ranking results then arrive in `onEvent` under `subCategoryId`, where they
 * replace or append items, move `offset` forward and switch load-more, empty and failure views.
 * Subclasses must call `setCategory` beforehand and can override the adapter, span lookup and
 * decoration hooks.
 */
package com.quavovo.hsing.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.adapter.RecommendAdapter;
import com.quavovo.hsing.async.RankingLoader;
import com.quavovo.hsing.async.SongListLoader;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.callback.WeakScrollListener;
import com.quavovo.hsing.event.EventBus;
import com.quavovo.hsing.model.Banner;
import com.quavovo.hsing.model.SongFriendsCircleItem;
import com.quavovo.hsing.ui.songfriends.FriendsSongActivity;
import com.quavovo.hsing.utils.RtlAwareItemDecoration;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

import java.util.ArrayList;

public abstract class BaseSongFragment extends BasicUmengReportFragment implements EventBus.EventListener, ViewTreeObserver.OnGlobalLayoutListener, RecommendAdapter.OnItemClickListener, RecommendAdapter.OnViewClickListener, WeakScrollListener.ScrollCallback, SwipeRefreshLayout.OnRefreshListener, ActionCallback {

    public RecyclerView recyclerView;
    protected RecommendAdapter adapter;
    protected ArrayList<Object> items;
    protected ArrayList<Banner> banners;
    private LoadingDialogView loadingView;
    protected NoDataView2 noDataView;
    private HSingSwipeRefreshLayout refreshLayout;
    private int categoryId;
    private int subCategoryId;
    /**
     * When this is 1 and a page returns exactly 20 items, load-more stays enabled.
     */
    protected int listMode;
    /**
     * Start index of the current ranking request; after each successful page it is set to
     * `items.size()`.
     */
    protected int offset;
    /**
     * Ensures `requestCategory` runs only on the first time the page becomes visible.
     */
    private boolean firstLoad = true;
    
    /**
     * Only the holder at adapter position 9 is touched, and only if it is an `AdsViewHolder`. If
     * that position is not laid out, nothing happens.
     */
    private void setHolderActive(boolean active) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(9);
        if (holder == null) {
            return;
        }
        if (holder instanceof RecommendAdapter.AdsViewHolder) {
            if (active) {
                ((RecommendAdapter.AdsViewHolder) holder).viewPager.startAutoPlay();
            } else {
                ((RecommendAdapter.AdsViewHolder) holder).viewPager.stopAutoPlay();
            }
        }
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Unless refreshLayout.isRefreshing() is true, pull to refresh is enabled only when the layout
        // manager reports position 0.
        if (!refreshLayout.isRefreshing()) {
            // The cast holds because `initViews` installs a `GridLayoutManager`.
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            int pos = manager.findFirstCompletelyVisibleItemPosition();
            // Position 0 fully visible enables the pull. Any other position, or -1 when no item is
            // fully visible, disables it.
            refreshLayout.setEnabled(pos == 0);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {

    }

    /**
     * Hook that `initViews` calls once; subclasses return their own decoration.
     */
    protected BaseSongFragment.GridSpacingDecoration createItemDecoration() {
        return new BaseSongFragment.GridSpacingDecoration(getActivity());
    }

    protected RecommendAdapter createAdapter() {
        return new RecommendAdapter(getActivity(), items, banners);
    }

    /**
     * Hook called once from `initViews`. The returned lookup decides how many of the six spans
     * each position takes.
     */
    protected GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new BaseSongFragment.SongSpanSizeLookup();
    }

    protected void initViews() {
        // Both lists are created before `createAdapter`, because the default adapter is built with
        // them and would otherwise receive null.
        items = new ArrayList<>();
        banners = new ArrayList<>();

        adapter = createAdapter();
        adapter.setItemClickListener(this);
        adapter.setViewClickListener(this);
        adapter.setLoadMoreListener(this);

        // Six spans let a row hold one item (span 6), two items (span 3) or three items (span 2).
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 6);

        GridLayoutManager.SpanSizeLookup spanSizeLookup = createSpanSizeLookup();
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(spanSizeLookup);

        recyclerView = (RecyclerView) getView().findViewById(R.id.fragment_recommend_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(createItemDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new WeakScrollListener(this));
                // Stays registered until `onGlobalLayout` sees a non-zero width.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        noDataView = (NoDataView2) getView().findViewById(R.id.list_no_data);
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Tapping the no-data view shows the loader and requests the first page again.
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
                loadData(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        loadingView = (LoadingDialogView) getView().findViewById(R.id.list_loading);
        refreshLayout = (HSingSwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);
    }

    protected void loadData(int offset) {
        // Stored before the request so that the `subCategoryId` branch of `onEvent` can tell a
        // first page (offset 0 replaces items) from a later page (appends).
        this.offset = offset;
        if (noDataView != null) {
            noDataView.hide();
        }
        
        new RankingLoader(subCategoryId, listMode, offset).loadRanking();
    }

    protected void requestCategory() {
        // Runs the category request on the thread pool's short-task executor, off the calling
        // thread.
        ThreadPoolManager.getInstance().executeShort(new SongListLoader(categoryId));
    }

    protected void finishRefresh() {
        refreshLayout.setRefreshing(false);
        // Turns recycling back on after `onRefresh` switched it off.
        adapter.setRecycleEnabled(true);
    }

    @Override
    public void onRefresh() {
        // Recycling stays off during a pull-to-refresh until `finishRefresh` runs.
        adapter.setRecycleEnabled(false);
        loadData(0);
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    protected void onVisibleChanged(boolean visible){
        super.onVisibleChanged(visible);
        if(visible && firstLoad){
            requestCategory();
            firstLoad = false;
        }
        // The banner row's auto-play follows the page's visibility on every change, not only the
        // first.
        setHolderActive(visible);
    }

    @Override
    protected void reportPageIn() {
    }

    @Override
    protected void reportPageOut() {
    }

    /**
     * Must be called before the page first becomes visible. `requestCategory` and the branch
     * matching in `onEvent` both read these ids.
     */
    protected void setCategory(int rootCategory, int subCategory) {
        this.categoryId = rootCategory;
        this.subCategoryId = subCategory;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Index 9 is skipped and every other item is cast to `SongFriendsCircleItem`. `position`
        // is passed unchanged, so it counts rows of `items`, while `idList` has one entry fewer
        // from index 9 onward.
        ArrayList<Integer> idList = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i != 9) {
                    idList.add(((SongFriendsCircleItem) items.get(i)).mSong.SongId);
                }
            }
        }

        Intent intent = new Intent(getActivity(), FriendsSongActivity.class);
        intent.putExtra("extra_ids", idList);
        intent.putExtra("extra_position", position);
        startActivity(intent);
    }

    @Override
    public void onEvent(EventBus.EventMessage event) {
        if (getActivity() == null) {
            return;
        }

        int type = event.type;
        // Event type 524 carries a banner list, which replaces `banners` in place before the
        // adapter refreshes its ads.
        if (type == 524) {
            ArrayList<Banner> newBannerList = (ArrayList<Banner>) event.data;
            banners.clear();
            banners.addAll(newBannerList);
            adapter.refreshAds();
        } else if (type == categoryId) {
            if (event.success) {
                items.clear();
                items.addAll((ArrayList<Object>) event.data);
                adapter.setLoadMoreEnabled(false);
                adapter.updateAdsPosition(0, items.size());
            } else {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.show();
            }

            loadData(0);
        } else if (type == subCategoryId) {
            finishRefresh();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.hide();
            }

            // The order matters. Failure or empty on an empty list shows the matching placeholder.
            // A successful page is then merged in, and an empty page with items already present
            // only marks the end of the list.
            if (items.size() == 0 && event.isFailed()) {
                noDataView.showLoadFailed();
            } else if (items.size() == 0 && event.empty) {
                items.clear();
                noDataView.setNoDataText(R.string.list_empty);
                noDataView.showNoDataText();
                adapter.updateAdsPosition(0, 0);
            } else if (event.success) {
                ArrayList<Object> newItems = (ArrayList<Object>) event.data;
                noDataView.hide();
                // An offset of 0 means a first page or a refresh, so old items are dropped before
                // adding.
                if (this.offset == 0) {
                    items.clear();
                }
                adapter.setLoadMoreEnabled(false);
                // With `listMode` 1, a page of 20 items keeps load-more on, while a page of 17
                // leaves it off.
                if (listMode == 1 && newItems.size() == 20) {
                    adapter.setLoadMoreEnabled(true);
                }
                items.addAll(newItems);
                adapter.updateAdsPosition(this.offset, newItems.size());
                // After a first page of 20 items, `offset` becomes 20, which `onAction` then
                // requests next.
                this.offset = items.size();
            } else if (event.empty) {
                adapter.setLoadMoreEnabled(false);
                adapter.updateAdsPosition(items.size(), 0);
            }
        }
    }

    @Override
    public void onAction() {
        // Load-more callback from the adapter; it fetches the next page from the stored offset.
        loadData(offset);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Only type 524 is registered here, and `initViews` needs `getView()`, which is available
        // by this callback.
        EventBus.getInstance().register(this, 524);
        initViews();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        int horizontalMargins = HSingApplication.getInstance().getResources().getDimensionPixelSize(R.dimen._8px);
        int imageMargin = HSingApplication.getInstance().getResources().getDimensionPixelSize(R.dimen._7px);

        int singleImgW = (recyclerView.getWidth() - horizontalMargins - imageMargin * 2) / 2;
        // The listener stays registered until the list has a real width. The removal method was
        // renamed in API 16, hence the version branch.
        if (recyclerView.getWidth() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }
    
    /**
     * Positions 0, 9 and `items.size()` (one past the last item) span the full six columns.
     * Positions 1 to 8 take 3 (two per row) and positions after 9 take 2 (three per row). For
     * example, position 4 gets 3, position 12 gets 2, and with 30 items position 30 gets 6. If
     * `items` is null, every position is full width.
     */
    public class SongSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            if (items == null) {
                return 6;
            }
            if (position == items.size() || position == 0 || position == 9) {
                return 6;
            } else if (position > 9) {
                return 2;
            } else {
                return 3;
            }
        }
    }
    
    public class GridSpacingDecoration extends RtlAwareItemDecoration {
        protected int spacingSmall;
        protected int spacingLarge;
        protected int spacingNone;
        protected int spacingEdge;
        
        private int columnWidth;
        private int spacingHalf;
        
        public GridSpacingDecoration(Context context){
            spacingSmall = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, HSingApplication
                    .getInstance().getResources().getDisplayMetrics());
            spacingLarge = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, HSingApplication
                    .getInstance().getResources().getDisplayMetrics());
            spacingNone = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, HSingApplication
                    .getInstance().getResources().getDisplayMetrics());
            spacingEdge = ScreenUtil.dpToPx(7);
            spacingHalf = ScreenUtil.dpToPx(3.5f);
            // Content width of one of three columns. For example, on a 1080 px screen with
            // `spacingLarge` 42 and `spacingHalf` 10: (1080 - 84 - 40) / 3 = 318.
            columnWidth = (ScreenUtil.getScreenWidth() - spacingLarge * 2 - spacingHalf * 4) / 3;
        }
        
        protected boolean isSpecialPosition(int position) {
            // The banner row at position 9 gets no offsets, so it spans edge to edge.
            if (position == 9) {
                return true;
            }
            
            return false;
        }
        
        @Override
        public void computeItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int index = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            int spanSize = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize();
            int top  = spacingNone;
            // Each item gets 7 dp below it and no space above by default.
            int bottom = spacingEdge;
            
            int left;
            int right;
            
            if (isSpecialPosition(position)) {
                setOffsets(position, outRect, 0, 0, 0, 0);
                return;
            }
            
            if (position == 0) {
                // Only the first item gets an extra 5 dp at the top.
                top += ScreenUtil.dpToPx(5);
            }
            
            if (spanSize == 6) {
                left = spacingLarge;
                right = spacingLarge;
            } else if (spanSize == 3) {
                // A half-width item starts at span 0 or 3. 0 % 2 is 0, so it is the left column
                // with the large gap outside. 3 % 2 is 1, so it is the right column.
                if (index % 2 != 0) {
                    right = spacingLarge;
                    left = spacingSmall;
                } else {
                    left = spacingLarge;
                    right = spacingSmall;
                }
                
            } else {
                // Third-width items start at spans 0, 2 and 4, which give mod values 0, 2 and 1.
                // So mod 0 is the left column, mod 2 the middle and mod 1 the right. In each
                // column, left plus right equals screenWidth / 3 minus `columnWidth`, which keeps
                // the three columns the same width. The middle split may lose 1 px to integer
                // division.
                int mod = index % 3;
                if (mod == 0) {
                    left = spacingLarge;
                    right = ScreenUtil.getScreenWidth() / 3 - columnWidth - left;
                } else if (mod == 2) {
                    left = (ScreenUtil.getScreenWidth() / 3 - columnWidth) / 2;
                    right = (ScreenUtil.getScreenWidth() / 3 - columnWidth) / 2;
                } else {
                    right = spacingLarge;
                    left = ScreenUtil.getScreenWidth() / 3 - columnWidth - spacingLarge;
                }
            }
            setOffsets(position, outRect, left, top, right, bottom);
            
        }
        
        /**
         * Hook that subclasses can override; the default writes the offsets straight into
         * `outRect`.
         */
        protected void setOffsets(int position, Rect outRect, int left, int top, int right, int bottom) {
            outRect.set(left, top, right, bottom);
        }
    }
}
