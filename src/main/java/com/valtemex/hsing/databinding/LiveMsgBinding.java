/*
 * Binds a live-message list layout that has no binding variables or expressions. The constructor
 * maps four views, three of them through resource ids taken from two different R classes, and
 * schedules one pass. Each pass only clears the dirty flag, so the class mainly exposes the
 * located views through its superclass fields.
 */
package com.valtemex.hsing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.km.wekara.R;
import com.quavovo.hsing.room.live.views.LiveMsgSimpleNotifyView;
import com.quavovo.hsing.views.HSingTextXView;

public class LiveMsgBinding extends LiveMsgListBinding  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Each listed view has no binding expression, so it is found by resource id and stored in
     * slots 1 to 3.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.msg_view, 1);
        viewIdMap.put(com.valtemex.hsing.R.id.simple_notify_view, 2);
        viewIdMap.put(R.id.new_msg_tv, 3);
    }
    // views
    private final ConstraintLayout rootLayout;

    private long dirtyFlags = -1;

    public LiveMsgBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }
    private LiveMsgBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the argument order: slot 1 is the list, slot 3 the text view
        // and slot 2 the notify view.
        super(bindingComponent, root, 0
            , (RecyclerView) bindings[1]
            , (HSingTextXView) bindings[3]
            , (LiveMsgSimpleNotifyView) bindings[2]
            );
        // Only the root carried a binding tag here, so its tag is the only one cleared.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only dirty bit this binding uses.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound. Clearing the flags is what makes hasPendingBindings() return false after a pass.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
}
