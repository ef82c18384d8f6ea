/*
 * Concrete binding for a task item layout. The public constructor has the data binding library
 * collect the layout's views into a six-slot array, and the private one casts them into the
 * superclass fields and schedules a first bind. No variables or observed fields exist, so
 * mDirtyFlags is the only state: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class CherishTaskBinding extends ItemCherishTaskBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set. The constructor's invalidateAll narrows it to 0x1, and
     * executeBindings resets it to 0, the value hasPendingBindings tests against.
     */
    private long mDirtyFlags = -1L;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array built by mapBindings. Slots 1 to 5 are used
        // here and slot 0 holds the root, hence the size 6 passed below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_cherish_task_icon, 1);
        sViewsWithIds.put(R.id.tv_cherish_task_name, 2);
        sViewsWithIds.put(R.id.tv_cherish_task_company_or_finish, 3);
        sViewsWithIds.put(R.id.tv_cherish_task_desc, 4);
        sViewsWithIds.put(R.id.tv_cherish_to_accompany_or_send, 5);
    }

    public CherishTaskBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CherishTaskBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter order, not slot order: the view
        // in slot 2 is passed after those in slots 3 and 4.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[5]
            );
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
            mDirtyFlags = 0;
        }
    }

}
