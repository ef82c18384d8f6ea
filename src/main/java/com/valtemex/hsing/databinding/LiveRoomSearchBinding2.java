/*
 * Concrete binding for a search list layout holding a tool bar View, a HSingSwipeRefreshLayout, a
 * RecyclerView, a NoDataView2 and a LoadingDialogView, gathered into a six-slot array and cast
 * into the superclass's fields. One variable id, 18, is routed to setClickListener, and every
 * other id is refused. mDirtyFlags tracks pending work: invalidateAll sets it to 0x2,
 * executeBindings clears it and hasPendingBindings reports whether it is non-zero.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class LiveRoomSearchBinding2 extends RefreshListBinding2  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.swipe_layout, 2);
        sViewsWithIds.put(R.id.rv_live_room_search, 3);
        sViewsWithIds.put(R.id.no_data_view, 4);
        sViewsWithIds.put(R.id.loading_view, 5);
    }

    public LiveRoomSearchBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LiveRoomSearchBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.LoadingDialogView) bindings[5]
            , (com.quavovo.hsing.views.NoDataView2) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.quavovo.hsing.views.HSingSwipeRefreshLayout) bindings[2]
            , (android.view.View) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses bit 0x2 rather than 0x1. Any non-zero value makes hasPendingBindings return
                // true.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only id 18 is recognised. Its value is cast to OnClickListener, so an object of another
        // type throws ClassCastException while null passes through. Other ids return false, so the
        // caller knows nothing was set.
        if (18 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        // The listener is not stored by this binding.
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
