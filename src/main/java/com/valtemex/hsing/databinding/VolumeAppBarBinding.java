/*
 * Binds a layout of an app bar and two ViewStubs to the fields of AppBarTabsBinding, wrapping each
 * stub in a ViewStubProxy that is exposed as leftTab and rightTab. The constructor links both
 * proxies to this binding, so a stub's layout gets its own binding once it inflates.
 * executeBindings has no variables of its own. It clears the dirty flag and then runs
 * executeBindingsOn for each stub that already has a binding, so nested layouts refresh along with
 * this one.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;

public class VolumeAppBarBinding extends AppBarTabsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.volume, 2);
        sViewsWithIds.put(R.id.sound, 3);
    }

    /**
     * Starts at -1 so the binding is pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    private final CoordinatorLayout mRootView;

    public VolumeAppBarBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root, the app bar and the two stubs.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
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
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Inflated view stubs carry their own bindings
        if (this.leftTab.getBinding() != null) {
            // A stub that has not inflated yet has no binding, and the null check skips it.
            // executeBindingsOn runs the child's pending bindings right away.
            ViewDataBinding.executeBindingsOn(this.leftTab.getBinding());
        }
        if (this.rightTab.getBinding() != null) {
            ViewDataBinding.executeBindingsOn(this.rightTab.getBinding());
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private VolumeAppBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is wrapped and passed before slot 2. Each ViewStubProxy takes over the inflation
        // of its stub.
        super(bindingComponent, root, 0
        , (AppBarLayout) bindings[1]
        , new ViewStubProxy((ViewStub) bindings[3])
        , new ViewStubProxy((ViewStub) bindings[2])
        );
        this.mRootView = (CoordinatorLayout) bindings[0];
        this.mRootView.setTag(null);
        // Lets each proxy create a binding for its inflated layout with this binding's
        // DataBindingComponent, so executeBindings above can reach it through getBinding.
        this.leftTab.setContainingBinding(this);
        this.rightTab.setContainingBinding(this);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }
}
