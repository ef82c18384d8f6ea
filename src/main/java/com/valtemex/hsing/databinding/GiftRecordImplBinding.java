/*
 * Finds the views of a gift record list and, on each full rebind, sets the text of its empty-state
 * view. mapBindings fills three slots. The list is matched by id, and the root and the empty view
 * come from their tags. The private constructor passes the empty view and the list to the
 * superclass, keeps the root, clears both tags and calls invalidateAll. The one dirty bit that
 * sets makes executeBindings apply the no-data text.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

public class GiftRecordImplBinding extends EmptyListBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Only slot 2 is matched by id. Slots 0 and 1 come from binding tags.
        VIEW_IDS.put(R.id.rv_gift_record, 2);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * -1 keeps hasPendingBindings true until the constructor's invalidateAll replaces it with 1.
     */
    private long mDirtyFlags = -1L;

    public GiftRecordImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, INCLUDES, VIEW_IDS));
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
        // Bit 1 comes only from invalidateAll, so the text is set on the first bind and after each
        // later invalidateAll.
        if ((dirtyFlags & 1) != 0L) {

            {
                // This is the one view this binding writes to. Its text comes from a string
                // resource, not from data.
                this.noDataView.setNoDataText(R.string.no_obtain_gift);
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

    private GiftRecordImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // Slot 1 must hold a NoDataView2 and slot 2 a RecyclerView, or the casts throw.
        super(component, view, 0
                , (NoDataView2) objs[1]
                , (RecyclerView) objs[2]
        );

        this.rootLayout = (ConstraintLayout) objs[0];
        this.rootLayout.setTag(null);
        // The root and the empty view are the two tagged views, so they are the ones cleared. The
        // list found by id keeps its tag.
        this.noDataView.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        return true;
    }

}
