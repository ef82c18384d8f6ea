/*
 * Binds a screen layout of 19 slots that includes two child layouts, and keeps those child
 * bindings in step with this one. mapBindings uses sIncludes to create the child bindings in slots
 * 7 and 8, inside the views in slots 1 and 2, and finds the id-bearing views through
 * sViewsWithIds. The constructor then passes all the slots to the parent. invalidateAll,
 * executeBindings, hasPendingBindings and setLifecycleOwner each handle this binding's own part
 * and then forward to both children, so a rebind or a lifecycle change here also reaches the
 * included layouts. No variables are declared, so setVariable stores nothing.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quavovo.hsing.views.BottomTab;
import com.quavovo.hsing.views.InterceptRelativeLayout;
import com.quavovo.hsing.views.NoDataView2;

public class FriendsSongDetailBinding
extends CollapsingProfileBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long pendingFlags = -1L;

    public FriendsSongDetailBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Included bindings hold their own lifecycle owner, so each one must be given it
        // explicitly.
        this.headerLayout.setLifecycleOwner(lifecycleOwner);
        this.headerInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
        // Runs the children's pending bindings in the same pass, after this binding's own flags
        // are cleared.
        ViewDataBinding.executeBindingsOn(this.headerLayout);
        ViewDataBinding.executeBindingsOn(this.headerInfo);
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks its own flags under the lock and then asks each child; the result is true if any
        // of the three has work pending.
        synchronized (this) {
            if (this.pendingFlags != 0L) {
                return true;
            }
        }
        if (this.headerLayout.hasPendingBindings()) {
            return true;
        }
        if (this.headerInfo.hasPendingBindings()) return true;
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Raises bit value 4 for a full rebind; no bit is tested later because executeBindings
            // has no views of its own to update.
            this.pendingFlags = 4L;
        }
        // Invalidating the children before requestRebind means the pass finds them dirty, so
        // executeBindingsOn updates them.
        this.headerLayout.invalidateAll();
        this.headerInfo.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    private FriendsSongDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the local-field count given to the base class; slots 7 and 8 are cast to the
        // included binding types that sIncludes creates.
        super(bindingComponent, root, 2, (RelativeLayout)bindings[15], (AppBarLayout)bindings[1], (BottomTab)bindings[16], (View)bindings[5], (CollapsingToolbarLayout)bindings[2], (RadiusCardBinding)bindings[7], (CoordinatorLayout)bindings[9], (View)bindings[4], (ImageView)bindings[14], (ImageView)bindings[17], (View)bindings[6], (InterceptRelativeLayout)bindings[0], (ImageView)bindings[18], (SimpleRowBinding)bindings[8], (NoDataView2)bindings[13], (RecyclerView)bindings[10], (RecyclerView)bindings[11], (NestedScrollView)bindings[12], (View)bindings[3]);
        this.appBar.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        // Slot 1 hosts the include in slot 8 and slot 2 hosts the one in slot 7; the index arrays
        // and layout ids must stay aligned with the constructor's casts.
        FriendsSongDetailBinding.sIncludes.setIncludes(1, new String[]{"layout_friends_song_comment_love_listen"}, new int[]{8}, new int[]{R.layout.layout_friends_song_comment_love_listen});
        FriendsSongDetailBinding.sIncludes.setIncludes(2, new String[]{"layout_friends_song_content"}, new int[]{7}, new int[]{R.layout.layout_friends_song_content});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 3);
        sViewsWithIds.put(R.id.entry_layout, 4);
        sViewsWithIds.put(R.id.chat_bottombar, 5);
        sViewsWithIds.put(R.id.guide_comment_layout, 6);
        sViewsWithIds.put(R.id.coordinatorLayout, 9);
        sViewsWithIds.put(R.id.recycler_view_comment, 10);
        sViewsWithIds.put(R.id.recycler_view_good, 11);
        sViewsWithIds.put(R.id.scroll_no_data, 12);
        sViewsWithIds.put(R.id.nodata, 13);
        sViewsWithIds.put(R.id.first_pay_iv, 14);
        sViewsWithIds.put(R.id.activity_main_bottom_tab, 15);
        sViewsWithIds.put(R.id.bottom_tab, 16);
        sViewsWithIds.put(R.id.friends_want_sing_iv, 17);
        sViewsWithIds.put(R.id.iv_jindou_qipao, 18);
    }
}
