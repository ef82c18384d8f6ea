/*
 * Concrete binding for a layout holding a HSingSwipeRefreshLayout, a RecyclerView, a NoDataView2
 * and a LoadingDialogView. The public constructor has the library gather them into a five-slot
 * array. The private one casts them into the superclass's fields, keeps the root ConstraintLayout,
 * tags it and schedules a first bind. Apart from the views, the only state is mDirtyFlags, set by
 * invalidateAll, read by hasPendingBindings and cleared by executeBindings.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class GuardStarBinding extends FragmentGuardStarInBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.refresh_layout, 1);
        sViewsWithIds.put(R.id.rv_guard_star, 2);
        sViewsWithIds.put(R.id.no_data_guard_star, 3);
        sViewsWithIds.put(R.id.loading_guard_star, 4);
    }

    public GuardStarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GuardStarBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the superclass constructor, not the slots: slot 4 comes first, then slots
        // 3, 1 and 2.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.LoadingDialogView) bindings[4]
            , (com.quavovo.hsing.views.NoDataView2) bindings[3]
            , (com.quavovo.hsing.views.HSingSwipeRefreshLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        // Slot 0 is the root. The cast requires the layout's root to be a ConstraintLayout, or
        // construction throws ClassCastException.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Returns true for any id and keeps nothing.
        boolean variableSet = true;
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a rebind only clears the pending flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
