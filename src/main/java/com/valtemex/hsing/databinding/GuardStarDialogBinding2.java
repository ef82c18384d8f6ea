/*
 * Binds a dialog layout to the fields of InputBarBinding: an input field, two divider views, and
 * cancel and confirm text views. mapBindings fills a 6-slot array with the root ConstraintLayout
 * in slot 0, which this class keeps in mRootView, and slots 1 to 5 placed by sViewsWithIds. No
 * variables are bound, so executeBindings only clears the flag that invalidateAll sets.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class GuardStarDialogBinding2 extends InputBarBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.edit_input, 1);
        sViewsWithIds.put(R.id.view_line_hor, 2);
        sViewsWithIds.put(R.id.view_line_ver, 3);
        sViewsWithIds.put(R.id.tv_guard_star_cancel, 4);
        sViewsWithIds.put(R.id.tv_guard_star_confirm, 5);
    }

    /**
     * Begins at -1 so hasPendingBindings is true before the constructor calls invalidateAll. That
     * call sets it to 1, and executeBindings resets it to 0.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout mRootView;
    public GuardStarDialogBinding2(DataBindingComponent bindingComponent, View root) {
        // Six slots: the root plus the five ids registered above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Reports any variable id as set without storing it.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no bound values, a pass only marks the binding clean.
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private GuardStarDialogBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order and parameter order differ here: cancel and confirm (slots 4 and 5) are
        // passed before the two lines (slots 2 and 3).
        super(bindingComponent, root, 0
                , (EditText) bindings[1]
                , (HSingTextXView) bindings[4]
                , (HSingTextXView) bindings[5]
                , (View) bindings[2]
                , (View) bindings[3]
        );
        // The root is not handed to the superclass, so this class keeps its own reference in order
        // to clear its tag.
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }
}
