/*
 * Concrete binding for the cherish profile layout. The public constructor maps the view tree into
 * a 17-slot array. The private constructor casts the slots to the superclass view fields, clears
 * the tags on the five tag-located views and calls invalidateAll. The only bound values are four
 * label texts, which are set from fixed string resources when bit 0 of the dirty flags is set. No
 * other method here sets that bit, so after the first pass the labels are rewritten only when
 * invalidateAll is called again.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.CherishNameplateView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public class CherishProfileBindingImpl extends CherishProfileBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 1.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 5 to 16 come from view ids. Slots 0 to 4 are absent from this table and are found
        // through their layout tags instead, which is why the constructor clears tags on exactly
        // those five views.
        sViewsWithIds.put(R.id.head_cherish, 5);
        sViewsWithIds.put(R.id.cl_nick, 6);
        sViewsWithIds.put(R.id.nick_layout_cherish, 7);
        sViewsWithIds.put(R.id.iv_cherish_host_help, 8);
        sViewsWithIds.put(R.id.cherish_nameplate_view, 9);
        sViewsWithIds.put(R.id.iv_cherish_super_group, 10);
        sViewsWithIds.put(R.id.cl_cherish_score, 11);
        sViewsWithIds.put(R.id.tv_cherish_score_value, 12);
        sViewsWithIds.put(R.id.cl_cherish_list, 13);
        sViewsWithIds.put(R.id.tv_cherish_list_value, 14);
        sViewsWithIds.put(R.id.cl_cherish_fans, 15);
        sViewsWithIds.put(R.id.tv_cherish_fans_value, 16);
    }

    public CherishProfileBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every id as handled while storing nothing; executeBindings reads no variable.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means an invalidateAll from another thread is never
        // lost: it either lands before the copy and is handled now, or lands after it and stays
        // set for the next pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 1) != 0) {
            ViewBindingAdapters.setTextRes(this.fansLabel, R.string.cherish_fans);
            ViewBindingAdapters.setTextRes(this.listLabel, R.string.cherish_list);
            ViewBindingAdapters.setTextRes(this.scoreLabel, R.string.cherish_score);
            ViewBindingAdapters.setTextRes(this.superGroupLabel, R.string.cherish_super_group_list);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    private CherishProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CherishNameplateView) bindings[9], (ConstraintLayout) bindings[0], (ConstraintLayout) bindings[15], (ConstraintLayout) bindings[13], (ConstraintLayout) bindings[11], (ConstraintLayout) bindings[6], (HeadPortraitView) bindings[5], (ImageView) bindings[8], (ImageView) bindings[10], (HSingTextXView) bindings[7], (HSingTextXView) bindings[4], (HSingTextXView) bindings[16], (HSingTextXView) bindings[3], (HSingTextXView) bindings[14], (HSingTextXView) bindings[2], (HSingTextXView) bindings[12], (HSingTextXView) bindings[1]);
        this.rootLayout.setTag(null);
        this.fansLabel.setTag(null);
        this.listLabel.setTag(null);
        this.scoreLabel.setTag(null);
        this.superGroupLabel.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned, because the pass it schedules dereferences the label
        // views.
        invalidateAll();
    }
}
