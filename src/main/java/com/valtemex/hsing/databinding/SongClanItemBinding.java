/*
 * Binds a list item layout that includes another layout with its own binding, held in titleBar.
 * The outer class sets no view values. setLifecycleOwner, invalidateAll, hasPendingBindings and
 * executeBindings each handle the outer mPendingFlags and then forward to titleBar, so one rebind
 * of the item also refreshes the included layout.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NickLayout;

public class SongClanItemBinding extends UserNickBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The root at slot 0 includes include_song_clan_layout, whose binding goes to slot 1. Ids
        // then fill slots 2 to 5, making 6 slots in all.
        SongClanItemBinding.sIncludes.setIncludes(0, new String[] { "include_song_clan_layout" }, new int[] { 1 }, new int[] { R.layout.include_song_clan_layout });
        sViewsWithIds = new SparseIntArray();
        SongClanItemBinding.sViewsWithIds.put(R.id.portrait_iv, 2);
        SongClanItemBinding.sViewsWithIds.put(R.id.nick_layout, 3);
        SongClanItemBinding.sViewsWithIds.put(R.id.song_time, 4);
        SongClanItemBinding.sViewsWithIds.put(R.id.focus_iv, 5);
    }
    
    public SongClanItemBinding(final DataBindingComponent bindingComponent, final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, SongClanItemBinding.sIncludes, SongClanItemBinding.sViewsWithIds));
    }
    
    @Override
    public void setLifecycleOwner(final LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the included binding the same owner so its LiveData observers follow this item's
        // lifecycle.
        this.titleBar.setLifecycleOwner(lifecycleOwner);
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mPendingFlags = 0L;
        }
        // Runs the child's pending bindings within this pass, after the outer flags are cleared.
        executeBindingsOn(this.titleBar);
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mPendingFlags != 0L) {
                return true;
            }
        }
        // Checked outside the outer lock, so the two locks are never held together here.
        if (this.titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mPendingFlags = 2L;
        }
        // The child is invalidated before requestRebind, so the scheduled pass finds it dirty.
        this.titleBar.invalidateAll();
        this.requestRebind();
    }
    
    private SongClanItemBinding(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Slot 1 is cast to IncludeSongClanBinding and passed first. The third argument, 1, is the
        // local observed-field count given to the base class.
        super(bindingComponent, view, 1, (IncludeSongClanBinding)array[1], (ImageView)array[5], (NickLayout)array[3], (HeadPortraitView)array[2], (HSingTextXView)array[4]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Any id is accepted and its value ignored.
        return true;
    }
}
