/*
 * Concrete binding for the guard star knight item. It maps the layout into a seven-slot array,
 * passes slots 1 to 6 to the superclass constructor as views, and keeps the root from slot 0. No
 * values are bound: executeBindings only clears the dirty flags, so invalidateAll and
 * hasPendingBindings merely track whether a pass is pending.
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
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public class GuardStarKnightItemBindingImpl extends ItemGuardStarKnightBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Every non-root slot comes from a view id, so the root is the only view found by tag and
        // the only one whose tag the constructor clears.
        sViewsWithIds.put(R.id.iv_knight_rank, 1);
        sViewsWithIds.put(R.id.tv_knight_rank, 2);
        sViewsWithIds.put(R.id.hp_knight_rank, 3);
        sViewsWithIds.put(R.id.tv_knight_rank_value, 4);
        sViewsWithIds.put(R.id.tv_guard_star_value_title, 5);
        sViewsWithIds.put(R.id.nick_layout, 6);
    }

    public GuardStarKnightItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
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

    private GuardStarKnightItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are not passed in index order. For example, slot 3 (hp_knight_rank) comes
        // first and slot 1 second. Each cast must match the view type at that id, or construction
        // throws ClassCastException.
        super(bindingComponent, root, 0, (HeadPortraitView) bindings[3], (ImageView) bindings[1], (NickLayout) bindings[6], (HSingTextXView) bindings[5], (HSingTextXView) bindings[2], (HSingTextXView) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
