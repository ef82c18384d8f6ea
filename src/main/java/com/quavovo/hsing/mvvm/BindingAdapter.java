/*
 * Generic RecyclerView adapter that inflates one data-binding layout per row, keeps its rows in an
 * ArrayList it owns, and wires optional item and child click handlers when each holder is created.
 * onBindViewHolder pushes the row's item into the binding, lets a subclass's bindItem add its own
 * work, then flushes the binding. Handlers are attached only if a listener is set at creation
 * time. Each handler re-reads the listener field on every click, so swapping one non-null listener
 * for another reaches existing rows.
 */
package com.quavovo.hsing.mvvm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public class BindingAdapter<T> extends RecyclerView.Adapter<DataBindingHolder> {
    /**
     * Child listeners receive the row item, the child view that was clicked and the adapter
     * position.
     */
    private Function3<? super T, ? super View, ? super Integer, Unit> childClickListener;
    private Function3<? super T, ? super View, ? super Integer, Boolean> childLongClickListener;
    private Function2<? super T, ? super Integer, Unit> itemClickListener;
    /**
     * Long-click listeners report whether the press was consumed; a null result is treated as not
     * consumed.
     */
    private Function2<? super T, ? super Integer, Boolean> itemLongClickListener;
    private final int layoutId;
    /**
     * Never reassigned; setItems refills it in place, so a reference obtained from getItems stays
     * valid.
     */
    private final ArrayList<T> items;

    /**
     * layoutId is the layout resource inflated for every row.
     */
    public BindingAdapter(int layoutId) {
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
    }

    /**
     * Static accessors through which the click handlers read the listener fields each time a click
     * arrives.
     */
    public static final Function3 childClickListenerOf(BindingAdapter bindingAdapter) {
        return bindingAdapter.childClickListener;
    }

    public static final Function3 childLongClickListenerOf(BindingAdapter bindingAdapter) {
        return bindingAdapter.childLongClickListener;
    }

    public static final Function2 itemClickListenerOf(BindingAdapter bindingAdapter) {
        return bindingAdapter.itemClickListener;
    }

    public static final Function2 itemLongClickListenerOf(BindingAdapter bindingAdapter) {
        return bindingAdapter.itemLongClickListener;
    }

    /**
     * Returns the live backing list, not a copy; editing it directly does not notify the
     * RecyclerView.
     */
    public final ArrayList<T> getItems() {
        return this.items;
    }

    /**
     * Throws IndexOutOfBoundsException for i outside 0 to getItemCount() - 1.
     */
    public final T getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public void onBindViewHolder(DataBindingHolder dataBindingHolder, int i) {
        // The item variable is set before bindItem, so bindItem can read it from the binding; executePendingBindings()
        // runs after both.
        dataBindingHolder.getBinding().setVariable(5, getItem(i));
        bindItem(getItem(i), dataBindingHolder);
        dataBindingHolder.getBinding().executePendingBindings();
    }

    /**
     * Subclass hook run once per bind, after the item variable is set and before pending bindings
     * execute.
     */
    protected void bindItem(T t, DataBindingHolder dataBindingHolder) {
        throw null;
    }

    @Override
    public DataBindingHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so the viewType argument is unused; attachToParent is
        // false because RecyclerView adds the row view itself.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), this.layoutId, viewGroup, false);
        final DataBindingHolder dataBindingHolder = new DataBindingHolder(binding);
        // Checked once per holder, so a listener first set after a holder exists is never attached
        // to that holder.
        if (this.itemClickListener != null) {
            dataBindingHolder.getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    // When getBindingAdapterPosition() gives NO_POSITION the listener is skipped, but the click is still reported
                    // to SensorsData.
                    int position = dataBindingHolder.getBindingAdapterPosition();
                    // NO_POSITION means the holder no longer maps to a row of this adapter, as
                    // happens after its item is removed.
                    if (position != RecyclerView.NO_POSITION) {
                        Function2 listener = BindingAdapter.itemClickListenerOf(BindingAdapter.this);
                        if (listener != null) {
                            listener.invoke(BindingAdapter.this.getItem(position), position);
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
                    if (position == RecyclerView.NO_POSITION) {
                        // Consumes the long press without calling the listener, so the view does
                        // not go on to fire a click either.
                        return true;
                    }
                    Function2 listener = BindingAdapter.itemLongClickListenerOf(BindingAdapter.this);
                    if (listener != null) {
                        // For example, a listener returning null falls through to return false,
                        // the same as when no listener is set.
                        Boolean bool = (Boolean) listener.invoke(BindingAdapter.this.getItem(position), Integer.valueOf(position));
                        if (bool != null) {
                            return bool.booleanValue();
                        }
                    }
                    return false;
                }
            });
        }
        // Child handlers are handed to the layout as binding variables 2 and 16 rather than set on
        // a view, so only views the layout wires to those variables respond.
        if (this.childClickListener != null) {
            View.OnClickListener childClick = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View view) {
                    int position = dataBindingHolder.getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Function3 listener = BindingAdapter.childClickListenerOf(BindingAdapter.this);
                        if (listener != null) {
                            Object item = BindingAdapter.this.getItem(position);
                            // Passes the clicked child view, not the row root.
                            listener.invoke(item, view, position);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            };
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
                    Function3 listener = BindingAdapter.childLongClickListenerOf(BindingAdapter.this);
                    if (listener != null) {
                        Object item = BindingAdapter.this.getItem(position);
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

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Setters only store the listener; call them before holders are created, since
     * onCreateViewHolder decides per holder which handlers to attach.
     */
    public final void setChildClickListener(Function3<? super T, ? super View, ? super Integer, Unit> listener) {
        this.childClickListener = listener;
    }

    public final void setItemClickListener(Function2<? super T, ? super Integer, Unit> listener) {
        this.itemClickListener = listener;
    }

    public final void setItemLongClickListener(Function2<? super T, ? super Integer, Boolean> listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Clears the rows, copies list in if it is non-null (null leaves the adapter empty), then
     * redraws every row with notifyDataSetChanged. list must not be getItems() itself, because it
     * is cleared before the copy.
     */
    public final void setItems(List<? extends T> list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
