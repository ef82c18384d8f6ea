/*
 * Generic RecyclerView adapter on top of BaseLoadMoreAdapter that inflates one layout per data
 * item and wires click, long-click and per-child click callbacks. Subclasses give the layout
 * through getItemLayoutRes and fill rows in bindItem. On every bind, attachListeners calls
 * bindItem and then sets all the listeners again. Child handlers are kept in two parallel lists,
 * and a new registration reaches a row only when that row is next bound.
 */
package com.quavovo.hsing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 ** Notes:
 * 1. 需要获取唯一的itemType, 必须使用类型 100001
 */

public abstract class ClickableListAdapter<T> extends BaseLoadMoreAdapter<T> {

    /**
     * Optional; when none is set, a click is still tracked by analytics but otherwise ignored.
     */
    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> itemLongClickListener;
    /**
     * childViewIds and childClickListeners are parallel: the listener at index i handles the view
     * whose id is at index i. If the same id is registered twice, the later setOnClickListener on
     * that view replaces the earlier one.
     */
    private ArrayList<Integer> childViewIds = new ArrayList<>();
    private ArrayList<OnChildClickListener<T>> childClickListeners = new ArrayList<>();

    public interface OnItemClickListener<T> {
        void onItemClick(CachedViewHolder holder, T item, int position);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(CachedViewHolder holder, T item, int position);
    }

    public interface OnChildClickListener<T> {
        void onChildClick(CachedViewHolder holder, T item, int position);
    }

    public ClickableListAdapter(Context context, List<T> items, boolean isLoadMoreEnabled) {
        super(context, items, isLoadMoreEnabled);
    }


    abstract protected void bindItem(CachedViewHolder holder, T item, int position);
    abstract protected int getItemLayoutRes();

    @Override
    protected int getItemType(int position, T item) {
        return 100001;
    }

    /**
     * position here is the data index, already adjusted for headers by onBindViewHolder. The
     * listeners capture it, so a click reports the index from the row's latest bind and reads the
     * item from getData() at click time.
     */
    private void attachListeners(RecyclerView.ViewHolder viewHolder, final int position) {
        final CachedViewHolder holder = (CachedViewHolder)viewHolder;
        bindItem(holder, getData().get(position), position);
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, getData().get(position), position);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(holder, getData().get(position), position);
                }

                // Returning true consumes the long press even with no listener set, so a long
                // press never also fires the row's click.
                return true;
            }
        });

        for (int i = 0; i < childViewIds.size(); i++) {
            // Ids not found in this row's view tree are skipped, with no error.
            if (holder.getRootView().findViewById(childViewIds.get(i)) != null) {
                final int childIndex = i;
                holder.getRootView().findViewById(childViewIds.get(i)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        childClickListeners.get(childIndex).onChildClick(holder, getData().get(position), position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type goes through createSpecialViewHolder, so normal items and the base
        // class's other types are created in one place.
        return createSpecialViewHolder(parent, viewType);
    }

    @Override
    public CachedViewHolder createSpecialViewHolder(ViewGroup parent, int viewType) {
        if (isNormalViewType(viewType)) {
            // Normal items use the subclass's layout; any other type is left to the base class.
            return CachedViewHolder.create(context, getItemLayoutRes(), parent);
        } else {
            return super.createSpecialViewHolder(parent, viewType);
        }
    }

    /**
     * Adds to both lists together so their indexes stay aligned; entries can't be removed.
     */
    public void addChildClickListener(int childViewId, OnChildClickListener<T> onChildClickListener) {
        childViewIds.add(childViewId);
        childClickListeners.add(onChildClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only normal rows are bound here; other types get no binding from this method. With one
        // header, for example, adapter position 3 becomes data index 2.
        if (isNormalViewType(viewHolder.getItemViewType())) {
            attachListeners(viewHolder, position - getHeaderCount());
        }
    }
}
