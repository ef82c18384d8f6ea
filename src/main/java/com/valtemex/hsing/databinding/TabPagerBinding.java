/*
 * Binds a constraint-layout root holding an indicator, an image view and a view pager, handing the
 * three children to BannerPagerBinding and keeping the root here. The public constructor collects
 * the views with mapBindings into a four-slot array, using the id table for slots 1 to 3. With no
 * variables or observed fields, the dirty flag only signals that a pass is owed after creation or
 * invalidateAll.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.duolingo.open.rtlviewpager.RtlViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TabPagerBinding extends BannerPagerBinding{
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    // views
    private final ConstraintLayout rootLayout;
    // runtime flags
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers here must match the indices the private constructor casts, and slot 0
        // is the root.
        sViewsWithIds.put(R.id.tab_layout, 1);
        sViewsWithIds.put(R.id.gift_input_pack_iv, 2);
        sViewsWithIds.put(R.id.view_pager, 3);
    }

    public TabPagerBinding(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus the three ids in the table.
        this( bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private TabPagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order (image slot 2, indicator slot 1, pager
        // slot 3), and a cast throws ClassCastException on a type mismatch.
        super(bindingComponent, root, 0
              , (ImageView) bindings[2]
              , (MagicIndicator) bindings[1]
              , (RtlViewPager) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the root's plain view tag before setRootTag attaches this binding to the root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the starting value of -1, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 作用是刷新所有ui流
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag used here, and requestRebind schedules the executeBindings
            // call that clears it.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Accepts any id as set and stores nothing, because this binding holds no variables.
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
            mDirtyFlags = 0;
        }
    }

}
