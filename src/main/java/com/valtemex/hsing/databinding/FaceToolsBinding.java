/*
 * Binds a layout whose LinearLayout root holds one RecyclerView, with no variables to set.
 * mapBindings fills a two-slot array, with the root at 0 and the view with id face_tools_rv at 1.
 * The private constructor passes slot 1 up to the superclass and clears the root's tag. Dirty
 * tracking is a single flag: invalidateAll sets it and requests a rebind, and executeBindings
 * clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public class FaceToolsBinding extends DialogHandToolsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    private long mDirtyFlags = -1L;
    private final LinearLayout mRoot;

    public FaceToolsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The static block below comes after this constructor in the source. As a static
        // initializer it still runs when the class loads, before any instance is built.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    static {
        sViewsWithIds.put(R.id.face_tools_rv, 1);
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

    private FaceToolsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        this.mRoot = (LinearLayout) bindings[0];
        this.mRoot.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
