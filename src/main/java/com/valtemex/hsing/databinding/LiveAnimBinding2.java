/*
 * Maps a layout's root, WrapSVGAImageView and EnterBayWindowView into EnterBayBinding, keeping the
 * root in mRootLayout to clear its tag. There are no variables. invalidateAll sets mPendingFlags
 * and schedules a pass, and executeBindings only zeroes the flags.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.EnterBayWindowView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class LiveAnimBinding2 extends EnterBayBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        LiveAnimBinding2.sViewsWithIds.put(R.id.live_anim_svga_view_normal, 1);
        // The two ids take slots 1 and 2 and the tagged root takes slot 0, hence the 3 slots
        // requested below.
        LiveAnimBinding2.sViewsWithIds.put(R.id.live_enter_bay_window_normal, 2);
    }
    
    public LiveAnimBinding2(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, LiveAnimBinding2.sIncludes, LiveAnimBinding2.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No values go to the views; the pass just marks the binding clean.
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
    
    private LiveAnimBinding2(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Slot 1 must inflate as WrapSVGAImageView and slot 2 as EnterBayWindowView, or the cast
        // throws ClassCastException.
        super(bindingComponent, view, 0, (WrapSVGAImageView)array[1], (EnterBayWindowView)array[2]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(view);
        // Flags become 1, so hasPendingBindings stays true until the first scheduled pass.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Accepts every id and ignores the value.
        return true;
    }
}
