/*
 * Finds the views of a photo list, passes them to an inherited set of fields, and on each full
 * rebind sets the empty-state hint text. mapBindings fills four slots. The list and the loading
 * image are matched by id, and the root and hint come from binding tags. The private constructor
 * passes three views to the superclass, keeps the root, clears the two tags and calls
 * invalidateAll. The bit that sets makes executeBindings apply the hint text.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class PhotoListImplBinding extends FrAlbumMaterialBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        // Slots 2 and 3 are matched by id. Slots 0 and 1 come from binding tags.
        VIEW_IDS.put(R.id.rv, 2);
        VIEW_IDS.put(R.id.loading_iv, 3);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * -1 keeps the binding pending until invalidateAll in the constructor sets 1.
     */
    private long mDirtyFlags = -1L;

    public PhotoListImplBinding(@NonNull androidx.databinding.DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, INCLUDES, VIEW_IDS));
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
        // Bit 1 comes only from invalidateAll, so the hint is set on the first bind and after each
        // later invalidateAll.
        if ((dirtyFlags & 1) != 0L) {

            {
                ViewBindingAdapters.setTextRes(this.tvHint, R.string.empty_no_photo);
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

    private PhotoListImplBinding(androidx.databinding.DataBindingComponent component, @NonNull View view, Object[] objs) {

        // Arguments follow superclass order: the ImageView from slot 3, the list from slot 2 and
        // the hint text from slot 1. Each slot must match its cast.
        super(component, view, 0
                , (ImageView) objs[3]
                , (RecyclerView) objs[2]
                , (HSingTextXView) objs[1]
        );

        this.rootLayout = (ConstraintLayout) objs[0];
        // The root and the hint are the two tagged views, so their tags are cleared. The views
        // found by id keep theirs.
        this.rootLayout.setTag(null);
        this.tvHint.setTag(null);

        setRootTag(view);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int fieldId, Object obj) {
        return true;
    }

}
