/*
 * Concrete binding for a layout with two HSingTextXView titles and two RecyclerViews under a
 * LinearLayout root. The library fills a five-slot array, and the private constructor passes the
 * two titles and then the two lists to the superclass. It then keeps the root, tags it and
 * schedules a first bind. Beyond the views, the state is mDirtyFlags, which invalidateAll sets,
 * hasPendingBindings reads and executeBindings clears.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;

public class StickerFaceToolsItemBinding extends DialogStickerBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    private final LinearLayout mboundView0;

    private long mDirtyFlags = -1L;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialog_sticker_title1, 1);
        sViewsWithIds.put(R.id.face_tools_rv1, 2);
        sViewsWithIds.put(R.id.dialog_sticker_title2, 3);
        sViewsWithIds.put(R.id.face_tools_rv2, 4);
    }

    public StickerFaceToolsItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private StickerFaceToolsItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.HSingTextXView) bindings[1]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        // Unlike the other concrete bindings here, slot 0 is cast to LinearLayout, so the layout's
        // root must be one.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Every id is accepted and its value dropped.
        boolean variableSet = true;
        return variableSet;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no local fields were registered, so there is nothing to observe.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

}
