/*
 * Binds a three-slot layout: the root FrameLayout in slot 0, a RecyclerView in slot 1 and a
 * loading view in slot 2, passed to the parent as (loading view, list). With no variables or
 * observed fields, invalidateAll only raises pendingFlags and executeBindings only clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.LoadingDialogView;

public class RecyclerLoadingBinding
extends LoadingListBinding2 {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final FrameLayout rootLayout;
    /**
     * -1 means the binding is pending from construction until the first executeBindings.
     */
    private long pendingFlags = -1L;

    public RecyclerLoadingBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags == 0L) return false;
            return true;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for every id and keeps no value.
        return true;
    }

    private RecyclerLoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 comes before slot 1 in the parent call; reversing them would fail the casts.
        super(bindingComponent, root, 0, (LoadingDialogView)bindings[2], (RecyclerView)bindings[1]);
        this.rootLayout = (FrameLayout)bindings[0];
        // The parent call receives only slots 1 and 2, so the root is held here and its tag is
        // cleared.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.recyclerview, 1);
        sViewsWithIds.put(R.id.loading_view, 2);
    }
}
