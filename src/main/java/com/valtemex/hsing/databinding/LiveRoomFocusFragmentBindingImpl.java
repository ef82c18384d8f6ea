/*
 * Maps the focus fragment's view tree into four slots. The swipe-refresh layout is the root at
 * slot 0, and the list, empty view and loading view are found by id at slots 1 to 3. No variables
 * are bound, so executeBindings only clears the single flag that invalidateAll sets at
 * construction.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class LiveRoomFocusFragmentBindingImpl extends LiveRoomFocusFragmentBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.recycler_view, 1);
        viewsWithIds.put(R.id.no_data_view, 2);
        viewsWithIds.put(R.id.loading_view, 3);
    }

    public LiveRoomFocusFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots; for instance no_data_view maps to slot 2, which the next constructor passes
        // on as the empty view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    private LiveRoomFocusFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.LoadingDialogView) bindings[3]
            , (com.quavovo.hsing.views.NoDataView2) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (com.quavovo.hsing.views.HSingSwipeRefreshLayout) bindings[0]
            );
        // The root is the refresh layout itself, so its binding tag is the one cleared.
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Runs after all fields are assigned, because the rebind it schedules may read them.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock guards dirtyFlags, which setters and rebinds may touch from different
            // threads.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x1 is the only flag.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // No variable is stored; every id is reported as set.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change causes a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Consumes the pending flag; there are no expressions to apply.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
