/*
 * Binds a list item whose ConstraintLayout root holds a head-portrait view, two text views and a
 * SwitchButton, with no variables or expressions. mapBindings fills five slots: the root at slot 0
 * plus the four ids in sViewsWithIds. The private constructor hands slots 1, 4, 3 and 2 to the
 * superclass in that order. Only a single dirty flag is tracked.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.switchbutton.SwitchButton;
import com.quavovo.hsing.views.HSingTextXView;
import com.quavovo.hsing.views.HeadPortraitView;

public class LiveRoomItemBinding extends StartedRemindItemBinding {

    // Views included on this binding
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These slot numbers must match the ones read in the private constructor. The 5 passed to
        // mapBindings is the root plus these four.
        sViewsWithIds.put(R.id.hpv_live_room, 1);
        sViewsWithIds.put(R.id.tv_live_room_name, 2);
        sViewsWithIds.put(R.id.tv_live_room_desc, 3);
        sViewsWithIds.put(R.id.switch_button_remind, 4);
    }

    // Pending binding flags
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mRoot;

    public LiveRoomItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for every id, even though no variable is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough, because executeBindings has nothing to update and only clears it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    private LiveRoomItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (HeadPortraitView) bindings[1]
                , (SwitchButton) bindings[4]
                , (HSingTextXView) bindings[3]
                , (HSingTextXView) bindings[2]
        );
        this.mRoot = (ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

}
