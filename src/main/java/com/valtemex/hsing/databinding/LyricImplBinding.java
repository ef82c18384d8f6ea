/*
 * Binds a lyric layout whose root is an array of views, and on each full rebind sets the text of a
 * tip view. mapBindings fills three slots across all the root views: the lyric view by id, and the
 * other two from binding tags. The private constructor gives the first root view to the base
 * class, clears the two tags, and tags every root view with this binding. invalidateAll then sets
 * the single dirty bit that makes executeBindings apply the tip text.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LyricViewLive;

public class LyricImplBinding extends LyricBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Only slot 2 is matched by id. Slots 0 and 1 come from binding tags.
        VIEW_IDS.put(R.id.lyric, 2);
    }

    private long mDirtyFlags = -1L;

    public LyricImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View[] views) {
        // mapBindings looks through every view in the array, not just the first one, to fill the
        // three slots.
        this(component, views, ViewDataBinding.mapBindings(component, views, 3, INCLUDES, VIEW_IDS));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Bit 1 is set only by invalidateAll, so the tip text is set on the first bind and after
        // each later invalidateAll.
        if ((dirtyFlags & 1) != 0L) {

            {
                ViewBindingAdapters.setTextRes(this.tvTip, R.string.setting2);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private LyricImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View[] views, Object[] objs) {

        // views must hold at least one view, since views[0] becomes the root passed to the base
        // class. The other arguments follow superclass order, in slots 0, 2 and 1.
        super(component, views[0], 0
                , (ConstraintLayout) objs[0]
                , (LyricViewLive) objs[2]
                , (HSingTextXView) objs[1]
        );

        this.layoutRoot.setTag(null);
        this.tvTip.setTag(null);

        // Every view in the array gets the binding tag, so the binding can be looked up from any
        // of the root views.
        setRootTag(views);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        return true;
    }

}
