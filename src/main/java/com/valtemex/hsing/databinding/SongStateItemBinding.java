/*
 * Binds a seven-slot list item and one click-listener variable. setVariable routes id 2 to
 * setClickListener, which stores the listener, sets bit 1 and requests a rebind, while
 * invalidateAll sets bit 2. executeBindings takes and clears the flags under the lock. If either
 * bit is set, it attaches the listener to ivBadge, the only view it updates.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class SongStateItemBinding
extends ItemLiveMySongBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final ConstraintLayout rootLayout;
    /**
     * -1 sets both low bits, so the first pass attaches whatever listener is current, null
     * included.
     */
    private long pendingFlags = -1L;

    public SongStateItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean bl = true;
        // Only id 2 is accepted; other ids return false and their values are ignored.
        if (2 == variableId) {
            this.setClickListener((View.OnClickListener)variable);
            return bl;
        }
        bl = false;
        return bl;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Uses OR so that a pending full-rebind bit survives.
            this.pendingFlags |= 1L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long j;
        synchronized (this) {
            // Takes a snapshot and clears it under the lock, so flags set while views update
            // schedule a new pass.
            j = this.pendingFlags;
            this.pendingFlags = 0L;
        }
        View.OnClickListener onClickListener = this.clickListener;
        // bit 1: listener changed, bit 2: full rebind
        if ((j & 3L) == 0L) return;
        // Example: flags of 1 from setClickListener or 2 from invalidateAll both pass the mask 3,
        // while flags of 0 return early.
        this.ivBadge.setOnClickListener(onClickListener);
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
            // Assigning 2 discards bit 1, which does no harm because bit 2 alone reattaches the
            // listener.
            this.pendingFlags = 2L;
        }
        this.requestRebind();
    }

    private SongStateItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView)bindings[5], (ImageView)bindings[1], (RelativeLayout)bindings[4], (HSingTextXView)bindings[3], (HSingTextXView)bindings[2], (HSingTextXView)bindings[6]);
        // Clears the tag on ivBadge, the view that executeBindings updates, and later on the root.
        this.ivBadge.setTag(null);
        this.rootLayout = (ConstraintLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.tvSongName, 2);
        sViewsWithIds.put(R.id.tvSinger, 3);
        sViewsWithIds.put(R.id.lyState, 4);
        sViewsWithIds.put(R.id.ivAnim, 5);
        sViewsWithIds.put(R.id.tvTime, 6);
    }
}
