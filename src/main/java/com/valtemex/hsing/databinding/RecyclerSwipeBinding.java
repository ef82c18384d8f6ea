/*
 * Binds a layout whose root is a swipe-refresh layout holding a RecyclerView with id rv. The root
 * fills slot 0 and the list fills slot 1 of the two-slot array from mapBindings. With no
 * variables, setVariable returns true for any id, and executeBindings just clears the single dirty
 * flag that invalidateAll sets.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;

public class RecyclerSwipeBinding extends SwipeRefreshListBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // Identify views with ids
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rv, 1);
    }

    // Pending binding flags
    private long mDirtyFlags = -1L;

    public RecyclerSwipeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 is the slot count: the root plus the single id in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private RecyclerSwipeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (HSingSwipeRefreshLayout) bindings[0]
                , (RecyclerView) bindings[1]
        );
        // swipeRefresh is assigned by the superclass from the arguments above, so its tag is
        // cleared only after super returns.
        this.swipeRefresh.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
