/*
 * Binds a layout of 11 slots: the root ConstraintLayout in slot 0, then three head images, three
 * crown images, a Space and three RankTopView views in slots 1 to 10, each found by its id. The
 * constructor passes them to the parent in the parent's own parameter order. With no variables or
 * observed fields, the binding only sets and clears pendingFlags.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.RankTopView;
import com.quavovo.hsing.views.RoundImageView1;

public class RankTopThreeBinding
extends RankTopBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with all bits set, so the binding reports pending until it is first executed.
     */
    private long pendingFlags = -1L;

    public RankTopThreeBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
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
            this.pendingFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any id and stores nothing.
        return true;
    }

    private RankTopThreeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's order differs from the slot order: crowns 2, 6, 4, then RankTopView 8, 10,
        // 9, the Space in 7, head image 1, the root, then head images 5 and 3. Each cast must
        // match the view type in its slot.
        super(bindingComponent, root, 0, (ImageView)bindings[2], (ImageView)bindings[6], (ImageView)bindings[4], (RankTopView)bindings[8], (RankTopView)bindings[10], (RankTopView)bindings[9], (Space)bindings[7], (RoundImageView1)bindings[1], (ConstraintLayout)bindings[0], (RoundImageView1)bindings[5], (RoundImageView1)bindings[3]);
        // clRoot is the root in slot 0 and the only view whose tag is cleared; the other ten views
        // are found by their ids.
        this.clRoot.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.top_one_head_img, 1);
        sViewsWithIds.put(R.id.rank_crown_one, 2);
        sViewsWithIds.put(R.id.top_two_head_img, 3);
        sViewsWithIds.put(R.id.rank_crown_two, 4);
        sViewsWithIds.put(R.id.top_three_head_img, 5);
        sViewsWithIds.put(R.id.rank_crown_three, 6);
        sViewsWithIds.put(R.id.space, 7);
        sViewsWithIds.put(R.id.rank_top_one, 8);
        sViewsWithIds.put(R.id.rank_top_two, 9);
        sViewsWithIds.put(R.id.rank_top_three, 10);
    }
}
