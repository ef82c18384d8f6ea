/*
 * Abstract data-binding base for a layout with a frame root, an action text view and a text view
 * that centers its drawable. It holds the three views as public final fields and leaves
 * setClickListener to a concrete subclass, which can keep the listener in clickListener.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.DrawableCenterTextView;
import com.quavovo.hsing.views.HSingTextXView;

public abstract class ActionButtonBinding extends ViewDataBinding {

    protected View.OnClickListener clickListener;

    public final FrameLayout rootLayout;

    public final HSingTextXView tvAction;

    public final DrawableCenterTextView tvCenterDrawable;

    protected ActionButtonBinding(Object bindingComponent, View root, int localFieldCount
            , FrameLayout rootLayout
            , HSingTextXView tvAction
            , DrawableCenterTextView tvCenterDrawable
    ) {
        // The views are stored exactly as passed, so a subclass must supply them in this order.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.tvAction = tvAction;
        this.tvCenterDrawable = tvCenterDrawable;
    }


    public abstract void setClickListener(View.OnClickListener clickListener);
}
