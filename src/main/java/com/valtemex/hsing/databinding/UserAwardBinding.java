/*
 * Concrete binding for a user award layout. It maps seven views, passes six of them (a nick layout
 * and five text and image views) to NickInfoBinding, and keeps only the constraint root. It binds
 * no data: executeBindings just clears the dirty flags, invalidateAll sets bit 0x1 and requests a
 * rebind, and hasPendingBindings reports whether any bit is still set.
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
import com.quavovo.hsing.views.NickLayout;

public class UserAwardBinding extends NickInfoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    public UserAwardBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: slot 0 is the root and slots 1 to 6 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions exist, so clearing the flags is all that is needed for
            // hasPendingBindings to return false.
            mDirtyFlags = 0;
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

    private UserAwardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed as 4, 5, 6, 3, 1, 2 because they follow the parent constructor's
        // parameter order, not the id order.
        super(bindingComponent, root, 0
                , (HSingTextXView) bindings[4]
                , (ImageView) bindings[5]
                , (HSingTextXView) bindings[6]
                , (HSingTextXView) bindings[3]
                , (NickLayout) bindings[1]
                , (HSingTextXView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to locate the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

   static {
       sIncludes = null;
       sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.name, 1);
        sViewsWithIds.put(R.id.room_owner, 2);
        sViewsWithIds.put(R.id.charm, 3);
        sViewsWithIds.put(R.id.award, 4);
        sViewsWithIds.put(R.id.award_img, 5);
        sViewsWithIds.put(R.id.award_num, 6);
    }
}
