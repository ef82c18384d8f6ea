/*
 * Maps a list screen's RecyclerView and NoDataView2 into FragmentLiveBlackBinding, keeping the
 * root in mRootLayout only to clear its tag. It binds no data. invalidateAll sets mPendingFlags
 * and schedules a pass, and executeBindings clears the flags under the instance lock.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

public class NoDataRecyclerBinding extends FragmentLiveBlackBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        NoDataRecyclerBinding.sViewsWithIds.put(R.id.recyclerView, 1);
        // Ids fill slots 1 and 2 and the tagged root takes slot 0, so 3 slots are requested.
        NoDataRecyclerBinding.sViewsWithIds.put(R.id.nodata, 2);
    }
    
    public NoDataRecyclerBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, NoDataRecyclerBinding.sIncludes, NoDataRecyclerBinding.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The pass writes nothing to the views.
            this.mPendingFlags = 0L;
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mPendingFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mPendingFlags = 1L;
        }
        this.requestRebind();
    }
    
    private NoDataRecyclerBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // NoDataView2 at slot 2 precedes the RecyclerView at slot 1 because arguments follow the
        // superclass parameter order.
        super(bindingComponent, view, 0, (NoDataView2)array[2], (RecyclerView)array[1]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(view);
        // Flags become 1, and hasPendingBindings stays true until the scheduled pass clears them.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Every id is accepted and its value ignored.
        return true;
    }
}
