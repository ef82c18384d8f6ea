/*
 * Binds a screen of a tab strip and a view pager under a ConstraintLayout root to the fields of
 * FragmentLiveRoomAudienceBinding. mapBindings fills 3 slots: the root, the tab layout and the
 * pager, passed to the superclass in that order. Nothing is bound, so executeBindings only clears
 * the dirty flag that invalidateAll sets.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.utils.RTLSupportViewPager;
import com.quavovo.hsing.views.SpaceTabLayout2;

public class LiveAudienceTabBinding extends FragmentLiveRoomAudienceBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.space_tab_live_audience, 1);
        sViewsWithIds.put(R.id.view_pager_live_audience, 2);
    }

    /**
     * Starts at -1 so the binding is pending until its first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public LiveAudienceTabBinding(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root plus the two registered ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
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
            // No bound values, so a pass only marks the state clean.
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
        // Schedules executeBindings to run later.
        requestRebind();
    }

    private LiveAudienceTabBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[0]
                , (SpaceTabLayout2) bindings[1]
                , (RTLSupportViewPager) bindings[2]
        );
        // The root reaches the superclass as rootLayout, so its tag is cleared through that field.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
