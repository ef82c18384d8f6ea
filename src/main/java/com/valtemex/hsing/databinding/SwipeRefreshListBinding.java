/*
 * Holds a swipe-refresh layout and a recycler view, each reachable under two names: refresh and rv
 * are the same objects as swipeRefresh and recyclerView.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingSwipeRefreshLayout;

public abstract class SwipeRefreshListBinding extends ViewDataBinding {
    public final HSingSwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;
    public final HSingSwipeRefreshLayout refresh;
    public final RecyclerView rv;

    protected SwipeRefreshListBinding(Object bindingComponent, View root, int localFieldCount, HSingSwipeRefreshLayout SwipeRefresh, RecyclerView RecyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.swipeRefresh = SwipeRefresh;
        this.recyclerView = RecyclerView;
        // Aliases copy fields assigned above, so they must follow them.
        this.refresh = this.swipeRefresh;
        this.rv = this.recyclerView;
    }
}
