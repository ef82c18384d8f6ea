/*
 * Binds a layout of four slots: mapBindings puts the root ConstraintLayout in slot 0 and finds the
 * SVGA view, the head portrait and the tips text in slots 1 to 3 by their ids. The constructor
 * passes them to the parent, clears the root's tag and calls invalidateAll. executeBindings later
 * clears that flag; there are no variables to set.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class EnterBayWindowBinding
extends LayoutEnterBayWindowBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final ConstraintLayout rootLayout;
    /**
     * -1 sets all bits, so the binding counts as pending from construction until its first
     * executeBindings.
     */
    private long pendingFlags = -1L;

    public EnterBayWindowBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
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
        // Returns true for any id and stores nothing.
        return true;
    }

    private EnterBayWindowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes first because the parent's head-portrait parameter comes before the SVGA
        // one, while the id table numbers the SVGA view 1.
        super(bindingComponent, root, 0, (HeadPortraitView)bindings[2], (WrapSVGAImageView)bindings[1], (HSingTextXView)bindings[3]);
        this.rootLayout = (ConstraintLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.svga_enter_bay_window, 1);
        sViewsWithIds.put(R.id.hp_enter_bay_window, 2);
        sViewsWithIds.put(R.id.tv_enter_bay_window_tips, 3);
    }
}
