/*
 * Binds a relative-layout root that holds a toolbar, a tab strip and a view pager. The three child
 * views go to SpaceTabCherishBinding, and the root stays here. The public constructor walks the
 * view tree once with mapBindings to fill a four-slot array, and the private constructor casts
 * each slot into place. There are no variables or observed fields, so the dirty flag only signals
 * that a pass is owed after creation or invalidateAll, and executeBindings simply clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.SpaceTabLayout2;

public class CherishTabBinding extends SpaceTabCherishBinding{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    // views
    private final RelativeLayout rootLayout;
    // runtime flags
    private long mDirtyFlags = -1L;

    static {
        // Each view id maps to its slot in the bindings array, and these slot numbers must match
        // the indices the private constructor casts; slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 1);
        sViewsWithIds.put(R.id.space_tab_cherish, 2);
        sViewsWithIds.put(R.id.view_pager_cherish, 3);
    }

    public CherishTabBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three ids in the table.
        this( bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private CherishTabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order (tab strip slot 2, toolbar slot 1, pager
        // slot 3), not slot order, and a cast throws ClassCastException if a slot holds another
        // view type.
        super(bindingComponent, root, 0
              , (SpaceTabLayout2) bindings[2]
              , (View) bindings[1]
              , (RTLSupportViewPager) bindings[3]
        );
        // Clears the root's plain view tag after mapping, before setRootTag attaches this binding
        // to the root view.
        this.rootLayout = (RelativeLayout) bindings[0];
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
