/*
 * Base RecyclerView adapter that lays out subclass data rows, an optional footer row counted
 * through getExtraCount, and a load-more row (view type -100) while more data is expected.
 * Subclasses supply row creation, binding and types through the abstract hooks; the final
 * onCreateViewHolder, onBindViewHolder and onViewRecycled send the load-more row to
 * FooterViewHolder and everything else to those hooks. Binding a data row tags its view with its
 * position so the shared click and long-click listeners can report the index. Binding the
 * load-more row shows one of three states from loadMoreEnabled and loadMoreFailed and, in the
 * loading state, asks loadMoreListener for more data after one second.
 */
package com.quavovo.hsing.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.valtemex.hsing.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.callback.ActionCallback;
import com.quavovo.hsing.utils.ResourceHelper;
import com.quavovo.hsing.utils.ScreenUtil;
import com.quavovo.hsing.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    /**
     * The load-more holder bound most recently; used to stop its animation on detach and to size
     * it.
     */
    private FooterViewHolder footerHolder;

    /**
     * Held as given to setItems, not copied; clear() empties that same list.
     */
    private List<T> items;

    /**
     * hasMore adds the load-more row to the count; loadMoreEnabled false turns that row into a
     * no-more message; loadMoreFailed turns it into a tap-to-retry message.
     */
    private boolean hasMore = true;
    private boolean loadMoreEnabled = true;
    private boolean loadMoreFailed = false;
    /**
     * Row heights summed by adjustFooterHeight to work out how much of the screen the load-more
     * row should fill.
     */
    private HashMap<Integer, Integer> itemHeights = new HashMap<>();
    private boolean hasFooter = false; //是否添加Footer
    /**
     * Subtracted together with the item heights when adjustFooterHeight sizes the load-more row.
     */
    private int extraHeight;

    private ActionCallback loadMoreListener;
    private View.OnClickListener clickListener = new ItemClickListener();
    private View.OnLongClickListener longClickListener = new ItemLongClickListener();


    public void setLoadMoreEnabled(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    protected void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * 加载失败，重新load
     */
    public void enableReload() {
        // Both flags are set so the next bind of the load-more row takes the retry branch rather
        // than the no-more one.
        loadMoreEnabled = true;
        loadMoreFailed = true;
    }

    public int getTotalCount() {
        if (items == null || items.isEmpty()) {
            return getExtraCount();
        }
        return items.size() + getExtraCount();
    }

    /**
     * 判断是否还有更多数据
     *
     * @return true: 有更多数据
     */
    public boolean hasMoreData() {
        return hasMore;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    protected T getItem(int index) {
        return items.get(index);
    }

    protected List<T> getItems() {
        return items;
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int getDataSize() {
        return (items == null || items.isEmpty()) ? 0 : items.size();
    }

    public void setNoMore(boolean no) {
        // The argument is inverted: setNoMore(true) drops the load-more row from the count.
        this.hasMore = !no;
    }

    public void clear() {
        itemClickListener = null;
        loadMoreListener = null;
        itemLongClickListener = null;
        footerHolder = null;
        // Empties the caller's list as well as dropping the reference, so afterwards the count
        // falls back to the extra rows alone.
        if (items != null) {
            items.clear();
            items = null;
        }

        if (itemHeights != null) {
            itemHeights.clear();
            itemHeights = null;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -100 is the load-more type chosen in getItemViewType; its tip text starts empty until
        // bindFooter sets it.
        if (viewType == -100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_load_more, parent, false);
            ((TextView) view.findViewById(R.id.footer_load_more_tip)).setText("");
            return new FooterViewHolder(view);
        } else {
            RecyclerView.ViewHolder holder = onCreateItemViewHolder(parent, viewType);
            // A subclass that already put a click listener on the row keeps it and then gets
            // neither shared listener, long click included.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(clickListener);
                holder.itemView.setOnLongClickListener(longClickListener);
            }
            return holder;
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the animation on footerHolder, the load-more holder last bound.
        if (holder instanceof FooterViewHolder) {
            if (footerHolder != null) {
                footerHolder.loadingAnim.stop();
            }
        }
    }

    public int getFooterCount() {
        // Counts only the optional footer; the load-more row is added separately in
        // computeOffsets.
        return hasFooter ? 1 : 0;
    }

    protected int getExtraCount() {
        return getFooterCount() + getHeaderCount();
    }

    public int getHeaderCount() {
        // Subclasses that add header rows override this; the value moves the load-more position in
        // getItemViewType.
        return 0;
    }


    public void bindFooter(final FooterViewHolder hholder) {
        final FooterViewHolder holder = hholder;
        ViewGroup.LayoutParams lp = holder.footerView.getLayoutParams();
        // In a staggered grid the load-more row spans every column.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp2 = (StaggeredGridLayoutManager.LayoutParams) lp;
            lp2.setFullSpan(true);
        }

        // The no-more state takes precedence over the failed flag: animation stopped, icon hidden,
        // fixed message, and no request.
        if (!loadMoreEnabled) {
            holder.loadingAnim.stop();
            holder.loadingIcon.setVisibility(View.GONE);
            holder.tipText.setText(ResourceHelper.getInstance().getString(R.string.load_no_more));
            return;
        }
        if (loadMoreFailed) {
            //加载失败
            holder.loadingAnim.stop();
            holder.loadingIcon.setVisibility(View.VISIBLE);
            holder.tipText.setText(ResourceHelper.getInstance().getString(R.string.load_more_reload));
            // Tapping clears the failed flag and, if a listener is set, requests more data at once
            // and switches the row to the loading look without waiting for a rebind.
            holder.footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    loadMoreFailed = false;
                    if (loadMoreListener != null) {
                        loadMoreListener.onAction();
                        holder.loadingAnim.start();
                        holder.tipText.setText("");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The failed state sends no automatic request; only the tap above retries.
            return;
        } else {
            holder.loadingAnim.start();
            holder.loadingIcon.setVisibility(View.VISIBLE);
            holder.tipText.setText("");
        }

        //加载更多

        ThreadPoolManager.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after the bind on the main handler; each bind in the loading
                // state queues one such request, and the listener is read when it runs, so one
                // cleared by clear() in the meantime is skipped.
                if (loadMoreListener != null) {
                    loadMoreListener.onAction();
                }
            }
        }, 1000);
    }

    @Override
    public int getItemViewType(int position) {
        // Worked example: 10 items and no header or footer give data at 0-9 and load-more at 10;
        // with hasFooter the extra count is 1, so position 10 goes to getItemType and 11 is
        // load-more.
        if (hasMore && items != null && !items.isEmpty() && position == items.size() + getExtraCount()) {
            return -100;
        }
        return getItemType(position);
    }


    public void setItemListeners(OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    public void setLoadMoreListener(ActionCallback listener) {
        this.loadMoreListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick4(LoadMoreAdapter adapter, int index);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(LoadMoreAdapter adapter, int index);
    }


    public void adjustFooterHeight(FooterViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.footerView.getLayoutParams();
        // With nothing recorded the layout's own height is left unchanged.
        if (itemHeights.size() == 0) {
            return;
        }
        // The load-more row never gets shorter than 60dp.
        int footerHeight = ScreenUtil.dpToPxWithContext(HSingApplication.getInstance(), 60);
        int itemOriginHeight = 0;
        Iterator<Integer> iter = itemHeights.values().iterator();
        while (iter.hasNext()) {
            Integer itemHeight = (int) iter.next();
            itemOriginHeight += itemHeight;
        }
        //让Footer填满屏幕剩余的高度
        int footMoreHeight = ScreenUtil.getScreenHeight() - (StatusBarUtils.getStatusBarHeight(HSingApplication.getInstance())
                + ScreenUtil.getActionBarHeight(HSingApplication.getInstance())
                + itemOriginHeight + extraHeight);

        // Worked example: screen 1920px, status bar 60, action bar 150, items 1000, extraHeight 0
        // leave 710px; with 60dp at 180px the row gets height 710 and bottom padding 530, keeping
        // its content in the top 180px.
        if (footMoreHeight > footerHeight) {
            lp.height = footMoreHeight;
            holder.footerView.setPaddingRelative(0, 0, 0, footMoreHeight - footerHeight);
        } else {
            lp.height = footerHeight;
            holder.footerView.setPaddingRelative(0, 0, 0, 0);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder hholder = (FooterViewHolder) holder;
            // Stored before binding so onViewDetachedFromWindow can stop this holder's animation.
            footerHolder = hholder;
            bindFooter(hholder);
            adjustFooterHeight(footerHolder);
        } else {
            // The position read back by the shared click listeners; set on every bind because a
            // holder is reused at other positions.
            holder.itemView.setTag(R.id.basic_item_view, position);
            onBindItem(holder, position);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (!(holder instanceof FooterViewHolder)) {
            onRecycleItem(holder);
        }
    }

    /**
     * Per-row cleanup hook; empty by default and never called for the load-more row.
     */
    protected void onRecycleItem(RecyclerView.ViewHolder holder) {

    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, int index);

    protected abstract int getItemType(int position);


    @Override
    public int getItemCount() {
        return computeOffsets();
    }

    /**
     * The row count. A subclass that mixes its own rows into the list (HomeRecomAdapter) overrides
     * it to work out, each time the count is asked for, where those rows fall.
     */
    protected int computeOffsets() {
        // With no data in this list the count is getTotalCount: header and footer rows here, and
        // what an adapter that keeps its rows in its own list holds (SongCatalogAdapter...). The
        // load-more row never shows on an empty list.
        if (items == null || items.isEmpty()) {
            return getTotalCount();
        }
        return items.size() + (hasMore ? 1 : 0) + getExtraCount();
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position as of the row's last bind, read from its tag.
                int position = (int) v.getTag(R.id.basic_item_view);
                itemClickListener.onItemClick4(LoadMoreAdapter.this, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class ItemLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                int position = (int) v.getTag(R.id.basic_item_view);
                // The listener's result decides whether the long press is consumed; with no
                // listener it is not.
                return itemLongClickListener.onItemLongClick(LoadMoreAdapter.this, position);
            }
            return false;
        }
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View view) {
            super(view);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public final View footerView;
        public final ImageView loadingIcon;
        public final TextView tipText;
        public final AnimationDrawable loadingAnim;

        public FooterViewHolder(View footerView) {
            super(footerView);
            this.footerView = footerView;
            this.loadingIcon = (ImageView) footerView.findViewById(R.id.footer_load_more_iv);
            this.tipText = (TextView) footerView.findViewById(R.id.footer_load_more_tip);
            // The loading icon's background in the footer layout must be an AnimationDrawable, or
            // this cast fails.
            this.loadingAnim = (AnimationDrawable) loadingIcon.getBackground();
        }
    }
}
