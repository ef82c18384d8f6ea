/*
 * Abstract binding for the fragment_guard_star_in layout. It holds a loading view, an empty-state
 * view, a swipe-refresh layout and a RecyclerView handed in by a concrete subclass, and its static
 * helpers bind an already inflated view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class GuardStarInBinding
extends ViewDataBinding {
    public final LoadingDialogView loadingView;
    public final NoDataView2 noDataView;
    public final HSingSwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;

    protected GuardStarInBinding(Object bindingComponent, View root, int localFieldCount, LoadingDialogView loadingView, NoDataView2 noDataView2, HSingSwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.loadingView = loadingView;
        this.noDataView = noDataView2;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    public static GuardStarInBinding bind(View view) {
        // Uses the app-wide default component, which is null when none has been set.
        return GuardStarInBinding.bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static GuardStarInBinding bindWithComponent(View view, Object component) {
        // The cast assumes the view is the root of fragment_guard_star_in and that the binding
        // class created for that layout extends this one.
        return (GuardStarInBinding)ViewDataBinding.bind(component, view, R.layout.fragment_guard_star_in);
    }
}
