/*
 * Builds the special gift binding for an inflated view. One tree walk fills a thirteen-slot array,
 * and its entries are cast and passed to the superclass in that class's parameter order. No
 * variables or expressions are bound, so the dirty flag only tracks whether a pass is pending, and
 * executeBindings just clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class SpecialGiftBindingImpl extends SpecialGiftBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table: ids map to slots 1 through 12, and slot 0 holds the root.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_special_gift, 1);
        sViewsWithIds.put(R.id.tv_special_gift_title, 2);
        sViewsWithIds.put(R.id.cl_special_gift_svga, 3);
        sViewsWithIds.put(R.id.svga_special_gift, 4);
        sViewsWithIds.put(R.id.tv_special_gift_svga_title, 5);
        sViewsWithIds.put(R.id.rl_name_price, 6);
        sViewsWithIds.put(R.id.tv_special_gift_name, 7);
        sViewsWithIds.put(R.id.tv_special_gift_price, 8);
        sViewsWithIds.put(R.id.tv_special_gift_desc, 9);
        sViewsWithIds.put(R.id.tv_special_gift_pay, 10);
        sViewsWithIds.put(R.id.tv_special_gift_tips, 11);
        sViewsWithIds.put(R.id.iv_special_gift_close, 12);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SpecialGiftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Passes 13 so the array spans index 0 for the root plus the twelve mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private SpecialGiftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indices follow the id table, not the parameter order. The sixth argument,
        // tvSpecialGiftDesc, is bindings[9] because tv_special_gift_desc maps to 9, and the last,
        // tvSpecialGiftTitle, is bindings[2].
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.quavovo.hsing.views.WrapSVGAImageView) bindings[4]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[9]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[7]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[10]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[8]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[5]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[11]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the one flag and schedules a first pass; hasPendingBindings reports true until
        // executeBindings runs.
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
            // Any nonzero value counts, including the all-ones start value before invalidateAll
            // runs.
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

    // this layout has no observable fields
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag under the lock; the views get no values from this binding.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
