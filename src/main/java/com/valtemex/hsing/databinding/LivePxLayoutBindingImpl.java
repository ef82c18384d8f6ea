/*
 * Binds a panel of five clickable rows, each with a label, plus one text view found by id. A
 * single click listener, set through variable id 2 or setClickListener, is attached to all five
 * rows whenever the listener flag 0x1 or the full-rebind flag 0x2 is pending. The five labels get
 * their string resources only on a full rebind. The mapped array has twelve slots: the root and
 * the ten tagged rows and labels fill 0 to 10, and the id-mapped view takes 11.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class LivePxLayoutBindingImpl extends AbstractPanelBinding   {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new SparseIntArray();
        // Slot 11 is the only view found by id; every other slot comes from a binding tag.
        viewsWithIds.put(R.id.livePx, 11);
    }
    // views
    private final LinearLayout rootView;
    /**
     * The private labels sit at the even slots 2 to 10, and executeBindings sets their text only
     * on a full rebind.
     */
    private final HSingTextXView livePxLabel;
    private final HSingTextXView coverTitleLabel;
    private final HSingTextXView blackBlockLabel;
    private final HSingTextXView stageAssistLabel;
    private final HSingTextXView roomManagerLabel;

    public LivePxLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Twelve slots: 0 is the root, 1 to 10 are the tagged rows and labels, and 11 is the
        // id-mapped view.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, includes, viewsWithIds));
    }
    private LivePxLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass order: slot 11 first, then the rows at slots 3, 1, 9, 7
        // and 5.
        super(bindingComponent, root, 0
            , (com.quavovo.hsing.views.HSingTextXView) bindings[11]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            );
        // The rows and labels carried binding tags only so that mapBindings could find them; each
        // tag is cleared after mapping.
        this.firstLayout.setTag(null);
        this.secondLayout.setTag(null);
        this.thirdLayout.setTag(null);
        this.fourthLayout.setTag(null);
        this.fifthLayout.setTag(null);
        this.rootView = (android.widget.LinearLayout) bindings[0];
        this.rootView.setTag(null);
        this.livePxLabel = (com.quavovo.hsing.views.HSingTextXView) bindings[10];
        this.livePxLabel.setTag(null);
        this.coverTitleLabel = (com.quavovo.hsing.views.HSingTextXView) bindings[2];
        this.coverTitleLabel.setTag(null);
        this.blackBlockLabel = (com.quavovo.hsing.views.HSingTextXView) bindings[4];
        this.blackBlockLabel.setTag(null);
        this.stageAssistLabel = (com.quavovo.hsing.views.HSingTextXView) bindings[6];
        this.stageAssistLabel.setTag(null);
        this.roomManagerLabel = (com.quavovo.hsing.views.HSingTextXView) bindings[8];
        this.roomManagerLabel.setTag(null);
        setRootTag(root);
        // Runs last, so every label and row field is assigned before the first pass reads it.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind flag, which in executeBindings drives both the
                // listener block (mask 0x3) and the label block (mask 0x2).
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            if (2 == variableId) {
                // A variable of any other type fails this cast with a ClassCastException.
                setClickListener((android.view.View.OnClickListener) variable);
            }
            else {
                // Unknown ids are reported back as not set.
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // ORed so that a pending 0x2 survives and the labels still get their text on that
            // pass.
            dirtyFlags |= 0x1L;
        }
        // Tells registered property-change callbacks that variable id 2 changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot and clear happen under the lock, and the view work runs outside it, so a
            // change made meanwhile schedules another pass.
            this.dirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;
        // Example: after setClickListener alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so
        // all five rows get the listener, or null if null was passed.
        if ((dirtyFlags & 0x3L) != 0) {
            this.firstLayout.setOnClickListener(clickListener);
            this.secondLayout.setOnClickListener(clickListener);
            this.thirdLayout.setOnClickListener(clickListener);
            this.fourthLayout.setOnClickListener(clickListener);
            this.fifthLayout.setOnClickListener(clickListener);
        }
        // Continuing that example, 0x1 & 0x2 is 0, so the labels are not reset; only
        // invalidateAll, including the call at construction, reaches this block.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewBindingAdapters.setTextRes(this.livePxLabel, R.string.live_px);
            ViewBindingAdapters.setTextRes(this.coverTitleLabel, R.string.title_live_cover);
            ViewBindingAdapters.setTextRes(this.blackBlockLabel, R.string.black_block);
            ViewBindingAdapters.setTextRes(this.stageAssistLabel, R.string.stage_assist);
            ViewBindingAdapters.setTextRes(this.roomManagerLabel, R.string.room_manager);
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): null
    flag mapping end*/
}
