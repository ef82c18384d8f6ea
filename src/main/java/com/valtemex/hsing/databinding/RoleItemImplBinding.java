/*
 * Concrete binding for a role item layout. The library gathers the three named views and the root
 * into a four-slot array. The private constructor casts them into the superclass fields, keeps the
 * root ConstraintLayout itself, then tags the root and schedules a first bind. mDirtyFlags is the
 * only other state: invalidateAll sets it, hasPendingBindings tests it and executeBindings clears
 * it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class RoleItemImplBinding extends ItemLiveRoleBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = -1L;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hp_role, 1);
        sViewsWithIds.put(R.id.nick_layout_role, 2);
        sViewsWithIds.put(R.id.iv_delete_role, 3);
    }

    public RoleItemImplBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private RoleItemImplBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, so the ImageView from slot 3 comes
        // before the NickLayout from slot 2.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.HeadPortraitView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (com.quavovo.hsing.views.NickLayout) bindings[2]
            );
        // Slot 0 is the root. Casting it to ConstraintLayout requires the layout's root to be one,
        // or construction throws ClassCastException.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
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
        // Any id is reported as accepted and the value is not kept.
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
            // No expressions exist, so clearing the flags is all a rebind does.
            mDirtyFlags = 0;
        }
    }

}
