/*
 * Concrete binding for the cover screen. The constructor maps a 17-slot view array, fills the
 * superclass fields and two private text views, then calls invalidateAll. Two dirty bits drive
 * executeBindings. A full rebind writes six fixed string resources and attaches the click
 * listener, while setClickListener marks only the listener bit, so a new listener reaches the four
 * clickable views without rewriting any text. The flags are swapped out under the binding's lock,
 * so updates made during a pass are kept for the next.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.mvvm.ViewBindingAdapters;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.LoadingDialogView;

public class CoverBindingImpl extends CoverBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;
    /**
     * These two views have no superclass field and are kept only so executeBindings can set their
     * text.
     */
    private final HSingTextXView currentCoverLabel;
    private final HSingTextXView updateButton;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 10 to 16 come from view ids. Slots 0 to 9 are found by layout tag, and the
        // constructor clears the tags on exactly those ten views.
        sViewsWithIds.put(R.id.ivCurrent, 10);
        sViewsWithIds.put(R.id.maskCurrent, 11);
        sViewsWithIds.put(R.id.ivAdd, 12);
        sViewsWithIds.put(R.id.lyAuditing, 13);
        sViewsWithIds.put(R.id.ivAudit, 14);
        sViewsWithIds.put(R.id.maskAudit, 15);
        sViewsWithIds.put(R.id.loadingView, 16);
    }

    public CoverBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean handled;
        // Only id 2 is accepted; any other id returns false and is ignored.
        if (2 == variableId) {
            setClickListener((View.OnClickListener) variable);
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized (this) {
            // Bit 0 is ORed in, so a pending full-rebind bit survives. notifyPropertyChanged(2)
            // then informs observers of id 2, and requestRebind schedules executeBindings.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The listener is read once into a local, so all four views get the same one even if
        // setClickListener runs during the pass.
        View.OnClickListener clickListener = this.clickListener;
        // Bit 0 marks a changed click listener, bit 1 a full rebind.
        long listenerFlags = dirtyFlags & 3;
        if ((2 & dirtyFlags) != 0) {
            ViewBindingAdapters.setTextRes(this.auditDescText, R.string.audit_cover_des);
            ViewBindingAdapters.setTextRes(this.auditGuideText, R.string.audit_cover_guide);
            ViewBindingAdapters.setTextRes(this.currentCoverLabel, R.string.current_cover);
            ViewBindingAdapters.setTextRes(this.updateButton, R.string.update);
            ViewBindingAdapters.setTextRes(this.auditingText, R.string.cover_auditing);
            ViewBindingAdapters.setTextRes(this.uploadCoverButton, R.string.upload_cover);
        }
        // After invalidateAll the flags are 2, so 2 & 3 = 2 and both blocks run. After only
        // setClickListener they are 1, so the text block is skipped and just the listeners are
        // reattached.
        if (listenerFlags != 0) {
            this.currentCoverContainer.setOnClickListener(clickListener);
            this.currentCoverCard.setOnClickListener(clickListener);
            this.addCoverLayout.setOnClickListener(clickListener);
            this.uploadCoverButton.setOnClickListener(clickListener);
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
            // This is a plain assignment, not an OR, so a pending listener bit is dropped. Nothing
            // is lost, because bit 1 alone makes listenerFlags nonzero.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    private CoverBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (HSingTextXView) bindings[8], (HSingTextXView) bindings[7], (ImageView) bindings[12], (ImageView) bindings[14], (ImageView) bindings[10], (LoadingDialogView) bindings[16], (FrameLayout) bindings[3], (CardView) bindings[13], (CardView) bindings[1], (LinearLayout) bindings[5], (View) bindings[15], (View) bindings[11], (HSingTextXView) bindings[4], (HSingTextXView) bindings[9]);
        this.auditDescText.setTag(null);
        this.auditGuideText.setTag(null);
        this.currentCoverContainer.setTag(null);
        this.currentCoverCard.setTag(null);
        this.addCoverLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.currentCoverLabel = (HSingTextXView) bindings[2];
        this.currentCoverLabel.setTag(null);
        this.updateButton = (HSingTextXView) bindings[6];
        this.updateButton.setTag(null);
        this.auditingText.setTag(null);
        this.uploadCoverButton.setTag(null);
        setRootTag(root);
        // Runs last, after every field is assigned, because the scheduled pass dereferences them.
        invalidateAll();
    }
}
