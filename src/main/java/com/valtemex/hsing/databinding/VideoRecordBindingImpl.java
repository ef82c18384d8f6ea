/*
 * Builds the video recording binding. A single tree walk fills a 23-slot view array, and the typed
 * views go to the superclass. Six tagged views then get the click listener, and four of them also
 * get fixed string resources. Two dirty bits drive the work: one marks a new listener, the other a
 * full refresh that also sets the texts.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class VideoRecordBindingImpl extends VideoRecordBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only slots 7 to 22 come from ids. Slots 0 to 6 are views found by their binding tags:
        // the root and the six views that receive bound values.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.valtemex.hsing.R.id.lyContent, 7);
        sViewsWithIds.put(com.valtemex.hsing.R.id.surface_view, 8);
        sViewsWithIds.put(com.valtemex.hsing.R.id.mask, 9);
        sViewsWithIds.put(com.valtemex.hsing.R.id.pl_recorded_time_layout, 10);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvInTime, 11);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvAllTime, 12);
        sViewsWithIds.put(com.valtemex.hsing.R.id.seekBar, 13);
        sViewsWithIds.put(com.valtemex.hsing.R.id.control_rl, 14);
        sViewsWithIds.put(com.valtemex.hsing.R.id.indicator, 15);
        sViewsWithIds.put(com.valtemex.hsing.R.id.viewpager, 16);
        sViewsWithIds.put(com.valtemex.hsing.R.id.lin_bottom, 17);
        sViewsWithIds.put(com.valtemex.hsing.R.id.topMask, 18);
        sViewsWithIds.put(com.valtemex.hsing.R.id.top, 19);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvTitle, 20);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvLevel, 21);
        sViewsWithIds.put(com.valtemex.hsing.R.id.tvScore, 22);
    }

    public VideoRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private VideoRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not the index order; for example,
        // ivBack, the fourth parameter, is bindings[2], and rootLayout is bindings[0], the root
        // itself.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[14]
            , (net.lucode.hackware.magicindicator.MagicIndicator) bindings[15]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.view.View) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.SeekBar) bindings[13]
            , (android.view.SurfaceView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.view.View) bindings[18]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[12]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[11]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[21]
            , (com.quavovo.hsing.views.DrawableCenterTextView) bindings[5]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[6]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[4]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[22]
            , (com.quavovo.hsing.views.DrawableCenterTextView) bindings[3]
            , (com.quavovo.hsing.views.HSingTextXView) bindings[20]
            , (androidx.viewpager2.widget.ViewPager2) bindings[16]
            );
        // Clears the binding tags these seven views carried during mapping, so their tags are free
        // after construction.
        this.rootLayout.setTag(null);
        this.ivBack.setTag(null);
        this.clTopBar.setTag(null);
        this.tvNextStep.setTag(null);
        this.tvReRecord.setTag(null);
        this.tvSaveBox.setTag(null);
        this.tvSelectBg.setTag(null);
        setRootTag(root);
        // Marks only the refresh bit 0x2, and the first pass sets both the listeners (which test
        // 0x3) and the texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 is the only id routed to setClickListener. The cast accepts null but throws
        // ClassCastException for any other object type. Any other id returns false and stores
        // nothing.
        if (2 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Sets only the listener bit, so the next pass rewires the listeners but does not
            // reapply the texts.
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property callbacks that id 2 changed, then schedules the pass that runs
        // executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    // this layout has no observable fields
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a listener set while this pass runs
            // raises a new bit for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickListener = mClickListener;

        // Example: after setClickListener alone, dirtyFlags is 0x1, so this block runs and the
        // text block below is skipped; after invalidateAll it is 0x2, and both blocks run.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null listener removes any earlier listener from these views.
            this.ivBack.setOnClickListener(clickListener);
            this.clTopBar.setOnClickListener(clickListener);
            this.tvNextStep.setOnClickListener(clickListener);
            this.tvReRecord.setOnClickListener(clickListener);
            this.tvSaveBox.setOnClickListener(clickListener);
            this.tvSelectBg.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Passes fixed string resource ids to setTextRes, only on a full refresh, because no
            // bound value can change them.
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.tvNextStep, com.valtemex.hsing.R.string.next_step1);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.tvReRecord, com.valtemex.hsing.R.string.re_recorded2);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.tvSaveBox, com.valtemex.hsing.R.string.save_box);
            com.quavovo.hsing.mvvm.ViewBindingAdapters.setTextRes(this.tvSelectBg, com.valtemex.hsing.R.string.select_bg);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): null
    flag mapping end*/
}
