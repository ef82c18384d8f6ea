/*
 * Binds the guard-star screen by gathering 27 slots into UserProfileBinding2, one of them a nested
 * binding for an included layout. That nested binding, userInfoLayout, is then driven as a child:
 * setLifecycleOwner, invalidateAll, hasPendingBindings and executeBindings each forward to it
 * after handling the outer mPendingFlags. One rebind of this object therefore also refreshes the
 * included layout. The outer binding sets no view values itself; its flags only record that a pass
 * is due.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;
import com.quavovo.hsing.views.NoDataView2;

public class GuardStarBinding3 extends UserProfileBinding2 {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout mRootLayout;
    private long mPendingFlags = -1L;
    
    static {
        (sIncludes = new ViewDataBinding.IncludedLayouts(27)).setIncludes(0, new String[] { "item_guard_type_success" }, new int[] { 1 }, new int[] { R.layout.item_guard_type_success });
        // The include set up just above puts the item_guard_type_success binding in slot 1 under
        // the root at slot 0. Plain ids therefore start at 2 and run to 26.
        sViewsWithIds = new SparseIntArray();
        GuardStarBinding3.sViewsWithIds.put(R.id.iv_guard_star_question, 2);
        GuardStarBinding3.sViewsWithIds.put(R.id.cl_guard_stares, 3);
        GuardStarBinding3.sViewsWithIds.put(R.id.hp_guard_star_1, 4);
        GuardStarBinding3.sViewsWithIds.put(R.id.hp_guard_star_2, 5);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_guard, 6);
        GuardStarBinding3.sViewsWithIds.put(R.id.imageView2, 7);
        GuardStarBinding3.sViewsWithIds.put(R.id.imageView3, 8);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_settling_desc, 9);
        GuardStarBinding3.sViewsWithIds.put(R.id.cl_guard_star_settling_info, 10);
        GuardStarBinding3.sViewsWithIds.put(R.id.cl_guard_types, 11);
        GuardStarBinding3.sViewsWithIds.put(R.id.rv_guard_items, 12);
        GuardStarBinding3.sViewsWithIds.put(R.id.no_data_guard_types, 13);
        GuardStarBinding3.sViewsWithIds.put(R.id.view_guard_authority, 14);
        GuardStarBinding3.sViewsWithIds.put(R.id.HSingTextXView, 15);
        GuardStarBinding3.sViewsWithIds.put(R.id.scroll_view_auth, 16);
        GuardStarBinding3.sViewsWithIds.put(R.id.rv_guard_authority, 17);
        GuardStarBinding3.sViewsWithIds.put(R.id.view_auth_padding, 18);
        GuardStarBinding3.sViewsWithIds.put(R.id.view_guard_continue, 19);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_continue, 20);
        GuardStarBinding3.sViewsWithIds.put(R.id.cl_guard_star_settling_pay, 21);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_coin, 22);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_expire_time, 23);
        GuardStarBinding3.sViewsWithIds.put(R.id.cl_open_or_continue, 24);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_pay_month, 25);
        GuardStarBinding3.sViewsWithIds.put(R.id.tv_guard_star_open, 26);
    }
    
    public GuardStarBinding3(final DataBindingComponent bindingComponent, final View root) {
        // 27 slots cover indices 0 to 26, and mapBindings also creates the included layout's
        // binding for slot 1.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, GuardStarBinding3.sIncludes, GuardStarBinding3.sViewsWithIds));
    }
    
    @Override
    public void setLifecycleOwner(final LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the child so its LiveData observers follow the same lifecycle
        // as this binding.
        this.userInfoLayout.setLifecycleOwner(lifecycleOwner);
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
        // The child's pending work runs inside this pass, after the outer flags are cleared. If
        // the child has nothing pending, this call does nothing.
        executeBindingsOn(this.userInfoLayout);
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mPendingFlags != 0L) {
                return true;
            }
        }
        // Checked after the outer lock is released, so that lock is never held while the child
        // takes its own.
        if (this.userInfoLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mPendingFlags = 2L;
        }
        // The child is invalidated before requestRebind, so the scheduled pass finds it dirty and
        // rebinds it too.
        this.userInfoLayout.invalidateAll();
        this.requestRebind();
    }
    
    private GuardStarBinding3(final DataBindingComponent bindingComponent, final View view, final Object[] array) {
        // Slot 1 is cast to GuardTypeBaseBinding, the included binding. The other 25 slots are
        // views cast in the superclass parameter order, and any class mismatch throws
        // ClassCastException.
        super(bindingComponent, view, 1, (HSingTextXView)array[15], (ConstraintLayout)array[10], (ConstraintLayout)array[21], (ConstraintLayout)array[3], (ConstraintLayout)array[11], (ConstraintLayout)array[24], (GuardTypeBaseBinding)array[1], (HeadPortraitView)array[4], (HeadPortraitView)array[5], (ImageView)array[7], (ImageView)array[8], (ImageView)array[2], (NoDataView2)array[13], (RecyclerView)array[17], (RecyclerView)array[12], (ScrollView)array[16], (HSingTextXView)array[22], (HSingTextXView)array[20], (HSingTextXView)array[23], (HSingTextXView)array[6], (HSingTextXView)array[26], (HSingTextXView)array[25], (HSingTextXView)array[9], (View)array[18], (View)array[14], (ConstraintLayout)array[19]);
        this.mRootLayout = (ConstraintLayout)array[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(view);
        // Sets the flags to 2 and invalidates the child, so the first scheduled pass also rebinds
        // the included layout.
        this.invalidateAll();
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        // Any id is accepted and its value ignored.
        return true;
    }
}
