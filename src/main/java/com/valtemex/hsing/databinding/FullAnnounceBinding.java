/*
 * Hands the announcement layout's root and four id-matched views to
 * LayoutLiveFullScaleAnnouncementBinding and binds no data itself. invalidateAll sets
 * mPendingFlags and schedules a rebind, and executeBindings only clears the flags under the
 * instance lock. As a result, hasPendingBindings just reports whether a scheduled pass has run
 * yet.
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

public class FullAnnounceBinding extends LayoutLiveFullScaleAnnouncementBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        FullAnnounceBinding.sViewsWithIds.put(R.id.iv_full_announce, 1);
        FullAnnounceBinding.sViewsWithIds.put(R.id.cl_icon_and_content, 2);
        FullAnnounceBinding.sViewsWithIds.put(R.id.tv_live_full_announce, 3);
        FullAnnounceBinding.sViewsWithIds.put(R.id.tv_live_full_announce_again, 4);
    }
    
    public FullAnnounceBinding(final DataBindingComponent bindingComponent, final View root) {
        // Five slots are needed: the tagged root at 0 and the four ids above at 1 to 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, FullAnnounceBinding.sIncludes, FullAnnounceBinding.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is pushed to the views; clearing the flags is the whole pass.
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
    
    private FullAnnounceBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Arguments follow the superclass constructor's order, not slot order, so slot 2 comes
        // before the root at slot 0. A slot holding a view of the wrong class throws
        // ClassCastException.
        super(bindingComponent, view, 0, (ConstraintLayout)array[2], (ConstraintLayout)array[0], (ImageView)array[1], (HSingTextXView)array[3], (HSingTextXView)array[4]);
        this.clContent.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Returns true for any id and ignores the value.
        return true;
    }
}
