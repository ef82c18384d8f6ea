/*
 * Abstract binding holding five views of a refreshable list: a loading view, an empty-state view,
 * a RecyclerView, a swipe-refresh layout and one extra view, each set once by a concrete
 * subclass's constructor.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class RefreshListBinding2
extends ViewDataBinding {
    public final LoadingDialogView loadingView;
    public final NoDataView2 noDataView;
    public final View extraView;
    public final RecyclerView recyclerView;
    public final HSingSwipeRefreshLayout refreshLayout;

    protected RefreshListBinding2(Object bindingComponent, View root, int localFieldCount, LoadingDialogView loadingView, NoDataView2 noDataView2, RecyclerView recyclerView, HSingSwipeRefreshLayout refreshLayout, View view) {
        super(bindingComponent, root, localFieldCount);
        this.loadingView = loadingView;
        this.noDataView = noDataView2;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        // The last constructor argument goes into extraView; the parameter order differs from the
        // field order above.
        this.extraView = view;
    }
}
