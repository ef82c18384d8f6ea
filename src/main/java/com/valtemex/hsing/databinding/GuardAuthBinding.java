/*
 * Maps the guard-authority item layout into the icon and two text fields of
 * ItemGuardStarAuthorityBinding, keeping the root in mRootLayout only to clear its tag. The
 * binding holds no variables. invalidateAll sets mPendingFlags and schedules a pass, and
 * executeBindings merely zeroes the flags under the lock.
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

public class GuardAuthBinding extends ItemGuardStarAuthorityBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids fill slots 1 to 3 and the tagged root takes slot 0, giving the 4 slots requested
        // below.
        GuardAuthBinding.sViewsWithIds.put(R.id.iv_guard_auth_icon, 1);
        GuardAuthBinding.sViewsWithIds.put(R.id.tv_guard_auth_title, 2);
        GuardAuthBinding.sViewsWithIds.put(R.id.tv_guard_auth_desc, 3);
    }
    
    public GuardAuthBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, GuardAuthBinding.sIncludes, GuardAuthBinding.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No view values are set, so a pass only marks the binding clean.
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
    
    private GuardAuthBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Slot 3 (tv_guard_auth_desc) is passed before slot 2 (tv_guard_auth_title), following the
        // superclass parameter order rather than slot order.
        super(bindingComponent, view, 0, (ImageView)array[1], (HSingTextXView)array[3], (HSingTextXView)array[2]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(view);
        // Leaves the flags at 1 and requests the first pass.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Any id is accepted and its value ignored.
        return true;
    }
}
