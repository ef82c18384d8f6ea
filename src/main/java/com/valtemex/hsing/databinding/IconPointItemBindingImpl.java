/*
 * Binds an icon row in which a single expression attaches the click listener to the action image.
 * setVariable routes variable id 2 to setOnClickListener, which stores the listener, sets dirty
 * flag 0x1 and schedules a rebind. executeBindings then copies and clears the flags under the lock
 * and applies the listener when either 0x1 or the full-rebind flag 0x2 is set. Construction maps
 * five slots, clears the mapped tags and calls invalidateAll for the first pass.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class IconPointItemBindingImpl extends IconPointItemBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        // Only three views are found by id; the action image at slot 1 and the root at slot 0 are
        // found by their binding tags.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.icon, 2);
        viewsWithIds.put(R.id.point, 3);
        viewsWithIds.put(R.id.name, 4);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public IconPointItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }
    private IconPointItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            );
        // Slot 1 had a binding tag because it receives the listener; the tag is cleared once the
        // view is mapped.
        this.actionImage.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 means a full rebind; because executeBindings tests 0x3, the listener is
                // applied even if setOnClickListener was never called, in which case it is null.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (2 == variableId) {
                // A variable of any other type fails this cast with a ClassCastException.
                setOnClickListener((android.view.View.OnClickListener) variable);
            }
            else {
                // Unknown ids are reported back as not set.
                variableSet = false;
            }
        return variableSet;
    }

    public void setOnClickListener(android.view.View.OnClickListener OnClickListener) {
        this.clickListener = OnClickListener;
        synchronized(this) {
            // ORed so that a pending full-rebind flag 0x2 is kept.
            dirtyFlags |= 0x1L;
        }
        // Tells registered property-change callbacks that variable id 2 changed.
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
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Flags are copied and cleared inside the lock, while the view work runs outside it; a
            // setter that runs meanwhile sets a fresh flag and schedules another pass, so its
            // change is not lost.
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener onClickListener = clickListener;
        // Example: after setOnClickListener only 0x1 is set, and 0x1 & 0x3 = 0x1, so the listener
        // is applied; a pass with neither flag set skips the call.
        if ((dirtyFlags & 0x3L) != 0) {
            this.actionImage.setOnClickListener(onClickListener);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onClickListener
        flag 1 (0x2L): null
    flag mapping end*/
}
