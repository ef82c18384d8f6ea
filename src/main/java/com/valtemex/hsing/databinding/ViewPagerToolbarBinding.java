/*
 * Binds a toolbar-over-pager layout. The constructor locates the toolbar, the tab indicator and
 * the view pager and hands them to the parent class; no expressions are bound afterwards. The
 * dirty flag only records that a pass is pending, and executeBindings clears it.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ViewPagerToolbarBinding extends TabPagerBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // All three children are found by id at slots 1 to 3; the linear root at slot 0 comes from
        // its binding tag.
        sViewsWithIds.put(com.valtemex.hsing.R.id.real_tool_bar, 1);
        sViewsWithIds.put(com.valtemex.hsing.R.id.indicator, 2);
        sViewsWithIds.put(com.valtemex.hsing.R.id.viewpager, 3);
    }
    // views
    @NonNull
    private final LinearLayout mRootLayout;

    // 用于更新UI
    private long mDirtyFlags = -1L;

    public ViewPagerToolbarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the bindings array size, covering slots 0 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewPagerToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the indicator first, then the toolbar, then the pager, which
        // is slot order 2, 1, 3.
        super(bindingComponent, root, 0
            , (net.lucode.hackware.magicindicator.MagicIndicator) bindings[2]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.quavovo.hsing.utils.RTLSupportViewPager) bindings[3]
            );
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            // Only one bit is used, since a full refresh is the only change to record.
            mDirtyFlags = 1;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
            mDirtyFlags = 0;
        }
    }
}
