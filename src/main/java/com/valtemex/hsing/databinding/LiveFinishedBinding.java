/*
 * Binds the live-finished summary layout: it locates every view in one pass, fills the fixed
 * labels from string resources and attaches the caller's click listener to the back action. State
 * lives in mDirtyFlags, guarded by the instance lock. Setters set bit 0x1, invalidateAll sets 0x2,
 * and executeBindings consumes the bits to decide which work to redo. The labels are applied only
 * on a full refresh, while the listener is rebound on either bit.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveFinishedBinding extends LiveFinishedBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with ids take fixed slots 7 to 15 in the bindings array. Slot 0 is the root, and
        // slots 1 to 6 are views found through binding tags, which the constructor then clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.valtemex.hsing.R.id.ivBg, 7);
        sViewsWithIds.put(com.valtemex.hsing.R.id.ivAvatar, 8);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvCount, 9);
        sViewsWithIds.put(com.valtemex.hsing.R.id.live_finished_info_row1, 10);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvDuration, 11);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvAudience, 12);
        sViewsWithIds.put(com.valtemex.hsing.R.id.live_finished_info_row2, 13);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvFans, 14);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvIncome, 15);
    }
    // views
    @NonNull
    private final ConstraintLayout mRootLayout;
    /**
     * Private label views that receive fixed strings on a full refresh.
     */
    @NonNull
    private final HSingTextXView tvLiveDuration;
    @NonNull
    private final HSingTextXView tvAudienceCount;
    @NonNull
    private final HSingTextXView tvIncreasedFans;
    @NonNull
    private final HSingTextXView tvGiftIncome;

    // 用于更新UI
    private long mDirtyFlags = -1L;

    public LiveFinishedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the size of the bindings array, one more than the highest slot used (15).
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private LiveFinishedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are handed to the base constructor in its parameter order, not index order; for
        // example slot 8 (avatar) comes before slot 7 (background).
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[12]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[9]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[11]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[14]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[6]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[15]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[1]
            );
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.tvLiveDuration = (HSingTextXView) bindings[2];
        this.tvLiveDuration.setTag(null);
        this.tvAudienceCount = (HSingTextXView) bindings[3];
        this.tvAudienceCount.setTag(null);
        this.tvIncreasedFans = (HSingTextXView) bindings[4];
        this.tvIncreasedFans.setTag(null);
        this.tvGiftIncome = (HSingTextXView) bindings[5];
        this.tvGiftIncome.setTag(null);
        // Tags that served only to locate views are cleared once the views are held.
        this.tvGoBack.setTag(null);
        this.tvLiveFinished.setTag(null);
        setRootTag(root);
        // Makes the first pass apply the labels and the current listener, which is still null at
        // this point.
        invalidateAll();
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
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 18 is accepted; a non-null value that is not a View.OnClickListener
        // makes the cast throw.
        if (18 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property callbacks about id 18; the views themselves change only when
        // the scheduled rebind runs.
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
        synchronized(this) {
            // The flags are copied and reset under the lock, so a setter called during the pass
            // marks a new rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = this.clickListener;

        // Example: after setClickListener the flags are 0x1. Then 0x1 & 0x3 rebinds the listener,
        // but 0x1 & 0x2 is zero, so the labels are not reapplied.
        if ((dirtyFlags & 0x3L) != 0) {
            this.tvGoBack.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x2L) != 0) {
                ViewBindingAdapters.setTextRes(this.tvLiveDuration, R.string.live_duration);
                ViewBindingAdapters.setTextRes(this.tvAudienceCount, R.string.audience);
                ViewBindingAdapters.setTextRes(this.tvIncreasedFans, R.string.increased_fans);
                ViewBindingAdapters.setTextRes(this.tvGiftIncome, R.string.gift_income);
                ViewBindingAdapters.setTextRes(this.tvGoBack, R.string.live_go_back);
                ViewBindingAdapters.setTextRes(this.tvLiveFinished, R.string.live_finished);
        }
    }
}
