/*
 * Concrete binding that fills in the views declared by CherishEditBinding and writes fixed string
 * resources into four text views. The public constructor has ViewDataBinding.mapBindings collect
 * 13 views of the inflated tree into an array. The private constructor hands the right slots to
 * the superclass, keeps the root and one extra text view, and calls invalidateAll to schedule a
 * first pass. executeBindings writes the texts only when the single dirty bit is set, and only
 * invalidateAll sets that bit.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class CherishNameSettingBinding extends CherishEditBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slots 5 to 12 are found by id. Slots 0 to 4,
     * absent here, hold the root and the tagged views that get text in executeBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 5);
        sViewsWithIds.put(R.id.cherish_nameplate_view, 6);
        sViewsWithIds.put(R.id.cl_cherish_name, 7);
        sViewsWithIds.put(R.id.edt_cherish_name, 8);
        sViewsWithIds.put(R.id.tv_cherish_name_number, 9);
        sViewsWithIds.put(R.id.cl_cherish_entry, 10);
        sViewsWithIds.put(R.id.edt_cherish_entry, 11);
        sViewsWithIds.put(R.id.tv_cherish_entry_number, 12);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final HSingTextXView mboundView3;

    public CherishNameSettingBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the array size: one more than the highest slot, 12.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private CherishNameSettingBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the type the superclass expects at that position, not in slot
        // order. For example, bindings[6] is the cherish_nameplate_view and goes first. A view of
        // another type in that slot throws ClassCastException here.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.CherishNameplateView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[8]
            , (android.view.View) bindings[5]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[2]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[12]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[9]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tags that marked these views. They are already held in fields.
        this.mboundView0.setTag(null);
        this.mboundView3 = (com.quavovo.hsing.views.HSingTextXView) bindings[3];
        this.mboundView3.setTag(null);
        this.titleView.setTag(null);
        this.tipView.setTag(null);
        this.tvConfirm.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding can find it from the view.
        setRootTag(root);
        // Replaces the all-ones start value of mDirtyFlags with 0x1 and requests a rebind, so the
        // texts are written on the next frame or the next executePendingBindings call.
        invalidateAll();
    }
    /**
     * No observable fields are registered (the local field count is 0), so no field change can
     * trigger a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are read and cleared under the same lock that invalidateAll takes. A request that
        // arrives during a pass is kept for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // After construction the flags are 0x1, so all four texts are set on the first pass. A
        // later pass finds 0 and writes nothing unless invalidateAll ran again.
        if ((dirtyFlags & 0x1L) != 0) {
                ViewBindingAdapters.setTextRes(this.mboundView3, R.string.cherish_league_entry_propaganda_1);
                ViewBindingAdapters.setTextRes(this.titleView, R.string.cherish_league_entry_propaganda);
                ViewBindingAdapters.setTextRes(this.tipView, R.string.cherish_name_setting);
                ViewBindingAdapters.setTextRes(this.tvConfirm, R.string.confirm2);
        }
    }
    /**
     * True from invalidateAll until the next executeBindings clears the flags.
     */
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
    public void invalidateAll() {
        synchronized(this) {
            // Assigns the bit instead of OR-ing it in. With only one flag in use, the result is
            // the same.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
