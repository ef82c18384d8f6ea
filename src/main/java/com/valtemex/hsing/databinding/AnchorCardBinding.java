/*
 * Binds a card layout that extends ListPanelBinding and holds one click-listener variable. The
 * constructor locates the views through mapBindings and schedules a full bind. Dirty bits are
 * tracked under a lock: bit 0x1 is set by setClickListener and bit 0x2 by invalidateAll.
 * executeBindings takes and clears those bits, applies three fixed string resources only on a full
 * bind, and applies the listener whenever either bit is set.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public class AnchorCardBinding extends ListPanelBinding  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Views with no binding expression get array slots 7 to 9 by resource id. The other bound
     * views occupy slots 0 to 6.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.ivBg, 7);
        viewIdMap.put(R.id.tvAnchorName, 8);
        viewIdMap.put(R.id.rvRecommend, 9);
    }
    // views
    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so a binding is reported as pending before the constructor's
     * invalidateAll() replaces the value with 0x2.
     */
    private long dirtyFlags = -1;

    public AnchorCardBinding(DataBindingComponent bindingComponent, View root) {
        // Ten slots, 0 to 9: slot 0 is the root and the rest match the casts passed to the
        // superclass.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }
    private AnchorCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[3]
            , (ImageView) bindings[7]
            , (ImageView) bindings[1]
            , (HSingTextXView) bindings[5]
            , (LinearLayout) bindings[4]
            , (RecyclerView) bindings[9]
            , (HSingTextXView) bindings[8]
            , (HSingTextXView) bindings[6]
            , (HSingTextXView) bindings[2]
            );
        // Clears the tags that mapBindings used to find these bound views.
        this.iconOne.setTag(null);
        this.iconThree.setTag(null);
        this.textOne.setTag(null);
        this.container.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textThree.setTag(null);
        this.textFour.setTag(null);
        setRootTag(root);
        // Only invalidateAll() sets bit 0x2, so the fixed texts are applied on a full bind and not on listener
        // changes.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings has work left.
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so a pending 0x1 is absorbed. That is harmless, because the
            // 0x3 mask in executeBindings also fires on 0x2.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Only id 18 is accepted. Any other id returns false, so the caller knows the variable
            // was not taken, and a wrong type throws ClassCastException from the cast.
            if (18 == variableId) {
                setClickListener((View.OnClickListener) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setClickListener(View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Marks only the listener bit, so the next pass reattaches listeners without
            // reapplying the texts.
            dirtyFlags |= 0x1L;
        }
        // Id 18 is the same one setVariable routes to this setter.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and zeroed under the lock. A setter that runs during the pass then
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.mClickListener;

        if ((dirtyFlags & 0x2L) != 0) {

            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.textOne, R.string.live_focus_anchor);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.textThree, R.string.live_rec);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.textFour, R.string.live_finished);
        }
        // The mask 0x3 covers both bits. After setClickListener alone, the flags are 0x1: the text
        // block is skipped and the listener is attached. After invalidateAll, the flags are 0x2
        // and both blocks run.
        if ((dirtyFlags & 0x3L) != 0) {

            // The same listener, possibly null, goes on iconOne, iconThree and container. The
            // other views get none.
            this.iconOne.setOnClickListener(clickListener);
            this.iconThree.setOnClickListener(clickListener);
            this.container.setOnClickListener(clickListener);
        }
    }
}
