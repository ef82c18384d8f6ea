/*
 * Shows a live-room activity's name in tvActivityName. setActivity, or setVariable with id 1,
 * stores a LiveActivityBean, marks bit 0x1 of mPendingFlags and schedules a rebind.
 * executeBindings later copies getName() into the view. invalidateAll uses bit 0x2 instead, and
 * the text is rebound when either bit is set.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.valtemex.hsing.R;
import com.quavovo.hsing.room.live.bean.LiveActivityBean;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveActivityBinding2 extends LayoutItemLiveActivityBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the icon is matched by id, at slot 2; the root at 0 and the name view at 1 are
        // tagged, hence 3 slots.
        LiveActivityBinding2.sViewsWithIds.put(R.id.icon, 2);
    }
    
    public LiveActivityBinding2(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, LiveActivityBinding2.sIncludes, LiveActivityBinding2.sViewsWithIds));
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        final boolean b = true;
        boolean b2;
        // Variable id 1 is the only one handled, and its value must be a LiveActivityBean or null,
        // otherwise the cast throws ClassCastException. Other ids return false.
        if (1 == n) {
            this.setActivity((LiveActivityBean)o);
            b2 = b;
        }
        else {
            b2 = false;
        }
        return b2;
    }
    
    @Override
    public void setActivity(final LiveActivityBean activityBean) {
        this.activity = activityBean;
        synchronized (this) {
            this.mPendingFlags |= 0x1L;
        }
        // Tells observers of this binding that property 1 changed; the view itself is refreshed on
        // the scheduled pass.
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long mPendingFlags = 0L;
        synchronized (this) {
            mPendingFlags = this.mPendingFlags;
            this.mPendingFlags = 0L;
        }
        String s = null;
        final LiveActivityBean activityBean = this.activity;
        // Example: after the constructor's invalidateAll the flags are 2, so 2 & 0x3 = 2 and the
        // text is set. A later setActivity leaves 1, which also passes.
        final long n = mPendingFlags & 0x3L;
        // With no activity set, s stays null and null is passed to setText.
        if (n != 0L && activityBean != null) {
            s = activityBean.getName();
        }
        if (n != 0L) {
            TextViewBindingAdapter.setText(this.tvActivityName, s);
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
            this.mPendingFlags = 2L;
        }
        this.requestRebind();
    }
    
    private LiveActivityBinding2(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        super(bindingComponent, view, 0, (ImageView)array[2], (HSingTextXView)array[1]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        // Both the root and the name view have their layout tags cleared before the first pass is
        // scheduled.
        this.tvActivityName.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }
}
