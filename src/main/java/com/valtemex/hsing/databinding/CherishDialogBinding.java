/*
 * Abstract data-binding base for the fragment_dialog_live_cherish layout, built from a constraint
 * root, three included sub-bindings and an empty-state view. The constructor registers each
 * included binding as contained. The static bind methods attach a binding to an already inflated
 * view through the library's ViewDataBinding.bind.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.NoDataView2;

public abstract class CherishDialogBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;

    public final CherishProfileBinding includedTop;

    public final ItemListBaseBinding includedMiddle;

    public final CherishPayBaseBinding includedBottom;

    public final NoDataView2 noDataView;

    protected CherishDialogBinding(Object bindingComponent, View root, int localFieldCount
            , ConstraintLayout rootLayout
            , CherishProfileBinding includedTop
            , ItemListBaseBinding includedMiddle
            , CherishPayBaseBinding includedBottom
            , NoDataView2 noDataView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.includedTop = includedTop;
        // setContainedBinding links the child to this binding so that work on the parent reaches
        // it; each include is assigned to its field before it is registered.
        setContainedBinding(this.includedTop);
        this.includedMiddle = includedMiddle;
        setContainedBinding(this.includedMiddle);
        this.includedBottom = includedBottom;
        setContainedBinding(this.includedBottom);
        this.noDataView = noDataView;
    }


    public static CherishDialogBinding bind(View view) {
        // Uses the default binding component so callers need not pass one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }


    @Deprecated
    public static CherishDialogBinding bind(View view, Object bindingComponent) {
        // The cast throws ClassCastException if the binding the library creates for this view is
        // not a CherishDialogBinding.
        return (CherishDialogBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.fragment_dialog_live_cherish);
    }
}
