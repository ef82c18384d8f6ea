/*
 * Finds the views of a list screen and passes them to an inherited set of fields. It has no text,
 * listeners or variables to apply. mapBindings fills five slots, four by view id and the root from
 * its tag, and the private constructor hands four of them to the superclass and keeps the root
 * itself. After that executeBindings only clears the dirty flags, so a rebind changes nothing on
 * screen. It does make hasPendingBindings return false.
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
import com.quavovo.hsing.views.HSingSwipeRefreshLayout;
import com.quavovo.hsing.views.LoadingDialogView;
import com.quavovo.hsing.views.NoDataView2;

public class CherishTaskImplBinding extends FragmentLiveCherishListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Slots 1 to 4 are matched by id. Slot 0, the root, is filled from its binding tag.
        VIEW_IDS.put(R.id.refresh_layout, 1);
        VIEW_IDS.put(R.id.rv_cherish_list, 2);
        VIEW_IDS.put(R.id.no_data_cherish_list, 3);
        VIEW_IDS.put(R.id.loading_cherish_list, 4);
    }

    /**
     * The superclass constructor has no parameter for the root, so the root view is kept here, and
     * only for clearing its tag.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;

    public CherishTaskImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        // Five slots, 0 to 4, cover the root and the four views matched by id.
        this(component, view, ViewDataBinding.mapBindings(component, view, 5, INCLUDES, VIEW_IDS));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to write to the views, so the only effect is to clear pending work. For
        // example, after invalidateAll sets 1, this sets 0 and hasPendingBindings turns false.
        synchronized (this) {
            this.mDirtyFlags = 0L;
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

    private CherishTaskImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // Arguments follow the superclass parameter order: loading view, empty view, refresh
        // layout, list. That is slots 4, 3, 1, 2. Slot 1 must hold an HSingSwipeRefreshLayout or
        // the cast throws.
        super(component, view, 0
                , (LoadingDialogView) objs[4]
                , (NoDataView2) objs[3]
                , (HSingSwipeRefreshLayout) objs[1]
                , (RecyclerView) objs[2]
        );

        this.rootLayout = (ConstraintLayout) objs[0];
        // Only the root had a binding tag. The four views matched by id are not touched.
        this.rootLayout.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        return true;
    }

}
