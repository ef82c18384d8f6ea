/*
 * Binds an already inflated layout of six slots: mapBindings puts the root ConstraintLayout in
 * slot 0 and finds the five views listed in the static block in slots 1 to 5 by their ids. The
 * private constructor passes those five views to the parent binding's constructor. The binding
 * declares no variables and observes no fields, so its only state is pendingFlags: invalidateAll
 * sets it and executeBindings clears it, and neither touches a view.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public class CherishFansBinding
extends ItemCherishListBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; the static block fills
     * it before any instance exists.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final ConstraintLayout contentRoot;
    /**
     * Starts at -1, so every bit is set and hasPendingBindings reports true until the first
     * executeBindings.
     */
    private long pendingFlags = -1L;

    public CherishFansBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags == 0L) return false;
            return true;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.pendingFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts every variable id and stores nothing, so callers always get true although no
        // view changes.
        return true;
    }

    private CherishFansBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (HeadPortraitView)bindings[1], (NickLayout)bindings[2], (HSingTextXView)bindings[5], (HSingTextXView)bindings[3], (View)bindings[4]);
        this.contentRoot = (ConstraintLayout)bindings[0];
        // Clears the tag on the root view once mapping is done.
        this.contentRoot.setTag(null);
        this.setRootTag(root);
        // Marks the binding dirty and schedules a rebind; executeBindings here only resets the
        // flag.
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.hp_cherish_fans, 1);
        sViewsWithIds.put(R.id.nick_layout_cherish, 2);
        sViewsWithIds.put(R.id.tv_cherish_month_contribute, 3);
        sViewsWithIds.put(R.id.view_line_contribute_accompany, 4);
        sViewsWithIds.put(R.id.tv_cherish_fans_accompany, 5);
    }
}
