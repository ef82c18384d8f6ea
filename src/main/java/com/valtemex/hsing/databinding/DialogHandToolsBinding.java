/*
 * Wraps a layout whose single recycler view is also reachable as faceToolsRv. All three static
 * entry points end in ViewDataBinding.bind, which attaches a binding to a view that is already
 * inflated; none of them inflates anything. bind and inflate(View) fill in the default binding
 * component.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;

public abstract class DialogHandToolsBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final RecyclerView faceToolsRv;

    protected DialogHandToolsBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView RecyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = RecyclerView;
        this.faceToolsRv = this.recyclerView;
    }

    /**
     * The name the callers use for inflate(View), which binds an already inflated view.
     */
    public static DialogHandToolsBinding bind(View root) {
        return inflate(root);
    }

    public static DialogHandToolsBinding inflate(View root) {
        // getDefaultComponent returns null unless one was installed with
        // DataBindingUtil.setDefaultComponent.
        return inflate(root, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogHandToolsBinding inflate(View root,
                                                    Object bindingComponent) {
        // The cast throws ClassCastException if the binding registered for this layout is not of
        // this type.
        return (DialogHandToolsBinding)ViewDataBinding.bind(bindingComponent, root, R.layout.dialog_hand_tools);
    }
}
