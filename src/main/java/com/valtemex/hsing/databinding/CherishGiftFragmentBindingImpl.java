/*
 * Concrete binding for the cherish gift layout. The public constructor maps the view tree into a
 * five-slot array, and the private one hands those slots to the superclass fields and then
 * schedules a first pass. The only bound value is the description text, which is set from a fixed
 * string resource whenever bit 0 of the dirty flags is set. The flags are read and cleared under
 * the binding's own lock, so a request made during a pass is kept for the next one.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class CherishGiftFragmentBindingImpl extends CherishGiftFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts with every bit set, so hasPendingBindings reports true until the constructor's
     * invalidateAll narrows the flags to 1.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Maps each view id to its slot in the bindings array. For example, rv_cherish_gift goes
        // to slot 2, which the private constructor casts to the RecyclerView; slots 0 and 1 are
        // not listed and are found by layout tag.
        sViewsWithIds.put(R.id.rv_cherish_gift, 2);
        sViewsWithIds.put(R.id.no_data_cherish_gift, 3);
        sViewsWithIds.put(R.id.loading_cherish_gift, 4);
    }

    public CherishGiftFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every id as handled but stores nothing, because executeBindings reads no
        // variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The copy and the clear happen in one locked step, so an invalidateAll on another
            // thread either lands before the copy and is handled now, or lands after it and stays
            // set.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1) != 0) {
            ViewBindingAdapters.setTextRes(this.descText, R.string.cherish_gift_bag_desc);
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

    private CherishGiftFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LoadingDialogView) bindings[4], (NoDataView2) bindings[3], (RecyclerView) bindings[2], (HSingTextXView) bindings[1]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Slots 0 and 1 were located by tag, so their tags are reset once the views are captured.
        this.rootLayout.setTag(null);
        this.descText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
