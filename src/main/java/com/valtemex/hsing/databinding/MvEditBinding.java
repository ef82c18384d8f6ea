/*
 * Maps the editing form into EmojiEditFlexBinding: title and content editors, a FlexboxLayout, a
 * CheckBox at mvPrivate, the mvConnectSong row, a topic RecyclerView and several text views. Two
 * tagged containers, the root FrameLayout and an inner LinearLayout, are kept only so their layout
 * tags can be cleared. No data is bound. invalidateAll sets mPendingFlags and schedules a pass,
 * and executeBindings merely zeroes the flags, so hasPendingBindings just reports whether that
 * pass has run.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.android.flexbox.FlexboxLayout;
import com.quavovo.hsing.views.ContainsEmojiEditText;
import com.quavovo.hsing.views.HSingTextXView;

public class MvEditBinding extends EmojiEditFlexBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout mRootFrame;
    private final LinearLayout mBodyLayout;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces the value with 1.
     */
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids fill slots 2 to 21. Slot 0 (root FrameLayout) and slot 1 (inner LinearLayout) come
        // from layout tags, giving the 22 slots requested below.
        MvEditBinding.sViewsWithIds.put(R.id.tool_bar, 2);
        MvEditBinding.sViewsWithIds.put(R.id.sv, 3);
        MvEditBinding.sViewsWithIds.put(R.id.container, 4);
        MvEditBinding.sViewsWithIds.put(R.id.chooseMv, 5);
        MvEditBinding.sViewsWithIds.put(R.id.tips_rl, 6);
        MvEditBinding.sViewsWithIds.put(R.id.tips, 7);
        MvEditBinding.sViewsWithIds.put(R.id.reChooseMv, 8);
        MvEditBinding.sViewsWithIds.put(R.id.changePic, 9);
        MvEditBinding.sViewsWithIds.put(R.id.mvTitle, 10);
        MvEditBinding.sViewsWithIds.put(R.id.mvContent, 11);
        MvEditBinding.sViewsWithIds.put(R.id.flexbox, 12);
        MvEditBinding.sViewsWithIds.put(R.id.mvEdit, 13);
        MvEditBinding.sViewsWithIds.put(R.id.topic_add, 14);
        MvEditBinding.sViewsWithIds.put(R.id.activity_edit_sign_length_limit_tv, 15);
        MvEditBinding.sViewsWithIds.put(R.id.mvConnectSongLL, 16);
        MvEditBinding.sViewsWithIds.put(R.id.mvConnectSong, 17);
        MvEditBinding.sViewsWithIds.put(R.id.mvPrivate, 18);
        MvEditBinding.sViewsWithIds.put(R.id.mvPrivateTv, 19);
        MvEditBinding.sViewsWithIds.put(R.id.confirm_tv, 20);
        MvEditBinding.sViewsWithIds.put(R.id.topic_recommend, 21);
    }
    
    public MvEditBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, MvEditBinding.sIncludes, MvEditBinding.sViewsWithIds));
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is written to the views; the pass only marks the binding clean.
            this.mPendingFlags = 0L;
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
    
    private MvEditBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // The 20 views are cast in the superclass parameter order, not slot order: slot 15 comes
        // first, and slot 2, the tool_bar view, is passed as a plain View. A layout view of the
        // wrong class, such as a non-CheckBox at mvPrivate, throws ClassCastException.
        super(bindingComponent, view, 0, (HSingTextXView)array[15], (HSingTextXView)array[9], (ImageView)array[5], (HSingTextXView)array[20], (ConstraintLayout)array[4], (FlexboxLayout)array[12], (HSingTextXView)array[17], (LinearLayout)array[16], (ConstraintLayout)array[11], (EditText)array[13], (CheckBox)array[18], (HSingTextXView)array[19], (ContainsEmojiEditText)array[10], (HSingTextXView)array[8], (NestedScrollView)array[3], (HSingTextXView)array[7], (RelativeLayout)array[6], (View)array[2], (HSingTextXView)array[14], (RecyclerView)array[21]);
        this.mRootFrame = (FrameLayout)array[0];
        // Both tagged containers have their layout tags cleared; the LinearLayout in slot 1
        // follows on the next line.
        this.mRootFrame.setTag(null);
        (this.mBodyLayout = (LinearLayout)array[1]).setTag(null);
        this.setRootTag(view);
        // Sets the flags to 1 and schedules the first pass.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Any id is accepted and its value ignored.
        return true;
    }
}
