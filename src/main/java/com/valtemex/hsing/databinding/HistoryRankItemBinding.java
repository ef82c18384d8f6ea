/*
 * Binds a history-rank list item to the fields of ItemHistoryRankSubBinding: an image, a head
 * portrait, a charm text, a nick layout, a reward text and a line view. mapBindings fills 7 slots
 * with the root in slot 0, and the private constructor reorders the slots into the superclass
 * parameter order. With no bound variables, executeBindings just resets the dirty flag that
 * invalidateAll sets.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public class HistoryRankItemBinding extends ItemHistoryRankSubBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * The slot numbers given here must match the indexes read in the private constructor. A
     * mismatch puts a view in the wrong field or throws on the cast.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.iv_history_rank, 1);
        sViewsWithIds.put(R.id.hp_history_rank, 2);
        sViewsWithIds.put(R.id.tv_history_rank_charm, 3);
        sViewsWithIds.put(R.id.nick_layout, 4);
        sViewsWithIds.put(R.id.tv_history_rank_reward, 5);
        sViewsWithIds.put(R.id.view_line_history_rank, 6);
    }

    /**
     * The initial -1 keeps the item pending until its first executeBindings.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout mRootView;
    public HistoryRankItemBinding(DataBindingComponent bindingComponent, View root) {
        // Seven slots: the root plus the six ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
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
            // There is nothing to bind, so this only clears the pending state.
            mDirtyFlags = 0;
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    private HistoryRankItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The head portrait (slot 2) is passed before the image (slot 1), and the nick layout
        // (slot 4) before the charm text (slot 3), to match the superclass parameters.
        super(bindingComponent, root, 0
                , (HeadPortraitView) bindings[2]
                , (ImageView) bindings[1]
                , (NickLayout) bindings[4]
                , (HSingTextXView) bindings[3]
                , (HSingTextXView) bindings[5]
                , (View) bindings[6]
        );
        // The cast expects the layout root to be a ConstraintLayout. Any other root type throws
        // ClassCastException here.
        this.mRootView = (ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so a first pass is scheduled.
        invalidateAll();
    }
}
