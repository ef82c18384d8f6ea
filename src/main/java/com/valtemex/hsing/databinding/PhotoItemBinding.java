/*
 * Binds a photo item holding two image views and wires one variable, a click listener, onto the
 * first of them. setVariable routes variable id 2 to setClickListener, which stores the listener
 * in mClickHandler, sets dirty bit 1 and requests a rebind. executeBindings then copies the stored
 * listener onto iconOne. invalidateAll sets bit 2, so the first pass also attaches whatever
 * listener is stored, null included.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class PhotoItemBinding extends IconPairBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only ivPhoto is placed by id. Slot 1 (iconOne) is found by its binding tag, which is why
        // the constructor clears the tag on iconOne.
        sViewsWithIds.put(R.id.ivPhoto, 2);
    }

    // Dirty bits: 1 = click listener, 2 = initial bind
    private long mDirtyFlags = -1L;

    private final ConstraintLayout mRootView;

    public PhotoItemBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root, iconOne and ivPhoto.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case 2 :
                setClickListener((View.OnClickListener) variable);
                break;
            default :
                // Any other id returns false so the caller knows this layout does not take that
                // variable.
                variableSet = false;
        }
        return variableSet;
    }

    public void setClickListener(View.OnClickListener ClickListener) {
        this.mClickHandler = ClickListener;
        synchronized (this) {
            // OR-ing keeps the initial-bind bit 2 if a first pass is still pending.
            mDirtyFlags |= 1L;
        }
        // Notifies observers of property id 2, the same id that setVariable accepts.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and clearing the flags under the lock means a setter running during this
            // pass sets a fresh bit and causes another pass, instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.mClickHandler;

        // Mask 3 covers the listener bit 1 and the initial bit 2. For example, right after
        // construction dirtyFlags is 2, and 2 & 3 = 2, so the listener is applied.
        if ((dirtyFlags & 3) != 0) {
            this.iconOne.setOnClickListener(clickListener);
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
            // Overwrites any pending bits with 2. Bit 2 falls in the mask executeBindings checks,
            // so the listener is applied anyway.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    private PhotoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (ImageView) bindings[2]
        );
        // Clears iconOne's binding tag, then the same is done for the root.
        this.iconOne.setTag(null);
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
