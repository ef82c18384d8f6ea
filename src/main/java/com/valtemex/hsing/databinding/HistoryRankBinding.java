/*
 * Binds a history rank layout that declares no variables. It only maps its views into fields and
 * runs the dirty-flag cycle of its base binding. The single flag 0x1 is set by invalidateAll and
 * cleared by executeBindings, which writes nothing to the views.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class HistoryRankBinding extends ItemHistoryRankBinding  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Four views with ids but no expressions get fixed slots 1 to 4 of the bindings array. Slot 0
     * is the root, so mapBindings is asked for 5 slots.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cl_history_rank_title, 1);
        sViewsWithIds.put(R.id.tv_history_rank_title, 2);
        sViewsWithIds.put(R.id.tv_history_rank_time, 3);
        sViewsWithIds.put(R.id.rv_history_rank, 4);
    }
    private long mDirtyFlags = -1L;

    public HistoryRankBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private HistoryRankBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            );
        // Clears the root's tag, then setRootTag links the root to this binding and invalidateAll
        // schedules a first pass.
        this.rootLayout.setTag(null);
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound, so clearing the flags is all a pass does, and hasPendingBindings
            // returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
