/*
 * Concrete binding for the live-room entrance animation layout; it binds no data itself and acts
 * as a parent for two child bindings, viewModel and giftModel. mapBindings fills seven slots: slot
 * 0 is the root, slots 1 and 2 come from the two layouts included under the root as declared in
 * sIncludes, and slots 3 to 6 are views found by id. setLifecycleOwner, executeBindings,
 * hasPendingBindings and invalidateAll each handle this binding's own flags and then pass the call
 * on to both children.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.LiveRoomEnterAnimView;
import com.quavovo.hsing.views.LiveShowGift;
import com.quavovo.hsing.views.NormalEnterBayAndCarView;
import com.quavovo.hsing.views.WrapSVGAImageView;

public class EnterAnimBinding extends LiveEnterAnimBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    /**
     * Holds only this binding's flags; each child tracks its own.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout rootLayout;

    public EnterAnimBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both children receive the same lifecycle owner as the parent.
        viewModel.setLifecycleOwner(lifecycleOwner);
        giftModel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing here reads the flags; clearing them is what lets hasPendingBindings return false
        // once the children are done.
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // executeBindingsOn runs a child's pending bindings now instead of waiting for its own
        // scheduled rebind.
        ViewDataBinding.executeBindingsOn(viewModel);
        ViewDataBinding.executeBindingsOn(giftModel);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The parent counts as pending while either child is pending.
        if (viewModel.hasPendingBindings()) {
            return true;
        }
        if (giftModel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings report work; 0x4 is the only bit this
            // class sets.
            mDirtyFlags = 0x4L;
        }
        viewModel.invalidateAll();
        giftModel.invalidateAll();
        requestRebind();
    }

    private EnterAnimBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Included bindings sit in slots 1 and 2 and plain views in slots 3 to 6; the argument
        // order must match the parent constructor.
        super(bindingComponent, root, 2
                , (EnterBayBinding) bindings[1]
                , (NormalEnterBayAndCarView) bindings[5]
                , (EnterBaySuperBinding) bindings[2]
                , (WrapSVGAImageView) bindings[6]
                , (LiveRoomEnterAnimView) bindings[3]
                , (LiveShowGift) bindings[4]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

   static {
       // The includes are declared on slot 0, the root: layout names, target slots 1 and 2, and
       // layout ids, listed in matching order.
       sIncludes = new ViewDataBinding.IncludedLayouts(7);
       sIncludes.setIncludes(0, new String[]{"enter_bay_window_and_car_high", "enter_bay_window_and_car_super"},
               new int[]{1, 2},
               new int[]{R.layout.enter_bay_window_and_car_high, R.layout.enter_bay_window_and_car_super});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.live_enter_anim, 3);
        sViewsWithIds.put(R.id.live_show_gift, 4);
        sViewsWithIds.put(R.id.enter_bay_window_and_car_normal, 5);
        sViewsWithIds.put(R.id.live_anim_svga_view, 6);
    }
}
