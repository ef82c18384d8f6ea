/*
 * Finds the views of a guard type item and passes them to an inherited set of fields. It applies
 * nothing on rebind. mapBindings fills seven slots: six by view id, and slot 0 from its binding
 * tag. The private constructor casts them into the superclass constructor, clears the one tag and
 * calls invalidateAll. executeBindings then only clears the dirty flags.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class GuardTypeImplBinding extends ItemGuardTypeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Slots 1 to 6 are matched by id. Only slot 0 is left to be filled from a binding tag.
        VIEW_IDS.put(R.id.cl_guard_type, 1);
        VIEW_IDS.put(R.id.cl_guard_type_card, 2);
        VIEW_IDS.put(R.id.tv_guard_star_value, 3);
        VIEW_IDS.put(R.id.svga_guard_type, 4);
        VIEW_IDS.put(R.id.tv_guard_type_name, 5);
        VIEW_IDS.put(R.id.tv_guard_type_desc, 6);
    }

    /**
     * -1 marks the binding as pending until invalidateAll in the constructor sets 1.
     */
    private long mDirtyFlags = -1L;

    public GuardTypeImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        // Seven slots: index 0 for the tagged root and 1 to 6 for the ids above.
        this(component, view, ViewDataBinding.mapBindings(component, view, 7, INCLUDES, VIEW_IDS));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is written to any view. Clearing the flags only makes hasPendingBindings return
        // false after a rebind.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private GuardTypeImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // The arguments come in superclass parameter order, so the slots go in as 1, 2, 0, 4, 3,
        // 6, 5. Slots 0 to 2 must be ConstraintLayouts and the rest must match their casts.
        super(component, view, 0
                , (ConstraintLayout) objs[1]
                , (ConstraintLayout) objs[2]
                , (ConstraintLayout) objs[0]
                , (WrapSVGAImageView) objs[4]
                , (HSingTextXView) objs[3]
                , (HSingTextXView) objs[6]
                , (HSingTextXView) objs[5]
        );

        // A single view has its tag cleared, matching the single slot that came from a binding
        // tag.
        this.layoutFooter.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        return true;
    }

}
