/*
 * Fills the command-input layout's view fields in EditMaxLengthBinding and puts fixed string
 * resources on five of its text views. The public constructor walks the inflated tree into a
 * 13-slot array. The private one casts those slots into the superclass, clears layout tags and
 * calls invalidateAll. The scheduled executeBindings then takes and clears mPendingFlags under the
 * instance lock. No variable or observable feeds it, so the texts are reapplied only when
 * invalidateAll sets bit 0x1 again.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.MaxLengthEditText;

public class CommandInputBinding extends EditMaxLengthBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    /**
     * Starts with all bits set, so hasPendingBindings is true from field initialisation until the
     * constructor's invalidateAll narrows the value to 1.
     */
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids go to slots 6 to 12. Slots 0 to 5 come from layout tags, one for the root and five
        // for text views, which is why mapBindings is asked for 13 slots.
        CommandInputBinding.sViewsWithIds.put(R.id.scroll_view, 6);
        CommandInputBinding.sViewsWithIds.put(R.id.rv_condition, 7);
        CommandInputBinding.sViewsWithIds.put(R.id.command_text_container, 8);
        CommandInputBinding.sViewsWithIds.put(R.id.input_command_et, 9);
        CommandInputBinding.sViewsWithIds.put(R.id.type_red_packet_container, 10);
        CommandInputBinding.sViewsWithIds.put(R.id.type_red_packet_select, 11);
        CommandInputBinding.sViewsWithIds.put(R.id.send_cost, 12);
    }
    
    public CommandInputBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, CommandInputBinding.sIncludes, CommandInputBinding.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long mPendingFlags = 0L;
        synchronized (this) {
            // Taking and zeroing the flags in one locked step means an invalidateAll arriving
            // mid-pass is not wiped; its bit survives for the next pass.
            mPendingFlags = this.mPendingFlags;
            this.mPendingFlags = 0L;
        }
        // the static texts are only set on a full rebind
        if ((mPendingFlags & 0x1L) != 0x0L) {
            ViewBindingAdapters.setTextRes(this.tvTitle, R.string.input_command);
            ViewBindingAdapters.setTextRes(this.tvCounter, R.string.only_record);
            ViewBindingAdapters.setTextRes(this.tvError, R.string.condition);
            ViewBindingAdapters.setTextRes(this.tvAction, R.string.red_packet_setting);
            ViewBindingAdapters.setTextRes(this.tvPreview, R.string.red_packet_type);
        }
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mPendingFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mPendingFlags = 1L;
        }
        this.requestRebind();
    }
    
    private CommandInputBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Argument 0 is the local observed-field count. Each slot is cast to the type the
        // superclass expects, so a layout view of another class throws ClassCastException here.
        super(bindingComponent, view, 0, (ConstraintLayout)array[8], (HSingTextXView)array[3], (MaxLengthEditText)array[9], (HSingTextXView)array[2], (RecyclerView)array[7], (NestedScrollView)array[6], (HSingTextXView)array[12], (HSingTextXView)array[1], (HSingTextXView)array[4], (HSingTextXView)array[5], (ConstraintLayout)array[10], (HSingTextXView)array[11]);
        this.tvTitle.setTag(null);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.tvCounter.setTag(null);
        this.tvError.setTag(null);
        this.tvAction.setTag(null);
        this.tvPreview.setTag(null);
        this.setRootTag(view);
        // Example: flags become 1, the next pass sees 1 & 0x1 = 1 and sets all five texts, and a
        // later pass with flags 0 leaves them alone.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Accepts any variable id and ignores the value.
        return true;
    }
}
