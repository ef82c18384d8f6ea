/*
 * Creates the binding for the joined-list fragment by mapping the view tree into five slots: the
 * root constraint layout at 0 and four id-mapped views at 1 to 4. The root is kept in a private
 * field, while the four child views go to the superclass. No variables are bound, so
 * executeBindings only clears the single dirty flag set at construction.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class CherishJoinedFragmentBindingImpl extends FragmentCherishJoinedBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.refresh_layout, 1);
        viewsWithIds.put(R.id.rv_cherish_joined, 2);
        viewsWithIds.put(R.id.empty_cherish_joined, 3);
        viewsWithIds.put(R.id.loading_cherish_joined, 4);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public CherishJoinedFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots; for example rv_cherish_joined maps to slot 2, which the next constructor
        // casts to RecyclerView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private CherishJoinedFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor, not slot order: slot 3 is the empty view, 4
        // the loading view, 1 the refresh layout and 2 the list.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.NoDataView2) bindings[3]
            , (com.quavovo.hsing.views.LoadingDialogView) bindings[4]
            , (com.quavovo.hsing.views.HSingSwipeRefreshLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Only the root carries a binding tag here, so it is the only tag cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after all fields are assigned, because the rebind it schedules may read them.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The lock guards dirtyFlags against setters and rebinds running on different threads.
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
            // Consumes the pending flag; there are no expressions to apply.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
