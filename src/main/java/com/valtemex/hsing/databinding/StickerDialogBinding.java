/*
 * Abstract binding for the dialog_sticker layout that holds two text views and two RecyclerViews;
 * its static helpers bind an already inflated root view.
 */
package com.valtemex.hsing.databinding;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valtemex.hsing.R;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class StickerDialogBinding
extends ViewDataBinding {
    public final HSingTextXView firstTextView;
    public final RecyclerView firstList;
    public final RecyclerView secondList;
    public final HSingTextXView secondTextView;

    /**
     * Parameters come as both text views and then both lists, and subclasses must pass them in
     * that order.
     */
    protected StickerDialogBinding(Object bindingComponent, View root, int localFieldCount, HSingTextXView firstTextView, HSingTextXView secondTextView, RecyclerView firstList, RecyclerView secondList) {
        super(bindingComponent, root, localFieldCount);
        this.firstTextView = firstTextView;
        this.secondTextView = secondTextView;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    public static StickerDialogBinding bind(View view) {
        // Binds with the default component, which is null when none has been set.
        return StickerDialogBinding.bindWithComponent(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StickerDialogBinding bindWithComponent(View view, Object component) {
        // The cast requires the binding created for dialog_sticker to extend this class.
        return (StickerDialogBinding)ViewDataBinding.bind(component, view, R.layout.dialog_sticker);
    }
}
