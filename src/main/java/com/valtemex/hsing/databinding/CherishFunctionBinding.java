/*
 * Concrete binding for a layout whose ConstraintLayout root holds an ImageView and a text view,
 * with no layout variables or expressions. The public constructor maps the root into a three-slot
 * array: slot 0 is the root, and slots 1 and 2 are the views keyed by id in sViewsWithIds. The
 * private constructor then hands slots 1 and 2 to the superclass. Binding only clears a single
 * dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class CherishFunctionBinding extends ItemCherishFunctionBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    // Identify views with ids
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These numbers are slot indexes in the array that mapBindings fills. They must match the
        // indexes read in the private constructor.
        sViewsWithIds.put(R.id.iv_cherish_function, 1);
        sViewsWithIds.put(R.id.tv_cherish_function, 2);
    }

    /**
     * The constructor's invalidateAll overwrites this with 0x1, so hasPendingBindings stays true
     * until executeBindings first runs.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public CherishFunctionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id, because there are no variables to store.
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

    private CherishFunctionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (HSingTextXView) bindings[2]
        );
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
