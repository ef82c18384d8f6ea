/*
 * Binds a charm-rank layout to the fields of SeatGridBinding: three ranked entries, each with a
 * container, a head portrait, a nick text, a charm text and a gift text, plus one last text view.
 * The public constructor has ViewDataBinding.mapBindings walk the root and fill a 17-slot array,
 * with the root in slot 0 and slots 1 to 16 placed by the ids in sViewsWithIds. The private
 * constructor casts each slot and hands it to the superclass. No variables are bound, so a rebind
 * only clears the dirty flag.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.UserNickTextView;

public class CharmRankBinding extends SeatGridBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps each view id to the slot that mapBindings fills for it. These slot numbers must agree
     * with the indexes the private constructor reads, or a view lands in the wrong field or fails
     * its cast.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.cl_charm_rank_top1, 1);
        sViewsWithIds.put(R.id.hp_charm_rank_top1, 2);
        sViewsWithIds.put(R.id.tv_charm_rank_name_top1, 3);
        sViewsWithIds.put(R.id.tv_charm_rank_charm_top1, 4);
        sViewsWithIds.put(R.id.tv_charm_rank_gift_top1, 5);
        sViewsWithIds.put(R.id.cl_charm_rank_top2, 6);
        sViewsWithIds.put(R.id.hp_charm_rank_top2, 7);
        sViewsWithIds.put(R.id.tv_charm_rank_name_top2, 8);
        sViewsWithIds.put(R.id.tv_charm_rank_charm_top2, 9);
        sViewsWithIds.put(R.id.tv_charm_rank_gift_top2, 10);
        sViewsWithIds.put(R.id.cl_charm_rank_top3, 11);
        sViewsWithIds.put(R.id.hp_charm_rank_top3, 12);
        sViewsWithIds.put(R.id.tv_charm_rank_name_top3, 13);
        sViewsWithIds.put(R.id.tv_charm_rank_charm_top3, 14);
        sViewsWithIds.put(R.id.tv_charm_rank_gift_top3, 15);
        sViewsWithIds.put(R.id.tv_charm_rank_last, 16);
    }

    /**
     * Starts at -1, with every bit set, so the binding counts as pending before anything runs.
     * invalidateAll sets it to 1 and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1L;

    public CharmRankBinding(DataBindingComponent bindingComponent, View root) {
        // The count 17 is one slot for the root plus the 16 ids registered above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true for any variable id without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing in this layout takes a bound value, so a binding pass only marks the state
            // clean.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and again after each
            // invalidateAll until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // requestRebind asks the library to run executeBindings later rather than calling it here.
        requestRebind();
    }

    private CharmRankBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root in slot 0 goes in as the fourth ConstraintLayout, after the three entry
        // containers in slots 1, 6 and 11. The remaining casts follow the superclass parameter
        // order, not the slot order.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[1]
                , (ConstraintLayout) bindings[6]
                , (ConstraintLayout) bindings[11]
                , (ConstraintLayout) bindings[0]
                , (HeadPortraitView) bindings[2]
                , (HeadPortraitView) bindings[7]
                , (HeadPortraitView) bindings[12]
                , (DrawableCenterTextView) bindings[4]
                , (DrawableCenterTextView) bindings[9]
                , (DrawableCenterTextView) bindings[14]
                , (HSingTextXView) bindings[5]
                , (HSingTextXView) bindings[10]
                , (HSingTextXView) bindings[15]
                , (HSingTextXView) bindings[16]
                , (UserNickTextView) bindings[3]
                , (UserNickTextView) bindings[8]
                , (UserNickTextView) bindings[13]
        );
        // rightLayout holds the root from slot 0. Its layout tag is cleared, and setRootTag then
        // stores this binding on the root so the binding can be found from the view.
        this.rightLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so the first scheduled pass runs.
        invalidateAll();
    }
}
