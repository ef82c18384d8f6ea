/*
 * Holds a refresh layout, a recycler view, a loading view, an empty view and a bottom view passed
 * in by a subclass. It also exposes the recycler view a second time as rvLiveRoomSearch.
 * setClickListener is left abstract for the subclass.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public abstract class RefreshListBinding extends ViewDataBinding {
    public final LoadingDialogView loadingDialog;
    public final NoDataView2 emptyView;
    public final RecyclerView recyclerView;
    public final HSingSwipeRefreshLayout refreshLayout;
    public final View bottomView;
    public final RecyclerView rvLiveRoomSearch;
    /**
     * Declared without a backing field here, so the subclass keeps the listener wherever it needs
     * it.
     */
    public abstract void setClickListener(View.OnClickListener clickListener);

    protected RefreshListBinding(Object bindingComponent, View root, int localFieldCount, LoadingDialogView LoadingDialog, NoDataView2 EmptyView, RecyclerView RecyclerView, HSingSwipeRefreshLayout RefreshLayout, View BottomView) {
        super(bindingComponent, root, localFieldCount);
        this.loadingDialog = LoadingDialog;
        this.emptyView = EmptyView;
        this.recyclerView = RecyclerView;
        this.refreshLayout = RefreshLayout;
        this.bottomView = BottomView;
        // An alias of recyclerView, the same object under a second name.
        this.rvLiveRoomSearch = this.recyclerView;
    }
}
