/*
 * Adapts a list of T for RecyclerView, with header rows in front, one load-more footer row at the
 * end, and a single-row header or empty state when the list is empty. Positions run headers first,
 * then data items, then the footer, and subclasses give data items their own view types through
 * getItemType. When load-more is enabled and a listener is set at attach time, a scroll listener
 * watches for the last row coming into view. It then either calls OnLoadMoreListener or shows the
 * footer, depending on autoLoadMore and loadMoreDone. loadMoreTriggered blocks repeat requests
 * until replaceData delivers the next list.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved view types. isNormalViewType rejects these four and anything from 200000 up, so
     * subclass item types must fall outside both.
     */
    private static final int HEADER_TOP = 100003;
    private static final int LOAD_MORE_VIEW_TYPE = 100002;
    private static final int NORMAL_VIEW_TYPE = 100004;
    private static final int SPECIAL_EMPTY_VIEW_TYPE = 100005;
    /**
     * Header views keyed by their view type. The n-th header row uses keyAt(n), so header rows
     * follow ascending key order.
     */
    private SparseArrayCompat<View> headerViews;
    protected Context context;
    /**
     * The constructor keeps the caller's list itself when it is non-null, so replaceData's clear
     * and addAll act on that same list.
     */
    private List<T> data;
    private View emptyView;
    private View footerView;
    private View headerView;
    private RelativeLayout footerLayout;
    private View loadingView;
    private OnLoadMoreListener loadMoreListener;

    private boolean autoLoadMore;
    private boolean loadMoreEnabled;
    private boolean headerEnabled = true;
    /**
     * Set when onLoadMore is called and cleared by replaceData, so at most one request is
     * outstanding per page.
     */
    private boolean loadMoreTriggered;
    /**
     * While set, triggerLoadMore does nothing; replaceData clears it.
     */
    private boolean loadMoreStopped;
    /**
     * Set when a scroll ends away from the last row or after the footer is shown;
     * onScrollStateChanged only requests a load while it is set.
     */
    private boolean loadMoreDone;

    public interface OnLoadMoreListener {
        void onLoadMore(boolean isReverseLoad);
    }

    /**
     * Gets the data index counted after the headers, not the adapter position.
     */
    protected abstract int getItemType(int position, T t);

    public BaseLoadMoreAdapter(Context context, List<T> list, boolean loadMoreEnabled) {
        this.headerViews = new SparseArrayCompat<>();
        this.context = context;
        // A null list becomes an empty ArrayList, so the isEmpty checks below never meet null.
        this.data = list == null ? new ArrayList<T>() : list;
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public List<T> getData() {
        return this.data;
    }

    protected boolean isNormalViewType(int viewType) {
        // For example, 1 and 199999 count as normal, while 100002 and 250000 do not.
        return viewType != 100003 && viewType != 100002 && viewType != 100004 && viewType != 100005 && viewType < 200000;
    }

    /**
     * Puts the view into the shared footerLayout at full width, creating the layout on first use.
     * Earlier children are removed first, so only one footer view shows at a time; a null view
     * does nothing.
     */
    private void addFooter(View view) {
        if (view == null) {
            return;
        }
        if (this.footerLayout == null) {
            this.footerLayout = new RelativeLayout(this.context);
        }
        // removeFooter needs footerLayout to exist, which the lines above guarantee.
        removeFooter();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.footerLayout.addView(view, params);
    }

    private void removeFooter() {
        this.footerLayout.removeAllViews();
    }

    private int getFooterCount() {
        // The load-more row exists only when loading more is enabled and at least one data item is
        // present.
        return (!this.loadMoreEnabled || this.data.isEmpty()) ? 0 : 1;
    }

    private boolean isLoadMorePosition(int position) {
        // The load-more row is the last adapter position. With 2 headers, 5 items and the footer,
        // getItemCount is 8 and only position 7 matches.
        return this.loadMoreEnabled && position >= getItemCount() - 1;
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    // Header and load-more rows span the full width of a staggered grid.
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isLoadMorePosition(position) || isHeaderPosition(position)) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams)) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    protected int getHeaderCount() {
        if (!this.headerEnabled) {
            return 0;
        }
        // While headerEnabled is false, header rows are hidden without clearing headerViews.
        return this.headerViews.size();
    }

    @Override
    public int getItemCount() {
        // An empty list with headerView or emptyView set collapses to one row showing that view,
        // ignoring header views and the footer.
        if (this.data.isEmpty() && (this.headerView != null || this.emptyView != null)) {
            return 1;
        }
        // Otherwise the parts add up: 2 headers, 5 items and an enabled footer give 2 + 5 + 1 = 8.
        return this.data.size() + getFooterCount() + getHeaderCount();
    }

    public void showFooter() {
        // Uses footerView when it is set, or else a blank View, so the footer slot is never left
        // without a child.
        View view = this.footerView;
        if (view != null) {
            addFooter(view);
        } else {
            addFooter(new View(this.context));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Empty-list branch. headerView wins over emptyView, matching the single row getItemCount
        // reports; without either, positions in the header range take their header type and any
        // others get NORMAL_VIEW_TYPE.
        if (this.data.isEmpty()) {
            if (this.headerView != null) {
                return HEADER_TOP;
            }
            if (this.emptyView != null) {
                return SPECIAL_EMPTY_VIEW_TYPE;
            }
            if (!this.headerEnabled || !isHeaderPosition(position)) {
                return NORMAL_VIEW_TYPE;
            }
            return this.headerViews.keyAt(position);
        }
        if (this.headerEnabled && isHeaderPosition(position)) {
            return this.headerViews.keyAt(position);
        }
        if (isLoadMorePosition(position)) {
            return LOAD_MORE_VIEW_TYPE;
        }
        // Data items are offset by the header count: with 2 headers, position 3 asks getItemType
        // for index 1 and data.get(1).
        return getItemType(position - getHeaderCount(), this.data.get(position - getHeaderCount()));
    }

    /**
     * Builds holders for header types and the reserved types, and returns null for any other type.
     * Header keys are checked first, so a header registered under a reserved number takes
     * precedence.
     */
    public CachedViewHolder createSpecialViewHolder(ViewGroup viewGroup, int type) {
        CachedViewHolder holder;
        if (this.headerEnabled && this.headerViews.get(type) != null) {
            return CachedViewHolder.from(this.headerViews.get(type));
        }
        switch (type) {
            case LOAD_MORE_VIEW_TYPE:
                if (this.footerLayout == null) {
                    this.footerLayout = new RelativeLayout(this.context);
                }
                // The load-more row always reuses the single footerLayout, so addFooter and this
                // holder share one container.
                return CachedViewHolder.from(this.footerLayout);
            case HEADER_TOP:
                return CachedViewHolder.from(this.headerView);
            case NORMAL_VIEW_TYPE:
                return CachedViewHolder.from(new View(this.context));
            case SPECIAL_EMPTY_VIEW_TYPE:
                return CachedViewHolder.from(this.emptyView);
            default:
                holder = null;
                break;
        }
        return holder;
    }

    public void replaceData(List<T> list) {
        // Only with load-more enabled does replacing data reset the stop and pending flags and
        // drop headerView and emptyView. This lets the next request fire and lets normal rows show
        // again.
        if (this.loadMoreEnabled) {
            if (this.loadMoreStopped) {
                this.loadMoreStopped = false;
            }
            this.loadMoreTriggered = false;
            this.headerView = null;
            this.emptyView = null;
        }
        this.data.clear();
        // The list passed in must be non-null for addAll.
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    private int findLastVisibleItem(RecyclerView.LayoutManager layoutManager) {
        // Returns the last visible adapter position, or -1 for any other kind of layout manager.
        // GridLayoutManager extends LinearLayoutManager, so it takes this branch.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest is the true
            // last row; for example {4, 7, 5} gives 7.
            return findMaxValue(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        }
        return -1;
    }

    private int findMaxValue(int[] arr) {
        // Expects a non-empty array, as the caller passes one entry per span.
        int max = arr[0];
        for (int value : arr) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Grid counterpart to the full-span rule in onViewAttachedToWindow. Items take one span, while header and
            // load-more rows are sized from the grid manager.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With span count 3, item rows take one column, while header and load-more
                    // rows take all 3.
                    if (!BaseLoadMoreAdapter.this.isLoadMorePosition(position) && !BaseLoadMoreAdapter.this.isHeaderPosition(position)) {
                        return 1;
                    }
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
        addLoadMoreListener(recyclerView, layoutManager);
    }

    private void addLoadMoreListener(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager) {
        // The check runs once at attach time, so load-more must be enabled and the listener set
        // before attaching for any request to be made.
        if (this.loadMoreEnabled && this.loadMoreListener != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                    super.onScrollStateChanged(scrolledView, newState);
                    // When scrolling stops on the last row with loadMoreDone set, a load is
                    // requested.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && BaseLoadMoreAdapter.this.loadMoreDone) {
                        // Last visible plus one equals the item count only when the final row is
                        // on screen: with 8 rows, last visible 7 matches.
                        if (BaseLoadMoreAdapter.this.findLastVisibleItem(layoutManager) + 1 == BaseLoadMoreAdapter.this.getItemCount()) {
                            BaseLoadMoreAdapter.this.triggerLoadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView scrolledView, int dx, int dy) {
                    super.onScrolled(scrolledView, dx, dy);
                    if (BaseLoadMoreAdapter.this.findLastVisibleItem(layoutManager) + 1 == BaseLoadMoreAdapter.this.getItemCount()) {
                        // Skips load logic for the single-row header or empty state, and when only
                        // header views sit over an empty list.
                        if ((BaseLoadMoreAdapter.this.headerView != null || BaseLoadMoreAdapter.this.emptyView != null) || (BaseLoadMoreAdapter.this.headerViews.size() > 0 && BaseLoadMoreAdapter.this.headerEnabled && BaseLoadMoreAdapter.this.data.isEmpty())) {
                            return;
                        }
                        // With autoLoadMore, the request fires on arrival at the end. Otherwise
                        // the first arrival shows the footer and sets loadMoreDone, and the next
                        // stop on the last row makes the request.
                        if (BaseLoadMoreAdapter.this.autoLoadMore && !BaseLoadMoreAdapter.this.loadMoreDone) {
                            BaseLoadMoreAdapter.this.triggerLoadMore();
                        } else if (!BaseLoadMoreAdapter.this.loadMoreDone) {
                            BaseLoadMoreAdapter.this.showFooter();
                            BaseLoadMoreAdapter.this.loadMoreDone = true;
                        }
                    } else {
                        // Any scroll that ends off the last row sets loadMoreDone, so later coming
                        // to rest on the last row requests a load even without autoLoadMore.
                        BaseLoadMoreAdapter.this.loadMoreDone = true;
                    }
                }
            });
        }
    }

    private void triggerLoadMore() {
        if (this.loadMoreStopped) {
            return;
        }
        // Fires only when loadingView is unset or is the footer's first child, and no request is
        // pending.
        // loadMoreTriggered stays set until replaceData clears it, so there is one request per
        // page.
        if ((this.loadingView == null || this.footerLayout.getChildAt(0) == this.loadingView) && !this.loadMoreTriggered && this.loadMoreListener != null) {
            this.loadMoreTriggered = true;
            this.loadMoreListener.onLoadMore(false);
        }
    }
}
