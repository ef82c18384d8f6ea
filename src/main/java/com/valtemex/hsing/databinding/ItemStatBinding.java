/*
 * Abstract binding base for a statistics row with an icon and three text views under a constraint
 * root. It only stores the views a concrete subclass passes in and adds no variables or bind
 * methods.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class ItemStatBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;

    public final ImageView ivIcon;

    public final HSingTextXView tvFirst;

    public final HSingTextXView tvSecond;

    public final HSingTextXView tvThird;

    protected ItemStatBinding(Object bindingComponent, View root, int localFieldCount
            , ConstraintLayout rootLayout
            , ImageView ivIcon
            , HSingTextXView tvFirst
            , HSingTextXView tvSecond
            , HSingTextXView tvThird
    ) {
        // The three text view parameters share a type, so a subclass must pass them in first,
        // second, third order; a swap would still compile.
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.ivIcon = ivIcon;
        this.tvFirst = tvFirst;
        this.tvSecond = tvSecond;
        this.tvThird = tvThird;
    }

}
