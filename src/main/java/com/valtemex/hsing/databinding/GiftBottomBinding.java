/*
 * Abstract binding base for the gift-panel bottom layout, holding name, owner, charm and award
 * text views, two image views and a constraint root as final fields. The sendEnabled value is kept
 * for subclasses and is changed only through the abstract setSendEnabled, which a concrete binding
 * implements.
 */
package com.valtemex.hsing.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.quavovo.hsing.views.HSingTextXView;

public abstract class GiftBottomBinding extends ViewDataBinding {

    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    protected Boolean sendEnabled;

    public final HSingTextXView tvName;

    public final HSingTextXView tvRoomOwner;

    public final ImageView ivAward;

    public final HSingTextXView tvCharm;

    public final HSingTextXView tvAward;

    public final ImageView ivAwardImage;

    public final ConstraintLayout rootLayout;

    protected GiftBottomBinding(Object bindingComponent, View root, int localFieldCount
            , HSingTextXView tvName
            , HSingTextXView tvRoomOwner
            , ImageView ivAward
            , HSingTextXView tvCharm
            , HSingTextXView tvAward
            , ImageView ivAwardImage
            , ConstraintLayout rootLayout
    ) {
        // ivAward and ivAwardImage share a type, as do the four text views, so the argument order
        // alone decides which field gets which view.
        super(bindingComponent, root, localFieldCount);
        this.tvName = tvName;
        this.tvRoomOwner = tvRoomOwner;
        this.ivAward = ivAward;
        this.tvCharm = tvCharm;
        this.tvAward = tvAward;
        this.ivAwardImage = ivAwardImage;
        this.rootLayout = rootLayout;
    }


    public abstract void setSendEnabled(Boolean sendEnabled);
}
