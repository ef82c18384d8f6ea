/*
 * Binds a constraint-layout root holding an image view and a text view, which it hands to
 * LayoutItemLiveLoadStateBinding while keeping the root itself. The public constructor collects
 * the views with mapBindings into a three-slot array, using the id table for slots 1 and 2. With
 * no variables or observed fields, the dirty flag only records that a pass is owed after creation
 * or invalidateAll.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class FooterLoadMoreBinding extends LayoutItemLiveLoadStateBinding{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    // views
    private final ConstraintLayout rootLayout;
    // runtime flags
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers here must match the indices the private constructor casts, and slot 0
        // is the root.
        sViewsWithIds.put(R.id.footer_load_more, 1);
        sViewsWithIds.put(R.id.footer_tip, 2);
    }

    public FooterLoadMoreBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two ids in the table.
        this( bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private FooterLoadMoreBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A cast throws ClassCastException if a slot holds another view type.
        super(bindingComponent, root, 0
              , (ImageView) bindings[1]
              , (HSingTextXView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's plain view tag before setRootTag attaches this binding to the root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the starting value of -1, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 作用是刷新所有ui流
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag used here, and requestRebind schedules the executeBindings
            // call that clears it.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any id as set and stores nothing, because this binding holds no variables.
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
    }

}
