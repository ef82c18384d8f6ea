/*
 * Binds a one-view layout whose root is the zone-name text view. With no id table and a single
 * slot, mapBindings finds only the root, by its binding tag. Nothing is bound, so the one dirty
 * flag set at construction is cleared by the first executeBindings.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SubZoneItemBindingImpl extends ItemSubZoneBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Null because no view is found by id; the only slot comes from the root's binding tag.
     */
    private static final SparseIntArray viewsWithIds = null;

    public SubZoneItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // One slot: slot 0, the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
    }
    private SubZoneItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.HSingTextXView) bindings[0]
            );
        // The root is the text view itself, so clearing its tag is the only tag cleanup.
        this.zoneNameText.setTag(null);
        setRootTag(root);
        // Runs after the field is assigned, so the scheduled pass sees it.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
            // Consumes the pending flag, after which hasPendingBindings returns false.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
