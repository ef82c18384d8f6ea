/*
 * Binds a layout whose root is itself an MVEditSoundEffectView. mapBindings fills one slot, which
 * is passed to the parent, and it needs no id table because no other view is looked up. With no
 * variables or observed fields, the binding only raises and clears pendingFlags.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.MVEditSoundEffectView;

public class SoundEffectBinding2
extends SoundEffectBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because the only view is the root, which mapBindings takes as slot 0 without an id.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long pendingFlags = -1L;

    public SoundEffectBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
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
        // Any id returns true and nothing is stored.
        return true;
    }

    private SoundEffectBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (MVEditSoundEffectView)bindings[0]);
        // The root is also the only bound view, so this is the one tag to clear.
        this.soundEffectView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
