/*
 * Paged list adapter. Each row inflates layoutId through data binding, receives its item through
 * the binding, and gets optional click handlers attached when its holder is created. The handlers
 * look up the current listener field and fetch the row's item at click time. A listener set after
 * a holder exists reaches only holders created later, while swapping one non-null listener for
 * another reaches all rows.
 */
package com.quavovo.hsing.mvvm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.paging.PagingDataAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Same row binding and click wiring as BindingAdapter, but the item list lives in the PagingDataAdapter base,
 * built from the given diff.
 */
public class BindingListAdapter<T> extends PagingDataAdapter<T, DataBindingHolder> {
    private Function3<? super T, ? super View, ? super Integer, Unit> childClickListener;
    private Function3<? super T, ? super View, ? super Integer, Boolean> childLongClickListener;
    private Function2<? super T, ? super Integer, Unit> itemClickListener;
    private Function2<? super T, ? super Integer, Boolean> itemLongClickListener;
    /**
     * Layout resource inflated for every row; there is no view-type variation, so
     * onCreateViewHolder ignores its viewType argument.
     */
    private final int layoutId;

    /**
     * diff is passed to PagingDataAdapter, which uses it to compute item changes when new paging
     * data is submitted.
     */
    public BindingListAdapter(int layoutId, DiffUtil.ItemCallback<T> diff) {
        super(diff);
        this.layoutId = layoutId;
    }

    /**
     * Lets the listener classes fetch an item through getItem when a click happens.
     */
    public static final Object itemOf(BindingListAdapter bindingListAdapter, int i) {
        // PagingDataAdapter.getItem also reports the accessed position to Paging, which can
        // trigger loading further pages; it returns null for a placeholder row.
        return bindingListAdapter.getItem(i);
    }

    public static final Function3 childClickListenerOf(BindingListAdapter bindingListAdapter) {
        return bindingListAdapter.childClickListener;
    }

    public static final Function3 childLongClickListenerOf(BindingListAdapter bindingListAdapter) {
        return bindingListAdapter.childLongClickListener;
    }

    public static final Function2 itemClickListenerOf(BindingListAdapter bindingListAdapter) {
        return bindingListAdapter.itemClickListener;
    }

    public static final Function2 itemLongClickListenerOf(BindingListAdapter bindingListAdapter) {
        return bindingListAdapter.itemLongClickListener;
    }

    @Override
    public void onBindViewHolder(DataBindingHolder dataBindingHolder, int i) {
        // The item variable is set before bindItem, so bindItem can read it from the binding; executePendingBindings()
        // runs after both.
        dataBindingHolder.getBinding().setVariable(5, getItem(i));
        // With placeholders enabled, bindItem may receive null for a row that is not loaded yet.
        bindItem(getItem(i), dataBindingHolder);
        dataBindingHolder.getBinding().executePendingBindings();
    }

    /**
     * Subclass hook run between setting the item variable and executing pending bindings.
     */
    protected void bindItem(T t, DataBindingHolder dataBindingHolder) {
        throw null;
    }

    @Override
    public DataBindingHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Not attached to the parent, since RecyclerView adds the row itself; the parent only
        // supplies layout params.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), this.layoutId, viewGroup, false);
        final DataBindingHolder dataBindingHolder = new DataBindingHolder(binding);
        // Decided once per holder, so setting itemClickListener later affects only holders created
        // afterwards.
        if (this.itemClickListener != null) {
            dataBindingHolder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    // When getBindingAdapterPosition() gives NO_POSITION the listener is skipped, but the click is still reported
                    // to SensorsData.
                    int position = dataBindingHolder.getBindingAdapterPosition();
                    // NO_POSITION means the holder no longer maps to a row of this adapter, as
                    // after a removal; no listener runs then.
                    if (position != RecyclerView.NO_POSITION) {
                        Function2 listener = BindingListAdapter.itemClickListenerOf(BindingListAdapter.this);
                        if (listener != null) {
                            listener.invoke(BindingListAdapter.itemOf(BindingListAdapter.this, position), position);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
        if (this.itemLongClickListener != null) {
            dataBindingHolder.getBinding().getRoot().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    int position = dataBindingHolder.getBindingAdapterPosition();
                    // Consumes the long press without calling the listener, so the view does not
                    // go on to fire a click either.
                    if (position == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    Function2 listener = BindingListAdapter.itemLongClickListenerOf(BindingListAdapter.this);
                    if (listener != null) {
                        // A listener returning null, like a missing listener, leaves the long
                        // press unconsumed through return false below.
                        Boolean bool = (Boolean) listener.invoke(BindingListAdapter.itemOf(BindingListAdapter.this, position), Integer.valueOf(position));
                        if (bool != null) {
                            return bool.booleanValue();
                        }
                    }
                    return false;
                }
            });
        }
        // Child handlers are handed to the layout as binding variables 2 and 16 instead of being
        // set on a view, so only views the layout wires to them respond.
        if (this.childClickListener != null) {
            View.OnClickListener childClick = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    int position = dataBindingHolder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Function3 listener = BindingListAdapter.childClickListenerOf(BindingListAdapter.this);
                        if (listener != null) {
                            // The item may be null for a placeholder row, and the listener
                            // receives the clicked child view, not the row root.
                            Object item = BindingListAdapter.itemOf(BindingListAdapter.this, position);
                            listener.invoke(item, view, position);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            };
            // Stored on the binding before any bind; executePendingBindings in onBindViewHolder
            // applies it together with the item.
            dataBindingHolder.getBinding().setVariable(2, childClick);
        }
        if (this.childLongClickListener != null) {
            View.OnLongClickListener childLongClick = new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    int position = dataBindingHolder.getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    Function3 listener = BindingListAdapter.childLongClickListenerOf(BindingListAdapter.this);
                    if (listener != null) {
                        Object item = BindingListAdapter.itemOf(BindingListAdapter.this, position);
                        Boolean bool = (Boolean) listener.invoke(item, view, Integer.valueOf(position));
                        if (bool != null) {
                            return bool.booleanValue();
                        }
                    }
                    return false;
                }
            };
            dataBindingHolder.getBinding().setVariable(16, childLongClick);
        }
        return dataBindingHolder;
    }

    /**
     * Setters only store the listener; set them before holders are created so onCreateViewHolder
     * attaches the matching handler.
     */
    public final void setChildClickListener(Function3<? super T, ? super View, ? super Integer, Unit> listener) {
        this.childClickListener = listener;
    }

    public final void setItemClickListener(Function2<? super T, ? super Integer, Unit> function2) {
        this.itemClickListener = function2;
    }
}
