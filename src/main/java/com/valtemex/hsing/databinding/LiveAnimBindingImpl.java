/*
 * Concrete binding for a three-slot layout: the root sits in slot 0, and an SVGA view and an
 * enter-bay-window view are found by id in slots 1 and 2 and passed to the superclass constructor.
 * It binds no values, and executeBindings just clears the dirty flags that invalidateAll sets.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class LiveAnimBindingImpl extends EnterBaySuperBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Set to -1 so a pass is reported as pending until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.live_anim_svga_view_super, 1);
        sViewsWithIds.put(R.id.live_enter_bay_window_super, 2);
    }

    public LiveAnimBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every variable id as handled without storing anything.
        return true;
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
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private LiveAnimBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (WrapSVGAImageView) bindings[1], (EnterBayWindowView) bindings[2]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Only the root was found by tag, so only its tag is cleared; the bindings array is not
        // kept after construction.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
