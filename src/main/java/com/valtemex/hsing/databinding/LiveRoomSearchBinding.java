/*
 * Binds a search screen whose ConstraintLayout root holds a toolbar, a swipe-refresh layout, a
 * RecyclerView, a no-data view and a loading view, each found by id. setVariable sends variable id
 * 18 to setClickListener and returns false for other ids. executeBindings only clears the dirty
 * flag, so no view is updated from here. invalidateAll sets bit 0x2 and requests a rebind, which
 * keeps hasPendingBindings true until that pass.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class LiveRoomSearchBinding extends RefreshListBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 0 is the root, and these five ids fill slots 1 to 5 of the six given to
        // mapBindings.
        sViewsWithIds.put(R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.swipe_layout, 2);
        sViewsWithIds.put(R.id.rv_live_room_search, 3);
        sViewsWithIds.put(R.id.no_data_view, 4);
        sViewsWithIds.put(R.id.loading_view, 5);

    }

    // Pending binding flags
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public LiveRoomSearchBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    // Sets a layout variable by its BR id
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (18 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    private LiveRoomSearchBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The superclass takes the views in reverse slot order, from 5 down to 1. Slot 1 is passed
        // as a plain View.
        super(bindingComponent, root, 0
                , (LoadingDialogView) bindings[5]
                , (NoDataView2) bindings[4]
                , (RecyclerView) bindings[3]
                , (HSingSwipeRefreshLayout) bindings[2]
                , (View) bindings[1]
        );
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
