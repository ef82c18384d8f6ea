/*
 * Binds a list layout with an ImageView, a ConstraintLayout root, a RecyclerView and three text
 * views, and fills two of the texts with fixed string resources. There are no variables:
 * setVariable accepts any id, and the only binding work is keyed to bit 0x1, which invalidateAll
 * sets. Slots 1 and 2 are not in sViewsWithIds, while the ids for slots 3 to 5 are.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class RedEnvelopeRecordBinding extends ContentListBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cancel, 3);
        sViewsWithIds.put(R.id.nums, 4);
        sViewsWithIds.put(R.id.detail_recycler_view, 5);
    }

    // Pending binding flags
    private long mDirtyFlags = -1L;

    public RedEnvelopeRecordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and reset under the lock so that an invalidateAll during this
            // pass is kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x1 is set only by invalidateAll, which the constructor calls. So these two texts
        // are set on the first pass and again after each later invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            ViewBindingAdapters.setTextRes(this.subtitleText, R.string.room_red_envelope_records);
            ViewBindingAdapters.setTextRes(this.footerText, R.string.accumulative_nums);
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
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private RedEnvelopeRecordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (ConstraintLayout) bindings[0]
                , (RecyclerView) bindings[5]
                , (HSingTextXView) bindings[4]
                , (HSingTextXView) bindings[1]
                , (HSingTextXView) bindings[2]
        );
        // contentLayout, subtitleText and footerText come from the super call, so their tags are
        // cleared after it.
        this.contentLayout.setTag(null);
        this.subtitleText.setTag(null);
        this.footerText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
