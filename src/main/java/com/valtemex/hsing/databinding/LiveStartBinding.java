/*
 * Binds an 18-slot layout and one click-listener variable. setVariable routes variable id 2 to
 * setClickListener, which stores the listener, sets bit 1 and requests a rebind, while
 * invalidateAll sets bit 2. executeBindings takes and clears the flags under the lock. It then
 * gives the listener to seven views when either bit is set, and sets three string resources only
 * when bit 2 is set.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.google.android.flexbox.FlexboxLayout;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveStartBinding
extends LayoutStartLiveBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    /**
     * -1 has both low bits set, so the first executeBindings attaches the current listener, null
     * included, and also sets the texts.
     */
    private long pendingFlags = -1L;

    public LiveStartBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean bl = true;
        // Id 2 is the only variable handled; any other id returns false, so callers can tell the
        // value was not applied.
        if (2 == variableId) {
            this.setClickListener((View.OnClickListener)variable);
            return bl;
        }
        bl = false;
        return bl;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Uses OR so that a bit 2 already pending survives, and a queued full rebind still
            // sets the texts.
            this.pendingFlags |= 1L;
        }
        // Notifies observers of property id 2, the same id that setVariable accepts.
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long j;
        synchronized (this) {
            // Copied and cleared under the lock, so flags raised while the views update schedule
            // another pass instead of being lost.
            j = this.pendingFlags;
            this.pendingFlags = 0L;
        }
        View.OnClickListener onClickListener = this.clickListener;
        // bit 1: listener changed, bit 2: full rebind
        if ((j & 3L) != 0L) {
            // A null listener removes the click handler from each of these views.
            this.ivImage2.setOnClickListener(onClickListener);
            this.ivImage3.setOnClickListener(onClickListener);
            this.ivImage5.setOnClickListener(onClickListener);
            this.llTags.setOnClickListener(onClickListener);
            this.clInput.setOnClickListener(onClickListener);
            this.cardSend.setOnClickListener(onClickListener);
            this.tvTag4.setOnClickListener(onClickListener);
        }
        // static texts are only set on a full rebind
        if ((j & 2L) == 0L) return;
        // Example: invalidateAll leaves flags at 2, so (2 & 3) attaches the listeners and (2 & 2)
        // reaches here; after only setClickListener the flags are 1, so the method returns before
        // this line.
        ViewBindingAdapters.setTextRes(this.tvTag2, R.string.live_share);
        ViewBindingAdapters.setTextRes(this.tvTag4, R.string.start_live);
        ViewBindingAdapters.setTextRes(this.tvTag5, R.string.live_update_cover);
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
            // Assigning 2 drops a pending bit 1, which does no harm because bit 2 also triggers
            // the listener pass.
            this.pendingFlags = 2L;
        }
        this.requestRebind();
    }

    private LiveStartBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the parent constructor's parameters; slots 1 to 8 have no entry in
        // the id table, so mapBindings finds them by their binding tags.
        super(bindingComponent, root, 0, (EditText)bindings[13], (ImageView)bindings[14], (ImageView)bindings[7], (ImageView)bindings[1], (ImageView)bindings[11], (ImageView)bindings[8], (View)bindings[12], (LinearLayout)bindings[4], (ConstraintLayout)bindings[0], (View)bindings[9], (View)bindings[10], (FlexboxLayout)bindings[16], (CardView)bindings[2], (HSingTextXView)bindings[17], (HSingTextXView)bindings[5], (HSingTextXView)bindings[15], (HSingTextXView)bindings[6], (HSingTextXView)bindings[3]);
        // Clears the tags on the nine views that executeBindings updates.
        this.ivImage2.setTag(null);
        this.ivImage3.setTag(null);
        this.ivImage5.setTag(null);
        this.llTags.setTag(null);
        this.clInput.setTag(null);
        this.cardSend.setTag(null);
        this.tvTag2.setTag(null);
        this.tvTag4.setTag(null);
        this.tvTag5.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mask, 9);
        sViewsWithIds.put(R.id.maskBottom, 10);
        sViewsWithIds.put(R.id.ivStartLiveCover, 11);
        sViewsWithIds.put(R.id.liveTitleMask, 12);
        sViewsWithIds.put(R.id.etLiveTitle, 13);
        sViewsWithIds.put(R.id.ivLocation, 14);
        sViewsWithIds.put(R.id.tvShowLocation, 15);
        sViewsWithIds.put(R.id.shareGroup, 16);
        sViewsWithIds.put(R.id.tvProtocol, 17);
    }
}
