/*
 * Abstract binding base for the item_switch_zone layout with a recycler view and a title. Its
 * static bind helpers attach a binding to an already inflated view, using either the default
 * binding component or one the caller passes.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class SwitchZoneBinding extends ViewDataBinding {


    public final RecyclerView recyclerView;

    public final HSingTextXView tvTitle;

    protected SwitchZoneBinding(Object bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView
            , HSingTextXView tvTitle
    ) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
        this.tvTitle = tvTitle;
    }


    public static SwitchZoneBinding bind(View view) {
        // Uses the default binding component so callers need not pass one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static SwitchZoneBinding bind(View view, Object bindingComponent) {
        // The cast throws ClassCastException if the binding the library creates for the view is of
        // another class.
        return (SwitchZoneBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.item_switch_zone);
    }
}
