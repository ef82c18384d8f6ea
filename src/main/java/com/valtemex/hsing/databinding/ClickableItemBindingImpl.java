/*
 * Concrete binding for a layout whose only mapped view is its root. setVariable routes variable
 * ids 16, 2 and 5 to the long-click, click and item setters, and only the item setter keeps its
 * value, in boundItem. executeBindings clears the dirty flags without touching any view.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ClickableItemBindingImpl extends ClickableItemBinding {
    /**
     * With no id table and a one-slot array, only the root view is mapped.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1;
    private final ConstraintLayout rootLayout;

    public ClickableItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, (ViewDataBinding.IncludedLayouts) null, sViewsWithIds));
    }

    public void setClickListener(View.OnClickListener clickListener) {
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, meaning the value was not applied. A value of the wrong type
        // for a matched id throws ClassCastException at the cast.
        if (16 == variableId) {
            setLongClickListener((View.OnLongClickListener) variable);
        } else if (2 == variableId) {
            setClickListener((View.OnClickListener) variable);
        } else if (5 != variableId) {
            return false;
        } else {
            setItem(variable);
        }
        return true;
    }

    public void setItem(Object item) {
        this.boundItem = item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 3 only; executeBindings clears all bits whichever are set.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    private ClickableItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
